/*
 * Looks up where an IP address is located and marks it on an embedded map. The search button
 * validates the typed address, shows a progress dialog and starts a background lookup. That lookup
 * parses the comma-separated reply into a Message for the main-thread handler, which closes the
 * progress dialog, shows the result and drops a marker. A location client feeds the device
 * position into the map's location layer and into the handler, which keeps it as the start point;
 * the title-bar menu then uses the looked-up point as the destination for navigation or street
 * view. The map view follows the activity lifecycle, and the location client is stopped before the
 * map is destroyed.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ClassMapOfIPLookup extends Activity {


    private TitleBar mTitleBar;  //标题栏
    /**
     * Message codes that handleMessage switches on; codes 10 to 16 are handled there as bare
     * numbers rather than named constants.
     */
    private static final int MSG_REFRESH_NULL = 0;
    private static final int MSG_REFRESH_LATLNG = 1;
    private static final int MSG_REFRESH_LACCELL = 2;
    private static final int MSG_ALERT_NOTFOUND = 4;
    private static final int MSG_GPS_UPDATEVIEW = 5;
    private static final int MSG_GPS_UPDATEVIEW_NULL = 6;
    private static final int MSG_REFRESH_ERR = 7;
    private static final int MSG_ERROR_INPUT_LATLNG = 8;
    private static final int MSG_SEARCH_IP_ADRESS = 9;
    private static final int MSG_SEARCH_IP_ADRESS_NOLATLNG = 21;
    private static final int MSG_ALERT_FOUND_BUT_NOT_SUPPORT_HIGH = 23;
    private static final int MSG_SEARCH_IP_ADRESS_NOT_VIP = 22;
    private String sLat;
    private String sLng;
    private String sLac;
    private String sCell;   //输入的参数
    private String sAddress;

    private String strSpinnerGPSType;
    BaiduMap mBaiduMap;
    MapView mMapView = null;
    private EditText mTxtLat;
    private EditText mTxtLng;
    private Overlay gpsOverLay;//定义Overlay变量
    private Button mBtnSearch;//查询
    /**
     * Point marked by the no-argument refreshMap when the handler receives MSG_REFRESH_NULL.
     */
    private double dLat = 36.6154803;  //默认地图中心点纬度
    private double dLng = 109.5214133; //默认地图中心点经度
    /**
     * Initial zoom applied in initMap; the first non-GPS marker switches once to mapZoomCellFind
     * (15), guarded by isSetMapZoom.
     */
    private int mapZoom = 3;            //默认地图缩放
    private String imei;
    private int iFirstGPSNum = 0;       //GPS刷新次数
    private int mapZoomCellFind = 15;
    private TelephonyManager tm;
    private LocationManager lm;   //GPS定位服务
    private Boolean isSetMapZoom = false;  //是否设置过地图缩放比例
    private Boolean isFirstGps = true;
    private int iSateliteNum = 0;     //卫星数量
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coordType = "bd09ll";
    private String tempGPSType = "未知";     //GPS设备标识
    /**
     * Navigation start point, filled from each location update via MSG_GPS_UPDATEVIEW; 0.0 in
     * either coordinate is read by the navigation menu as no position yet.
     */
    private double gpsNaviStartPointLat = 0.0;
    private double gpsNaviStartPointLng = 0.0;
    /**
     * Navigation and street-view destination, set whenever a marker is placed; 0.0 means no point
     * yet, so a point lying exactly on latitude 0 or longitude 0 would also read as unset.
     */
    private double gpsNaviEndPointLat = 0.0;
    private double gpsNaviEndPointLng = 0.0;
    private String gpsNaviEndPointLac = "";
    private String gpsNaviEndPointCid = "";
    private String gpsNaviEndPointAddress = "";
    private String sIP;//IP地址
    private String strImei;
    private String buy_url;//购买地址
    private String active_url;//软件激活地址
    private EditText mTxtIPaddress;//显示IP地址输入框
    /**
     * One progress dialog reused across searches: it is shown on each click and cancelled either
     * by the handler case that answers or directly when the input is invalid.
     */
    private ProgressDialog pBar;
    //调用接口类
    ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
    /**
     * Inner-class instances must be created through the enclosing remoteWebService object, so
     * these initializers depend on remoteWebService being declared above them.
     */
    ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
    ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();

    /**
     * Location client started in onCreate and stopped in onDestroy; its listener writes into the
     * map and posts to the handler.
     */
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    ClassPublicFunction info = new ClassPublicFunction();//引入手机操作、读取IMEI功能

    private static final String TAG = "GpsActivity";


    /**
     * Sets up strict-mode checks, the map SDK, the layout, the URLs, the map and search controls,
     * then starts the location client. Each group has its own try, so a failure in one still lets
     * the later ones run; search and location failures show a dialog, while map failures are only
     * logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The thread policy only logs disk and network access on the main thread, so it reports
        // such calls but does not stop them, including the name lookup that isValidIPv4orIpv6 may
        // perform.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);

        // The VM policy adds penaltyDeath, so a leaked SQLite object ends the process rather than
        // only being logged.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build();
        StrictMode.setVmPolicy(vmPolicy);
        super.onCreate(savedInstanceState);

        // Initialized with the application context before setContentView inflates the layout that
        // holds the map view.
        SDKInitializer.initialize(getApplicationContext());



        setContentView(R.layout.activity_ip_lookup);    //设置布局

        imei = info.getImeiOrUdid(this);
        //IP查询购买地址、激活地址
        buy_url = getResources().getString(R.string.sBuyActiveCodeURLConfig).toString();
        // The activation link carries the device identifier as userid plus a fixed usertype; for
        // identifier X the result is the configured URL followed by ?userid=X&usertype=android.
        active_url = getResources().getString(R.string.sVipActiveURLConfig).toString() + "?userid=" + imei.toString() + "&usertype=android";

        try {

            initTitleBar();  //标题栏初始化

            initMap();  //地图初始化

        } catch (Exception err) {
            Log.v("TAG", "初始化地图出错:" + err.toString());

        }

        try {
            //初始化基站查询和勘测
            initSearch();
            // initBundle writes into mTxtIPaddress, which initMap looks up, so it relies on
            // initMap having succeeded; otherwise its exception lands in this catch and is shown
            // in a dialog.
            initBundle();
        } catch (Exception err) {
            Log.v("TAG", "初始化基站查询和勘测出错：" + err.toString());
            showDialog(err.toString());
        }


        //初始化定位
        try {
            mLocationClient = new LocationClient(this);
            //设置定位的相关配置
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//是否打开GPS
            option.setCoorType("bd09ll"); //设置返回值的坐标类型。
            // Each location update from this client reaches MyLocationListener, which updates the
            // map layer and posts MSG_GPS_UPDATEVIEW to the handler.
            option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
            mLocationClient.setLocOption(option);

            //MyLocationListener监听器。实现BDLocationListener接口，接收异步返回的定位结果，参数是BDLocation类型参数
            MyLocationListener mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);//注册监听函数
            mLocationClient.start();
        } catch (Exception err) {
            Log.v("TAG", "初始化GPS出错:" + err.toString());
            showDialog(err.toString());
        }


    }

    /**
     * Prefills the IP field from the launching intent's nested extra named bundle, entry ip;
     * without that bundle the field keeps its layout text and the user types the address.
     */
    private void initBundle() {
        //初始化传递参数
        Bundle bundle_ip = getIntent().getBundleExtra("bundle");
        String ip = "";
        if (bundle_ip != null) {
            ip = bundle_ip.getString("ip");
            mTxtIPaddress.setText(ip); //显示IP
        }

    }

    //判断IPV4或IPV6地址
    public boolean isValidIPv4orIpv6(final String ipAddress) {
        // Null or empty input fails before any parsing is attempted.
        if (ipAddress == null || ipAddress.isEmpty()) {
            return false;
        }
        try {
            InetAddress.getByName(ipAddress);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Runable(耗时动作开线程)
     */
    private Runnable accRunBtnSearch = new Runnable() {
        // Runs on a worker thread started by the search click; it touches no views and hands every
        // outcome to the handler as exactly one Message.
        public void run() {
            try {
                Message m = new Message();

                //读取VIP状态（结果未使用）
                SharedPreferences sp = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);  //配置文件名
                sp.getBoolean("cIsVip", false);

                //确定IP地址归属地,确定地图上位置
                String sLatLngReturn = remoteWebService.CallServiceGetIPaddressFrom_HiAPI(strImei.toString(), sIP.toString());


                // The reply is comma-separated. If field 0 is err, nothing was found. If field 2
                // is low, only a region name exists, in field 3. Otherwise fields 3 to 7 hold
                // carrier, latitude, longitude, address and radius in metres. For example the
                // reply a,b,low,Z yields code MSG_SEARCH_IP_ADRESS_NOLATLNG with address Z.
                String[] replyFields = sLatLngReturn.split(",");
                if (replyFields[0].equals("err")) {
                    m.what = MSG_ALERT_NOTFOUND;    //未找到
                } else if (replyFields[2].equals("low")) {
                    //返回low说明没有精确坐标，只有归属地
                    Bundle b = new Bundle();
                    b.putString("ip", sIP.toString());
                    b.putString("address", replyFields[3].toString());
                    m.setData(b);

                    m.what = MSG_SEARCH_IP_ADRESS_NOLATLNG;
                } else {
                    //精确模式：3 运营商，4 纬度Lat，5 经度Lng，6 地址，7 准确度范围(单位：米)
                    Bundle b = new Bundle();
                    b.putString("imei", strImei.toString());
                    b.putString("ip", sIP.toString());
                    b.putString("operators", replyFields[3].toString());
                    b.putString("lat", replyFields[4].toString());
                    b.putString("lng", replyFields[5].toString());
                    b.putString("address", replyFields[6].toString());
                    b.putString("radius", replyFields[7].toString());
                    m.setData(b);
                    m.what = MSG_SEARCH_IP_ADRESS;    //找到了
                    Log.v("IP", b.toString());
                }
                // Posting the Message moves the result onto the handler's thread, where the
                // dialogs and map calls are made.
                handler.sendMessage(m);
            } catch (Exception ex) {
                // Any failure, such as a null reply, too few fields for the chosen branch or a
                // failed remote call, is reported the same way as an address that was not found.
                Message m = new Message();
                m.what = MSG_ALERT_NOTFOUND;
                handler.sendMessage(m);
            }
        }
    };


    /**
     * Created during field initialization on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs there; all dialog, toast and map work happens inside
     * it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The lookup thread can still report after the screen is left; a destroyed activity
            // can show no dialog and has no map.
            if (isDestroyed()) return;
            // Each search-result case cancels pBar because the click showed it before the worker
            // started; MSG_GPS_UPDATEVIEW does not, since location updates keep arriving whether
            // or not a search is running.
            switch (msg.what) {
                case MSG_REFRESH_NULL:
                    pBar.cancel();   //进度条取消
                    //更新经纬度
                    Toast.makeText(ClassMapOfIPLookup.this, "您输入的为经纬度,正在标注...", Toast.LENGTH_LONG).show();
                    // Marks the default dLat/dLng point with a marker whose tap text lists both
                    // values.
                    refreshMap();
                    break;
                case MSG_REFRESH_LATLNG:
                    pBar.cancel();   //进度条取消
                    break;
                case MSG_ALERT_NOTFOUND:
                    pBar.cancel();   //进度条取消
                    showDialog("未查到该IP地址!");
                    break;
                case MSG_SEARCH_IP_ADRESS:
                    //IP定位
                    try {
                        pBar.cancel();       //进度条取消

                        String operators = msg.getData().getString("operators");
                        String lat = msg.getData().getString("lat");
                        String lng = msg.getData().getString("lng");
                        String address = msg.getData().getString("address");
                        String ip = msg.getData().getString("ip");
                        String radius = msg.getData().getString("radius");
                        // The fields arrive as text exactly as the service sent them; they become
                        // numbers only inside refreshMap and the parse calls below.
                        String strMsg = String.format("IP : %s\n运营商 : %s\nLat : %s\nLng : %s\n参考地址 : %s\n参考范围 : %s米，IP能精确到市一级，但是到区县街道级会有较大误差", ip, operators, lat, lng, address.toString(), radius);

                        Log.v("IP", "showdialog:" + strMsg.toString());
                        showDialog(strMsg);  //弹窗显示结果

                        // refreshMap parses lat and lng itself, so non-numeric text throws there
                        // after the dialog is already up, skips the navigation fields and ends in
                        // the catch. setMyOverlay already stores the destination, and the next two
                        // lines set it again from the same strings.
                        refreshMap(ip, lat, lng, address.toString(), radius);
                        gpsNaviEndPointLat = Double.parseDouble(lat);   //IP的纬度,用于导航
                        gpsNaviEndPointLng = Double.parseDouble(lng); //IP的经度,用于导航
                        gpsNaviEndPointAddress = address.toString();//IP的参考地址

                    } catch (Exception ex) {
                        Log.v("IP", "err:" + ex.toString());
                    }
                    break;

                case MSG_SEARCH_IP_ADRESS_NOT_VIP:
                    //IP定位
                    try {
                        pBar.cancel();       //进度条取消
                        String address = msg.getData().getString("address");
                        String ip = msg.getData().getString("ip");
                        // Offers three buttons: the positive one opens buy_url and the neutral one
                        // opens active_url, both as VIEW intents for whichever app handles the
                        // URL, while cancel only closes the dialog.
                        String strMsg = String.format("IP : %s\n归属地：%s (非VIP用户，不支持IP地址地图精确定位)", ip, address.toString());

                        //弹窗指定确定、激活、取消按钮

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ClassMapOfIPLookup.this);
                        alertBuilder.setTitle("提示");
                        alertBuilder.setMessage(strMsg);


                        //确定
                        alertBuilder.setPositiveButton("查看赞助方式", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转软件购买地址
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(buy_url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        });
                        //激活
                        alertBuilder.setNeutralButton("激活", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转软件激活地址
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(active_url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        });

                        //取消
                        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });


                        // With setCancelable(false), back or an outside touch cannot dismiss the
                        // dialog; the user must pick one of the three buttons.
                        alertBuilder.setCancelable(false).create();
                        alertBuilder.show();

                    } catch (Exception ex) {
                        Log.v("IP", "err:" + ex.toString());
                    }
                    break;

                case MSG_SEARCH_IP_ADRESS_NOLATLNG:
                    //IP定位
                    try {
                        pBar.cancel();       //进度条取消
                        String address = msg.getData().getString("address");
                        String ip = msg.getData().getString("ip");
                        String strMsg = String.format("IP : %s\n归属地：%s (该IP不支持地图精确定位)", ip, address.toString());
                        showDialog(strMsg);  //弹窗显示结果

                    } catch (Exception ex) {
                        Log.v("IP", "err:" + ex.toString());
                    }
                    break;

                case MSG_GPS_UPDATEVIEW:
                    //从线程接收到GPS数据
                    Double lat = msg.getData().getDouble("lat");
                    Double lng = msg.getData().getDouble("lng");
                    gpsNaviStartPointLat = lat;//我的GPS纬度当前位置,用于导航
                    gpsNaviStartPointLng = lng;//我的GPS经度当前位置,用于导航
                    break;
                case MSG_REFRESH_ERR:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "您未连接到互联网或远程数据库服务器故障!", Toast.LENGTH_LONG).show();
                    break;
                case MSG_ERROR_INPUT_LATLNG:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "经纬度输入错误!", Toast.LENGTH_LONG).show();
                    break;
                // Codes 10 to 16 each cancel the progress dialog and show one fixed long toast;
                // none of them changes the map.
                case 10:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "未找到该基站!", Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "您的设备被禁用，请联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "该手机被标记为丢失，请联系管理员！", Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "软件已过期，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                    break;
                case 16:
                    pBar.cancel();   //进度条取消
                    Toast.makeText(ClassMapOfIPLookup.this, "软件已超过查询次数，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);

        }

    };


    /**
     * Adds four items with ids 1 to 4 in order, carrying the same labels as the title-bar list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "地图模式");
        menu.add(0, 2, 0, "卫星模式");
        menu.add(0, 3, 0, "IP街景");
        menu.add(0, 4, 0, "IP导航");

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * The left button finishes the activity, the center click does nothing, and the menu action
     * opens a list dialog whose choices switch map type, start navigation or open street view.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_ip);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            @Override
            public void performAction(View view) {
                List<MaterialSimpleListItem> items = new ArrayList<>();
                items.add(new MaterialSimpleListItem.Builder(ClassMapOfIPLookup.this).content("地图模式").icon(R.drawable.menu_map).build());
                items.add(new MaterialSimpleListItem.Builder(ClassMapOfIPLookup.this).content("卫星模式").icon(R.drawable.menu_smap).build());
                items.add(new MaterialSimpleListItem.Builder(ClassMapOfIPLookup.this).content("IP街景").icon(R.drawable.menu_360).build());
                items.add(new MaterialSimpleListItem.Builder(ClassMapOfIPLookup.this).content("IP导航").icon(R.drawable.menu_navigat).build());

                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items);
                // Choices are matched by their visible text, so each label here must stay
                // identical to the one given to its list item above; if one side changes, that
                // choice silently stops working.
                adapter.setOnItemClickListener((dialog, index, item) -> {
                    if (item.getContent().equals("地图模式")) {
                        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    }
                    if (item.getContent().equals("卫星模式")) {
                        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    }
                    if (item.getContent().equals("IP导航")) {
                        //启动导航
                        if (gpsNaviStartPointLat != 0 && gpsNaviStartPointLng != 0) {
                            if (gpsNaviEndPointLat != 0 && gpsNaviEndPointLng != 0) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ClassMapOfIPLookup.this);
                                alertBuilder.setTitle("IP导航");
                                alertBuilder.setMessage("起点： 我的GPS位置\r\n终点Lat： " + gpsNaviEndPointLat + "\r\n终点Lng： " + gpsNaviEndPointLng + "\r\n\r\n为确保IP经纬度定位精度，系统将自动切换到百度地图APP导航");

                                //确定
                                alertBuilder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 从我的GPS位置导航到IP位置
                                        LatLng startPt = new LatLng(gpsNaviStartPointLat, gpsNaviStartPointLng);
                                        LatLng endPt = new LatLng(gpsNaviEndPointLat, gpsNaviEndPointLng);
                                        // Navigation is handed to the external map app with the
                                        // stored points; the end name is the address kept from the
                                        // last successful IP result.
                                        NaviParaOption para = new NaviParaOption().startPoint(startPt).endPoint(endPt)
                                                .startName("我的位置").endName(gpsNaviEndPointAddress);
                                        try {
                                            BaiduMapNavigation.openBaiduMapNavi(para, ClassMapOfIPLookup.this);
                                        } catch (BaiduMapAppNotSupportNaviException e) {
                                            e.printStackTrace();
                                            //未安装百度地图APP时提示下载
                                            AlertDialog.Builder alertBuildernav = new AlertDialog.Builder(ClassMapOfIPLookup.this);
                                            alertBuildernav.setTitle("下载百度地图APP官方版");
                                            alertBuildernav.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");

                                            //确定
                                            alertBuildernav.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    OpenClientUtil.getLatestBaiduMapApp(ClassMapOfIPLookup.this);
                                                }
                                            });

                                            //取消
                                            alertBuildernav.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });


                                            alertBuildernav.setCancelable(false).create();
                                            alertBuildernav.show();


                                        }

                                    }
                                });

                                //取消
                                alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });


                                alertBuilder.setCancelable(false).create();
                                alertBuilder.show();

                            } else {
                                Toast.makeText(ClassMapOfIPLookup.this, "请先查询IP后再导航", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ClassMapOfIPLookup.this, "无法获取您的GPS位置，请打开GPS并在室外使用。", Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (item.getContent().equals("IP街景")) {
                        // Street view needs only a destination; lat, lng and address are passed as
                        // extras to ClassBaidu_quanjing.
                        if (gpsNaviEndPointLat != 0 && gpsNaviEndPointLng != 0) {
                            try {
                                Intent i;
                                i = new Intent();
                                i.setClass(ClassMapOfIPLookup.this, ClassBaidu_quanjing.class);
                                Bundle bundle = new Bundle();
                                bundle.putDouble("lat", gpsNaviEndPointLat);
                                bundle.putDouble("lng", gpsNaviEndPointLng);
                                bundle.putString("address", gpsNaviEndPointAddress);
                                i.putExtras(bundle);

                                i.putExtras(bundle);
                                startActivity(i);
                            } catch (Exception err) {
                                Log.v("QuanJing", err.toString());
                            }

                        } else {
                            Toast.makeText(ClassMapOfIPLookup.this, "请先查询IP后再进入街景模式", Toast.LENGTH_SHORT).show();
                        }


                    }

                });
                // The dialog, its items and its click handler are built fresh on every tap of the
                // menu action.
                new MaterialDialog.Builder(ClassMapOfIPLookup.this)
                        .adapter(adapter, null).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets a normal, traffic-free map at zoom mapZoom with the my-location layer on;
     * MyLocationListener depends on that layer being enabled to draw each position.
     */
    private void initMap() {
        // 初始化地图
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapZoom));
        mBaiduMap.setMyLocationEnabled(true);//设置允许定位图层
        // The IP field is found here rather than in initSearch, so initBundle and the search click
        // both depend on initMap having succeeded.
        mTxtIPaddress = (EditText) findViewById(R.id.txtIPaddress);
    }

    /**
     * Copies the device identifier into strImei for the worker and attaches the search click,
     * which is the only place in this class that starts the lookup thread.
     */
    private void initSearch() {
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        //显示IMEI
        strImei = imei;
        //查询点击事件
        pBar = new ProgressDialog(ClassMapOfIPLookup.this);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pBar.setTitle("正在查询");
                pBar.setMessage("请稍候...");
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The progress dialog is shown before validation, so the invalid-input branch
                // below must cancel it itself.
                pBar.show();

                //判断IP格式是否正常
                sIP = mTxtIPaddress.getText().toString();//获取输入框文字
                //中文逗号转换成英文逗号
                sIP = sIP.replace("，", ",");//英文逗号好分割

                Boolean bIP = isValidIPv4orIpv6(sIP);//补充ipv6验证
                // Valid input starts a new worker thread on each click, so repeated taps during a
                // running lookup start further lookups that each post their own result.
                if (!sIP.equals("") && bIP) {
                    //IP定位，线程处理
                    new Thread(accRunBtnSearch).start();
                } else {
                    showDialog("IP地址格式错误，支持ipv4格式，如：192.168.1.1或ipv6格式，如：2001:0db8:85a3:0000:0000:8a2e:0370:7334");
                    pBar.cancel();
                }

            }

        });
    }

    /**
     * Shows a message dialog with a single close button; it is called on the main thread from the
     * handler, the search click and the onCreate error paths.
     */
    public void showDialog(String strMsg) {

        new AlertDialog.Builder(this)
                .setTitle("布谷鸟")
                .setMessage(strMsg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * Uses the stored default center, so this overload cannot fail on parsing.
     */
    public void refreshMap() {
        LatLng desLatLng = new LatLng(dLat, dLng);
        setMyOverlay(desLatLng, "LatLng", "纬度:" + dLat + "\r\n经度:" + dLng, false);
    }

    /**
     * 更新地图
     *
     * @param Lat
     * @param Lng
     */

    public void refreshMap(String Lat, String Lng) {
        // Both strings go through Double.parseDouble, so non-numeric text throws
        // NumberFormatException and null throws NullPointerException to the caller.
        LatLng desLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
        setMyOverlay(desLatLng, "Bugu", "地址", false);
    }


    /**
     * 更新地图-IP
     *
     * @param ip
     * @param lat
     * @param lng
     * @param address
     * @param radius
     */

    public void refreshMap(String ip, String lat, String lng, String address, String radius) {
        // Parses like the overload above; the tap text puts ip, lat, lng and address on separate
        // lines.
        LatLng desLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        setMyOverlay(desLatLng, "布谷鸟", "IP: " + ip + "\r\nlat: " + lat + "\r\nlng: " + lng + "\r\n" + address, false);
    }

    /**
     * 设置覆盖物标注，设置点击监听
     */

    private void setMyOverlay(LatLng desLatLng, String title, String descrip, Boolean isGps) {

        // With isGps true, draws a single GPS pin tracked through gpsOverLay. Otherwise it adds a
        // large pin, recenters on it, records it as the navigation destination and sets the tap
        // listener.
        Log.v("GPS", "isGPS?" + isGps.toString());
        if (isGps) {
            Log.v("gpsnew", "desLatLngOld:" + desLatLng.toString());
            //自定义覆盖物
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.gpspin);
            OverlayOptions ooGPS = new MarkerOptions()
                    .position(desLatLng)
                    .title("GPS")
                    .icon(bitmap);
            // Removing the old overlay first keeps at most one GPS pin on the map.
            if (gpsOverLay != null) {
                gpsOverLay.remove();
            }
            gpsOverLay = mBaiduMap.addOverlay(ooGPS);
        } else {
            // Zooms to level 15 only for the first marker; later markers keep whatever zoom the
            // user has chosen and only recenter the map.
            if (!isSetMapZoom) {
                //地图zoom设定
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(u);
                isSetMapZoom = true;
            }


            //自定义覆盖物
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);//标注图片
            //创建OverlayOptions的属性-设置经纬度、标注描述、图片
            OverlayOptions ooA = new MarkerOptions()
                    .position(desLatLng)
                    .title(descrip)//标注描述，点击标注时显示
                    .icon(bitmap);
            // Any non-GPS marker, including the default-point one, becomes the destination for
            // navigation and street view.
            gpsNaviEndPointLat = desLatLng.latitude;//获取精确的纬度,用于导航
            gpsNaviEndPointLng = desLatLng.longitude;//获取精确的经度,用于导航

            //在地图上添加Marker，并显示

            mBaiduMap.addOverlay(ooA);
            //设置地图中心点
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(desLatLng);
            // Earlier non-GPS markers stay on the map because their overlays are not kept, so each
            // lookup adds another pin while the view recenters on the newest one.
            mBaiduMap.setMapStatus(msu);
            //为Marker设置监听

            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                // The listener is replaced on each call and serves every marker: a tap toasts the
                // tapped marker's title, which holds its descrip text.
                @Override
                public boolean onMarkerClick(Marker arg0) {//参数说明，marker被点击时，返回被点击的Marker对象
                    Toast.makeText(ClassMapOfIPLookup.this, arg0.getTitle(), Toast.LENGTH_SHORT).show();
                    return false;//事件点击后是否需要后续弹出infoWindow之类的事件，如果为true，就不会再弹出
                }
            });


        }


    }

    /**
     * Checks that the GPS provider is enabled, then replaces mLocationClient with a new client
     * using locationMode, coordType, a 2000 ms interval and no address, and starts it. A disabled
     * provider only shows a toast, and any exception is dropped silently.
     */
    private void initGPS() {
        try {
            //如果打开了GPS等定位服务
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
                mMyLocationListener = new MyLocationListener();
                mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数

                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(locationMode);//设置定位模式，高精度，低功耗，仅设备
                option.setCoorType(coordType);//设置返回的定位结果坐标系

                option.setScanSpan(2000);//设置发起定位请求的间隔时间为2000ms
                option.setIsNeedAddress(false);//设置是否需要地址信息
                mLocationClient.setLocOption(option);

                //定位成功后添加到地图
                mLocationClient.start();
                Log.v("GPS", "initGPS完成" + mLocationClient.toString());
            } else {
                Toast.makeText(this, "本机GPS功能未开启!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception err) {
        }
    }

    /**
     * 线程实时触发获取GPSRunable(耗时动作开线程)
     */
    private Runnable accThreadGPS = new Runnable() {
        public void run() {
            while (true
                    ) {
                try {
                    Looper.prepare();//定义需要在此线程内执行的消息队列准备实例
                    Thread.sleep(1000);//等待1000毫秒
                    //定位初始化
                    mLocationClient.registerLocationListener(mMyLocationListener);
                    Log.v("GPS", "accThreadGPS start!");
                    Looper.loop();//不断循环去获取GPS信息
                } catch (Exception err) {
                    Log.v("GPS", err.toString());
                }
            }
        }
    };

    /**
     * Forwards the lifecycle to the map view, so mMapView must already have been set by initMap.
     */
    @Override
    public void onResume() {
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
        super.onPause();

    }

    /**
     * Stops location updates before turning off the location layer and destroying the map;
     * mMapView is then set to null, which MyLocationListener checks so that it ignores late
     * positions.
     */
    @Override
    public void onDestroy() {
        //在activity执行onDestroy时必须调用mLocationClient.stop()，然后调用mMapView.onDestroy()
        if (mLocationClient != null) mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Receives each position from the location client, pushes it into the map's my-location layer
     * with accuracy radius and direction, and posts its coordinates to the handler for use as the
     * navigation start point.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }


            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The position is drawn only because initMap enabled the my-location layer.
            mBaiduMap.setMyLocationData(locData);

            //发送当前位置
            Message m = new Message();
            Bundle b = new Bundle();
            Double lat = location.getLatitude();
            Double lng = location.getLongitude();
            b.putDouble("lat", lat);
            b.putDouble("lng", lng);
            m.setData(b);
            m.what = MSG_GPS_UPDATEVIEW;
            // Handled by the MSG_GPS_UPDATEVIEW case, which stores the start point without
            // redrawing anything.
            handler.sendMessage(m);
        }
    }


}
