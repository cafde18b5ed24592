/*
 * Shows a Baidu map on which the user can pin a latitude/longitude pair typed in WGS84, BD09 or
 * GCJ02 form, converting it to BD09 before placing a marker and keeping it as a navigation or
 * street view target. The search button validates the two fields on the UI thread, parses them on
 * a worker thread, and posts a code to `handler`, which calls `refreshMap` and then `setMyOverlay`
 * back on the UI thread. Two location sources run side by side. The Baidu `LocationClient` feeds
 * the map's location layer and, through `MSG_GPS_UPDATEVIEW`, the BD09 label and the navigation
 * start point. The platform `LocationManager`, retried every second by `mRefresh` until it works,
 * feeds the WGS84 label. `isSetMapZoom` and the `gpsNavi*` fields are shared by these paths, and
 * the lifecycle methods start, pause and stop them.
 */
package com.garravio.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassMapofLatLngBaidu extends Activity {
    private String sLac;
    private String sCell;
    private String sAddress;
    /**
     * Holds the raw text of the two input fields as typed, assigned on the search worker thread
     * before parsing, so it keeps the text even when parsing then fails.
     */
    private String sLat;
    private String sLng;
    private LatLng	ConvertPoint;
    private TelephonyManager tm;
    private EditText mTxtLat, mTxtLng;
    Spinner spinner;
    ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
    /**
     * Inner-class instances bound to `remoteWebService`; `sLatLng` supplies the `Lat`, `Lng` and
     * `Address` strings that the `MSG_REFRESH_LACCELL` branch shows and pins.
     */
    ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
    ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();
    /**
     * Assigned only in `initGPS`; `onCreate` registers a separate local listener, so this field is
     * null unless `initGPS` runs.
     */
    public MyLocationListener mMyLocationListener;
    private LocationClient mLocationClient;
    BaiduMap mBaiduMap;
    /**
     * Set by `initMap` and nulled again in `onDestroy`; `MyLocationListener` tests it to drop
     * fixes that arrive after the view is gone.
     */
    MapView mMapView = null;

    //默认经纬度和地图缩放级别
    private double dLat = 36.6154803;
    /**
     * Overwritten by `accRunBtnSearch` on a worker thread and read by `refreshMap` on the UI
     * thread; the message is sent only after both assignments, so the handler sees the pair that
     * was just parsed.
     */
    private double dLng = 109.5214133;
    /**
     * Applied once in `initMap`; later marker placement may change it to `mapZoomCellFind` (15).
     */
    private int mapZoom = 16;
    private int iFirstGPSNum = 0;
    //基站查询和勘测后缩放到的地图层级
    private int mapZoomCellFind = 15;
    private TextView tvLblGPS;//本机GPS(WGS84)
    private TextView tvLblBaidu09GPS;//本机GPS(BD09)
    /**
     * One-shot flag shared by two paths. The first BD09 fix recenters the map and sets it, and the
     * first marker placement zooms to 15 and sets it. Whichever comes first turns off the other's
     * one-time step, so after a search the GPS fixes no longer move the camera.
     */
    private Boolean isSetMapZoom = false;
    /**
     * Captured from the spinner on the UI thread before the worker starts. `refreshMap` compares
     * it with exactly "WGS84", "BD09" and "GCJ02", and any other text places no marker.
     */
    private String strSpinnerGPSType;
    private Boolean isFirstGps= true;
    private int iSateliteNum = 0;
    /**
     * Zero means "not set" for all four points: navigation needs nonzero start and end, and street
     * view needs a nonzero end. A real coordinate exactly on 0 latitude or 0 longitude is
     * therefore treated as missing.
     */
    private double gpsNaviStartPointLat = 0.0;
    private double gpsNaviStartPointLng = 0.0;
    private double gpsNaviEndPointLat = 0.0;
    private double gpsNaviEndPointLng = 0.0;
    /**
     * Passed as the "address" extra when the street view activity is opened.
     */
    private String gpsNaviEndPointAddress;
    private TitleBar mTitleBar;
    /**
     * Values for `Message.what` consumed by `handler.handleMessage`; the same switch also handles
     * bare codes 10 to 16, which have no named constant.
     */
    private static final int MSG_REFRESH_NULL = 0;
    private static final int MSG_REFRESH_LATLNG = 1;
    private static final int MSG_REFRESH_LACCELL = 2;
    private static final int MSG_ALERT_NOTFOUND = 4;
    private static final int MSG_GPS_UPDATEVIEW = 5;
    private static final int MSG_GPS_UPDATEVIEW_NULL = 6;
    private static final int MSG_REFRESH_ERR = 7;
    private static final int MSG_ERROR_INPUT_LATLNG = 8;
    /**
     * Reassigned by both `initBtnCellInfo` and `initSearch`; the field keeps whichever button was
     * looked up last.
     */
    private View mBtnSearch;
    // 定位模式和坐标类型
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * Used only by `initGPS`; `onCreate` passes the same "bd09ll" literal directly.
     */
    private String coordType = "bd09ll";
    private String tempGPSType = "未知";


    /**
     * 百度地图定位SDK的位置回调
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Each fix goes two ways: straight into the map's location layer, and as a
         * `MSG_GPS_UPDATEVIEW` message so that label text and the navigation start point are
         * updated inside `handler`.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }

            // The radius becomes the accuracy circle. The coordinates are in the bd09ll frame the
            // client was configured with, so the location dot lines up with converted markers.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);

            //事件
            Message msg=new Message();
            Bundle data=new Bundle();
            // Only raw doubles are sent; the handler rounds them to six decimals for display.
            data.putDouble("lat", location.getLatitude());
            data.putDouble("lng", location.getLongitude());
            msg.setData(data);
            msg.what=MSG_GPS_UPDATEVIEW;
            //发送消息到Handler
            handler.sendMessage(msg);

        }
    }

    /**
     * `SDKInitializer` runs before `setContentView` because the inflated layout contains the
     * `MapView`, which needs the SDK initialized first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //检测detectDiskReads()与detectDiskWrites().这样StrictMode就会提醒我们在主线程中又对磁盘进行了读或写操作
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        // With `penaltyDeath`, a leaked SQLite cursor or database ends the process instead of only
        // logging.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_cell_map_latlng_baidu);

        // Separate try blocks keep a failure in one setup step from skipping the next. Map and
        // title bar errors are only logged, while search and location errors are also shown in a
        // dialog. `providerMap` is filled only if `initTitleBar` and `initMap` succeed.
        try {
            Log.v(logTAG,"初始化" + logTAG);
            initTitleBar();
            initMap();

            // Starts with the "cannot get GPS" text, which the handler replaces on the first valid
            // fix.
            tvLblBaidu09GPS = (TextView) findViewById(R.id.lblBaidu09Gps);
            tvLblBaidu09GPS.setText("本机GPS(BD09):无法获取GPS数据");
            tvLblBaidu09GPS.setTextIsSelectable(true);
            enableGpsTextCopy(tvLblBaidu09GPS, "本机GPS(BD09)");
            tvLblGPS = (TextView) findViewById(R.id.lblGPS);
            tvLblGPS.setText("本机GPS(WGS84):无法获取GPS数据;");
            tvLblGPS.setTextIsSelectable(true);
            enableGpsTextCopy(tvLblGPS, "本机GPS(WGS84)");

            // 获取地图提供者的中英文对比
            providerMap.put(LocationManager.GPS_PROVIDER, "卫星定位");
            // Only these two provider names have labels. For any other name, `providerMap.get`
            // returns null, which string concatenation prints as the text "null".
            providerMap.put(LocationManager.NETWORK_PROVIDER, "网络定位");


        } catch (Exception e) {
            Log.v(logTAG,"初始化地图出错:" + e.toString());
        }

        try {
            initSearch();
        } catch (Exception e) {
            Log.v(logTAG,"初始化基站查询和勘测出错：" + e.toString());
            showDialog(e.toString());
        }
        try{
            // GPS
            mLocationClient = new LocationClient(this);
            // A scan span of 1000 ms asks for a fix every second, and each fix produces one
            // `MSG_GPS_UPDATEVIEW` message.
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            mLocationClient.setLocOption(option);

            // This listener stays local and is not stored in `mMyLocationListener`.
            MyLocationListener listener = new MyLocationListener();
            mLocationClient.registerLocationListener(listener);
            mLocationClient.start();
        } catch (Exception e){
            Log.v(logTAG,"初始化GPS出错:" + e.toString());
            showDialog(e.toString());
        }
    }

    /**
     * Makes a location label tappable so that one tap copies its whole current text. `label`
     * becomes the clip's description, not part of the copied text.
     */
    private void enableGpsTextCopy(final TextView textView,
                                   final String label) {
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a label holding only spaces counts as empty and shows the
                // "nothing to copy" toast instead of copying.
                String content = textView.getText() == null ? "" : textView.getText().toString().trim();
                if (content.length() == 0) {
                    XToast.info(ClassMapofLatLngBaidu.this, "暂无可复制的GPS内容").show();
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    XToast.error(ClassMapofLatLngBaidu.this, "无法访问系统剪贴板").show();
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText(label, content));
                XToast.success(ClassMapofLatLngBaidu.this, "已复制至剪贴板：\n" + content, Toast.LENGTH_LONG).show();
            }
        });
    }


    ////////////////////////////GPS定位代码/////////////////////
    private static final String TAG = "GpsActivity";
    private LocationManager mGPSLocationMgr;
    /**
     * Built with the looper of the thread that constructs the activity, so `mRefresh` runs on that
     * same thread.
     */
    private Handler mGPSHandler = new Handler(Looper.myLooper());
    private final String logTAG = "ClassMapofLatLngBaidu";
    private String mGPSLocationDesc = "";
    // 存储地图提供者的中英文对比
    private Map<String, String> providerMap = new HashMap<String, String>();

    // 定义位置监听器，在定位获取到之后，系统将调用onLocationChanged方法，并将定位信息当作参数传给该方法
    private LocationListener mGPSLocationListener = new LocationListener() {
        // 地理位置发生改变时触发
        @Override
        public void onLocationChanged(Location location) {
            // Called for every update requested in `beginLocation` (minimum 100 ms apart, any
            // distance), overwriting the WGS84 label each time.
            showGPSLocation(location);
            Log.v(logTAG,"WGS 84 GPS ：" + "onLocationChanged" + location.toString());
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    //响应定时任务
    private Runnable mRefresh = new Runnable() {
        // Reschedules itself only while `isGPSLocationEnable` is false. For example, if the
        // provider stays off until the retry at 3.1 s, that call sets the flag and no further post
        // happens. `onResume` restarts the cycle and `onPause` cancels it.
        @Override
        public void run() {
            //每隔1秒钟采集一次数据
            if (!isGPSLocationEnable) {
                initGPSLocation();    // 初始化GPS定位
                mGPSHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Becomes true only when the chosen provider is enabled and fine location permission is
     * granted. Both callers of `initGPSLocation` run it only while this is false, so once true it
     * stays true for the activity's life.
     */
    private boolean isGPSLocationEnable = false;    // GPS定位是否可用

    /**
     * Looks up the best enabled provider, shows which one is being tried, and starts updates
     * through `beginLocation`. When no provider is enabled, `getBestProvider` returns null and
     * `isProviderEnabled(null)` throws; the catch logs it, the flag stays false, and `mRefresh`
     * tries again a second later.
     */
    private void initGPSLocation() {
        try {
            mGPSLocationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // 查找当前的定位提供者
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
            criteria.setAltitudeRequired(true); // 显示海拔
            criteria.setBearingRequired(true); // 显示方向
            criteria.setCostAllowed(true); // 允许产生资费
            criteria.setSpeedRequired(true);// 显示速度
            criteria.setBearingRequired(true); // 显示方向
            criteria.setPowerRequirement(Criteria.POWER_HIGH); // 电量要求
            // The second argument `true` limits the choice to enabled providers.
            String provider = mGPSLocationMgr.getBestProvider(criteria, true);

            // 判断定位提供者是否可用
            if (mGPSLocationMgr.isProviderEnabled(provider)) {
                tvLblGPS.setText("正在获取" + providerMap.get(provider) + "对象");
                beginLocation(provider);
                // Permission is checked again after `beginLocation`. If it is denied, the flag
                // stays false, so the retry loop continues and `beginLocation` shows its toast on
                // every pass.
                isGPSLocationEnable = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }else {
                tvLblGPS.setText(providerMap.get(provider) + "不可用");
                isGPSLocationEnable = false;
            }
        } catch (Exception ex) {
            Log.v(logTAG,"initGPSLocation error：" + ex.toString());
        }
    }

    /**
     * The permission check must come first because `requestLocationUpdates` needs location
     * permission. Showing the last known fix right away fills the label before the first live
     * update, which may take some time.
     */
    private void beginLocation(String provider) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ClassMapofLatLngBaidu.this, "请授予定位权限并开启定位功能", Toast.LENGTH_SHORT).show();
            return;
        }

        // A minimum interval of 100 ms and a minimum distance of 0 m deliver updates even when the
        // device has not moved.
        mGPSLocationMgr.requestLocationUpdates(provider, 100, 0,
                mGPSLocationListener);
        showGPSLocation(mGPSLocationMgr.getLastKnownLocation(provider));
    }

    /**
     * Formats longitude before latitude. Altitude and accuracy are rounded to whole metres for
     * `%d`, and bearing is printed through `%s`. For example, lng 109.5214133, lat 36.6154803 and
     * altitude 812.6 give "109.521413,36.615480,海拔813米".
     */
    private void showGPSLocation(Location location) {
        if (location != null) {
            // 如果不为空,显示地理位置经纬度
            String sLocationDesc = String.format(
                    "本机GPS(WGS84):%f,%f,海拔%d米,误差%d米,方向%s,速度%.2f米/秒;",
                    location.getLongitude()
                    , location.getLatitude()
                    , Math.round(location.getAltitude())
                    , Math.round(location.getAccuracy())
                    , location.getBearing()
                    , location.getSpeed()
            );
            tvLblGPS.setText(sLocationDesc);
        } else {
            // `mGPSLocationDesc` stays empty, so the label starts with a line break before the "no
            // fix yet" text.
            tvLblGPS.setText(mGPSLocationDesc + "\n" + "暂未获取到定位数据");
        }
    }

    ////////////////////////////////////////////
    ////////结束定位

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //添加菜单项
        menu.add(0, 1, 0, "地图模式");
        // Items use ids 1 to 4 in group 0. `onOptionsItemSelected` only defers to super, so map
        // type and navigation choices are handled by the title bar dialog instead.
        menu.add(0, 2, 0, "卫星模式");
        menu.add(0, 3, 0, "经纬度街景");
        menu.add(0, 4, 0, "经纬度导航");
        return super.onCreateOptionsMenu(menu);
    }

    private Runnable accRunBtnSearch = new Runnable() {

        // Runs on a fresh worker thread for each search and always posts exactly one message. If
        // the latitude parses but the longitude does not, `dLat` already holds the new value while
        // `dLng` keeps the old one. `parseDouble` trims surrounding spaces and also accepts text
        // such as "NaN" or "1e2".
        @Override
        public void run() {
                try {
                    sLat = mTxtLat.getText().toString();
                    sLng = mTxtLng.getText().toString();
                    // Both fields must be numbers, with or without a decimal point, so "36" and
                    // "109" are accepted; a parse failure goes to MSG_ERROR_INPUT_LATLNG.
                    dLat = Double.parseDouble(mTxtLat.getText().toString());
                    dLng = Double.parseDouble(mTxtLng.getText().toString());
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_NULL;
                    handler.sendMessage(msg);
                }
                catch (NumberFormatException ex) {
                    Message msg = new Message();
                    msg.what = MSG_ERROR_INPUT_LATLNG;
                    handler.sendMessage(msg);
                }
                catch (Exception ex) {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_ERR;
                    handler.sendMessage(msg);
                }
            }
        };

    /**
     * This Handler is built with no Looper, so it binds to the looper of the thread that creates
     * it, which is the UI thread during construction of the activity.
     */
    private Handler handler = new Handler() {
        // Every branch runs on the handler's looper thread, so it may touch views and the map
        // directly.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // `refreshMap` reads `dLat`, `dLng` and `strSpinnerGPSType` as the worker and
                // click handler left them.
                case MSG_REFRESH_NULL:
                {
                    Toast.makeText(ClassMapofLatLngBaidu.this,"您输入的为经纬度,正在标注...",
                            Toast.LENGTH_LONG).show();
                    refreshMap();
                }break;
                case MSG_REFRESH_LATLNG:
                {

                }break;
                // Shows the cell details in a dialog, then pins the same point through the
                // five-argument `refreshMap`, which treats the strings as GCJ02 (`COMMON`)
                // coordinates and converts them before pinning.
                case MSG_REFRESH_LACCELL:
                {
                    String sCellinfo = String.format("Lac : %s\nCid : %s\n%s", sLac, sCell, sLatLng.Address.toString());
                    showDialog(sCellinfo);
                    refreshMap(sLatLng.Lat, sLatLng.Lng, sLac, sCell, sLatLng.Address);
                }break;
                case MSG_ALERT_NOTFOUND:
                {
                    showDialog("未找到该基站数据!");
                }break;
                case MSG_GPS_UPDATEVIEW:
                {
                    Double dLat = msg.getData().getDouble("lat");
                    Double dLng = msg.getData().getDouble("lng");
                    // The US symbols force '.' as the decimal separator so that `Double.valueOf`
                    // can parse the formatted text back. For example, 109.52141333 becomes
                    // "109.521413", and 36.6154800 becomes "36.615480", which prints as 36.61548.
                    DecimalFormat df = new DecimalFormat("#######.000000", DecimalFormatSymbols.getInstance(Locale.US));
                    if (dLat != null && dLng != null)
                    {
                        //记录当前GPS位置，便于进行导航
                        gpsNaviStartPointLat = dLat;
                        gpsNaviStartPointLng = dLng;
                        try {
                            Log.v("GPS", "757 dLat:" + String.valueOf(dLat) + "lng:" + String.valueOf(dLng));
                            if (dLat == Double.MIN_VALUE ||
                                    dLng == Double.MIN_VALUE) {
                                tvLblBaidu09GPS.setText("本机GPS(BD09):无法获取GPS数据");
                            }
                            else {
                                // Longitude is shown first, matching the order of the WGS84 label.
                                tvLblBaidu09GPS.setText("本机GPS(BD09):" + Double.valueOf(df.format(dLng)) + "," + Double.valueOf(df.format(dLat)));

                                // Only the first fix moves the camera, unless a marker placement
                                // has already set `isSetMapZoom`.
                                if (!isSetMapZoom) {
                                    //首次定位时将地图移动到当前位置
                                    LatLng ll = new LatLng(dLat, dLng);
                                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                                    isSetMapZoom = true;
                                }
                            }
                        }
                        catch (Exception ex){
                            // Any exception while updating the label or camera falls back to this
                            // generic text.
                            tvLblBaidu09GPS.setText("本机GPS : 无法获取GPS数据");
                        }
                    }
                }break;
                case MSG_REFRESH_ERR: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "您未连接到互联网或远程数据库服务器故障!", Toast.LENGTH_LONG).show();
                }break;
                case MSG_ERROR_INPUT_LATLNG: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "经纬度输入错误!", Toast.LENGTH_LONG).show();
                }break;
                // Codes 10 to 16 each map to one fixed toast text and change no state.
                case 10: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "未找到该基站!", Toast.LENGTH_LONG).show();
                }break;
                case 11: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!", Toast.LENGTH_LONG).show();
                }break;
                case 12: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!", Toast.LENGTH_LONG).show();
                }break;
                case 13: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "您的设备被禁用，请联系管理员!", Toast.LENGTH_LONG).show();
                }break;
                case 14: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "该手机被标记为丢失，请联系管理员！", Toast.LENGTH_LONG).show();
                }break;
                case 15: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "软件已过期，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                }break;
                case 16: {
                    Toast.makeText(ClassMapofLatLngBaidu.this, "软件已超过查询次数，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                }break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The left button closes the activity and the center click does nothing. The action icon
     * builds a fresh three-item dialog on every tap.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_latlng);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            @Override
            public void performAction(View view) {
                final List<MaterialSimpleListItem> items = new ArrayList<>();
                items.add(new MaterialSimpleListItem.Builder(ClassMapofLatLngBaidu.this)
                        .content("地图模式")
                        .icon(R.drawable.menu_map)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(ClassMapofLatLngBaidu.this)
                        .content("卫星模式")
                        .icon(R.drawable.menu_smap)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(ClassMapofLatLngBaidu.this)
                        .content("经纬度导航")
                        .icon(R.drawable.menu_navigat)
                        .build());
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items);
                adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        // Choices are matched by their displayed text, so renaming a label in the
                        // list above also requires changing the string compared here.
                        if (item.getContent().equals("地图模式")) {
                            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                        }
                        if (item.getContent().equals("卫星模式")) {
                            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                        }
                        if (item.getContent().equals("经纬度导航")) {
                            //一、判断当前是否存在GPS数据和当前查询数据
                            if (gpsNaviStartPointLat != 0 && gpsNaviStartPointLng != 0) {
                                //判断终点经纬度地址是否有效
                                if (gpsNaviEndPointLat != Double.valueOf(0) && gpsNaviEndPointLng != Double.valueOf(0)) {
                                    //地图提示，提醒是否需要以及需要导航至哪个地址
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassMapofLatLngBaidu.this);
                                    builder.setTitle("经纬度导航");
                                    builder.setMessage("起点： 我的GPS位置" + "\r\n" + "终点Lat： " + gpsNaviEndPointLat + "\r\n" + "终点Lng： " + gpsNaviEndPointLng + "\r\n\r\n" + "为确保经纬度定位精度，系统将自动切换到百度地图APP导航");
                                    builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // 构建 导航参数
                                            LatLng sPoint = new LatLng(gpsNaviStartPointLat, gpsNaviStartPointLng);
                                            LatLng ePoint = new LatLng(gpsNaviEndPointLat, gpsNaviEndPointLng);
                                            RouteParaOption para = new RouteParaOption().startPoint(sPoint).endPoint(ePoint);
                                            try {
                                                // Opens a driving route in the external map app. The
                                                // exception path offers to download the latest app
                                                // through `OpenClientUtil`.
                                                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, ClassMapofLatLngBaidu.this);
                                            } catch (BaiduMapAppNotSupportNaviException e) {
                                                e.printStackTrace();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ClassMapofLatLngBaidu.this);
                                                builder.setTitle("下载百度地图APP官方版");
                                                builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                                                builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        OpenClientUtil.getLatestBaiduMapApp(ClassMapofLatLngBaidu.this);
                                                    }
                                                });

                                                builder.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });

                                                builder.setCancelable(false).create();
                                                builder.show();
                                            }
                                            // Runs after both the success and the exception path.
                                            BaiduMapRoutePlan.finish(ClassMapofLatLngBaidu.this);
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                                    builder.setCancelable(false).create();
                                    builder.show();
                                }
                                else {
                                    Toast.makeText(ClassMapofLatLngBaidu.this, "请先查询经纬度后再导航", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ClassMapofLatLngBaidu.this, "无法获取您的GPS位置，请打开GPS并在室外使用。", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Passes the last pinned BD09 point and `gpsNaviEndPointAddress` as "lat",
                        // "lng" and "address" extras; a failure to start the activity is only
                        // logged.
                        if (item.getContent().equals("经纬度街景")) {
                            //一、判断当前是否已经查询经纬度
                            if (gpsNaviEndPointLat != Double.valueOf(0) && gpsNaviEndPointLng != Double.valueOf(0)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClass(ClassMapofLatLngBaidu.this, ClassBaidu_quanjing.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("lat", gpsNaviEndPointLat);
                                    bundle.putDouble("lng", gpsNaviEndPointLng);
                                    bundle.putString("address", gpsNaviEndPointAddress);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    Log.v("QuanJing", ex.toString());
                                }
                            } else {
                                Toast.makeText(ClassMapofLatLngBaidu.this, "请先查询经纬度后再进入街景模式", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
                // Passing null as the second argument means item clicks are handled only through
                // the adapter's listener.
                new MaterialDialog.Builder(ClassMapofLatLngBaidu.this)
                        .adapter(adapter, null)
                        .show();
            }
        });
    }

    /**
     * 菜单项点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * The location layer must be enabled here for the fixes passed to `setMyLocationData` to be
     * drawn. The initial zoom is 16.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        ////普通模式,卫星模式参数（BaiduMap.MAP_TYPE_NORMAL,BaiduMap.MAP_TYPE_SATELLITE）
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //关闭交通图
        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapZoom));
        // 开启定位图
        mBaiduMap.setMyLocationEnabled(true);
    }


    /////////////////////////////////////////////////////////////////////
    //////////////////////菜单栏按钮事件
    private void initBtnCellInfo() {
        // Opens the cell lookup screen with "Lac" and "Cell" both set to "0" and request code 0.
        mBtnSearch = findViewById(R.id.btnCellInfo);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ClassMapofLatLngBaidu.this, ClassFragmentYiDongLianTong.class);
                Bundle bundle = new Bundle();
                bundle.putString("Lac","0");
                bundle.putString("Cell","0");
                intent.putExtras(bundle);
                ClassMapofLatLngBaidu.this.startActivityForResult(intent,0);
            }

            // The qualified `ClassMapofLatLngBaidu.this` call above goes to the activity's
            // two-argument method, not this one-argument method on the listener.
            private void startActivityForResult(Intent intent) {
            }
        });
    }

    /**
     * Empty fields are rejected here with a dialog. Whitespace-only text passes this check and
     * then fails parsing on the worker, which gives the "input error" toast. The spinner is read
     * before the worker starts, so the worker never touches it.
     */
    private void initSearch() {
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTxtLat = (EditText) findViewById(R.id.txtLat);
        mTxtLng = (EditText) findViewById(R.id.txtLng);
        spinner = (Spinner) findViewById(R.id.spinnerGPSType);

        mBtnSearch = findViewById(R.id.btnSearch);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTxtLat.getText().toString().equals("") || mTxtLng.getText().toString().equals("")) {
                    showDialog("纬度/经度不得为空!");
                    return;
                }
                else {
                    strSpinnerGPSType = spinner.getSelectedItem().toString();
                    //标注地图
                    new Thread(accRunBtnSearch).start();
                }
            }
        });

    }

    /**
     * Must be called on a looper thread; here it is called from `onCreate` and from `handler`. The
     * single button only closes the dialog.
     */
    public void showDialog(String sMsg) {
        new AlertDialog.Builder(this)
                .setTitle("布谷鸟")
                .setMessage(sMsg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * 经纬度标注地图(wgs84,bd09,gcj02)
     */
    public void refreshMap() {
        // Picks the source frame from the spinner text. For example, "WGS84" with 36.6 and 109.5
        // sends the raw pair to `setMyOverlay` with "wgs84", where it is converted from GPS to
        // BD09, pinned, and saved as the navigation end.
        LatLng desLatLng = new LatLng(dLat, dLng);
        if (strSpinnerGPSType.toString().equals("WGS84")) {
            setMyOverlay(desLatLng, "LatLng", "WGS84 GPS纬度:" + dLat + "\r\n" + "WGS84 GPS经度:" + dLng,"wgs84");
        }
        if (strSpinnerGPSType.toString().equals("BD09")) {
            setMyOverlay(desLatLng, "LatLng", "BD09 GPS纬度:" + dLat + "\r\n" + "BD09 GPS经度:" + dLng, "bd09");
        }
        if (strSpinnerGPSType.toString().equals("GCJ02")) {
            setMyOverlay(desLatLng, "LatLng", "GCJ02 GPS纬度:" + dLat + "\r\n" + "GCJ02 GPS经度:" + dLng, "gcj02");
        }
    }

    /**
     * 刷新地图经纬度
     * @param Lat
     * @param Lng
     */
    public void refreshMap(String Lat, String Lng) {
        // A non-numeric string makes `parseDouble` throw to the caller. The `false` flag routes
        // the point through the GCJ02 conversion path.
        LatLng desLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
        setMyOverlay(desLatLng, "", "地址",false);
    }

    /**
     * 刷新地图
     * @param Lat
     * @param Lng
     * @param address
     */
    public void refreshMap(String Lat, String Lng, String address){
        // Same as the two-string form, but the caller's address becomes the marker title shown on
        // tap.
        LatLng desLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
        setMyOverlay(desLatLng, "", address, false);
    }

    /**
     * 地图缩放定位
     * @param Lat 纬度
     * @param Lng 经度
     * @param Lac
     * @param Cell
     * @param address
     */
    public void refreshMap(String Lat, String Lng, String Lac, String Cell, String address){

        // The marker title stacks Lac, Cid and the address on three lines.
        LatLng desLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
        setMyOverlay(desLatLng, "", "Lac: " + Lac + "\r\nCid: " + Cell + "\r\n" + address, false);
    }

    /**
     * `isGPS` false treats the input as GCJ02, converts it, and may apply the one-time zoom.
     * `isGPS` true uses the point as given and never zooms. Both branches add a new marker without
     * removing earlier ones, store the end point, recenter the map, and replace the map's single
     * marker-click listener.
     */
    private void setMyOverlay(LatLng desLatLngOld, String strTile, String strDescription, Boolean isGPS) {
        Log.v("GPS", "isGPS?" + isGPS.toString());
        LatLng desLatLng;
        //非GPS坐标时先转换坐标系
        if (!isGPS) {
            if (!isSetMapZoom) {
                //设置查询后的地图缩放级别
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapStatusUpdate);
                isSetMapZoom = true;
            }

            // 将gcj02坐标转成百度坐标系
            CoordinateConverter converter= new CoordinateConverter();
            // `COMMON` is the SDK's name for the GCJ02 frame.
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLngOld);
            desLatLng = converter.convert();
            /**
             *设置地图Marker 图片
             */
            //地图图钉
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);
            //设置图标位置
            MarkerOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title(strDescription)  //设置图标描述
                    .icon(bitmap);//设置图标样式
            //保存经纬度
            gpsNaviEndPointLat = desLatLng.latitude;
            gpsNaviEndPointLng = desLatLng.longitude;

            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            //移动导航
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(desLatLng);
            mBaiduMap.setMapStatus(update);

            /**
             * 设置Marker点击事件（相应事件）
             */
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // 通过Marker获取信息
                    Toast.makeText(ClassMapofLatLngBaidu.this, marker.getTitle(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
        else {
            desLatLng = desLatLngOld;
            Log.v("gpsnew", "desLatLngOld:" + desLatLngOld.toString());
            //地图图钉
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);
            //设置图标位置
            MarkerOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title(strDescription)  //设置图标描述
                    .icon(bitmap);//设置图标样式

            //保存经纬度
            gpsNaviEndPointLat = desLatLng.latitude;
            gpsNaviEndPointLng = desLatLng.longitude;

            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            //移动导航
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(desLatLng);
            mBaiduMap.setMapStatus(update);

            /**
             * 设置Marker点击事件（相应事件）
             */
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // 通过Marker获取信息
                    Toast.makeText(ClassMapofLatLngBaidu.this, marker.getTitle(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
    }

    /**
     * Only the lowercase strings "wgs84", "gcj02" and "bd09" have defined handling, and
     * `refreshMap` passes exactly these. "bd09" skips conversion because the point is already in
     * the map's frame.
     */
    private void setMyOverlay(LatLng desLatLngOld, String strTile, String strDescription, String strCoorType) {
        if (!isSetMapZoom) {
            //设置查询后的地图缩放级别
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
            mBaiduMap.setMapStatus(mapStatusUpdate);
            isSetMapZoom = true;
        }
        LatLng desLatLng;
        // 将输入坐标转成百度坐标系
        CoordinateConverter converter= new CoordinateConverter();
        switch (strCoorType){
            //如果坐标系为wgs84，转成百度坐标系
            case "wgs84":
                converter.from(CoordinateConverter.CoordType.GPS);
                break;
            //如果坐标系为高德编码gcj02，转成百度坐标系
            case"gcj02":
                converter.from(CoordinateConverter.CoordType.COMMON);
                break;
        }
        converter.coord(desLatLngOld);
        if (strCoorType.toString().equals("bd09")) {
            desLatLng = desLatLngOld;
        } else {
            desLatLng = converter.convert();
        }

        /**
         *设置地图Marker 图片
         */
        //地图图钉
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.pinlarge);
        //设置图标位置
        MarkerOptions option = new MarkerOptions()
                .position(desLatLng)
                .title(strDescription)  //设置图标描述
                .icon(bitmap);//设置图标样式
        //保存经纬度
        gpsNaviEndPointLat = desLatLng.latitude;
        gpsNaviEndPointLng = desLatLng.longitude;

        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        //移动导航
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(desLatLng);
        // Unlike the one-time zoom, the map recenters on every new marker.
        mBaiduMap.setMapStatus(update);

        /**
         * 设置Marker点击事件（相应事件）
         */
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 通过Marker获取信息
                Toast.makeText(ClassMapofLatLngBaidu.this, marker.getTitle(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * Keeps the single GPS marker so that the next GPS placement can remove it; markers added by
     * `setMyOverlay` are never tracked or removed.
     */
    private Overlay gpsOverLay;
    /**
     * With `isGPS` false it behaves like the Boolean `setMyOverlay`. With `isGPS` true it uses the
     * `gpspin` icon and the title "GPS", replaces the previous GPS marker, and leaves the camera
     * and navigation end point unchanged.
     */
    private void setMyOverlayGPS(LatLng desLatLngOld, String strTile, String strDescription, Boolean isGPS) {
        Log.v("GPS",  "isGPS?" + isGPS.toString());
        LatLng desLatLng;
        //非GPS坐标时先转换坐标系
        if (!isGPS) {
            if (!isSetMapZoom) {
                //设置查询后的地图缩放级别
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapStatusUpdate);
                isSetMapZoom = true;
            }

            // 将gcj02坐标转成百度坐标系
            CoordinateConverter converter= new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLngOld);
            desLatLng = converter.convert();
            /**
             *设置地图Marker 图片
             */
            //地图图钉
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);
            //设置图标位置
            MarkerOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title(strDescription)  //设置图标描述
                    .icon(bitmap);//设置图标样式

            //保存经纬度
            gpsNaviEndPointLat = desLatLng.latitude;
            gpsNaviEndPointLng = desLatLng.longitude;
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            //移动导航
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(desLatLng);
            mBaiduMap.setMapStatus(update);

            /**
             * 设置Marker点击事件（相应事件）
             */
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // 通过Marker获取信息
                    Toast.makeText(ClassMapofLatLngBaidu.this, marker.getTitle(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
        else {
            desLatLng = desLatLngOld;
            Log.v("gpsnew",  "desLatLngOld:" + desLatLngOld.toString());
            //地图图钉
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.gpspin);
            //设置图标位置
            MarkerOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title("GPS")  //设置图标描述
                    .icon(bitmap);//设置图标样式

            // 替换地图上原有的GPS标记
            if(gpsOverLay!=null)
            {
                gpsOverLay.remove();
            }
            gpsOverLay = mBaiduMap.addOverlay(option);
        }
    }

    private LocationManager lm;

    /**
     * Returns early with a toast when the GPS provider is off. Otherwise it starts a client with a
     * 2000 ms scan span, the configured mode and coordinate type, and no address lookup. It
     * overwrites `mLocationClient`, and `onDestroy` stops whichever client the field holds last.
     */
    private void initGPS() {
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //GPS未开启时提示用户
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, "本机GPS功能未开启!", Toast.LENGTH_SHORT).show();
                return;
            }
            // GPS
            mLocationClient = new LocationClient(getApplicationContext());
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
            LocationClientOption option = new LocationClientOption();
            //设置定位模式
            option.setLocationMode(locationMode);
            //设置坐标类型
            option.setCoorType(coordType);
            //设置扫描间隔，单位是毫秒
            option.setScanSpan(2000);
            //设置是否需要位置描述信息
            option.setIsNeedAddress(false);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
            Log.v("GPS", "initGPS完成" + mLocationClient.toString());

        } catch (Exception ex) {

        }
    }

    /**
     * Intended for its own thread. `prepare` gives the thread a `Looper`, the thread sleeps one
     * second and registers `mMyLocationListener`, and then `loop()` blocks processing that
     * thread's messages. `Looper.prepare` throws if the thread already has a looper; the outer
     * loop logs any exception and starts over.
     */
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
                } catch (Exception ex) {
                    Log.v("GPS", ex.toString());
                }
            }
        }
    };


    /**
     * Removing pending callbacks first keeps at most one `mRefresh` queued. With the flag false,
     * `initGPSLocation` runs at once, again at 100 ms through `mRefresh`, and then every second
     * until it succeeds.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();

        mGPSHandler.removeCallbacks(mRefresh);
        // 判断当前是否能进行GPS定位操作
        if (!isGPSLocationEnable) {
            initGPSLocation();
        }
        mGPSHandler.postDelayed(mRefresh, 100);
    }

    @Override
    public void onPause() {
        // Only the retry loop is cancelled here; updates already requested from `LocationManager`
        // keep arriving until `onDestroy` removes them.
        mGPSHandler.removeCallbacks(mRefresh);
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Order matters: stop the location client, turn off the location layer, destroy the map view,
     * and null it so that late callbacks return early. Only after that are the platform location
     * updates removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止定位
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mGPSLocationMgr.removeUpdates(mGPSLocationListener);

    }




}
