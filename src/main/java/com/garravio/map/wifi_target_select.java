package com.garravio.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The Wi-Fi tab's detection row: chooses between detection with the phone's own Wi-Fi (ClassWifiDetect) and
 * client MAC detection with the external OTG receiver (ClassWifiOTGDetect).
 */
public class wifi_target_select extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_detect);
		ListView list = findViewById(R.id.list_wifi);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"手机WIFI检测", "OTG终端MAC检测"}));
		list.setOnItemClickListener((parent, view, position, id) ->
				startActivity(new Intent(this, position == 0 ? ClassWifiDetect.class : ClassWifiOTGDetect.class)));
	}
}
