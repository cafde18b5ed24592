package com.garravio.map;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

/**
 * Target radar with the 2.4G receiver ("小白", CH34x UART, 115200 8N1): the receiver's lines
 * "clientMAC|wifiMAC|type|type|type|rssi" (as in ClassWifiOTGDetect) are matched against the active targets of
 * alarmWifiTarget (wifi_target_manage); each target heard is listed with its latest RSSI and alarms by sound
 * and/or vibration. The receiver opens only with the OTG activation (cIsOTG), as in ClassWifiOTGDetect.
 */
public class wifi_target_radar_index extends Activity {
	static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";
	/** Active targets: upper-case MAC to {type, remark}. */
	private final Map<String, String[]> targets = new HashMap<>();
	/** Targets heard: MAC to the line's fields. */
	private final Map<String, String[]> heard = new LinkedHashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final StringBuilder buffer = new StringBuilder();
	private boolean isOpen, audio = true, viber = true;
	private LinearLayout main;
	private TextView tvStatus, tvDetected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_target_radar_detect_index);
		((TitleBar) findViewById(R.id.titilebar_wifi_target_radar)).setLeftClickListener(v -> finish());
		main = findViewById(R.id.linnearLayout_wifi_target_radar_main);
		tvStatus = findViewById(R.id.tv_wifi_target_radar_detect_index_device_status);
		tvDetected = findViewById(R.id.tv_wifi_target_radar_detect_index_target_detect_total_number);
		findViewById(R.id.img_wifi_target_radar_detect_index_audio).setOnClickListener(v -> toggle(v, audio = !audio));
		findViewById(R.id.img_wifi_target_radar_detect_index_viber).setOnClickListener(v -> toggle(v, viber = !viber));
		findViewById(R.id.img_wifi_target_radar_detect_index_start).setOnClickListener(v -> {
			if (isOpen) {
				closeDevice();
			} else if (!getSharedPreferences("cuckooconfig", MODE_PRIVATE).getBoolean("cIsOTG", false)) {
				XToast.warning(this, "需要小白设备及激活码才能使用雷达").show();
			} else if (openDevice()) {
				isOpen = true;
				tvStatus.setText("设备已连接，侦测中");
			} else {
				tvStatus.setText("未找到设备");
			}
		});
		loadTargets();
	}

	private void toggle(View v, boolean on) {
		v.setAlpha(on ? 1f : 0.3f);
	}

	private void loadTargets() {
		int phones = 0, all = 0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getExternalFilesDir("") + "/alarm.db", null);
		db.execSQL(wifi_target_manage.CREATE_TABLE_SQL);
		try (Cursor cur = db.rawQuery("select target_type,target_mac,target_remark,bTarget_alarm_is_active from alarmWifiTarget", null)) {
			while (cur.moveToNext()) {
				all++;
				if ("true".equals(cur.getString(3))) {
					targets.put(cur.getString(1).toUpperCase(), new String[]{cur.getString(0), cur.getString(2)});
					if ("手机终端".equals(cur.getString(0))) phones++;
				}
			}
		} finally {
			db.close();
		}
		((TextView) findViewById(R.id.tv_wifi_target_radar_detect_index_target_total_nunber)).setText("" + all);
		((TextView) findViewById(R.id.tv_wifi_target_radar_detect_index_target_enable_number)).setText("" + targets.size());
		((TextView) findViewById(R.id.tv_wifi_target_radar_detect_index_target_enable_phone_number)).setText("" + phones);
		((TextView) findViewById(R.id.tv_wifi_target_radar_detect_index_target_enable_wifi_number)).setText("" + (targets.size() - phones));
	}

	/** Opens the receiver and polls it every second. */
	boolean openDevice() {
		MyApp.driver = new CH34xUARTDriver((UsbManager) getSystemService(Context.USB_SERVICE), this, ACTION_USB_PERMISSION);
		if (MyApp.driver.ResumeUsbList() != 0 || !MyApp.driver.UartInit()) return false;
		MyApp.driver.SetConfig(115200, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
		handler.post(new Runnable() {
			public void run() {
				if (!isOpen) return;
				byte[] data = new byte[4096];
				int n = MyApp.driver.ReadData(data, data.length);
				if (n > 0) received(new String(data, 0, n));
				handler.postDelayed(this, 1000);
			}
		});
		return true;
	}

	void closeDevice() {
		isOpen = false;
		if (MyApp.driver != null) MyApp.driver.CloseDevice();
		tvStatus.setText("设备已断开");
	}

	/** Takes the receiver's bytes; each complete line that names a target updates the list. */
	void received(String text) {
		buffer.append(text);
		int end;
		boolean alarm = false;
		while ((end = buffer.indexOf("\n")) >= 0) {
			String[] f = buffer.substring(0, end).trim().split("\\|");
			buffer.delete(0, end + 1);
			if (f.length < 6) continue;
			for (String mac : new String[]{f[0].toUpperCase(), f[1].toUpperCase()}) {
				if (targets.containsKey(mac)) {
					heard.put(mac, f);
					alarm = true;
				}
			}
		}
		if (!alarm) return;
		main.removeAllViews();
		for (Map.Entry<String, String[]> e : heard.entrySet()) {
			View row = getLayoutInflater().inflate(R.layout.wifi_target_radar_list_item, main, false);
			SuperTextView item = row.findViewById(R.id.superTextView_wifi_radar_list_item);
			item.setLeftTopString(targets.get(e.getKey())[1]);
			item.setLeftBottomString(e.getKey());
			item.setRightTopString(targets.get(e.getKey())[0]);
			item.setRightBottomString(e.getValue()[5] + " dBm");
			main.addView(row);
		}
		tvDetected.setText("" + heard.size());
		if (viber) ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
		if (audio) {
			MediaPlayer player = MediaPlayer.create(this, R.raw.qq);
			if (player != null) player.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (isOpen) closeDevice();
		super.onDestroy();
	}
}
