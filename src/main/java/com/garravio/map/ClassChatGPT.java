/*
 * Shows a configured web page in an in-app WebView, under a title bar whose back arrow closes the
 * screen and whose menu icon opens a list dialog. onCreate sets StrictMode policies, reads a
 * stored password from the "cuckooconfig" preferences, then calls initTitleBar and initBrowser.
 * The menu handlers act on the WebView that initBrowser assigns. Menu taps can only happen after
 * onCreate has returned, so the WebView is already set by then.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.util.ArrayList;
import java.util.List;

public class ClassChatGPT extends Activity {

	/**
	 * Assigned in initBrowser. The title-bar menu handlers call it directly.
	 */
	private WebView wv_browser;
    /**
     * Read once in onCreate and holds "" when the key is missing. Later changes to the preference
     * are not seen until the activity is created again.
     */
    private String cAndroidChatGPTPassword;
    ClassPublicFunction info;
    private TitleBar mTitleBar;
    private ImageView iv_back;
    private ImageView iv_more;

    SharedPreferences sp;

    public ClassChatGPT () {
        info = new ClassPublicFunction();
    }

    public void onCreate(Bundle savedInstanceState) {
        // The thread policy only logs disk reads, disk writes and network calls made on the main
        // thread. It never stops them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                     .detectDiskWrites()
                     .detectNetwork()   // or .detectAll() for all detectable problems
                     .penaltyLog()
                     .build();
             StrictMode.setThreadPolicy(policy);
             // Unlike the thread policy, this VM policy kills the process (penaltyDeath) when a
             // leaked SQLite object is detected.
             StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                     .detectLeakedSqlLiteObjects()
                     .penaltyLog()
                     .penaltyDeath()
                     .build();
             StrictMode.setVmPolicy(vmPolicy);

        // The layout must provide titlebar_chatgpt and wv_browser, which initTitleBar and
        // initBrowser look up right after.
        setContentView(R.layout.activity_browser);
        SDKInitializer.initialize(getApplicationContext());

        // 获取配置信息
        sp = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);

        // 登录密码
        cAndroidChatGPTPassword = sp.getString("cAndroidChatGPTPassword", "");

        // 初始化标题栏
        initTitleBar();

        // 初始化浏览器
        initBrowser();

        super.onCreate(savedInstanceState);
    }
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titlebar_chatgpt);     
        // The left button finishes the activity, the center click does nothing, and the added
        // image action opens the menu dialog.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setCenterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {

			// The item list and adapter are built fresh on every tap, so each dialog starts from
			// the same six entries.
			@Override
			public void performAction(View view) {
                // 底部弹出菜单
                List<MaterialSimpleListItem> items = new ArrayList<>();
        		items.add(new MaterialSimpleListItem.Builder(ClassChatGPT.this)
                        .content("返回首页")
                        .icon(R.drawable.menu_network)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(ClassChatGPT.this)
                        .content("刷新")
                        .icon(R.drawable.menu_record)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(ClassChatGPT.this)
                        .content("后退")
                        .icon(R.drawable.menu_smap)
                        .build());
        		items.add(new MaterialSimpleListItem.Builder(ClassChatGPT.this)
                        .content("前进")
                        .icon(R.drawable.menu_navigat)
                        .build());
        		items.add(new MaterialSimpleListItem.Builder(ClassChatGPT.this)
                        .content("获取登录密码")
                        .icon(R.drawable.menu_target_alarm)
                        .build());
        		items.add(new MaterialSimpleListItem.Builder(ClassChatGPT.this)
                        .content("ChatGPT使用技巧")
                        .icon(R.drawable.menu_360)
                        .build());
                
                // The dispatch compares each item's displayed text with the literals below. A
                // label renamed in a builder above must be renamed here as well, or its tap does
                // nothing. Labels are distinct, so one tap runs exactly one branch.
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items).setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                    	if (item.getContent().equals("返回首页")) {
                    		// Same string resource as the start page in initBrowser, so "home"
                    		// always returns to the first page loaded.
                    		wv_browser.loadUrl(getResources().getString(R.string.sChatGPTURLConfig).toString());
                        }
                        if (item.getContent().equals("刷新")) {
                        	wv_browser.reload();
                        }
                        if (item.getContent().equals("后退")) {
                        	wv_browser.goBack();
                        }
                        if (item.getContent().equals("前进")) {
                        	wv_browser.goForward();
                        }
                        if (item.getContent().equals("获取登录密码")) {
                        	// When the preference is unset, the toast shows only the prefix.
                        	XToast.success(ClassChatGPT.this, "登录密码 "+cAndroidChatGPTPassword, 1).show();
                        }
                        if (item.getContent().equals("ChatGPT使用技巧")) {
                            // The help page opens outside this WebView, through whatever app the
                            // system picks for ACTION_VIEW on that URI.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(getResources().getString(R.string.sChatGPTHelpURLConfig).toString());
                            intent.setData(content_url);
                            // 开始访问
                            startActivity(intent);
                        }
                    }
                });
                // Passing null as the list callback leaves item clicks to the adapter's own
                // listener above.
                new MaterialDialog.Builder(ClassChatGPT.this)
                .adapter(adapter, null)
                .show();
			}
		});
    }
    
    /**
     * 初始化浏览器
     */
    private void initBrowser() {
        // DOM storage and JavaScript are turned on before loadUrl, so the first page load already
        // has them.
        wv_browser = (WebView) findViewById(R.id.wv_browser);
        wv_browser.getSettings().setDomStorageEnabled(true);
        wv_browser.getSettings().setJavaScriptEnabled(true);
        
        wv_browser.loadUrl(getResources().getString(R.string.sChatGPTURLConfig).toString());

        // 重写WebViewClient类，当再次点击链接时用APP内置的浏览器访问
        wv_browser.setWebViewClient(new WebViewClientCustom());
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
     * Keeps http and https links inside this WebView. Any other scheme is handed to the system as
     * an ACTION_VIEW intent.
     */
    public class WebViewClientCustom extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only these two prefixes stay in the app. For example, "tel:123" goes on to the
            // intent below.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            }
            // Otherwise allow the OS to handle things like tel, mailto, etc.
            try {
                // If no app can take the URI, the exception is caught and printed. The method
                // still returns true, so the WebView never tries to load that URL itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
    
    /**
     * A modal message with the fixed title and a single button whose handler is empty, so tapping
     * it only dismisses the dialog.
     */
    public void showDialog(String content) {

        new AlertDialog.Builder(this)
                .setTitle("布谷鸟")
                .setMessage(content)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    
}
