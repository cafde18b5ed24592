package com.garravio.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.xuexiang.xui.widget.toast.XToast;

/**
 * Software update: shows this build's version and opens the download page (R.string.sUpdateURLConfig)
 * in the browser. getVerName serves the version to the splash screen and the "更多" tab.
 */
public class ClassUpgradeSoft extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
        ((TextView) findViewById(R.id.tv_update_current_version)).setText("本机版本: " + getVerName(this));
        findViewById(R.id.btn_update_manual_download).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.sUpdateURLConfig))));
            } catch (Exception e) {
                XToast.error(this, "无法打开下载页面").show();
            }
        });
    }

    /** The versionName of this package, "" when the package manager does not know it. */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
