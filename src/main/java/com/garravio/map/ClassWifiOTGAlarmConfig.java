/*
 * Shows and edits one stored alarm configuration row kept in a SQLite table at a fixed database
 * path. On creation the screen binds its check boxes and text fields and wires the save and return
 * buttons. It then calls readConfig, which opens the database, creates the table if needed, seeds
 * a default row when the table is empty, loads the first row into the fields and widgets, and
 * closes the database. saveConfig copies the widgets back into the fields, updates the row whose
 * id is 1, and on success asks the user to confirm before ending the process. Both methods open
 * and close the shared db field themselves, so neither relies on the other leaving it open.
 */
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

public class ClassWifiOTGAlarmConfig extends Activity {
    /**
     * Opened and closed separately by readConfig and saveConfig, so between calls it holds a
     * closed handle.
     */
    public SQLiteDatabase db;
    /**
     * Absolute file path both methods open; openOrCreateDatabase creates the file when it is
     * absent.
     */
    public String dbPath = "/data/data/com.garravio.map/databases/alarm.db";

    /**
     * These six fields mirror one table row: readConfig fills them from the database, and
     * saveConfig refills them from the widgets before writing.
     */
    private Boolean bAlarmWifiSwitch = false;           //总开关
    private Boolean bAlarmTargetOTGMAC = false;
    private Boolean bAlarmTargetWifiBeep = false;       //报警-蜂鸣器
    private Boolean bAlarmTargetWifiViber = false;      //报警-震动
    /**
     * Read from and saved to the txtAlarmWifiSSID column, the third column in select order.
     */
    private String txtAlarmOTGRssi = "";
    private String txtAlarmOTGMAC = "";           //目标客户端的MAC

