/*
 * Scans nearby Wi-Fi access points every two seconds, lists each one's BSSID, SSID and signal
 * level, and raises a sound, vibration and toast alarm when a scanned network matches a target
 * SSID or MAC. onCreate first loads the alarm switches and targets from a local SQLite table, then
 * starts RefreshThread, which keeps posting obtainListInfo to the UI thread. obtainListInfo rebuilds
 * the list and calls mAlarmStart on each match, which plays the alarm on a short-lived background
 * thread. The menu shows the current connection or opens the alarm settings screen.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ClassWifiDetect extends Activity {
	private WifiManager wm;
	/**
	 * Stays null until a refresh runs with Wi-Fi enabled, so the menu's connection dialog does
	 * nothing before then.
	 */
	String curr_connected_wifi = null;

	private LinearLayout wifi_areas;

	EditText edtCurrentWifi, edtNeighborWifi;

	public SQLiteDatabase dbAlarm;
	private String dbAlarmPath = "/data/data/com.garravio.map/databases/"
			+ "alarm.db";
	private final String DATABASE_PATH = "/data/data/com.garravio.map/databases/";
	/**
	 * These flags start false and mAlarmReadConfig only ever sets them to true, so a failed or
	 * missing config read leaves every alarm off.
	 */
	private Boolean bAlarmWifiSwitch = false, bAlarmTargetWifiSSID = false,
			bAlarmTargetWifiMAC = false;
	/**
	 * tAlarmWifiMAC holds the target with '-', ':' and '：' removed, so it can be compared with a
	 * scanned BSSID whose colons are also stripped.
	 */
	private String tAlarmWifiSSID = "", tAlarmWifiMAC = "";
	Vibrator zhendong;

	MediaPlayer mp;
	/**
	 * Runs once per match on its own thread, so the sleep and playback setup never block the UI
	 * thread that calls mAlarmStart.
	 */
	private Runnable accThreadStartAlarm = new Runnable() {
		public void run() {
			try {
				// Each alarm creates a fresh player and stores it in the shared mp field,
				// replacing whatever an earlier alarm left there.
				mp = MediaPlayer.create(ClassWifiDetect.this, R.raw.qq);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp1) {
						// Releases the player that finished, passed in as the mp1 argument.
						mp1.release();
					}
				});

				try {
					mp.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mp.start();
				Log.v("alarmWifi", mp.toString());
				// zhendong must already be set by onCreate, which does so before RefreshThread starts
				// and can trigger this.
				zhendong.vibrate(1000);
				Thread.sleep(2000);
			} catch (Exception e) {
				Log.v("alarmWifi", "err:" + e.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_detect_index);
		wifi_areas = (LinearLayout) findViewById(R.id.wifi_areas);
		
		// 读取本地配置表：监控模式、目标AP SSID、目标AP MAC
		mAlarmReadConfig();
		
		// The configuration is read just above, so this toast reports the stored alarm switch.
		if (bAlarmWifiSwitch) {
			Toast.makeText(ClassWifiDetect.this, "WIFI侦测每2秒刷新一次，目标告警：开", 1000)
					.show();
		} else {
			Toast.makeText(ClassWifiDetect.this, "WIFI侦测每2秒刷新一次，目标告警：关", 1000)
					.show();
		}

		// This is obtained before the polling thread starts because the alarm runnable needs the
		// vibrator.
		zhendong = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		new RefreshThread().start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("返回").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add("本机WIFI").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add("目标告警").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by title, so these strings must stay identical to those added in
		// onCreateOptionsMenu.
		if (item.getTitle().equals("返回")) {
			finish();
		}
		if (item.getTitle().equals("本机WIFI")) {
			if (curr_connected_wifi != null) {
				new AlertDialog.Builder(ClassWifiDetect.this).setTitle("布谷鸟")
						.setMessage(curr_connected_wifi)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
		}
		if (item.getTitle().equals("目标告警")) {
			// 启动“目标告警”界面
			startActivity(new Intent(ClassWifiDetect.this,
					ClassWifiAlarmConfig.class));
		}


		return super.onOptionsItemSelected(item);
	}

	/**
	 * Always runs on the UI thread, through RefreshThread, because it clears and re-adds views in
	 * wifi_areas.
	 */
	private void obtainListInfo() {
		wm = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		int rssi = wifiInfo.getRssi();
		int linkSpeed = wifiInfo.getLinkSpeed();
		String ssid = wifiInfo.getSSID();
		String bssid = wifiInfo.getBSSID();
		int state = wm.getWifiState();

		// In any state other than enabled the list is left as it was and a toast appears on every
		// two-second pass.
		if (state == WifiManager.WIFI_STATE_ENABLED) {
			curr_connected_wifi = "wifi SSID：" + ssid + "\n" + "wifi MAC：" + bssid
					+ "\n" + "Rssi: " + rssi + " speed: " + linkSpeed
					+ " Mbps";
			List<ScanResult> wifiList = wm.getScanResults();

			// The list is rebuilt from scratch on each pass, so numbering restarts at 1 and stale
			// access points disappear.
			wifi_areas.removeAllViews();

			int indexName = 1;
			for (ScanResult sr : wifiList) {
				LinearLayout layout = new LinearLayout(this);
				LayoutParams myParams = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(myParams);

				LinearLayout lyItem = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.wifi_near_list, null);

				TextView tvNo = (TextView) lyItem.findViewById(R.id.tv_id);
				TextView tvMac = (TextView) lyItem.findViewById(R.id.tv_mac);
				TextView tvName = (TextView) lyItem.findViewById(R.id.tv_ssid);
				TextView tvRssi = (TextView) lyItem.findViewById(R.id.tv_rssi);
				tvNo.setText("" + indexName++);
				tvMac.setText("" + sr.BSSID + "");
				tvName.setText("" + sr.SSID + "");
				tvRssi.setText("" + sr.level + "");

				// With zero width and these weights, a horizontal LinearLayout parent splits the
				// row 0.3:1.5:1.5:0.5. For example, the MAC column gets 1.5/3.8, about 39%.
				tvNo.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 0.3f));
				tvMac.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1.5f));
				tvName.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1.5f));
				tvRssi.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 0.5f));

				wifi_areas.addView(lyItem);

				// 扫描到的WIFI与告警目标的SSID、MAC比对，命中则告警
				if (bAlarmWifiSwitch) {
					// The match ignores case on both sides. The SSID and MAC checks are
					// independent, so one access point matching both raises two alarms.
					if (bAlarmTargetWifiSSID) {
						if (sr.SSID.toLowerCase().equals(
								tAlarmWifiSSID.toLowerCase())) {
							mAlarmStart("SSID", sr.SSID.toString());
						}
					}
					if (bAlarmTargetWifiMAC) {
						// For example, a scanned "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff" and
						// matches a stored "AA-BB-CC-DD-EE-FF" once that is cleaned and
						// lowercased.
						if (sr.BSSID.toLowerCase().replace(":", "").equals(tAlarmWifiMAC.toLowerCase())) {
							mAlarmStart("MAC", sr.BSSID.toString());
						}

					}
				}

			}

		} else {
			Toast.makeText(ClassWifiDetect.this, "WIFI侦测功能需要打开WIFI开关",
					1000).show();
		}
	}

	/**
	 * Any keyword other than "SSID" or "MAC" leaves the toast text empty. The alarm repeats on
	 * every refresh while the target stays in range.
	 */
	private void mAlarmStart(String keyword, String tAlarmName) {
		String alarmInfo = "";
		if (keyword.contentEquals("SSID")) {
			alarmInfo = "注意：检测到报警WIFI SSID!!!\r\n" + tAlarmName;
		}
		if (keyword.contentEquals("MAC")) {
			alarmInfo = "注意：检测到报警MAC!!!\r\n" + tAlarmName;
		}
		Toast.makeText(this, alarmInfo, Toast.LENGTH_SHORT).show();

		try {
			new Thread(accThreadStartAlarm).start();
		} catch (Exception e) {
		}

	}

	/**
	 * Ensures the table exists and holds at least one row, then loads the first row into the alarm
	 * fields. Columns are read by position, in the order they appear in CREATE TABLE, with id
	 * last.
	 */
	private void mAlarmReadConfig() {
		// 判断设备是否存在监控配置表：如果不存在，新建并使用初始配置
		// 存在：从配置表读取配置信息
		// 从配置表读取以上配置信息
		Cursor dbCursor = null;

		// 检查数据库目录
		File dbDir = new File(DATABASE_PATH); // 数据库所在目录
		if (!dbDir.exists()) {
			dbDir.mkdirs(); // 创建目录
		}

		Log.v("alarm", "AlarmDb try to open==" + dbAlarmPath);
		try {
			// 打开数据库
			dbAlarm = SQLiteDatabase.openOrCreateDatabase(dbAlarmPath, null);

			String sqlCreate = "CREATE TABLE if not exists alarmWifi (bAlarmWifiSwitch boolean DEFAULT false,"
					+ "bAlarmTargetWifiSSID boolean DEFAULT false," + "bAlarmTargetWifiMAC boolean DEFAULT false,"
					+ "txtAlarmWifiSSID text," + "txtAlarmWifiMAC text,"
					+ "id integer PRIMARY KEY AUTOINCREMENT)";
			Log.v("alarmWifi", "create table sql==" + sqlCreate);
			dbAlarm.execSQL(sqlCreate);
			
			// An empty table means first use, so a default row with every switch off is seeded
			// before reading.
			Cursor checkFirst = dbAlarm.rawQuery("select * from alarmWifi", null);

			String sqlFirst = "insert into alarmWifi "
					+ "(bAlarmWifiSwitch,bAlarmTargetWifiSSID,bAlarmTargetWifiMAC,"
					+ "txtAlarmWifiSSID,txtAlarmWifiMAC) "
					+ "values ('false','false','false','TP-Link W4253','bc4699b609d4')";
			try {
				Log.v("alarmWifi", "readConfig 记录数量:" + checkFirst.getCount());
				if (checkFirst.getCount()==0) {
					try {
						Log.v("alarmWifi", "insert into first sql:" + sqlFirst);
						dbAlarm.execSQL(sqlFirst);
						checkFirst.close();
					} catch (SQLException e) {
						Log.v("alarm", "insert into first err:" + e.toString());
					}
				}
			} finally {
				if (checkFirst!=null) {
					checkFirst.close();
				}
			}
			
			// The first row returned is the one whose values are used.
			dbCursor = dbAlarm.rawQuery("select * from alarmWifi", null);
			dbCursor.moveToFirst();

			// Only the text "1" turns a switch on, so the seeded 'false' values keep every alarm
			// off.
			if (dbCursor.getString(0).contentEquals("1")) {
				bAlarmWifiSwitch = true;
			}
			if (dbCursor.getString(1).contentEquals("1")) {
				bAlarmTargetWifiSSID = true;
			}
			if (dbCursor.getString(2).contentEquals("1")) {
				bAlarmTargetWifiMAC = true;
			}

			tAlarmWifiSSID = dbCursor.getString(3);
			tAlarmWifiMAC = dbCursor.getString(4);
			tAlarmWifiMAC = tAlarmWifiMAC.replace("-", "");
			tAlarmWifiMAC = tAlarmWifiMAC.replace(":", "");
			tAlarmWifiMAC = tAlarmWifiMAC.replace("：", "");


		} catch (SQLException e) {
			Log.v("alarmWifi", "create alarmWifi err:" + e.toString());
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
			// The database is closed once the read finishes, so any later use of dbAlarm has to
			// reopen it.
			if (dbAlarm != null) {
				dbAlarm.close();
			}
		}

	}

	// 请求机制，每两秒请求一次
	private class RefreshThread extends Thread {
		/**
		 * Loops for the life of the process and is never stopped by this class. Every two seconds
		 * it posts a refresh to the UI thread.
		 */
		public void run() {
			while (!isDestroyed()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						obtainListInfo();
					}
				});

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
