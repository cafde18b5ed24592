/*
 * Builds the Wi-Fi navigation screen, a column of rows that each open one tool activity when
 * tapped, plus a title-bar menu that opens the hardware-type selection screen. onCreateView
 * inflates the layout and then wires the title bar and the rows; both steps look views up in the
 * inflated view, so they must run after it is assigned. The radar row decides its target activity
 * from a stored preference each time it is tapped. The local-IP row does not open an activity
 * directly: it shows a styled chooser dialog, and each choice starts ClassIPMy with one of that
 * class's URL constants as an extra.
 */
package com.garravio.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

public class ClassFragmentWifiNew extends Fragment {
    ClassPublicFunction info;
    private View view = null;
    private Context context = null;
    private TitleBar mTitleBar;
    /**
     * One field per navigation row; each is bound in initUI and gets exactly one click listener
     * that starts a single activity or, for the local-IP row, shows the chooser dialog.
     */
    private SuperTextView superTextView_wifi_navi_target_manage,superTextView_wifi_navi_radar,superTextView_wifi_navi_wifi_detect,
    superTextView_wifi_navi_wifi_neibour,superTextView_wifi_navi_mac_search,superTextView_wifi_navi_mac_company,
    superTextView_wifi_navi_ip_nettype,superTextView_wifi_navi_ip_search,superTextView_wifi_navi_imsi,
            superTextView_aboutme_imgIMEI,superTextView_wifi_navi_ip_my;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.activity_wifi_new, container, false);
        this.context = getContext();
        // initTitleBar must follow the inflate above, since it searches the view field for the
        // title bar.
        initTitleBar();
        initUI();
        return view;
    }
    private void initTitleBar() {
        mTitleBar = (TitleBar) view.findViewById(R.id.titlebar_wifi);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            // The menu list is rebuilt on every tap of the action icon, so it always holds just
            // the one hardware-type entry.
            @Override
            public void performAction(View view) {
                List<MaterialSimpleListItem> context_items = new ArrayList<>();
                context_items.add(new MaterialSimpleListItem.Builder(getContext())
                        .content("小白型号设置")
                        .icon(R.drawable.menu_network)
                        .build());

                MaterialSimpleListAdapter adapter0 = new MaterialSimpleListAdapter(context_items).setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {

                        //选择节点
                        if (item.getContent().equals("小白型号设置")) {
                            // The selected item is matched by its display text, so the label set
                            // in the builder above and the text compared here must stay identical,
                            // or the tap does nothing.
                            Intent intent = new Intent(getActivity(), wifi_radar_hardware_type_select.class);
                            startActivity(intent);


                        }


                    }
                });

                // The adapter is passed with a null callback because item clicks are handled by
                // the adapter's own listener; that listener does not dismiss the dialog.
                new MaterialDialog.Builder(getContext())
                        .adapter(adapter0, null)
                        .show();

            }
        });




    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initUI() {
        // These row handlers call getActivity() without a null check, so they rely on the fragment
        // still being attached when the click arrives.
        superTextView_wifi_navi_target_manage = view.findViewById(R.id.superTextView_wifi_navi_target_manage);
        superTextView_wifi_navi_target_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), wifi_target_manage.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_radar = view.findViewById(R.id.superTextView_wifi_navi_radar);
        superTextView_wifi_navi_radar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preference is read on every tap rather than cached, so a value changed
                // elsewhere takes effect the next time this row is tapped.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
                String android_wifi_adapter_type = sharedPreferences.getString("radar_hardwrare_type", "ch34");

                // Only the exact string "cp2102" selects the 5G radar screen; any other value,
                // including the "ch34" default used when the key is missing, opens the 2.4G
                // screen.
                if (android_wifi_adapter_type.contentEquals("cp2102")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), wifi_target_radar_index_5g.class);//5g设备,cp2102
                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), wifi_target_radar_index.class);//2_4g设备,ch340
                    getActivity().startActivity(intent);
                }

            }
        });

        superTextView_wifi_navi_wifi_detect = view.findViewById(R.id.superTextView_wifi_navi_wifi_detect);
        superTextView_wifi_navi_wifi_detect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), wifi_target_select.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_wifi_neibour = view.findViewById(R.id.superTextView_wifi_navi_wifi_neibour);
        superTextView_wifi_navi_wifi_neibour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), wifi_neibour_wifi_index.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_mac_search = view.findViewById(R.id.superTextView_wifi_navi_mac_search);
        superTextView_wifi_navi_mac_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassMapOfMac.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_mac_company = view.findViewById(R.id.superTextView_wifi_navi_mac_company);
        superTextView_wifi_navi_mac_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassMacCompanySearch.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_ip_nettype = view.findViewById(R.id.superTextView_wifi_navi_ip_nettype);
        superTextView_wifi_navi_ip_nettype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassIpNettypeSearch.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_ip_search = view.findViewById(R.id.superTextView_wifi_navi_ip_search);
        superTextView_wifi_navi_ip_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassMapOfIPLookup.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_imsi = view.findViewById(R.id.superTextView_wifi_navi_imsi);
        superTextView_wifi_navi_imsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Imsi2Phone.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_aboutme_imgIMEI = view.findViewById(R.id.superTextView_aboutme_imgIMEI);
        superTextView_aboutme_imgIMEI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassImeiSearch.class);
                getActivity().startActivity(intent);

            }
        });

        superTextView_wifi_navi_ip_my = view.findViewById(R.id.superTextView_wifi_navi_ip_my);
        superTextView_wifi_navi_ip_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a chooser instead of starting ClassIPMy directly, so the user picks which
                // page it opens first.
                showLocalIpActionDialog();
            }
        });

    }

    private void showLocalIpActionDialog() {
        // The dialog needs an attached host activity for its context and resources; if the
        // fragment has been detached the tap is ignored.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_local_ip_actions, null, false);
        View actionIpv6Test = dialogView.findViewById(R.id.actionLocalIpIpv6Test);
        View actionFullCheck = dialogView.findViewById(R.id.actionLocalIpFullCheck);
        View actionSimpleCheck = dialogView.findViewById(R.id.actionLocalIpSimpleCheck);
        Button btnCancel = dialogView.findViewById(R.id.btnLocalIpDialogCancel);

        // Cancelable, so the back key or a touch outside closes the dialog without starting
        // anything.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // Each action passes one of ClassIPMy's public URL constants; ClassIPMy only honours those
        // three values, so any other string here would silently fall back to its default page.
        actionIpv6Test.setOnClickListener(v -> openLocalIpLine(dialog, ClassIPMy.URL_IPV6_TEST));
        actionFullCheck.setOnClickListener(v -> openLocalIpLine(dialog, ClassIPMy.URL_IP_CHECK_FULL));
        actionSimpleCheck.setOnClickListener(v -> openLocalIpLine(dialog, ClassIPMy.URL_IP_CHECK_SIMPLE));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Window styling runs from the show listener, so the background, dim and size are applied
        // to the window as it is displayed.
        dialog.setOnShowListener(dialogInterface -> styleLocalIpDialogWindow(dialog));
        dialog.show();
    }

    /**
     * Dismisses the chooser before starting the activity, so it is not still open when the user
     * comes back to this screen.
     */
    private void openLocalIpLine(AlertDialog dialog, String url) {
        if (getActivity() == null) {
            return;
        }
        dialog.dismiss();
        Intent intent = new Intent(getActivity(), ClassIPMy.class);
        // The URL travels under ClassIPMy.EXTRA_START_URL, the key that ClassIPMy reads when
        // choosing its first page.
        intent.putExtra(ClassIPMy.EXTRA_START_URL, url);
        startActivity(intent);
    }

    private void styleLocalIpDialogWindow(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || getActivity() == null) {
            return;
        }
        // A transparent window background leaves only the inflated layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // dimAmount ranges from 0 (no dimming) to 1 (fully dark); it only has effect because
        // FLAG_DIM_BEHIND is set just above.
        layoutParams.dimAmount = 0.58f;
        window.setAttributes(layoutParams);

        // Sizes are given in dp and converted to pixels; at density 2.0 the cap is 840 px and the
        // margin 64 px.
        int maxWidth = (int) (420 * getResources().getDisplayMetrics().density);
        int margin = (int) (32 * getResources().getDisplayMetrics().density);
        // The width is the smaller of screen width minus margin and the cap: on a 1080 px screen
        // at density 2.0 that is min(1016, 840) = 840; on a 360 px screen at density 1.0 it is
        // min(328, 420) = 328. Height wraps the content.
        int width = Math.min(getResources().getDisplayMetrics().widthPixels - margin, maxWidth);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
