/*
 * Shows the phone's current Wi-Fi link and a list of nearby access points sorted by estimated
 * distance, and raises an alarm when a listed access point matches a saved target. onCreate loads
 * the alarm switches from shared preferences and the active target BSSIDs from a local SQLite file
 * into arrayTargetWifiMacLists, then starts a thread that every five seconds posts
 * getAndSetLocalWifi and getWifiSSIDListInfo to the UI thread. A separate CountDownTimer only
 * animates the on-screen countdown. onResume reloads settings and targets, so edits made in the
 * screens opened from the title-bar menu take effect. onDestroy stops the thread and the timer.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class wifi_neibour_wifi_index extends Activity {
    private String active_url;
    private String tTargetMac;
    private String tTargetRemark;
    private Boolean bStart = false;
    private Boolean bPause = false;
    private Boolean bAudio = false;
    private Boolean bViber = false;

    private String buy_otg_url;


    private Handler handler;
    private boolean cIsVip;
    /**
     * Shared by both database files: initWifiTargetDatabase opens alarm.db in it and
     * getWifiSSIDListInfo opens mac.db in it, and each closes it before returning. Both run on the
     * UI thread, so the two uses do not overlap.
     */
    public SQLiteDatabase db;

    SharedPreferences sp;
    SharedPreferences sp2;

    private boolean cIsOTG;
    private boolean isOpen;

    private int retval;

    private static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";
    public   byte[] readBuffer;
    public   int actualNumBytes;

    public   byte[] writeBuffer;

    public   int numBytes;
    public   byte count = 0;
    public   int status = 0;
    public   byte writeIndex = 0;
    public   byte readIndex = 0;
    public   byte baudRate_byte;
    public   int baudRate = 115200;
    public   byte stopBit = 1;
    public   byte dataBit = 8;
    public   byte parity = 0;
    public   byte flowControl = 0;


    private TitleBar mTitleBar;

    private SuperTextView superTextViewClient;
    private TextView tvClientMac;
    private TextView tv_wifi_neibour_host_ip;
    private TextView tvClientMacTotal;
    private TextView tvClientNettype;
    private TextView tvClientRssi;
    private TextView tvClientSpeed;
    private TextView tv_wifi_target_neibour_detect_index_auto_refresh;

    private ArrayAdapter<String> adapter;
    /**
     * Supplies rssi_to_distance. Its text result is shown followed by " 米" and parsed back to a
     * float when the rows are sorted, so it must return a plain number.
     */
    ClassPublicFunction info = new ClassPublicFunction();

    CountDownTimer countDownTimer;

    /**
     * Newline-separated "BSSID,SSID,level" lines, one per BSSID seen since the activity started.
     * getWifiSSIDListInfo appends new BSSIDs and rewrites the level of known ones. Nothing here
     * removes a line.
     */
    private String WifiSSIDlistInfo = "";
    /**
     * Fetched again on every call of both wifi methods rather than cached once.
     */
    private WifiManager wm;

    private String readResultString = "";
    private Integer iRefreshTotalNumber = 0;
    private int iTargetFound = 0;
    private HashMap hashMap;
    private LinearLayout[] linearLayoutsTarget = new LinearLayout[5];
    /**
     * One row per nearby BSSID, kept sorted by the distance shown in each row. Sorting swaps row
     * contents rather than moving rows, so the BSSID a row shows can change between scans.
     */
    private ArrayList<LinearLayout> lyTarget = new ArrayList<LinearLayout>();

    private Boolean bAlarmTargetWifiBeep = true;
    /**
     * Java runs field initializers in textual order, so this copies bViber's value of false from
     * the line above.
     */
    private Boolean bAlarmTargetWifiViber = bViber;

    /**
     * Both paths are set by initDatabase.
     */
    public String dbPath;
    public String dbMac;
    Vibrator zhendong;

    /**
     * Starts true, copied from bAlarmTargetWifiBeep. It is the polling thread's loop condition,
     * and onDestroy sets it false.
     */
    private Boolean bThreadRun = bAlarmTargetWifiBeep;
    /**
     * Starts false through the chain bViber to bAlarmTargetWifiViber. getAndSetLocalWifi sets it
     * true when it shows its first warning, and nothing here sets it back, so only the first such
     * warning in this screen's lifetime appears.
     */
    private Boolean bFlagWifiStateAlarm = bAlarmTargetWifiViber;

    /**
     * These four flags are loaded by initTargetWifiAlarmConfig. The last one picks prefix or exact
     * matching of targets in getWifiSSIDListInfo.
     */
    private Boolean b_chk_wifi_near_lists_config_alarm_main_switch;
    private Boolean b_chk_wifi_near_lists_config_alarm_beep;
    private Boolean b_chk_wifi_near_lists_config_alarm_zhendong;
    private Boolean b_chk_wifi_near_lists_isFirst10;

    /**
     * MACs of saved targets whose alarm flag reads "true". initWifiTargetDatabase fills it and
     * onResume clears it, and every scan compares each row's BSSID against it.
     */
    ArrayList<String> arrayTargetWifiMacLists = new ArrayList<String>();

    Thread threadGetWifi;

    /**
     * Order matters here: initDatabase sets dbPath before initWifiTargetDatabase opens it, and
     * initUIControl binds the views before any scan work can touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_neibour_wifi_detect_index);
        buy_otg_url = getResources().getString(R.string.sBuyPointsCodeURLConfig).toString();

        initTitleBar();
        initDatabase();
        initUIControl();
        initWifiTargetDatabase();
        initTargetWifiAlarmConfig();
        zhendong = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // The thread hands its work to the UI thread's queue, so the first scan runs after
        // onCreate returns, with the views, settings and targets above already in place.
        threadGetWifi = new wifiSSIDThread();
        threadGetWifi.start();
        initRefresh();
    }

    /**
     * Caches the header views that getAndSetLocalWifi fills and the count and countdown labels.
     */
    private void initUIControl() {
        superTextViewClient = (SuperTextView)findViewById(R.id.superTextView_wifi_neibour_detect_index_refresh);
        tv_wifi_neibour_host_ip = (TextView)findViewById(R.id.tv_wifi_neibour_host_ip);
        tvClientNettype = (TextView)findViewById(R.id.tv_wifi_neibour_host_nettype);
        tvClientSpeed = (TextView)findViewById(R.id.tv_wifi_neibour_speed);
        tvClientMacTotal = (TextView)findViewById(R.id.tv_wifi_target_neibour_detect_index_target_detect_total_number);
        tvClientRssi = (TextView)findViewById(R.id.tv_wifi_neibour_host_rssi);
        tv_wifi_target_neibour_detect_index_auto_refresh = (TextView)findViewById(R.id.tv_wifi_target_neibour_detect_index_auto_refresh);
    }

    /**
     * The 5300 ms timer ticks about every second. onFinish calls this method again and reassigns
     * countDownTimer, so the countdown loops and the field always holds the newest timer for
     * onDestroy to cancel. The label is display only and is not synced with the thread's
     * five-second sleep.
     */
    private void initRefresh() {
        countDownTimer = new CountDownTimer(5300, 1000) {
            // Reads the number back out of the label text, so the label must keep the form "<n>
            // 秒后刷新", otherwise parseInt throws. For example, "3 秒后刷新" becomes "2 秒后刷新", and "1
            // 秒后刷新" wraps to "5 秒后刷新".
            @Override
            public void onTick(long millisUntilFinished) {
                Integer iRefresh = Integer.parseInt(tv_wifi_target_neibour_detect_index_auto_refresh.getText().toString().replace(" 秒后刷新",""));
                if (iRefresh > 1 ) {
                    iRefresh = iRefresh - 1;
                    tv_wifi_target_neibour_detect_index_auto_refresh.setText("" + iRefresh + " 秒后刷新" );
                } else { tv_wifi_target_neibour_detect_index_auto_refresh.setText("" + 5 + " 秒后刷新" );}
            }

            @Override
            public void onFinish() {
                initRefresh();
            }
        }.start();
    }

    /**
     * Reads the four alarm flags from the "cuckooconfig" preferences. Main switch, beep and
     * vibration default to true, and the prefix-match flag defaults to false.
     */
    private void initTargetWifiAlarmConfig() {
        SharedPreferences sharedPreferences = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
        b_chk_wifi_near_lists_config_alarm_main_switch = sharedPreferences.getBoolean("b_chk_wifi_near_lists_config_alarm_main_switch", true);
        b_chk_wifi_near_lists_config_alarm_beep = sharedPreferences.getBoolean("b_chk_wifi_near_lists_config_alarm_beep", true);
        b_chk_wifi_near_lists_config_alarm_zhendong = sharedPreferences.getBoolean("b_chk_wifi_near_lists_config_alarm_zhendong", true);
        b_chk_wifi_near_lists_isFirst10 = sharedPreferences.getBoolean("b_chk_wifi_near_lists_isFirst10", false);
    }

    /**
     * Both database files sit directly in the app's external files directory.
     */
    private void initDatabase() {
        dbPath = this.getExternalFilesDir("") + "/alarm.db";
        dbMac = this.getExternalFilesDir("") + "/mac.db";
    }

    /**
     * Opens alarm.db and creates the target table if missing. It then reads every row newest first
     * and appends to arrayTargetWifiMacLists the MAC of each row whose flag column reads back as
     * the text "true". It only appends, which is why onResume clears the list first.
     */
    private void initWifiTargetDatabase() {
        Log.v("dbWifi","AlarmDb try to open=="+dbPath);

        Cursor cur;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            String sqlstring = "CREATE TABLE "+"if not exists "+"alarmWifiTarget ("
                    +"target_type text,"
                    +"target_mac text,"
                    +"target_remark text,"
                    +"bTarget_alarm_is_active boolean DEFAULT true,"
                    +"id integer PRIMARY KEY AUTOINCREMENT)";
            Log.v("dbWifi","create table sql=="+sqlstring);
            // "if not exists" makes the statement harmless on every call after the first, keeping
            // existing rows.
            db.execSQL(sqlstring);
            Log.v("dbWifi","create table success");
        } catch (SQLException e) {
            Log.v("dbWifi","create alarm err:"+e.toString());
        } finally {
            // On a later call where the open fails, db still holds the instance closed by the
            // previous call, so the isOpen test, not the null test, is what skips the read.
            if (db == null || !db.isOpen()) {
                return;
            }
            String readSql = "select * from "+"alarmWifiTarget"+" order by id desc";
            cur = db.rawQuery(readSql, null);

            Log.v("dbWifi","readConfig 记录数量:"+cur.getCount());
            if (cur.getCount() > 0) {
                cur.close();
                cur = db.rawQuery(readSql, null);
                while (cur.moveToNext()) {
                    Log.v("dbWifi","cur.getString(0):"+cur.getString(0));
                    Log.v("dbWifi","cur.getString(1):"+cur.getString(1));
                    Log.v("dbWifi","cur.getString(2):"+cur.getString(2));
                    Log.v("dbWifi","cur.getString(3):"+cur.getString(3));
                    // select * returns columns in table order: type, MAC, remark, alarm flag, id,
                    // at indexes 0 to 4.
                    String targetType = cur.getString(0).toString();
                    String targetMac = cur.getString(1).toString();
                    String targetRemark = cur.getString(2).toString();
                    String alarmActive = cur.getString(3).toString();
                    String targetId = cur.getString(4).toString();

                    if (alarmActive.contentEquals("true")) {
                        arrayTargetWifiMacLists.add(targetMac);
                    }
                }
                Log.v("dbWifi", "read arrayTargetWifiMacLists:" + arrayTargetWifiMacLists.toString());
            }
            if (cur != null) {
                cur.close();
            }
            // Closed here so getWifiSSIDListInfo can reuse the field for mac.db.
            db.close();
        }
    }

    /**
     * The back arrow finishes the activity and the centre title does nothing. The menu icon opens
     * a two-item dialog leading to target management or alarm settings. Whatever is changed there
     * is picked up by onResume when this screen returns.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_wifi_neibour_index_radar);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        })
        .setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        })
        .addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            @Override
            public void performAction(View view) {
                List<MaterialSimpleListItem> items = new ArrayList<>();
                items.add(new MaterialSimpleListItem.Builder(wifi_neibour_wifi_index.this)
                        .content("目标管理")
                        .icon(R.drawable.menu_network)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(wifi_neibour_wifi_index.this)
                        .content("预警设置")
                        .icon(R.drawable.menu_video)
                        .build());


                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items);
                adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        // Items are told apart by their content text, so these strings must stay
                        // identical to the ones passed to the builders above.
                        if (item.getContent().equals("目标管理")) {
                            XToast.info(wifi_neibour_wifi_index.this, "提示：\n附近WIFI探测，在新增目标时，请务必在目标类型中选择 路由器").show();
                            Intent intent = new Intent(wifi_neibour_wifi_index.this, wifi_target_manage.class);
                            startActivity(intent);
                        }
                        if (item.getContent().equals("预警设置")) {
                            Intent intent = new Intent(wifi_neibour_wifi_index.this, ClassAlarmConfigWifiNearLists.class);
                            startActivity(intent);
                        }

                    }
                });

                new MaterialDialog.Builder(wifi_neibour_wifi_index.this)
                        .adapter(adapter, null)
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate on first launch, so the targets are read twice
        // then. The clear below keeps the second read from doubling the list.
        super.onResume();
        // Settings and targets may have been changed in the screens opened from the menu, so both
        // are reloaded here; the list is cleared first because initWifiTargetDatabase only appends.
        initTargetWifiAlarmConfig();
        arrayTargetWifiMacLists.clear();
        initWifiTargetDatabase();
    }

    /**
     * WifiInfo packs the IPv4 address with the first octet in the lowest byte. For example,
     * 0x0101A8C0 gives 192.168.1.1. Shift binds tighter than &, so the last term masks off the
     * sign bits that >> 24 brings in when the top byte is 128 or more.
     */
    private String intToIp(int i) {
        return     (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }

    /**
     * Fills the header with the connected network's name, BSSID, distance, IP, band, link speed
     * and signal. It only does this when the Wi-Fi connection is CONNECTED and the radio is
     * enabled. Otherwise it shows a warning toast, limited to the first one by
     * bFlagWifiStateAlarm. Any exception is swallowed and only sets that flag, leaving the header
     * as it was.
     */
    private void getAndSetLocalWifi() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                wm = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                if (wm.isWifiEnabled()) {
                    int nWifiStatus = wm.getWifiState();
                    // 1 is WifiManager.WIFI_STATE_DISABLED.
                    if (nWifiStatus != 1) {

                        int rssi = wifiInfo.getRssi();

                        int speed = wifiInfo.getLinkSpeed();

                        // getSSID wraps UTF-8 names in double quotes, which are stripped for
                        // display and for the target remark.
                        String ssid = wifiInfo.getSSID().replaceAll("\"","");

                        String bssid = wifiInfo.getBSSID();
                        String mac = wifiInfo.getMacAddress();

                        String ip_ap = intToIp(wifiInfo.getIpAddress());

                        if (mac.equals("02:00:00:00:00:00")) {
                        }

                        String nettype = "";
                        // Frequency is in MHz: 2437 shows "2.4G" and 5180 shows "5G".
                        if (wifiInfo.getFrequency() < 2500) {
                            nettype = "2.4G";
                        } else {
                            nettype = "5G";
                        }

                        superTextViewClient.setLeftTopString("" + ssid);
                        superTextViewClient.setLeftBottomString("" + bssid.toUpperCase());
                        superTextViewClient.setRightString(info.rssi_to_distance(""+rssi) + " 米");

                        tv_wifi_neibour_host_ip.setText(""+ip_ap);
                        tvClientNettype.setText(nettype.concat(""));
                        tvClientSpeed.setText(speed + " Mbps");
                        tvClientRssi.setText(rssi + " dBm");
                        // A fresh listener replaces the previous one on every refresh. It captures
                        // this call's BSSID and SSID and opens the add-target screen prefilled
                        // with them as a router.
                        superTextViewClient.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(wifi_neibour_wifi_index.this, wifi_target_manage_add.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("target_type", "路由器");
                                bundle.putString("tmp_target_mac", bssid.toUpperCase());
                                bundle.putString("tmp_target_remark", ssid);
                                bundle.putString("bTarget_alarm_is_active", "true");
                                bundle.putString("tmp_id", "");
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                            }
                        });
                    } else
                        {

                        // This branch and the two below show their toast only while the flag is
                        // still false, then set it.
                        if (!bFlagWifiStateAlarm) {
                            XToast.info(this, "请打开本机WIFI开关才能扫描附近wifi").show();
                            bFlagWifiStateAlarm = true;
                        }
                    }
                } else {
                    if (!bFlagWifiStateAlarm) {
                        XToast.info(this, "请打开本机WIFI开关才能扫描附近wifi").show();
                        bFlagWifiStateAlarm = true;
                    }
                }
            } else {
                if (!bFlagWifiStateAlarm) {
                    XToast.info(this, "本机未连接WIFI").show();
                    bFlagWifiStateAlarm = true;
                }
            }
        } catch (Exception e){
            // Errors leave the header unchanged and only suppress later warning toasts.
            if (!bFlagWifiStateAlarm) {
                bFlagWifiStateAlarm = true;
            }
        }
    }

    /**
     * For each cached scan result, it updates WifiSSIDlistInfo, builds a fresh row and replaces
     * any row showing the same BSSID. It then re-sorts all rows by distance, repaints target
     * highlights, re-adds every row to the container and updates the count. All of this repeats
     * once per result, so the screen ends each call sorted and highlighted.
     */
    private void getWifiSSIDListInfo() {
        try {
            wm = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With wifi in any state other than enabled the list is left unchanged.
            if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                // Nothing here requests a new scan, so these are whatever results the system last
                // cached.
                List<ScanResult> lists = wm.getScanResults();
                // Declared outside the result loop, so vibration and beep fire at most once per
                // call even when several rows match targets.
                boolean bAlarmDone = false;
                for (ScanResult sr : lists) {
                    // indexOf searches the whole text for the BSSID. A known BSSID has its line
                    // rebuilt with the new level: for example, "AA:BB:CC:00:00:01,Home,-60"
                    // becomes "AA:BB:CC:00:00:01,Home,-55" when the new level is -55.
                    if (WifiSSIDlistInfo.indexOf(sr.BSSID.toUpperCase().toString()) == -1) {
                        WifiSSIDlistInfo = WifiSSIDlistInfo + sr.BSSID.toUpperCase() + ',' + sr.SSID + ',' +sr.level+"\n";
                        Log.v("dbWifi", "WifiSSIDlistInfo:not exists insert "+WifiSSIDlistInfo);
                    } else {
                        String tmpString1 = "";
                        String[] tmpStringLine1 = WifiSSIDlistInfo.split("\n");
                        for(int i = 0; i < tmpStringLine1.length; i++) {
                            String[] tmpString2 = tmpStringLine1[i].split(",");
                            if(tmpString2[0].toString().toUpperCase().contentEquals(sr.BSSID.toUpperCase().toString())){
                                tmpString1 = tmpString1 + tmpString2[0].toString() + "," + tmpString2[1].toString() + "," + sr.level+"\n";
                            } else {
                                tmpString1 = tmpString1 + tmpString2[0].toString() + "," + tmpString2[1].toString() + "," + tmpString2[2].toString() +"\n";
                            }
                        }
                        WifiSSIDlistInfo = tmpString1;
                    }


                    String strBssid = sr.BSSID.toUpperCase();
                    String strSsid = sr.SSID;
                    String strRssi = "" + sr.level;


                    LinearLayout linnearLayout_wifi_neibour_main = (LinearLayout) findViewById(R.id.linnearLayout_wifi_neibour_main);

                    // A new row is inflated for every result; the old row for the same BSSID is
                    // dropped below.
                    LinearLayout linearLayout1 = (LinearLayout)getLayoutInflater().inflate(R.layout.wifi_neibour_wifi_client_list_item, null);
                    SuperTextView superTextView = (SuperTextView) linearLayout1.findViewById(R.id.superTextView_wifi_neibour_list_item);
                    superTextView.setLeftTopString(strSsid);
                    superTextView.setLeftBottomString(strBssid);
                    superTextView.setRightBottomString(strRssi + " dBm");

                    // Look up the vendor of the BSSID prefix to pick an icon
                    try {
                        // The query key is the first 8 characters of the BSSID, the vendor prefix
                        // with colons: "AA:BB:CC:00:00:01" looks up "AA:BB:CC". Column 2 of the
                        // match is taken as the company name. With no match, the row keeps its
                        // layout's default icon.
                        db =SQLiteDatabase.openOrCreateDatabase(dbMac,null);
                        String sqlmac = "select * from "+"tMac"+" where mac=? order by id desc limit 1";
                        Cursor cur = db.rawQuery(sqlmac, new String[]{strBssid.substring(0,8).toUpperCase()});
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            superTextView.setLeftIcon(
                                getDrawable(
                                        MacCompanyIconHelper.getIconRes(
                                                MacCompanyIconHelper.normalizeCompany(cur.getString(2).toString()),
                                                R.drawable.wifi_48x
                                        )
                                )
                            );
                        }
                        if (cur != null) {
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.v("near_wifi", "error search mac company : " + e.toString());
                        // Any lookup failure falls back to the generic wifi icon.
                        superTextView.setLeftIcon(getDrawable(R.drawable.wifi_48x));
                    } finally {
                        // Closing here keeps the shared db field closed between uses.
                        if (db.isOpen()) {
                            db.close();
                        }
                    }

                    // The distance text is parsed back to a float in the sort below after "米" and
                    // spaces are removed, for example "3.2 米" becomes 3.2.
                    superTextView.setRightTopString(info.rssi_to_distance(""+strRssi) + " 米");

                    // Matches on the BSSID a row currently shows, since sorting may have moved the
                    // contents. The break removes the single row that can exist per BSSID.
                    for (int i = 0; i < lyTarget.size(); i++) {
                        SuperTextView superTextViewTmp = (SuperTextView) lyTarget.get(i).findViewById(R.id.superTextView_wifi_neibour_list_item);
                        String tmp00 = superTextViewTmp.getLeftBottomString().toString();
                        if (tmp00.contentEquals(strBssid)) {
                            lyTarget.remove(i);
                            break;
                        }
                    }

                    // The new row joins at the end; the sort below moves its contents into place.
                    lyTarget.add(linearLayout1);
                    // Rows that never swap get their listener here; it reads what the row shows when tapped.
                    superTextView.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("target_type", "路由器");
                        bundle.putString("tmp_target_mac", superTextView.getLeftBottomString());
                        bundle.putString("tmp_target_remark", superTextView.getLeftTopString());
                        bundle.putString("bTarget_alarm_is_active", "true");
                        bundle.putString("tmp_id", "");
                        startActivity(new Intent(this, wifi_target_manage_add.class).putExtra("bundle", bundle));
                    });

                    // Bubble sort by distance, swapping the contents of the list items
                    for (int i = 0; i < lyTarget.size()-1; i++) {
                        for (int j = 0; j < lyTarget.size()-1-i; j++) {
                            SuperTextView superTextView01 = (SuperTextView) lyTarget.get(j).findViewById(R.id.superTextView_wifi_neibour_list_item);
                            String tmp01 = superTextView01.getRightTopString().replace("米","").replace(" ","");
                            Float tmp02 = Float.parseFloat(tmp01);

                            SuperTextView superTextView02 = (SuperTextView) lyTarget.get(j+1).findViewById(R.id.superTextView_wifi_neibour_list_item);
                            String tmp03 = superTextView02.getRightTopString().replace("米","").replace(" ","");
                            Float tmp04 = Float.parseFloat(tmp03);

                            if ( tmp02 > tmp04 )
                            {
                                String tmpSsid = superTextView01.getLeftTopString();
                                String tmpBssid = superTextView01.getLeftBottomString();
                                String tmpDistance = superTextView01.getRightTopString();
                                String tmpRssi = superTextView01.getRightBottomString();
                                // The icon and texts of the first row are saved before they are
                                // overwritten.
                                Drawable tmpIconDrawable = superTextView01.getLeftIconIV().getDrawable();

                                // Saved before the swap so the first row's new listener targets
                                // the access point it shows after the swap.
                                String tmpSsid2 = superTextView02.getLeftTopString();
                                String tmpBssid2 = superTextView02.getLeftBottomString();

                                superTextView01.setLeftTopString(superTextView02.getLeftTopString());
                                superTextView01.setLeftBottomString(superTextView02.getLeftBottomString());
                                superTextView01.setRightBottomString(superTextView02.getRightBottomString());
                                superTextView01.setRightTopString(superTextView02.getRightTopString());
                                superTextView01.setLeftIcon(superTextView02.getLeftIconIV().getDrawable());

                                superTextView01.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                superTextView01.setLeftTopTextColor(Color.parseColor("#000000"));
                                superTextView01.setLeftBottomTextColor(Color.parseColor("#000000"));
                                superTextView01.setRightTopTextColor(Color.parseColor("#000000"));
                                superTextView01.setRightBottomTextColor(Color.parseColor("#000000"));

                                superTextView02.setLeftTopString(tmpSsid);
                                superTextView02.setLeftBottomString(tmpBssid);
                                superTextView02.setRightBottomString(tmpRssi);
                                superTextView02.setRightTopString(tmpDistance);
                                superTextView02.setLeftIcon(tmpIconDrawable);

                                superTextView02.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                superTextView02.setLeftTopTextColor(Color.parseColor("#000000"));
                                superTextView02.setLeftBottomTextColor(Color.parseColor("#000000"));
                                superTextView02.setRightTopTextColor(Color.parseColor("#000000"));
                                superTextView02.setRightBottomTextColor(Color.parseColor("#000000"));

                                // Swapped rows get listeners with fixed values matching their new
                                // contents. Each later swap replaces them again, so a tap always
                                // opens the add screen for the access point the row shows.
                                superTextView01.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(wifi_neibour_wifi_index.this, wifi_target_manage_add.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("target_type", "路由器");
                                        bundle.putString("tmp_target_mac", tmpBssid2);
                                        bundle.putString("tmp_target_remark", tmpSsid2);
                                        bundle.putString("bTarget_alarm_is_active", "true");
                                        bundle.putString("tmp_id", "");
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                    }
                                });

                                superTextView02.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(wifi_neibour_wifi_index.this, wifi_target_manage_add.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("target_type", "路由器");
                                        bundle.putString("tmp_target_mac", tmpBssid);
                                        bundle.putString("tmp_target_remark", tmpSsid);
                                        bundle.putString("bTarget_alarm_is_active", "true");
                                        bundle.putString("tmp_id", "");
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }

                    // Rows are re-added in sorted order after highlighting. Clearing first avoids
                    // adding a view that already has a parent.
                    linnearLayout_wifi_neibour_main.removeAllViews();
                    for (int i = 0; i < lyTarget.size(); i++) {
                        SuperTextView superTextView01 = (SuperTextView) lyTarget.get(i).findViewById(R.id.superTextView_wifi_neibour_list_item);
                        String tmp01 = superTextView01.getLeftBottomString().toString();

                        // Each non-matching target paints the row plain, and the first matching
                        // target paints it red and stops the loop. So the row ends red only when
                        // some target matches.
                        for (int k = 0;k < arrayTargetWifiMacLists.size();k ++) {
                            String str = arrayTargetWifiMacLists.get(k).toString();

                            if (b_chk_wifi_near_lists_isFirst10) {
                                // Compares the first 14 characters, lower-cased, which is the
                                // first five octets: "aa:bb:cc:00:00:01" matches any target
                                // starting "aa:bb:cc:00:00". A stored target shorter than 14
                                // characters makes substring throw, and the outer catch reports
                                // that as an error toast.
                                if (str.toLowerCase().substring(0,14).contentEquals(tmp01.toLowerCase().toString().substring(0,14))) {
                                    superTextView01.setBackgroundColor(Color.parseColor("#E00000"));
                                    superTextView01.setLeftTopTextColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setLeftBottomTextColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setRightTopTextColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setRightBottomTextColor(Color.parseColor("#FFFFFF"));
                                    // A match vibrates and beeps once per refresh, roughly
                                    // every five seconds, while it stays in range.
                                    if (b_chk_wifi_near_lists_config_alarm_main_switch && !bAlarmDone) {
                                        bAlarmDone = true;
                                        if (b_chk_wifi_near_lists_config_alarm_zhendong) {
                                            // A 100 ms vibration pulse.
                                            zhendong.vibrate(100);
                                        }
                                        if (b_chk_wifi_near_lists_config_alarm_beep) {
                                            // Each alarm creates a new player. Its completion
                                            // listener releases it once playback ends, and mp only
                                            // keeps a reference to the latest one.
                                            mp = MediaPlayer.create(wifi_neibour_wifi_index.this, R.raw.qq);
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.release();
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
                                        }
                                    }
                                    break;
                                } else {
                                    superTextView01.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setLeftTopTextColor(Color.parseColor("#000000"));
                                    superTextView01.setLeftBottomTextColor(Color.parseColor("#000000"));
                                    superTextView01.setRightTopTextColor(Color.parseColor("#000000"));
                                    superTextView01.setRightBottomTextColor(Color.parseColor("#000000"));
                                }
                            } else {
                                // Exact match on the whole MAC, ignoring case.
                                if (str.toLowerCase().contentEquals(tmp01.toLowerCase().toString())) {
                                    superTextView01.setBackgroundColor(Color.parseColor("#E00000"));
                                    superTextView01.setLeftTopTextColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setLeftBottomTextColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setRightTopTextColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setRightBottomTextColor(Color.parseColor("#FFFFFF"));
                                    if (b_chk_wifi_near_lists_config_alarm_main_switch && !bAlarmDone) {
                                        bAlarmDone = true;
                                        if (b_chk_wifi_near_lists_config_alarm_zhendong) {
                                            zhendong.vibrate(100);
                                        }
                                        if (b_chk_wifi_near_lists_config_alarm_beep) {
                                            mp = MediaPlayer.create(wifi_neibour_wifi_index.this, R.raw.qq);
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.release();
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
                                        }
                                    }
                                    break;
                                } else {
                                    superTextView01.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    superTextView01.setLeftTopTextColor(Color.parseColor("#000000"));
                                    superTextView01.setLeftBottomTextColor(Color.parseColor("#000000"));
                                    superTextView01.setRightTopTextColor(Color.parseColor("#000000"));
                                    superTextView01.setRightBottomTextColor(Color.parseColor("#000000"));
                                }
                            }
                        }
                        linnearLayout_wifi_neibour_main.addView(lyTarget.get(i));
                    }

                    // The count of distinct BSSIDs shown, updated after each result.
                    tvClientMacTotal.setText("附近WIFI ( "+lyTarget.size()+" )");

                 }
            }
        } catch (Exception e) {
            // Any exception stops processing the remaining results for this call. The same cause
            // will show the toast again on each five-second cycle.
            XToast.error(this, "请检查是否已连接WIFI," + e.toString()).show();
        }
    }

    /**
     * Polls every five seconds, starting at once. It does no scan work itself and only posts it to
     * the UI thread, because both methods update views.
     */
    private class wifiSSIDThread extends Thread {
        @Override
        public void run() {
            // Exits once onDestroy clears bThreadRun and interrupts the sleep.
            while (bThreadRun)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a runnable posted just before onDestroy may run
                        // after it; the check then skips the work.
                        if (bThreadRun) {
                            getAndSetLocalWifi();
                            getWifiSSIDListInfo();
                        }
                    }
                });

                try {
                    // onDestroy's interrupt ends this sleep early. The exception is printed, and
                    // the loop then sees bThreadRun false and exits.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Formats the first len bytes as two lowercase hex digits each, followed by a space. Negative
     * bytes get 256 added. For example, {0x0A, (byte)0xFF} gives "0a ff ". A null array gives "".
     */
    private String toHexString(byte[] b, int len) {
        String ret = new String();
        if (b != null) {
            for (int i = 0; i < len; i++) {
                ret += ((int) (b[i]) < 0 ? Integer.toHexString((int) b[i] + 256) : (Integer.toHexString((int) b[i])).length() == 1 ? "0" + (Integer.toHexString((int) b[i] < 0 ? b[i] + 256 : b[i]))
                        : Integer.toHexString((int) b[i] < 0 ? b[i] + 256 : b[i])) + " ";
            }
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * Drops spaces and pairs the remaining hex digits into bytes, padding an odd count with a low
     * zero nibble. "1A 2" becomes the digits 1, A, 2, then the pairs 1A and 20, giving {0x1A,
     * 0x20}. Characters outside 0-9, a-f and A-F count as 0. Null, empty or all-space input gives
     * an empty array. More than 1000 non-space characters overflow strChar.
     */
    private byte[] toByteArray(String hexString) {
        if (hexString != null) {
            char[] strChar = new char[1000];
            char[] hexString_tmp = hexString.toCharArray();
            int loop_index = 0;

            for (int i = 0; i < hexString_tmp.length; i++) {
                if (hexString_tmp[i] != ' ') {
                    strChar[loop_index] = hexString_tmp[i];
                    loop_index++;
                }
            }

            if ((loop_index % 2) != 0) {
                loop_index = loop_index + 1;
            }

            if (loop_index != 0) {
                int[] strValue = new int[loop_index];
                // The padding slot stays 0 because strChar holds '\0' there, which matches no hex
                // range below.
                strValue[loop_index - 1] = 0;

                for (int c = 0; c < (loop_index / 2) * 2; c++) {
                    if (strChar[c] >= '0' && strChar[c] <= '9') {
                        strValue[c] = strChar[c] - 0x30;
                    } else if (strChar[c] >= 'a' && strChar[c] <= 'f') {
                        // Lowercase 'a' is 97, so subtracting 87 gives 10. Uppercase 'A' is 65,
                        // and subtracting 55 also gives 10.
                        strValue[c] = strChar[c] - 87;
                    } else if (strChar[c] >= 'A' && strChar[c] <= 'F') {
                        strValue[c] = strChar[c] - 55;
                    }

                }
                byte[] btValue = new byte[loop_index / 2];
                for (int c = 0; c < loop_index / 2; c++) {
                    btValue[c] = (byte) (strValue[2 * c] * 0x10 + strValue[2 * c + 1]);
                }

                return btValue;
            }
        }
        byte[] ret = new byte[0];
        return ret;
    }

    // Strips spaces and appends CR LF
    private byte[] toByteArray2(String String0x0A) {
        // Each character is cast to a byte, keeping its low 8 bits. For example, "A T" gives
        // {0x41, 0x54, 0x0D, 0x0A}. Because two bytes are appended, at most 998 non-space
        // characters fit in strChar. Null input gives an empty array without the CR LF.
        if (String0x0A != null) {
            char[] strChar = new char[1000];
            char[] String0x0A_tmp = String0x0A.toCharArray();
            int loop_index = 0;

            for (int i = 0; i < String0x0A_tmp.length; i++) {
                if (String0x0A_tmp[i] != ' ') {
                    strChar[loop_index] = String0x0A_tmp[i];
                    loop_index++;
                }
            }

            strChar[loop_index] = 0x0D;
            strChar[loop_index+1] = 0x0A;
            loop_index=loop_index+2;

            byte[] btValue = new byte[loop_index];
            for (int c = 0; c < loop_index; c++) {
                btValue[c] = (byte)strChar[c];
            }
            return btValue;
        }
        byte[] ret = new byte[0];
        return ret;
    }

    /**
     * The most recently created alarm player, written by getWifiSSIDListInfo.
     */
    MediaPlayer mp;

    /**
     * Stops the countdown and the scan work, and ends the polling thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the interrupt. The thread, woken from its sleep, then finds
        // the loop condition false, and any runnable it already posted skips its work on its own
        // check.
        bThreadRun = false;
        if (threadGetWifi != null) {
            threadGetWifi.interrupt();
        }
        // This field holds the timer last started by initRefresh. Cancelling it stops the chain of
        // restarts, since onFinish never runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
