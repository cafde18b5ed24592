package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen for editing the Wi-Fi alarm settings. onCreate loads the single stored row into three
 * checkboxes and two text fields, and the save button writes those widgets back into the same row.
 */
public class ClassWifiAlarmConfig extends Activity {
	public SQLiteDatabase db;
	/**
	 * Absolute database path used by both readConfig and saveConfig. Each method opens its own
	 * connection here and closes it before returning.
	 */
	public String dbPath = "/data/data/com.garravio.map/databases/alarm.db";
	private Button btnSaveConfig, btnReturn;
	private CheckBox chkAlarmWifiSwitch;
	private CheckBox chkAlarmTargetWifiSSID;
	private CheckBox chkAlarmTargetWifiMAC;

	private TextView tvAlarmWifiSSID, tvAlarmWifiMAC;

	/**
	 * These fields mirror the widget state. readConfig fills them from the table, and saveConfig
	 * refills them from the widgets before writing. If reading stops early, they keep false and
	 * empty.
	 */
	private Boolean bAlarmWifiSwitch = false, bAlarmTargetWifiSSID = false,
			bAlarmTargetWifiMAC = false;
	private String tAlarmWifiSSID = "", tAlarmWifiMAC = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wifi_alarm);

		chkAlarmWifiSwitch = (CheckBox) this
				.findViewById(R.id.chkAlarmWifiSwitch);
		chkAlarmTargetWifiSSID = (CheckBox) this
				.findViewById(R.id.chkAlarmTargetWifiSSID);
		chkAlarmTargetWifiMAC = (CheckBox) this
				.findViewById(R.id.chkAlarmTargetMAC);
		tvAlarmWifiSSID = (TextView) this.findViewById(R.id.txtAlarmWifiSSID);
		tvAlarmWifiMAC = (TextView) this.findViewById(R.id.txtAlarmWifiMAC);

		initBtnSaveConfig();// 保存
		initBtnReturn();// 返回

		// This must run after the findViewById calls, because readConfig ends by pushing the
		// loaded values into these widgets.
		readConfig();// 从数据库读取配置信息

		Toast.makeText(
				ClassWifiAlarmConfig.this,
				"WIFI SSID不区分大小写，WIFI MAC无需输入:字符且不区分大小写", 1000)
				.show();
	}

	// 读取数据库配置
	private void readConfig() {
		Log.v("db", "AlarmDb try to open==" + dbPath);
		boolean createFailed = false;
		try {
			this.db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
			String sql = "CREATE TABLE if not exists alarmWifi (bAlarmWifiSwitch boolean DEFAULT false,bAlarmTargetWifiSSID boolean DEFAULT false,bAlarmTargetWifiMAC boolean DEFAULT false,txtAlarmWifiSSID text,txtAlarmWifiMAC text,id integer PRIMARY KEY AUTOINCREMENT)";
			Log.v("db", "create table sql==" + sql);
			db.execSQL(sql);

		} catch (SQLException e) {
			Log.v("db", "create alarm err:" + e.toString());
			createFailed = true;
		} finally {
			// When opening or table creation failed, the widgets keep their defaults and nothing
			// is read.
			if (createFailed) {
				if (db != null && db.isOpen()) db.close();
				return;
			}
			Cursor pCursor = db.rawQuery("select * from alarmWifi", null);
			Log.v("db", "readConfig 记录数量:" + pCursor.getCount());
			// On an empty table a default row is inserted, so the second query below normally
			// finds a first row to read.
			if (pCursor.getCount() == 0) {
				try {
					String sql = "insert into alarmWifi (bAlarmWifiSwitch,bAlarmTargetWifiSSID,bAlarmTargetWifiMAC,txtAlarmWifiSSID,txtAlarmWifiMAC) values ('false','false','false','TP-Link W4253','bc4699b609d4')"; // 插入默认记录

					Log.v("db", "insert into first sql:" + sql);
					this.db.execSQL(sql);
					if (pCursor != null && !pCursor.isClosed()) {
						pCursor.close();
					}
				} catch (SQLException e) {
					Log.v("db", "insert into first err:" + e.toString());
				}
				if (pCursor != null && !pCursor.isClosed()) {
					pCursor.close();
				}
			}
			if (pCursor != null && !pCursor.isClosed()) {
				pCursor.close();
			}
			// The table is queried again because the first cursor was taken before the insert and
			// has already been closed.
			pCursor = db.rawQuery("select * from alarmWifi", null);
			pCursor.moveToFirst();

			// Flags count as set only when the column reads as "1". saveConfig stores Java
			// booleans through ContentValues, which SQLite keeps as 1 or 0, so a saved true reads
			// back as "1". The default row stores the text 'false', which never matches, so a
			// fresh install shows all three boxes unchecked.
			if (pCursor.getString(0).contentEquals("1")) {
				bAlarmWifiSwitch = true;
			}
			if (pCursor.getString(1).contentEquals("1")) {
				bAlarmTargetWifiSSID = true;
			}
			if (pCursor.getString(2).contentEquals("1")) {
				bAlarmTargetWifiMAC = true;
			}

			tAlarmWifiSSID = pCursor.getString(3);
			tAlarmWifiMAC = pCursor.getString(4);

			// Separators are stripped so the MAC is shown as bare hex digits; for example,
			// "AA:BB-CC" becomes "AABBCC". The last replace covers the full-width colon as well as
			// the ASCII one.
			tAlarmWifiMAC = tAlarmWifiMAC.replace("-", "");
			tAlarmWifiMAC = tAlarmWifiMAC.replace(":", "");
			tAlarmWifiMAC = tAlarmWifiMAC.replace("：", "");

			if (pCursor != null && !pCursor.isClosed()) {
				pCursor.close();
			}
		}

		// This is reached only on the successful path, because the failure branch returns from
		// inside finally.
		this.db.close();

		this.chkAlarmWifiSwitch.setChecked(bAlarmWifiSwitch);
		this.chkAlarmTargetWifiSSID.setChecked(bAlarmTargetWifiSSID);
		this.chkAlarmTargetWifiMAC.setChecked(bAlarmTargetWifiMAC);
		this.tvAlarmWifiSSID.setText(tAlarmWifiSSID);
		this.tvAlarmWifiMAC.setText(tAlarmWifiMAC);
	}

	// 写入数据库配置
	private void saveConfig() {
		Log.v("db", "AlarmDb try to save==" + dbPath);
		try {
			this.db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
			bAlarmWifiSwitch = chkAlarmWifiSwitch.isChecked();
			bAlarmTargetWifiSSID = chkAlarmTargetWifiSSID.isChecked();
			bAlarmTargetWifiMAC = chkAlarmTargetWifiMAC.isChecked();
			tAlarmWifiSSID = tvAlarmWifiSSID.getText().toString();
			tAlarmWifiMAC = tvAlarmWifiMAC.getText().toString();

			ContentValues cValue = new ContentValues();
			cValue.put("bAlarmWifiSwitch", bAlarmWifiSwitch);
			cValue.put("bAlarmTargetWifiSSID", bAlarmTargetWifiSSID);
			cValue.put("bAlarmTargetWifiMAC", bAlarmTargetWifiMAC);
			cValue.put("txtAlarmWifiSSID", tAlarmWifiSSID);
			cValue.put("txtAlarmWifiMAC", tAlarmWifiMAC);

			Log.v("dbWifi", "AlarmDb try to saveContent==" + cValue.toString());
			String whereClause = "id=?";// 修改条件
			String[] whereArgs = { "1" };// 修改条件的参数
			// The update targets id 1, the first AUTOINCREMENT id and therefore the default row
			// readConfig inserts into an empty table. n is the number of changed rows, and it is 0
			// if no row with id 1 exists.
			int n = db.update("alarmWifi", cValue, whereClause, whereArgs);// 执行修改

			if (n != 0) {
				// 弹出对话框
				Toast.makeText(ClassWifiAlarmConfig.this, "保存报警设置成功，需重启软件生效",
						Toast.LENGTH_SHORT).show();
				// The dialog tells the user that settings apply after a restart, and pressing its
				// button kills the whole process. Because setCancelable(false) is applied to the
				// shown dialog, it cannot be dismissed without that button.
				new AlertDialog.Builder(ClassWifiAlarmConfig.this)
						.setTitle("布谷鸟")
						.setMessage("保存报警设置成功，需重启软件生效，点击确定后将自动关闭")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								}).show().setCancelable(false);
				// 返回status
				setResult(20);

			} else {
				// 弹出toast提示
				Toast.makeText(ClassWifiAlarmConfig.this,
						"保存报警设置失败！请检查数据库路径!!!", Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			// 异常处理
			Log.v("db", e.toString());
		} finally {
			// The connection is closed whether the update succeeded, matched no row, or threw.
			this.db.close();
		}
	}

	private void initBtnSaveConfig() {
		btnSaveConfig = (Button) this.findViewById(R.id.btnAlarmSaveConfig);
		btnSaveConfig.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveConfig();
			}

		});
		return;
	}

	private void initBtnReturn() {
		btnReturn = (Button) this.findViewById(R.id.btnAlarmReturn);
		btnReturn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This sends the same result code as a successful save, so the caller cannot tell
				// leaving from saving by the code alone.
				setResult(20);
				finish();
			}

		});
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The method reports the menu as shown without adding any items to it.
		return true;
	}

}
