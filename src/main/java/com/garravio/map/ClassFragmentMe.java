/*
 * Builds the account and tools page of the app as a fragment. onCreateView inflates one layout,
 * reads the device identifier and the private "cuckooconfig" preferences, then runs a fixed series
 * of init methods that each bind one or more rows to a click handler. Most rows start another
 * activity directly. The top status row, the auth row, the phone-name row and the row set up by
 * initDouyin open small action dialogs, and all of these dialogs share styleAuthDialogWindow for
 * their window look. The cIsVip and cIsAuthed flags and the imei that are read at view creation
 * are reused later inside those dialogs. initExpInfo must run after sp is assigned, because it
 * turns the stored expiry dates into remaining days through getGapCount.
 */
package com.garravio.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the inflated root and its rows in fields so the init methods, the dialog builders and the
 * listeners they register can still reach them after onCreateView has returned.
 */
public class ClassFragmentMe extends Fragment {

    /**
     * Root of the inflated layout; every init method looks up its row through it, so none of them
     * may run before the inflate call in onCreateView.
     */
    private View view = null ;
    private Context context = null ;
    ClassPublicFunction info ;
    ImageView imgIMEI;
    ImageView imgEcgi;
    ImageView imgLaw;
    ImageView imgSoftUpgrade;
    ImageView imgHelp;
    ImageView imgEcgi4600;
    ImageView imgWifiDetect;
    ImageView imgIP;
    ImageView imgLatLng;
    TextView txtEcgi;
    TextView txtEcgi4600;
    TextView txtExpinfo;
    TextView txtHelp;
    TextView txtIMEI;
    TextView txtIP;
    TextView txtImei;
    TextView txtLatLng;
    TextView txtLaw;
    TextView txtSoftUpgrade;
    TextView txtWifiDetect;
    CheckBox chkGPSConfig;
    private TitleBar mTitleBar;
    private SuperTextView superTextView_cb;
    private SuperTextView superTextView_renxiang;
    private SuperTextView superTextView_aboutme_iamgeAboutPhoneStatus;
    private SuperTextView superTextView_aboutme_imageAboutPhoneNameCheck;
    private SuperTextView superTextView_aboutme_imageAboutMeDouyin;
    private SuperTextView superTextView_aboutme_face_image_fix;
    private SuperTextView superTextView_update;
    private SuperTextView superTextView_aboutme_onlyCid;
    private SuperTextView superTextView_aboutme_phone4600;
    private SuperTextView superTextView_aboutme_imgIMEI;
    private SuperTextView superTextView_aboutme_imageAboutMeIP;
    private SuperTextView superTextView_aboutme_imageAboutMeHelpMe;
    private SuperTextView superTextView_aboutme_imageAboutMeWifiDetect;
    private SuperTextView superTextView_aboutme_imageAboutMeChatGPT;
    private SuperTextView superTextView_aboutme_imageAboutMeLagLng;
    private SuperTextView superTextView_aboutme_imageAboutMeAuth;
    private SuperTextView superTextView_aboutme_topInfo;
    private SuperTextView superTextView_aboutme_imgECGI;
    private SuperTextView superTextView_aboutme_telegram_username;
    private SuperTextView superTextView_aboutme_tg_nickname;
    private SuperTextView superTextView_aboutme_groupname_username;

    private SuperTextView superTextView_aboutme_whatsapp;

    /**
     * Expiry and server-time strings copied from preferences by initExpInfo; when all three come
     * back as the empty default, the code treats it as a first run.
     */
    String cOvertime = null ;
    String cVipOvertime ;
    String cServertime ;
    String cAndroidChatGPTPassword;
    /**
     * sp is the private "cuckooconfig" preference file assigned in onCreateView; it must be set
     * before initExpInfo dereferences it.
     */
    SharedPreferences sp,sp2;

    /**
     * Device identifier from ClassPublicFunction, fetched once per view creation and appended as a
     * query value to the VIP and auth URLs.
     */
    private String imei ;
    private String buy_url ;
    private String active_url ;

