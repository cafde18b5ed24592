/*
 * Shows an IP-check web page in a WebView, starting from a page chosen by the caller and letting
 * the user reload, navigate or switch pages from a title-bar menu. onCreate sets strict-mode
 * policies, sets the layout, then builds the title bar and the browser, both of which look up
 * views in that layout. The first page comes from the intent extra only if it equals one of the
 * three public URL constants, which ClassFragmentWifiNew also uses; anything else falls back to
 * the IPv6 test page. A custom WebViewClient keeps http and https links inside the WebView and
 * hands other schemes to the system.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.util.ArrayList;
import java.util.List;

public class ClassIPMy extends Activity {

    private TitleBar mTitleBar;
    ClassPublicFunction info = new ClassPublicFunction();

    private ImageView iv_back, iv_more;
    private WebView wv_browser;
    /**
     * Public so the launching fragment can use the same extra key and URL values that
     * resolveInitialUrl accepts.
     */
    public static final String EXTRA_START_URL = "com.garravio.map.extra.IP_START_URL";
    public static final String URL_IP_CHECK_FULL = "https://ipcheck.ing/";
    public static final String URL_IP_CHECK_SIMPLE = "https://ipcheck.sample-host.example/";
    public static final String URL_IPV6_TEST = "https://www.test-ipv6.com/";


    SharedPreferences sp;
    private String cAndroidChatGPTPassword;

    public ClassIPMy() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Disk and network access on the main thread is detected and only logged, never fatal.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        // Leaked SQLite objects are logged and then end the process, because penaltyDeath is part
        // of this VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

        // The layout must be set before initTitleBar and initBrowser, which both look up views in
        // it.
        setContentView(R.layout.activity_browser_myip);

        // Initialize the SDK
        SDKInitializer.initialize(getApplicationContext());

        initTitleBar();

        initBrowser();

        super.onCreate(savedInstanceState);
    }


    private void initTitleBar() {
        // Tapping the left side of the title bar finishes the activity.
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_chatgpt );
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            @Override
            public void performAction(View view) {
                // Menu entries are matched later by their text, so each label here must equal the
                // string tested in the listener below.
                List<MaterialSimpleListItem> context_items = new ArrayList<>();
                context_items.add(new MaterialSimpleListItem.Builder(ClassIPMy.this)
                        .content("返回首页")
                        .icon(R.drawable.menu_network)
                        .build());
                context_items.add(new MaterialSimpleListItem.Builder(ClassIPMy.this)
                        .content("刷新")
                        .icon(R.drawable.menu_record)
                        .build());
                context_items.add(new MaterialSimpleListItem.Builder(ClassIPMy.this)
                        .content("后退")
                        .icon(R.drawable.menu_smap)
                        .build());
                context_items.add(new MaterialSimpleListItem.Builder(ClassIPMy.this)
                        .content("前进")
                        .icon(R.drawable.menu_navigat)
                        .build());
                context_items.add(new MaterialSimpleListItem.Builder(ClassIPMy.this)
                        .content("线路2:IPCheck_全版")
                        .icon(R.drawable.menu_target_alarm)
                        .build());
                context_items.add(new MaterialSimpleListItem.Builder(ClassIPMy.this)
                        .content("线路3:IPCheck_简版")
                        .icon(R.drawable.menu_360)
                        .build());

                MaterialSimpleListAdapter adapter0 = new MaterialSimpleListAdapter(context_items).setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {


                        // This entry always loads the IPv6 test page, even when a different page
                        // was opened first from the intent.
                        if (item.getContent().equals("返回首页")) {
                            wv_browser.loadUrl(URL_IPV6_TEST);
                        }
                        // The checks are independent ifs, but the labels are distinct, so at most
                        // one branch runs per selection.
                        if (item.getContent().equals("刷新")) {
                            wv_browser.reload();
                        }
                        if (item.getContent().equals("后退")) {
                            // goBack and goForward do nothing when the WebView has no history in
                            // that direction.
                            wv_browser.goBack();
                        }
                        if (item.getContent().equals("前进")) {
                            wv_browser.goForward();
                        }
                        if (item.getContent().equals("线路2:IPCheck_全版")) {
                            // The toast is shown before loading starts, as a hint that the page
                            // may take a few seconds.
                            XToast.info(ClassIPMy.this, "正在加载IP监测，请等待3-5秒", Toast.LENGTH_LONG).show();
                            wv_browser.loadUrl(URL_IP_CHECK_FULL);
                        }
                        if (item.getContent().equals("线路3:IPCheck_简版")) {
                            XToast.info(ClassIPMy.this, "正在加载IP监测，请等待3-5秒", Toast.LENGTH_LONG).show();
                            wv_browser.loadUrl(URL_IP_CHECK_SIMPLE);
                        }

                    }
                });

                new MaterialDialog.Builder(ClassIPMy.this)
                        .adapter(adapter0, null)
                        .show();

            }
        });
    }

    /**
     * 初始化浏览器
     */
    private void initBrowser() {
        // This notice appears on every launch, before any page has begun loading.
        XToast.info(ClassIPMy.this, "正在加载IP监测，请等待3-5秒，如超时建议在右上角菜单中刷新或切换链路", Toast.LENGTH_LONG).show();

        wv_browser = (WebView) this.findViewById(R.id.wv_browser);
        WebSettings webSettings = wv_browser.getSettings();

        // The pages run with JavaScript and DOM storage enabled on this WebView.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // 加载一个网页
        wv_browser.loadUrl(resolveInitialUrl());

        // 设置WebView的客户端
        wv_browser.setWebViewClient(new WebViewClientCustom());
    }

    /**
     * Accepts the requested URL only if it equals one of the three constants. Example: a missing
     * extra gives null, no constant equals null, so the IPv6 test URL is returned; an extra equal
     * to URL_IP_CHECK_FULL is returned as is.
     */
    private String resolveInitialUrl() {
        // getStringExtra returns null when the key is absent, and calling equals on the constants
        // keeps the checks below safe with null.
        String requestedUrl = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_START_URL);
        if (URL_IP_CHECK_FULL.equals(requestedUrl)
                || URL_IP_CHECK_SIMPLE.equals(requestedUrl)
                || URL_IPV6_TEST.equals(requestedUrl)) {
            return requestedUrl;
        }
        return URL_IPV6_TEST;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a simple alert with the given text and one button that only closes it.
     */
    public void showDialog(String tip) {
        new AlertDialog.Builder(this)
                .setTitle("布谷鸟")
                .setMessage(tip)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Decides per navigation whether a URL stays in the WebView or goes to another app.
     */
    public class WebViewClientCustom extends WebViewClient {
        // 拦截 url 跳转,在里边添加点击链接跳转或者操作
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any scheme other than http or https, for example "tel:123", is passed to the system
            // as an ACTION_VIEW intent; if no app handles it, the exception is caught and printed,
            // and true tells the WebView not to try loading it.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //处理完成
                return true;

            } else {
                //进行正常的加载网页
                view.loadUrl(url);

                return true;
            }
        }
    }

}
