/*
 * Looks up the position of a Wi-Fi MAC address through a remote web service and marks it on a
 * Baidu map. Pressing the search button checks a VIP flag in shared preferences, normalises and
 * validates the typed MAC, then starts a background thread. That thread encrypts a token, calls
 * the service and posts the raw reply to a main-thread Handler. The Handler parses the JSON, shows
 * a dialog and adds a marker through setMyOverlay. Separately, a location client started in
 * onCreate feeds device fixes back to the map and the same Handler.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ClassMapOfMac extends Activity {

    BaiduMap mBaiduMap;
    private static final String TAG = "GpsActivity";
    /**
     * Values for Message.what that tell the Handler which UI update to perform; the search thread
     * and the location listener choose among them.
     */
    private static final int MSG_REFRESH_NULL           = 0x00;
    private static final int MSG_REFRESH_LATLNG         = 0x01;
    private static final int MSG_REFRESH_LACCELL        = 0x02;
    private static final int MSG_ALERT_NOTFOUND         = 0x04;
    private static final int MSG_GPS_UPDATEVIEW         = 0x05;
    private static final int MSG_GPS_UPDATEVIEW_NULL    = 0x06;
    private static final int MSG_REFRESH_ERR            = 0x07;
    private static final int MSG_ERROR_INPUT_LATLNG     = 0x08;
    private static final int MSG_SEARCH_IP_ADRESS       = 0x09;
    private static final int MSG_SEARCH_IP_ADRESS_NOLATLNG   = 21;
    private static final int MSG_SEARCH_IP_ADRESS_NOT_VIP	 = 22; //查询mac及ip
    private static final int MSG_SEARCH_FINISHED        = 23;
    /**
     * Gateway to the remote web service; its inner SCell and SLatLng types need this enclosing
     * instance, hence the remoteWebService.new syntax below.
     */
    ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
    ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
    ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();
    MapView mMapView = null;
    // 定位相关
    private LocationManager lm;
    private TelephonyManager tm;
    private Button mBtnSearch;
    private EditText mTxtMac;
    private EditText mTxtLat;
    private EditText mTxtLng;
    private String sMac;
    private String sLat;
    private String sLng;
    private String sAddress;
    private String sCell;
    private String sLac;
    // GPS
    private double dLat = 36.6154803;
    private double dLng = 109.5214133;
    /**
     * Whole-country zoom level applied once in initMap before any search.
     */
    private int mapZoom = 3;
    private int iFirstGPSNum = 0;
    /**
     * Street-level zoom used the first time a search marker is placed.
     */
    private int mapZoomCellFind = 15;
    /**
     * Set once the first marker has zoomed the map, so later markers only recentre it and keep any
     * zoom the user has chosen since.
     */
    private Boolean isSetMapZoom = false;
    private Boolean isFirstGps = true;
    /**
     * Holds the single GPS marker so that setMyOverlay can remove it before adding the next one,
     * keeping at most one on the map.
     */
    private Overlay gpsOverLay; // 保存以后使用
    private int iSateliteNum= 0;
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coordType = "bd09ll";
    private String tempGPSType = "未知";
    public MyLocationListener mMyLocationListener;
    private LocationClient mLocationClient;
    ClassPublicFunction info = new ClassPublicFunction();
    /**
     * Spinner created in initSearch and shown on each valid search; every Handler branch that ends
     * a search cancels it.
     */
    private ProgressDialog pBar; // 对话框


    private TitleBar mTitleBar;


    /**
     * Device identifier sent with every query; it is read inside the same try as initMap, so a
     * failure there leaves it null.
     */
    private String strImei;
    /*
     * 根据MAC查询经纬度（accThread）
     * */
    private Runnable accRunBtnSearch = new Runnable(){
        @Override
        public void run() {
            // Runs off the main thread because it makes a blocking network call; its only link
            // back to the UI is the message it posts to the Handler.
            try {
                Message msg = new Message();
                // The key changes daily: "KEY_PREF" followed by the current date as eight digits,
                // year then month then day, formatted in the device's time zone.
                String key = "KEY_PREF" + (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis())).toString();
                // The token is the AES encryption of "imei,mac" under that daily key, and it is
                // sent together with the plain IMEI and MAC.
                String token = info.aesEncryptNew(strImei.toString()+","+sMac.toString(),key);
                Log.v("wifi_mac", "imei:"+strImei);
                Log.v("wifi_mac", "mac:"+sMac);
                // The raw JSON reply is not parsed here; it is passed through the Bundle so that
                // all parsing and dialogs happen on the main thread.
                String result = remoteWebService.CallServiceGetMac("get_wifi_mac_from_app_and_cellocation",token.toString(),strImei.toString(),sMac.toString());
                Bundle localBundle = new Bundle();
                localBundle.putString("mac", sMac.toString());
                localBundle.putString("result", result);
                msg.setData(localBundle);
                // Posting to the Handler hands control back to the UI thread, which dismisses the
                // spinner and interprets the result.
                msg.what = MSG_SEARCH_FINISHED;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any failure, including a null strImei or a network error, is reported to the
                // user as "MAC not found".
                Message msg = new Message();
                msg.what = MSG_ALERT_NOTFOUND;
                handler.sendMessage(msg);
            }
        }
    };

    /*
     * 用于界面更新消息
     * */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The search thread can still report after the screen is left; a destroyed activity
            // can show no dialog and has no map.
            if (isDestroyed()) return;
            // Every branch that ends a search cancels pBar before showing anything, so the spinner
            // never stays up behind a dialog or toast.
            switch (msg.what) {
                // Marks the default dLat/dLng pair, not any coordinates carried by the message.
                case MSG_REFRESH_NULL:
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "您输入的为经纬度,正在标注...", Toast.LENGTH_LONG).show();
                    refreshMap();
                    break;
                case MSG_REFRESH_LATLNG:
                    pBar.cancel();
                    break;
                case MSG_REFRESH_ERR:
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "您未连接到互联网或远程数据库服务器故障!", Toast.LENGTH_LONG).show();
                    break;
                case MSG_ERROR_INPUT_LATLNG:
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "经纬度输入错误!", Toast.LENGTH_LONG).show();
                    break;
                case MSG_ALERT_NOTFOUND:
                    pBar.cancel();
                    showDialog("未查到该MAC地址!");
                    break;
                // GPS
                case MSG_GPS_UPDATEVIEW:
                    // Reads the fix that MyLocationListener posts; the map itself has already been
                    // updated by setMyLocationData in the listener.
                    Double dGpsLat = msg.getData().getDouble("lat");
                    Double dGpsLng = msg.getData().getDouble("lng");
                    break;
                // The message text uses the Bundle keys "ip" and "address"; a missing "address"
                // makes toString throw, and that exception is only logged.
                case MSG_SEARCH_IP_ADRESS_NOLATLNG:
                    try {
                        pBar.cancel();
                        String rmsg = String.format("MAC : %s\n归属地：%s (该MAC不支持地图精确定位)", msg.getData().getString("ip"), msg.getData().getString("address").toString());
                        showDialog(rmsg);
                    }catch (Exception ex){
                        Log.v("IP", "err:"+ex.toString());
                    }
                    break;
                case MSG_SEARCH_IP_ADRESS_NOT_VIP:
                    try {
                        pBar.cancel();
                        String rmsg = String.format("MAC : %s\n归属地：%s", msg.getData().getString("ip"), msg.getData().getString("address").toString());
                        showDialog(rmsg);
                    }catch (Exception ex){
                        Log.v("wifi_mac", "err:"+ex.toString());
                    }
                    break;
                // Success path of accRunBtnSearch. The reply must be a JSON object with an int
                // "status"; any parse error is only logged, and the spinner is already cancelled
                // by then.
                case MSG_SEARCH_FINISHED:
                    try {
                        pBar.cancel();
                        String result = msg.getData().getString("result");
                        JSONObject dictItem = new JSONObject(result);
                        int iStatus = dictItem.getInt("status");
                        // Only status 200 carries coordinates; any other status produces the
                        // generic "no latitude/longitude" dialog.
                        if (iStatus == 200) {
                            String Lat = dictItem.getString("lat");
                            String Lng = dictItem.getString("lng");
                            String Rad = dictItem.getString("radius");
                            String Add = dictItem.getString("address");
                            String Name = dictItem.getString("bssid");
                            Log.v("wifi_mac", "bssid: "+Name);
                            // The radius arrives as a string in metres; values above 1000 are
                            // shown in kilometres. For example, 2345 becomes 2345/1000*100 =
                            // 234.5, which Math.round turns into 235, and 235/100f gives 2.35 km.
                            float fRad = Float.parseFloat(Rad);
                            String rmsg = "";
                            if (fRad > 1000) {
                                // 米换算为公里，保留两位小数
                                float f1 = Math.round(fRad / 1000 * 100) / 100f;
                                // Android's JSONObject.getString returns the text "null" for a
                                // JSON null, so this check detects a missing Wi-Fi name and leaves
                                // the name line out of the dialog.
                                if (Name.toString().equals("null")){
                                    String[] strArgs = new String[]{ sMac, Lat, Lng, Add.toString(),""+f1};
                                    rmsg = String.format("MAC : %s\nLat : %s\nLng : %s\n%s (误差:%s公里以内)", strArgs);
                                }else{
                                    String[] strArgs = new String[]{Name,sMac,Lat,Lng, Add.toString(),""+f1};
                                    rmsg = String.format("WIFI名称：%s\nMAC : %s\nLat : %s\nLng : %s\n%s (误差:%s公里以内)", strArgs);
                                }
                            } else {
                                if (Name.toString().equals("null")){
                                    String[] strArgs = new String[]{ sMac, Lat, Lng, Add.toString(), Rad};
                                    rmsg = String.format("MAC : %s\nLat : %s\nLng : %s\n%s (误差:%s米以内)", strArgs);
                                }else{
                                    String[] strArgs = new String[]{Name,sMac,Lat,Lng, Add.toString(),Rad};
                                    rmsg = String.format("WIFI名称：%s\nMAC : %s\nLat : %s\nLng : %s\n%s (误差:%s米以内)", strArgs);
                                }
                            }
                            showDialog(rmsg);
                            // The marker uses the MAC that is currently in sMac rather than the
                            // MAC stored in the Bundle under "mac".
                            refreshMap(sMac,Lat,Lng, Add.toString(), Rad);
                        }else{
                            showDialog("未查到该MAC的经纬度信息");
                        }
                    }catch (Exception e){
                        Log.v("wifi_mac","err:"+e.toString());
                    }
                    break;
                // Literal codes from 10 to 16 each end a search with a fixed toast and no map
                // change; none of them is sent by the code in this class.
                case 10: // 未找到基站
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "未找到该基站!", Toast.LENGTH_LONG).show();
                    break;
                case 11: // 未检测到IMEI
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 12: // 未注册
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 13: // 设备被禁用
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "您的设备被禁用，请联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 14: // 手机被标记为丢失
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "该手机被标记为丢失，请联系管理员！", Toast.LENGTH_LONG).show();
                    break;
                case 15: // 过期
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "软件已过期，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                    break;
                case 16: // 没有次数
                    pBar.cancel();
                    Toast.makeText(ClassMapOfMac.this, "软件已超过查询次数，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                    break;
            }
            // Runs after the switch, so unlisted codes fall through to the default Handler
            // behaviour.
            super.handleMessage(msg);
        }
    };

    /*
     * GPS监听线程
     * */
    private Runnable accThreadGPS = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    while (true) {
                        Looper.prepare();
                        Thread.sleep(1000);
                        mLocationClient.registerLocationListener(mMyLocationListener);
                        Log.v("GPS", "accThreadGPS start!");
                        Looper.loop();
                    }
                } catch (Exception e) {
                    Log.v("GPS", e.toString());
                }
            }
        }
    };

    /**
     * The left title-bar button closes the screen; the centre click listener is empty, so a centre
     * tap does nothing.
     */
    private void initTitleBar(){
        mTitleBar = findViewById(R.id.titilebar_mac_search);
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
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs disk and network access on the main thread instead of failing; this is why the
        // search must run on its own thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        // Unlike the thread policy, this one kills the process (penaltyDeath) when an SQLite
        // object is leaked.
        StrictMode.VmPolicy policy2=new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build();
        StrictMode.setVmPolicy(policy2);

        super.onCreate(savedInstanceState);
        // The map SDK must be initialised with the application context before setContentView
        // inflates the layout that contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_mac_lookup);


        // The three setup blocks are separate try statements, so a failure in map setup does not
        // stop the search button or the location client from being set up.
        try {
            initMap();
            initTitleBar();
            strImei = info.getImeiOrUdid(ClassMapOfMac.this);
        }catch (Exception ex){
            Log.v("wifi_mac", "初始化地图出错:"+ex.toString());
        }

        try {
            initSearch();
        }catch (Exception ex){
            Log.v("wifi_mac", "初始化基站查询和勘测出错："+ex.toString());
            showDialog(ex.toString());
        }

        try {
            // A fresh listener instance is registered here; the public mMyLocationListener field
            // is left null by this method.
            mLocationClient = new LocationClient(this);
            LocationClientOption mOption = new LocationClientOption();
            mOption.setOpenGps(true);
            mOption.setCoorType("bd09ll");
            // Requests a GPS-enabled fix every 1000 ms in bd09ll coordinates, the same system that
            // the map and the search markers use.
            mOption.setScanSpan(1000);
            mLocationClient.setLocOption(mOption);
            MyLocationListener myLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(myLocationListener);
            mLocationClient.start();
        }catch (Exception ex){
            Log.v("wifi_mac", "初始化GPS出错:"+ex.toString());
            showDialog(ex.toString());
        }
    }

    /**
     * Sets up the plain map with traffic turned off and zooms it out to mapZoom; enabling
     * my-location makes the map draw the data that MyLocationListener supplies.
     */
    private void initMap() {
        // 初始化地图
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        // 地图默认缩放
        MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(mapZoom);
        mBaiduMap.setMapStatus(zoomUpdate);
        mBaiduMap.setMyLocationEnabled(true);
    }

    /**
     * Wires the search button. Non-VIP users are sent to the purchase screen without any query
     * being made; VIP users get the spinner, MAC validation and the background search.
     */
    private void initSearch(){
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        pBar = new ProgressDialog(this);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The VIP flag is read fresh on each click, so a purchase recorded in preferences
                // takes effect without reopening the screen.
                SharedPreferences setPreferences = getSharedPreferences("cuckooconfig", Activity.MODE_PRIVATE);
                Boolean isVip = setPreferences.getBoolean("cIsVip",false);
                if (!isVip){
                    Intent mtmp = new Intent();
                    mtmp.setClass(ClassMapOfMac.this, ClassVipBuyGuide.class);
                    startActivity(mtmp);
                }else{
                    pBar.setTitle("正在查询");
                    pBar.setMessage("请稍候...");
                    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The spinner is shown before validation, so the invalid-input branch has to
                    // cancel it itself.
                    pBar.show();

                    mTxtMac = (EditText) findViewById(R.id.tv_mac_search);
                    sMac = mTxtMac.getText().toString();
                    // 过滤Mac
                    sMac = sMac.replace("-",":").replace("：",":").replace(".",":");
                    // Requires exactly six two-digit hex pairs separated by colons. A dotted form
                    // such as "aabb.ccdd.eeff" becomes "aabb:ccdd:eeff" and is rejected.
                    String rule = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
                    Pattern pattern = Pattern.compile(rule);
                    Matcher matcher = pattern.matcher(sMac);
                    Boolean isValidMac=matcher.matches();
                    // An empty string already fails the regex, so the empty check only adds an
                    // early exit.
                    if (!sMac.equals("") && isValidMac ) {
                        // Writes the normalised form back into the field, so the user sees the
                        // colon-separated MAC that was actually sent.
                        mTxtMac.setText(sMac);
                        // A new thread is started for each valid search; there is no guard against
                        // a second search starting while one is still running.
                        new Thread(accRunBtnSearch).start();
                    }else{
                        pBar.cancel();
                        XToast.error(ClassMapOfMac.this, "MAC格式错误").show();
                    }
                }
            }
        });

    }
    /*---------------------
     * 按钮对话框
     * -------------------*/
    public void showDialog(String sMsg) {
        // Modal dialog with a fixed title and one button; the button's listener is empty, so
        // tapping it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("布谷鸟").setMessage(sMsg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).show();
    }

    /*
     * 更新地图界面
     * */
    public void refreshMap() {
        // Marks the field pair dLat/dLng, with a title listing both values.
        LatLng desLatLngOld = new LatLng(dLat, dLng);
        // 生成图像对象
        setMyOverlay(desLatLngOld, "LatLng", "纬度:" + dLat + "\r\n经度:" + dLng,false);
        if (!isSetMapZoom) {
            MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
            mBaiduMap.setMapStatus(zoomUpdate);
            isSetMapZoom = true;
        }
    }

    public void refreshMap(String sLat, String sLng) {
        // Double.parseDouble throws NumberFormatException on non-numeric text, and the caller must
        // handle it.
        LatLng desLatLngOld = new LatLng(Double.parseDouble(sLat),Double.parseDouble(sLng));
        setMyOverlay(desLatLngOld, "Bugu", "地址",false);
        if (!isSetMapZoom) {
            MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
            mBaiduMap.setMapStatus(zoomUpdate);
            isSetMapZoom = true;
        }
    }

    /**
     * Used for successful searches; the marker title joins MAC, coordinates and address with CRLF
     * line breaks, and tapping the marker shows that title as a toast.
     */
    public void refreshMap(String sMacs,String sLat,String sLng,String sAddrss,String mAcc) {
        LatLng desLatLngOld = new LatLng(Double.parseDouble(sLat),Double.parseDouble(sLng));
        setMyOverlay(desLatLngOld, "布谷鸟", "MAC: "+sMacs+"\r\nlat: "+sLat+"\r\nlng: "+sLng+"\r\n"+sAddrss,false);
    }

    /**
     * Search markers (isGPS false) accumulate on the map and recentre it on the newest one. The
     * GPS marker (isGPS true) replaces any previous GPS marker.
     */
    private void setMyOverlay(LatLng pt, String sName, String sTitle,Boolean isGPS) {
        Log.v("GPS", "isGPS?"+isGPS.toString());
        if (!isGPS) {
            // Zooming happens before recentring, so the first search lands at street level centred
            // on the pin.
            if (!isSetMapZoom) {
                MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(zoomUpdate);
                isSetMapZoom = true;
            }
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(pt).title(sTitle).icon(bitmap);
            mBaiduMap.addOverlay(option);
            // Recentres the map on the new marker without changing the zoom.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pt));
            // 设置Marker点击事件
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                // Registering this again on each call replaces the previous listener, so only one
                // handler is active for all markers.
                public boolean onMarkerClick(Marker arg0) {
                    Toast.makeText(ClassMapOfMac.this, arg0.getTitle(), Toast.LENGTH_SHORT).show();
                    // Returning false leaves the tap unconsumed, so the map's default marker
                    // handling still runs after the toast.
                    return false;
                }
            });
        }else{
            Log.v("gpsnew", "desLatLngOld:"+pt.toString());
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gpspin);
            MarkerOptions option = new MarkerOptions().position(pt).title("GPS").icon(bitmap);
            // Removing the old overlay first keeps a single GPS pin instead of leaving a trail of
            // them.
            if(gpsOverLay!=null){
                gpsOverLay.remove();
            }
            gpsOverLay = mBaiduMap.addOverlay(option);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the client halts the one-second fixes; the null check covers a constructor
        // failure in onCreate.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any items allows the options menu but leaves it empty.
        return true;
    }

    /*
     * 定位SDK监听函数
     * */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive before the map view exists, or null fixes, are ignored.
            if (location == null || mMapView == null)
                return;
            // Accuracy is the fix radius in metres, and direction is a clockwise bearing from 0 to
            // 360 as given in the comment below.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Moves the map's built-in my-location indicator; no Marker is added for it.
            mBaiduMap.setMyLocationData(locData);
            Message msg = new Message();
            Bundle localBundle = new Bundle();
            Double lat = location.getLatitude();
            Double lng = location.getLongitude();
            localBundle.putDouble("lat", lat);
            localBundle.putDouble("lng", lng);
            msg.setData(localBundle);
            // The Handler only unpacks these coordinates, so the map update above is the visible
            // effect of each fix.
            msg.what = MSG_GPS_UPDATEVIEW;
            handler.sendMessage(msg);
        }
    }

}