    /**
     * Account flags copied from preferences by initExpInfo; the dialogs read these copies, so they
     * show the state as of view creation and ignore later preference writes until the view is
     * rebuilt.
     */
    boolean cIsAuthed = false ;
    boolean cIsVip = false ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_me_new,container,false);

        info = new ClassPublicFunction();
        // The identifier is fetched before building active_url, because that URL embeds it as
        // userid together with a fixed usertype of android.
        imei = info.getImeiOrUdid(getActivity());
        buy_url = getResources().getString(R.string.sBuyActiveCodeURLConfig).toString();
        active_url = getResources().getString(R.string.sVipActiveURLConfig).toString()+"?userid="+imei.toString()+"&usertype=android";

        context = getActivity();

        // Must come before initExpInfo below, which reads the dates and flags from sp straight
        // away.
        sp = getActivity().getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);

        // Apart from initExpInfo filling cIsVip and cIsAuthed, these calls are independent of each
        // other; the flags are read only later, when a dialog is opened by a click.
        initExpInfo();
        initBtnOnlyProvCityCidSearch();
        initBtnEcgi4600Search();
        initBtnEcgiSearch();
        initBtnLatLngSearch();
        initBtnAuth();
        initBtnSoftUpgrade();
        initBtnRenLianShibie();

        initBtnFaceImageFix();

        initBtnPhoneStatus();
        initBtnChatGPT();
        initBtnPhoneNameCheck();
        initBtnTelegramUsername();
        initBtnWhatsApp();
        initDouyin();
        return view ;
    }

    /**
     * Puts the identifier and an account status line into the top row and binds that row to the
     * VIP dialog. Three cases are possible: VIP with days left until cVipOvertime, authenticated
     * without VIP with no day count, or neither with days left until cOvertime. Any exception
     * anywhere in the body, such as a missing view or a null activity, ends in the restart prompt
     * in the catch block.
     */
    private void initExpInfo()
    {
        try {
            String imei;
            imei = info.getImeiOrUdid(getActivity());
            superTextView_aboutme_topInfo = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_topInfo));
            superTextView_aboutme_topInfo.setLeftTopString(imei);
            cOvertime = sp.getString("cOvertime", "");
            cVipOvertime = sp.getString("cVipOvertime", "");
            cServertime = sp.getString("cServertime", "");
            cAndroidChatGPTPassword = sp.getString("cAndroidChatGPTPassword", "");
            // With none of the three strings stored, the user is asked to restart and the process
            // exits on confirm. The setCancelable(false) call after show stops back presses and
            // outside taps from dismissing it. show does not block, so the code below still runs
            // while the prompt is up.
            if (cOvertime.equals("") && cVipOvertime.equals("") && cServertime.equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("布谷鸟")
                        .setMessage("APP初次运行时需重启一次，点击确定后将自动关闭")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                builder.show()
                        .setCancelable(false);
            }
            cIsAuthed = sp.getBoolean("cIsAuthed", false);
            cIsVip = sp.getBoolean("cIsVip", false);
            // Stored dates are parsed as yyyy-MM-dd; the time of day does not matter because
            // getGapCount clears it anyway.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date(System.currentTimeMillis());
            String sNow = sdf.format(now);

            if(true == cIsVip)
            {
                // d3 starts as today, so a parse failure is logged and gives a gap of 0 instead of
                // aborting; for example, an unparseable cVipOvertime shows 0 days.
                Date d3 = new Date(System.currentTimeMillis());
                try {
                    d3 = sdf.parse(cVipOvertime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The result is negative once the VIP date has passed; an expiry three days ago
                // gives -3, which the label shows as is while showVipActionDialog clamps it to 0.
                int iDays = getGapCount(now,d3) ;
                superTextView_aboutme_topInfo.setLeftBottomString("VIP权限 ("+String.valueOf(iDays)+" 天)");
                superTextView_aboutme_topInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // iDays is assigned only once, so the listener can capture it, and the
                        // dialog receives the same figure that the label shows.
                        showVipActionDialog(iDays);
                    }
                });
            }
            else
            {
                // Non-VIP rows get a dark crown icon and a right-side label; passing -1 to the
                // dialog is harmless because gapDays is displayed only when cIsVip is true.
                Drawable mDrawable = getContext().getDrawable(R.drawable.icon_crown_dark);
                superTextView_aboutme_topInfo.setRightTvDrawableLeft(mDrawable);
                superTextView_aboutme_topInfo.setRightString("未激活");
                if(true == cIsAuthed){
                    superTextView_aboutme_topInfo.setLeftBottomString("实名用户(普通权限)");
                    superTextView_aboutme_topInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showVipActionDialog(-1);
                        }
                    });
                }
                else{
                    // Same fallback as the VIP branch: if cOvertime cannot be parsed, the label
                    // shows 0 days before expiry.
                    Date d3 = new Date(System.currentTimeMillis());
                    try {
                        d3 = sdf.parse(cOvertime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int iDays = getGapCount(now,d3) ;

                    superTextView_aboutme_topInfo.setLeftBottomString("非实名用户("+(iDays)+"天后过期)");
                    superTextView_aboutme_topInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showVipActionDialog(-1);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Reached on any failure above; unlike the first-run prompt this one stays cancelable,
            // so dismissing it without pressing the button leaves the app running.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("布谷鸟")
                    .setMessage("APP初次运行时需重启一次，点击确定后将自动重启")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
            builder.show();
        }
    }

    /**
     * Binds its row to start ClassRenLianBiDui; no preference affects whether this row is shown.
     */
    private void initBtnRenLianShibie(){


        superTextView_renxiang = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_renXiangBiDui));
        superTextView_renxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassRenLianBiDui.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initBtnPhoneStatus(){
        superTextView_aboutme_iamgeAboutPhoneStatus = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_iamgeAboutPhoneStatus));
        superTextView_aboutme_iamgeAboutPhoneStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassPhoneStatusSearch.class);
                getActivity().startActivity(intent);
            }
        });
        // The flag defaults to true, so the row stays visible unless the key was stored as false.
        // The file is opened again by name instead of through sp, but both calls use the same name
        // and mode.
        Boolean cAndroidIsShowPhoneStatus = getActivity().getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).getBoolean("cAndroidIsShowPhoneStatus", true);
        if (false==cAndroidIsShowPhoneStatus){
            superTextView_aboutme_iamgeAboutPhoneStatus.setVisibility(View.GONE);
        }
    }

    private void initBtnChatGPT(){
        superTextView_aboutme_imageAboutMeChatGPT = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_imageAboutMeChatGPT));
        superTextView_aboutme_imageAboutMeChatGPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassChatGPT.class);
                getActivity().startActivity(intent);
            }
        });
        // Same pattern as the phone status row: visible unless cAndroidIsShowChatGPT was stored as
        // false.
        Boolean cAndroidIsShowChatGPT = getActivity().getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).getBoolean("cAndroidIsShowChatGPT", true);
        if (false==cAndroidIsShowChatGPT){
            superTextView_aboutme_imageAboutMeChatGPT.setVisibility(View.GONE);
        }
    }

    private void initBtnPhoneNameCheck(){
        superTextView_aboutme_imageAboutPhoneNameCheck = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_imageAboutPhoneNameCheck));
        superTextView_aboutme_imageAboutPhoneNameCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneNameActionDialog();
            }
        });
        // Same pattern again, keyed by cAndroidIsShowPhoneNameCheck; the row opens a chooser
        // dialog instead of starting an activity.
        Boolean cAndroidIsShowPhoneNameCheck = getActivity().getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).getBoolean("cAndroidIsShowPhoneNameCheck", true);
        if (false==cAndroidIsShowPhoneNameCheck){
            superTextView_aboutme_imageAboutPhoneNameCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a chooser with two options and a cancel button. Each option dismisses the chooser
     * before starting its activity, so the chooser is already closed when the user comes back.
     */
    private void showPhoneNameActionDialog(){
        // Protects against a click that arrives after the fragment was detached, when there is no
        // activity to inflate a dialog or start activities from.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_name_actions, null, false);
        View twoFactorView = dialogView.findViewById(R.id.actionPhoneNameTwoFactor);
        View threeFactorView = dialogView.findViewById(R.id.actionPhoneNameThreeFactor);
        Button cancelButton = dialogView.findViewById(R.id.btnPhoneNameDialogCancel);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // Starts the activity through the fragment's own startActivity, not through getActivity(),
        // which the guard above has already checked.
        twoFactorView.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), ClassPhoneNameCheck.class));
        });
        threeFactorView.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), ClassPhoneNameIdcardCheck.class));
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // Styling is done in the show listener so that it acts on the dialog window after show has
        // set it up.
        dialog.setOnShowListener(dialogInterface -> styleAuthDialogWindow(dialog));
        dialog.show();
    }

    private void initBtnFaceImageFix(){
        superTextView_aboutme_face_image_fix = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_face_image_fix));
        superTextView_aboutme_face_image_fix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassFaceImageFix.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initBtnLatLngSearch()
    {
        superTextView_aboutme_imageAboutMeLagLng = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_imageAboutMeLagLng));
        superTextView_aboutme_imageAboutMeLagLng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassMapofLatLngBaidu.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initBtnOnlyProvCityCidSearch()
    {
        superTextView_aboutme_onlyCid = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_onlyCid));
        superTextView_aboutme_onlyCid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassCellSearchByProAndCityAndCid.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initBtnEcgi4600Search()
    {
        superTextView_aboutme_phone4600 = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_phone4600));
        superTextView_aboutme_phone4600.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassTac4600.class);
                getActivity().startActivity(intent);
            }
        });
        // The row gets a listener but is then always hidden, so the click path is reachable only
        // if something makes the row visible again.
        superTextView_aboutme_phone4600.setVisibility(View.GONE);
    }

    private void initBtnTelegramUsername()
    {
        superTextView_aboutme_telegram_username = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_tg_username));
        superTextView_aboutme_telegram_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassTelegramUsername.class);
                getActivity().startActivity(intent);
            }
        });

        // These two rows are looked up only so they can be hidden; in this block, only the
        // username row keeps a click action.
        superTextView_aboutme_tg_nickname = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_tg_nickname));
        superTextView_aboutme_groupname_username = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_groupname_username));
        superTextView_aboutme_tg_nickname.setVisibility(View.GONE);
        superTextView_aboutme_groupname_username.setVisibility(View.GONE);
    }

    private void initBtnWhatsApp() {
        superTextView_aboutme_whatsapp = ((SuperTextView) view.findViewById(R.id.superTextView_aboutme_whatsapp));
        superTextView_aboutme_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WhatsApp.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initBtnEcgiSearch()
    {
        superTextView_aboutme_imgECGI = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_imgECGI));
        superTextView_aboutme_imgECGI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassTacEcgi.class);
                getActivity().startActivity(intent);
            }
        });
        // As with the row above, the listener is attached but the row is always hidden.
        superTextView_aboutme_imgECGI.setVisibility(View.GONE);
    }

    private void initBtnSoftUpgrade(){
        superTextView_update = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_update));

        // The label embeds the installed version name from ClassUpgradeSoft.getVerName, even
        // though the row is hidden a few lines later.
        String cVerName = ClassUpgradeSoft.getVerName(getActivity());

        superTextView_update.setLeftString("检测更新( 本机版本: "+cVerName+" )");
        superTextView_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassUpgradeSoft.class);
                getActivity().startActivity(intent);
            }
        });
        superTextView_update.setVisibility(View.GONE);
    }

    private void initDouyin(){
        superTextView_aboutme_imageAboutMeDouyin = view.findViewById(R.id.superTextView_aboutme_imageAboutMeDouyin);
        superTextView_aboutme_imageAboutMeDouyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDouyinActionDialog();
            }
        });
    }

    /**
     * Same structure as the phone-name chooser, with a single action and a cancel button, and it
     * uses the same window styling.
     */
    private void showDouyinActionDialog() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_douyin_actions, null, false);
        View extractView = dialogView.findViewById(R.id.actionOpenDouyinExtractor);
        Button cancelButton = dialogView.findViewById(R.id.btnDouyinDialogCancel);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        extractView.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), DouYinInfoActivity.class));
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnShowListener(dialogInterface -> styleAuthDialogWindow(dialog));
        dialog.show();
    }

    private void initBtnAuth()
    {
        superTextView_aboutme_imageAboutMeAuth = ((SuperTextView)view.findViewById(R.id.superTextView_aboutme_imageAboutMeAuth));
        superTextView_aboutme_imageAboutMeAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthActionDialog();
            }
        });
    }

    /**
     * Builds the account dialog. Its status text is picked in order: cIsVip first, then cIsAuthed,
     * then neither. gapDays is displayed only in the VIP case, so callers pass -1 for the other
     * two cases.
     */
    private void showVipActionDialog(int gapDays) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_vip_actions, null, false);
        TextView tvStatus = dialogView.findViewById(R.id.tvVipDialogStatus);
        TextView tvDescription = dialogView.findViewById(R.id.tvVipDialogDescription);
        View activateView = dialogView.findViewById(R.id.actionActivateVip);
        View purchaseView = dialogView.findViewById(R.id.actionPurchaseVipCode);
        Button cancelButton = dialogView.findViewById(R.id.btnVipDialogCancel);

        // The selected state follows cIsVip, so any selected-state styling in the layout applies
        // only to VIP status.
        tvStatus.setSelected(cIsVip);
        if (cIsVip) {
            // Math.max turns expired counts into zero; a gapDays of -3 is shown as 0 remaining
            // days.
            tvStatus.setText("VIP 剩余 " + Math.max(gapDays, 0) + " 天");
            tvDescription.setText("会员仅面向公检法纪等特定行业用户，非特定行业用户请勿购买");
        } else if (cIsAuthed) {
            tvStatus.setText("实名普通用户");
            tvDescription.setText("购买激活码并完成激活，即可开通全部会员功能");
        } else {
            tvStatus.setText("VIP 尚未激活");
            tvDescription.setText("购买激活码后，可在会员页面完成激活");
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // Both actions dismiss the dialog first, so a failed start in the purchase action still
        // leaves the dialog closed before the toast appears.
        activateView.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), ClassVipBuyGuide.class));
        });
        purchaseView.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                // buy_url comes from a string resource; if no app can handle the view intent,
                // startActivity throws, and the catch turns that into an error toast.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(buy_url)));
            } catch (Exception e) {
                XToast.error(getActivity(), "无法打开购买页面，请检查浏览器设置", Toast.LENGTH_LONG).show();
            }
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnShowListener(dialogInterface -> styleAuthDialogWindow(dialog));
        dialog.show();
    }

    /**
     * Builds the auth dialog with a status line based on cIsAuthed and three actions. Each action
     * opens a URL from a string resource through openAuthUrl, and two of them add the device
     * identifier as a query parameter.
     */
    private void showAuthActionDialog() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_auth_actions, null, false);
        TextView tvStatus = dialogView.findViewById(R.id.tvAuthDialogStatus);
        View firstAuthView = dialogView.findViewById(R.id.actionFirstAuth);
        View authorizeOtherView = dialogView.findViewById(R.id.actionAuthorizeOther);
        View changeDeviceView = dialogView.findViewById(R.id.actionChangeDevice);
        Button cancelButton = dialogView.findViewById(R.id.btnAuthDialogCancel);

        tvStatus.setSelected(cIsAuthed);
        tvStatus.setText(cIsAuthed ? "当前设备已实名" : "当前设备未实名");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        firstAuthView.setOnClickListener(v -> {
            dialog.dismiss();
            openAuthUrl(Uri.parse(getString(R.string.sAuthAdminContactURLConfig)));
        });
        authorizeOtherView.setOnClickListener(v -> {
            // The check runs before dismiss, so an unauthenticated user sees the error toast while
            // the dialog stays open.
            if (!cIsAuthed) {
                XToast.error(getActivity(), "本人完成实名认证后，才能为他人授权", Toast.LENGTH_LONG).show();
                return;
            }
            dialog.dismiss();
            // appendQueryParameter encodes imei and adds it as userid, keeping any query the
            // resource URL already has.
            openAuthUrl(Uri.parse(getString(R.string.sAuthUserRealNameURLConfig))
                    .buildUpon()
                    .appendQueryParameter("userid", imei)
                    .build());
        });
        changeDeviceView.setOnClickListener(v -> {
            dialog.dismiss();
            // This action sends the identifier as new_imei and, unlike the one above, works
            // without prior authentication.
            openAuthUrl(Uri.parse(getString(R.string.sAuthUserRealNameVipChangeURLConfig))
                    .buildUpon()
                    .appendQueryParameter("new_imei", imei)
                    .build());
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnShowListener(dialogInterface -> styleAuthDialogWindow(dialog));
        dialog.show();
    }

    /**
     * Called from the show listener of every dialog in this fragment. It makes the window
     * background transparent so the layout's own background shows, dims whatever is behind the
     * dialog to 0.58, and fixes the dialog width while the height wraps its content. It returns
     * without doing anything if the window or the activity is missing.
     */
    private void styleAuthDialogWindow(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || getActivity() == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.58f;
        window.setAttributes(params);
        // Screen width minus 32dp, capped at 420dp
        int horizontalMargin = (int) (getResources().getDisplayMetrics().density * 32.0f);
        int maxDialogWidth = (int) (getResources().getDisplayMetrics().density * 420.0f);
        // Example: at density 3 on a 1080px-wide screen the margin is 96 and the cap is 1260, so
        // the width is 984px; at density 2 on a 2560px-wide screen the 840px cap wins.
        int dialogWidth = Math.min(getResources().getDisplayMetrics().widthPixels - horizontalMargin, maxDialogWidth);
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shared by the three auth actions; it returns quietly when detached and turns any failure to
     * start the view intent into a toast.
     */
    private void openAuthUrl(Uri uri) {
        if (getActivity() == null) {
            return;
        }
        try {
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception e) {
            XToast.error(getActivity(), "无法打开认证页面，请检查浏览器设置", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds nothing to the default; all setup is in onCreateView, so it runs again each time the
     * view is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // Whole days between the two dates, ignoring the time of day
    public static int getGapCount(Date startDate, Date endDate) {
        // Each calendar is set to midnight in the default time zone, then the millisecond
        // difference is divided by 86,400,000 and cast to int. A start at 23:00 and an end at
        // 01:00 the next day give 1, and an end two days before the start gives -2.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Integer division truncates toward zero, so a difference that is not a whole number of
        // days, such as 47 hours, counts as 1.
        return (int)((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }
}
