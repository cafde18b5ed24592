package com.garravio.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

/**
 * VIP guide: shows this device's IMEI/UDID, opens the activation-code shop, or the activation page for this
 * device. Whether the device is VIP is decided by the server only.
 */
public class ClassVipBuyGuide extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_buy_guide);

        String imei = new ClassPublicFunction().getImeiOrUdid(this);
        ((TitleBar) findViewById(R.id.titlebar_vip_buy)).setLeftClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_vip_imei)).setText(imei);

        findViewById(R.id.btnVipBuyYes).setOnClickListener(v -> openUrl(getString(R.string.sBuyActiveCodeURLConfig)));
        findViewById(R.id.btnVipBuyActive).setOnClickListener(v -> openUrl(
                getString(R.string.sVipActiveURLConfig) + "?userid=" + imei + "&usertype=android"));
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            XToast.error(this, "无法打开页面，请检查浏览器设置", Toast.LENGTH_LONG).show();
        }
    }
}
