package com.garravio.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;
import com.xuexiang.xui.widget.toast.XToast;

/**
 * Chooses the model of the receiver ("小白") that the Wi-Fi tab's radar row opens: the chosen item of
 * radio_wifi_hardware_type is stored as the preference radar_hardwrare_type ("ch34" = 2.4G, "cp2102" = 5G).
 */
public class wifi_radar_hardware_type_select extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_radar_hardware_type_select);
		SharedPreferences sp = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
		MaterialSpinner spinner = findViewById(R.id.radio_wifi_radar_hardware_type);
		spinner.setSelectedIndex("cp2102".equals(sp.getString("radar_hardwrare_type", "ch34")) ? 1 : 0);
		((TitleBar) findViewById(R.id.titlebar_wifi_radar_hardware_type)).setLeftClickListener(v -> finish());
		findViewById(R.id.btn_wifi_radar_hardware_type_select_save).setOnClickListener(v -> {
			sp.edit().putString("radar_hardwrare_type", spinner.getSelectedItem().toString()).commit();
			XToast.success(this, "保存成功").show();
			finish();
		});
	}
}