    private CheckBox chkAlarmWifiSwitch;                //总开关
    private CheckBox chkAlarmTargetOTGMAC;
    private CheckBox chkAlarmTargetOTGBeep;           //报警-蜂鸣器
    private CheckBox chkAlarmTargetOTGViber;          //报警-震动
    private TextView tvAlarmOTGRssi;
    private TextView tvAlarmOTGMAC;                   //目标客户端的MAC
    private Button btnSaveConfig;
    private Button btnReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_otg_alarm);
        // Views are looked up before readConfig runs, because readConfig calls setChecked and
        // setText on these fields and would otherwise hit null.
        chkAlarmWifiSwitch = (CheckBox) findViewById(R.id.chkAlarmWifiSwitch);
        chkAlarmTargetOTGMAC = (CheckBox) findViewById(R.id.chkAlarmTargetOTGMAC);
        chkAlarmTargetOTGBeep = (CheckBox) findViewById(R.id.chkAlarmTargetOTGBeep);
        chkAlarmTargetOTGViber = (CheckBox) findViewById(R.id.chkAlarmTargetOTGViber);
        tvAlarmOTGRssi = (TextView) findViewById(R.id.txtAlarmOTGRssi);
        tvAlarmOTGMAC = (TextView) findViewById(R.id.txtAlarmOTGMAC);
        initBtnSaveConfig();
        initBtnReturn();
        readConfig();
        Toast.makeText(ClassWifiOTGAlarmConfig.this,
                "Client MAC不区分大小写，无需输入:字符且不区分大小写",
                1000).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no options menu entries are shown.
        return true;
    }

    /**
     * Loads the single configuration row into the fields and widgets, creating the table and a
     * default row first when needed.
     */
    private void readConfig() {
        Log.v("db", "AlarmDb try to open==" + dbPath);
        boolean createFailed = false;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // The index-based getString calls below depend on this column order: 0 switch, 1 MAC
            // flag, 2 SSID text, 3 MAC text, 4 beep, 5 vibration, 6 id.
            String sql = "CREATE TABLE if not exists alarmWifiOTG" +
                    " (" +
                    "bAlarmWifiSwitch boolean DEFAULT false," +
                    "bAlarmTargetWifiOTGMAC boolean DEFAULT false," +
                    "txtAlarmWifiSSID text," +
                    "txtAlarmOTGMAC text," +
                    "bAlarmTargetWifiBeep boolean DEFAULT false," +
                    "bAlarmTargetWifiViber boolean DEFAULT false," +
                    "id integer PRIMARY KEY AUTOINCREMENT" +
                    ")";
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
            // The row count decides whether a default row must be seeded; this cursor is closed
            // before the table is queried again.
            Cursor c = db.rawQuery("select * from alarmWifiOTG", null);
            Log.v("db", "readConfig 记录数量:" + c.getCount());
            if (c.getCount() == 0) {
                try {
                    // The seed flags are stored as the text 'false', which does not match the "1"
                    // checks below, so a fresh table loads every flag unchecked. On a newly
                    // created table, AUTOINCREMENT gives this row id 1, the id that saveConfig
                    // updates.
                    String sqlins = "insert into alarmWifiOTG (bAlarmWifiSwitch," +
                            "bAlarmTargetWifiOTGMAC," +
                            "txtAlarmWifiSSID," +
                            "txtAlarmOTGMAC," +
                            "bAlarmTargetWifiBeep," +
                            "bAlarmTargetWifiViber" +
                            ") values (" +
                            "'false'," +
                            "'false'," +
                            "'-101'," +
                            "'bc4699b609d4'," +
                            "'false'," +
                            "'false'" +
                            ")";
                    Log.v("db", "insert into first sql:" + sqlins);
                    db.execSQL(sqlins);
                } catch (SQLException e) {
                    Log.v("db", "insert into first err:" + e.toString());
                } finally {
                    if (c != null) c.close();
                }
            }
            if (c != null) c.close();

            // Re-queries so a freshly seeded row is visible; moveToFirst positions on the first
            // row, the only one read.
            c = db.rawQuery("select * from alarmWifiOTG", null);
            c.moveToFirst();

            // A flag becomes true only when its column text is exactly "1", which is how
            // saveConfig's ContentValues booleans are stored; any other text leaves the field at
            // its initial false.
            if (c.getString(0).contentEquals("1")) bAlarmWifiSwitch = true;
            if (c.getString(1).contentEquals("1")) bAlarmTargetOTGMAC = true;
            txtAlarmOTGRssi = c.getString(2);
            txtAlarmOTGMAC = c.getString(3);
            // Strips separators, including the full-width colon, so "bc:46-99" becomes "bc4699";
            // letter case is kept as stored.
            txtAlarmOTGMAC = txtAlarmOTGMAC.replace( "-", "");
            txtAlarmOTGMAC = txtAlarmOTGMAC.replace( ":", "");
            txtAlarmOTGMAC = txtAlarmOTGMAC.replace( "：", "");
            if (c.getString(4).contentEquals("1")) bAlarmTargetWifiBeep = true;
            if (c.getString(5).contentEquals("1")) bAlarmTargetWifiViber = true;

            if (c != null)
                c.close();
            db.close();
        }
        // Reached only after a successful read, because the failure branch returns from the
        // finally block first.
        chkAlarmWifiSwitch.setChecked(bAlarmWifiSwitch);
        chkAlarmTargetOTGMAC.setChecked(bAlarmTargetOTGMAC);
        chkAlarmTargetOTGBeep.setChecked(bAlarmTargetWifiBeep);
        chkAlarmTargetOTGViber.setChecked(bAlarmTargetWifiViber);
        tvAlarmOTGRssi.setText(txtAlarmOTGRssi);
        tvAlarmOTGMAC.setText(txtAlarmOTGMAC);

    }

    /**
     * Writes the widget state back to row id 1 and reports the outcome by toast and dialog.
     */
    private void saveConfig() {
        Log.v("db", "AlarmDb try to save==" + dbPath);
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            bAlarmWifiSwitch = chkAlarmWifiSwitch.isChecked();
            bAlarmTargetOTGMAC = chkAlarmTargetOTGMAC.isChecked();
            txtAlarmOTGRssi = tvAlarmOTGRssi.getText().toString();
            txtAlarmOTGMAC = tvAlarmOTGMAC.getText().toString();
            bAlarmTargetWifiBeep = chkAlarmTargetOTGBeep.isChecked();
            bAlarmTargetWifiViber = chkAlarmTargetOTGViber.isChecked();

            ContentValues cv = new ContentValues();
            // ContentValues stores these Booleans as 1 or 0, matching the "1" test in readConfig.
            cv.put("bAlarmWifiSwitch", bAlarmWifiSwitch);
            cv.put("bAlarmTargetWifiOTGMAC", bAlarmTargetOTGMAC);
            cv.put("txtAlarmWifiSSID", txtAlarmOTGRssi);
            cv.put("txtAlarmOTGMAC", txtAlarmOTGMAC);
            cv.put("bAlarmTargetWifiBeep", bAlarmTargetWifiBeep);
            cv.put("bAlarmTargetWifiViber", bAlarmTargetWifiViber);

            String idTarget = "1";
            Log.v("dbWifi", "AlarmDb try to saveContent==" + cv.toString());
            // update returns the number of rows changed; 0 means no row has id 1, and the failure
            // toast is shown instead.
            if (db.update("alarmWifiOTG", cv, "id=?", new String[]{idTarget}) != 0) {
                Toast toast = Toast.makeText(
                        ClassWifiOTGAlarmConfig.this,
                        "保存报警设置成功，需重启软件生效",
                        Toast.LENGTH_SHORT
                );
                toast.show();
                // The dialog's only button kills the current process; setCancelable(false) is
                // applied to the shown dialog, so back presses and outside taps do not dismiss it.
                new AlertDialog.Builder(this).setTitle("布谷鸟")
                        .setMessage("保存报警设置成功，需重启软件生效，点击确定后将自动关闭")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).show().setCancelable(false);
                ClassWifiOTGAlarmConfig.this.setResult(20);
            } else {
                Toast toast = Toast.makeText(
                        ClassWifiOTGAlarmConfig.this,
                        "保存报警设置失败！请检查数据库路径!!!",
                        Toast.LENGTH_SHORT
                );
                toast.show();
            }

        } catch (SQLException e) {
            Log.v("db", e.toString());
        } finally {
            db.close();
        }
    }

    /**
     * The button is looked up in the layout inflated by setContentView, so this must run after it
     * in onCreate.
     */
    private void initBtnSaveConfig() {
        btnSaveConfig = (Button)findViewById(R.id.btnAlarmSaveConfig);
        btnSaveConfig.setOnClickListener(new Button.OnClickListener(){

            public void onClick(View v) {
                saveConfig();
            }});
    }

    /**
     * Leaves without saving, so any edits in the widgets are discarded.
     */
    private void initBtnReturn() {
        btnReturn = (Button)this.findViewById(R.id.btnAlarmReturn);
        btnReturn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ClassWifiOTGAlarmConfig.this.setResult(20);
                finish();
            }
        });
    }
}
