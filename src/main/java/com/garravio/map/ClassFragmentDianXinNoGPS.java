/*
 * Looks up a cell site from three identifiers the user types (Sid, Nid, Bid) through a remote web
 * service on a background thread, and marks the result on a Baidu map. The search thread parses
 * the reply, stores the navigation end point and posts a Message to the main-thread Handler. The
 * Handler clears the loading state, shows a toast and calls refreshMap, which places the marker
 * through setMyOverlay and converts the coordinates first when the reply's type is "gps". A
 * LocationClient feeds MyLocationListener about once a second; each fix moves the map's
 * own-location dot and, through the Handler, becomes the navigation start point. Map type,
 * navigation and the real-time Sid-Nid screen are reached from both a title bar popup and the
 * options menu; the navigation entries check a VIP flag from SharedPreferences and need non-zero
 * start and end points.
 */
package com.garravio.map;

import android.app.AlertDialog;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.util.ArrayList;
import java.util.List;

public class ClassFragmentDianXinNoGPS extends Fragment {
    /**
     * Assigned in initMap and set back to null in onDestroy; MyLocationListener checks it for null
     * so that location callbacks arriving after destruction do nothing.
     */
    MapView mMapView = null;

    private View view;  //Fragment View
    private EditText mTxtSid;
    private EditText mTxtNid;
    private EditText mTxtBid; //Search condition

    private View mBtnSearch; //Search button
    /**
     * Progress view shown while a search thread runs; setQueryLoading shows or hides it and
     * enables or disables the search button. onDestroyView sets it to null, and setQueryLoading
     * tolerates that.
     */
    private View queryLoadingView;
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * Default point marked only by the no-argument refreshMap; the other refreshMap overloads
     * declare locals with the same names, which hide these fields.
     */
    private double dLat = 35.96653382;  //GeoPoint for Lat
    private double dLng = 120.175227; //GeoPoint for lng
    private LocationManager lm;
    /**
     * Zoom level applied once in initMap, before any search result exists.
     */
    private  int mapZoom = 3;
    private int iFirstGPSNum =0;
    /**
     * Zoom used for the first search result; isSetMapZoom becomes true after it is applied, so
     * later results only recenter the map and keep whatever zoom the user chose.
     */
    private  int mapZoomCellFind = 15;
    private Boolean isSetMapZoom = false;

    private Boolean isFirstGps = true;
    BaiduMap mBaiduMap ;

    private static final String TAG = "GpsActivity";

    private int iSateliteNum = 0;
    /**
     * Start point for navigation, written only by the Handler from MSG_GPS_UPDATEVIEW fixes. Zero
     * in either coordinate is read as "no fix yet", and the navigation entries refuse to start in
     * that case.
     */
    private double gpsNaviStartPointLat =0;
    private  double gpsNaviStartPointLng =0;
    /**
     * End point for navigation and panorama: the search thread stores the raw reply values here,
     * and for "gps" replies setMyOverlay later overwrites the coordinates with the converted
     * point. Zero means no cell has been found yet.
     */
    private double gpsNaviEndPointLat = 0;
    private  double gpsNaviEndPointLng = 0;
    private String gpsNaviEndPointSid = "";
    private String gpsNaviEndPointNid = "";
    private String gpsNaviEndPointBid = "";
    private String gpsNaviEndPointAddress = "";

    /**
     * Identifiers captured from the input fields by the search thread; the Handler reads them back
     * when it draws the found cell.
     */
    private String sSid;
    private String sNid;
    private  String sBid;
    private  String sAddress;
    private TelephonyManager tm;

    private TitleBar mTitleBar;
    /**
     * The single GPS marker drawn by the Boolean setMyOverlay; it is removed before a new one is
     * added, so at most one such marker exists.
     */
    private Overlay gpsOverLay;

    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coordType="bd09ll";
    private String tempGPSType = "未知";

    /**
     * Provides the device identifier sent with each search request and appended to active_url.
     */
    ClassPublicFunction info = new ClassPublicFunction();//used to read the device ID

    SharedPreferences sp2;
    private String imei;
    /**
     * Read from SharedPreferences once in onCreateView; a change made while this view exists is
     * not seen until the view is created again.
     */
    private boolean cIsVip;
    private String strIsVIP;
    private String buy_url;
    private String active_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialized before the layout is inflated because that layout contains the
        // MapView.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        view =  inflater.inflate(R.layout.activity_cell_map_cdma_baidu, container, false);

        //init UI
        try{
            // Title bar, map, search and location setup each sit in their own try block, so an
            // exception in one step is logged or shown but the later steps still run.
            initTitleBar();
            initMap();
        }catch (Exception e){
            Log.v("TAG", "初始化地图出错:"+e.toString());
        }

        //init Search
        try{
            initSearch();
        }catch (Exception e){
            Log.v("TAG", "初始化基站查询和勘测出错："+e.toString());
            showDialog(e.toString());
        }

        //init GPS
        try{
            // Asks for GPS-assisted fixes every 1000 ms in bd09ll coordinates, the coordinate type
            // the map uses, so MyLocationListener can pass the fixes to the map without
            // conversion.
            mLocationClient = new LocationClient(getContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");//设置返回的定位结果坐标系
            option.setScanSpan(1000);//设置连续定位请求的间隔
            mLocationClient.setLocOption(option);
            MyLocationListener myListener = new MyLocationListener();
            // The listener is registered before start() so that no early fix is missed.
            mLocationClient.registerLocationListener(myListener);
            mLocationClient.start();

        }catch (Exception e){
            Log.v("TAG", "初始化GPS出错:"+e.toString());
            showDialog(e.toString());
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        //vip
        sp2= getActivity().getSharedPreferences("cuckooconfig", getActivity().MODE_PRIVATE);
        cIsVip= sp2.getBoolean("cIsVip",false);
        imei = info.getImeiOrUdid(getActivity());
        buy_url =getResources().getString(R.string.sBuyActiveCodeURLConfig).toString();
        // Activation link carrying the device identifier as userid, opened from the non-VIP
        // dialogs of the options menu.
        active_url = getResources().getString(R.string.sVipActiveURLConfig).toString()+"?userid="+imei.toString()+"&usertype=android";
        return view;
    }

    /**
     * Created on the main thread, so every message posted by the search thread or the location
     * listener is handled there, and all view and map updates happen on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //GPS和基站查询的消息处理方式不同
            if (isQueryTerminalMessage(msg.what)) {
                setQueryLoading(false);
            }
            // After the fragment is detached, toasts and dialogs would have no context, so the
            // message is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_NULL:
                    Toast.makeText(getActivity(), "您输入的为经纬度,正在标注...", Toast.LENGTH_LONG).show();
                    refreshMap();
                    break;
                // Location fixes only update the start point; they are not search results, so they
                // leave the loading state alone.
                case MSG_GPS_UPDATEVIEW:
                    Double dLatGPs = msg.getData().getDouble("lat");
                    gpsNaviStartPointLat =  dLatGPs;
                    Double dLngGPs = msg.getData().getDouble("lng");
                    gpsNaviStartPointLng =  dLngGPs;
                    break;
                case MSG_ALERT_NOTFOUND:
                    XToast.warning(getActivity()
                            ,"未找到该基站数据!",Toast.LENGTH_LONG).show();
                    break;
                // Shows the identifiers and address as a success toast, then draws the cell; the
                // bundle carries lat and lng as strings and gpsType as either "gps" or "gpsBaidu".
                case MSG_REFRESH_LACCELL:
                    //刷新界面 sid,nid,bid,地址
                    String sLat2 = msg.getData().getString("lat");
                    String sLng2 = msg.getData().getString("lng");
                    String sAddress2 = msg.getData().getString("address");
                    String type = msg.getData().getString("gpsType");
                    String toastFormat = "Sid : %s\nNid : %s\nBid : %s\n%s";
                    String sFinal = String.format(toastFormat
                            , msg.getData().getString("sid")
                            , msg.getData().getString("nid")
                            , msg.getData().getString("bid")
                            , sAddress2);

                    XToast.success(
                            getActivity()
                            , sFinal
                            , Toast.LENGTH_LONG).show();
                    // Passes the identifier fields written by the search thread, not the bundle
                    // copies; both hold the same values for the query that posted this message.
                    refreshMap(sLat2, sLng2
                            , sSid
                            , sNid
                            , sBid
                            , sAddress2
                            , type);
                    break;
                // Shows the same generic message whatever the cause of the failure.
                case MSG_REFRESH_ERR: //刷新输出查询错误
                    showDialog("查询出错，可能的原因有：\r\n1.您未接入互联网;\n2.服务器正在维护中。");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private Runnable accThreadGPS = new Runnable() {
        @Override
        public void run() {
            while(true){
                try{
                    Looper.prepare();
                    Thread.sleep(1000);
                    mLocationClient.registerLocationListener(mMyLocationListener);
                    Log.v("GPS", "accThreadGPS start!");
                    Looper.loop();
                }catch (Exception e){
                    Log.v("GPS",e.toString());
                }
            }
        }
    };

    /**
     * Search job started on a new Thread for each button press; it performs the blocking
     * web-service call and reports back only through Handler messages, never touching the map
     * directly.
     */
    private Runnable accRunBtnSearch = new Runnable() {
        @Override
        public void run() {
            try{
                // Input text is read on the worker thread when the job starts, so the query uses
                // the values present at that moment.
                sSid = mTxtSid.getText().toString();
                sNid = mTxtNid.getText().toString();
                sBid = mTxtBid.getText().toString();

                Message msg;
                Bundle data;
                Log.v("CDMA","RUN HERER");
                try{
                    ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
                    String methodName = "methodGetCDMALatLngAddressByImei";
                    // Blocking network call that returns a comma-separated reply string.
                    String sReturn =  remoteWebService.CallServiceGetCDMALatLng(methodName, info.getImeiOrUdid(getActivity()), sSid, sNid, sBid);


                    Log.v("CDMA",sReturn.toString());
                    // Any occurrence of "null" anywhere in the reply counts as not found, e.g.
                    // "ok,null,null,..." leads to MSG_ALERT_NOTFOUND.
                    if(sReturn.contains("null")){
                        Message msgNull = new Message();
                        msgNull.what = MSG_ALERT_NOTFOUND;
                        handler.sendMessage(msgNull);
                    }else{
                        // Reply fields by position: 0 is a status ("err" means failure with the
                        // text in field 1), 1 and 2 are latitude and longitude, 5 is the address
                        // and 6 is the optional coordinate type. For example
                        // "ok,36.1,120.3,a,b,Street 1,gpsBaidu" yields lat "36.1", lng "120.3",
                        // address "Street 1" and type "gpsBaidu".
                        String[] array = sReturn.split(",");
                        if(array[0].equals("err")){
                            msg = new Message();
                            data = new Bundle();
                            data.putString("err",array[1]);
                            msg.setData(data);
                            msg.what = MSG_REFRESH_ERR;
                            handler.sendMessage(msg);
                        }else{
                            msg = new Message();
                            data = new Bundle();
                            data.putString("lat",array[1]);
                            data.putString("lng",array[2]);
                            data.putString("sid",sSid);
                            data.putString("nid",sNid);
                            data.putString("bid",sBid);
                            data.putString("address",array[5]);
                            // A reply with fewer than six fields or a non-numeric coordinate
                            // throws here or at the index access, and the inner catch turns that
                            // into MSG_REFRESH_ERR.
                            gpsNaviEndPointLat = Double.parseDouble(array[1]);
                            gpsNaviEndPointLng = Double.parseDouble(array[2]);
                            gpsNaviEndPointSid = sSid;
                            gpsNaviEndPointNid = sNid;
                            gpsNaviEndPointBid = sBid;
                            gpsNaviEndPointAddress = array[5];
                            // With only six fields the type defaults to "gps", which makes
                            // setMyOverlay convert the point before drawing it.
                            if(array.length>=7){ //第7项为坐标类型，缺省为gps
                                data.putString("gpsType",array[6]);
                            }else{
                                data.putString("gpsType","gps");
                            }
                            msg.setData(data);
                            msg.what = MSG_REFRESH_LACCELL;
                            handler.sendMessage(msg);
                        }
                    }
                }catch (Exception e){
                    // Network and parsing failures both end as MSG_REFRESH_ERR, so the Handler
                    // still clears the loading state.
                    msg = new Message();
                    data = new Bundle();
                    data.putString("err",e.toString());
                    msg.setData(data);
                    msg.what = MSG_REFRESH_ERR;
                    handler.sendMessage(msg);
                }

            }catch (Exception e){
                // Outer guard for failures while reading the input fields, reported the same way
                // so the loading state is cleared.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("err",e.toString());
                msg.setData(data);
                msg.what = MSG_REFRESH_ERR;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Message codes for the Handler; isQueryTerminalMessage lists the ones that end a search.
     */
    private static final int MSG_REFRESH_LATLNG = 1;
    private static final int MSG_REFRESH_LACCELL = 2;
    private static final int MSG_REFRESH_NULL = 0;
    private static final int MSG_ALERT_NOTFOUND = 4;
    private static final int MSG_GPS_UPDATEVIEW = 5;
    private static final int MSG_GPS_UPDATEVIEW_NULL = 6;
    private static final int MSG_REFRESH_ERR = 7;

    /**
     * Shows the progress view and disables the search button together, so the user cannot start a
     * second query while one is running; each view is skipped if null.
     */
    private void setQueryLoading(boolean loading) {
        if (queryLoadingView != null) {
            queryLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (mBtnSearch != null) {
            mBtnSearch.setEnabled(!loading);
        }
    }

    /**
     * Receives each location fix, draws it as the map's own-location dot and forwards its
     * coordinates to the Handler as the navigation start point.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after onDestroy has set mMapView to null are ignored.
            if(location == null || mMapView == null)
                return;
            // Radius becomes the accuracy circle and direction the heading; the coordinates are
            // already bd09ll, so no conversion is done here.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // The start-point fields are updated through the Handler rather than directly, so they
            // are only written on the main thread.
            Message msgRf = new Message();
            Bundle dataRf = new Bundle();
            Double dLat = location.getLatitude();
            Double dLng = location.getLongitude();
            dataRf.putDouble("lat",dLat);
            dataRf.putDouble("lng",dLng);
            msgRf.setData(dataRf);
            msgRf.what = MSG_GPS_UPDATEVIEW;
            handler.sendMessage(msgRf);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the title bar: an optional back action and a menu icon that opens a list dialog with
     * map type, navigation and real-time Sid-Nid choices.
     */
    private void initTitleBar() {
        mTitleBar = view.findViewById(R.id.titilebar_DianXin);
        Bundle arguments = getArguments();
        // The back icon and its finish() behaviour appear only when the caller passes
        // show_back_icon = true in the fragment arguments; without arguments the left click does
        // nothing.
        final boolean showBackIcon = arguments != null && arguments.getBoolean("show_back_icon", false);
        if (showBackIcon) {
            try {
                // Called through reflection, so the icon is set only when TitleBar has
                // setLeftImageResource(int); any failure is ignored and the default icon stays.
                TitleBar.class.getMethod("setLeftImageResource", int.class).invoke(mTitleBar, R.drawable.icon_back_white);
            } catch (Exception ignore) {
            }
        }

        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showBackIcon && getActivity() != null) {
                    getActivity().finish();
                }
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            @Override
            public void performAction(View view) {
                // Popup entries are matched later by their content text, so a label changed here
                // must be changed in the click handler as well.
                List<MaterialSimpleListItem> items = new ArrayList<>();
                items.add(new MaterialSimpleListItem.Builder(getContext())
                        .content("地图模式")
                        .icon(R.drawable.menu_map)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(getContext())
                        .content("卫星模式")
                        .icon(R.drawable.menu_smap)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(getContext())
                        .content("基站导航")
                        .icon(R.drawable.menu_navigat)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(getContext())
                        .content("实时SID-NID")
                        .icon(R.drawable.menu_video)
                        .build());
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items);
                adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        // Each check runs on its own; at most one matches because the labels
                        // differ.
                        if (item.getContent().equals("地图模式")) {
                            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                        }
                        if (item.getContent().equals("卫星模式")) {
                            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                        }
                        if (item.getContent().equals("基站导航")) {
                            // Non-VIP users are sent to the purchase guide screen instead of
                            // navigating.
                            if(cIsVip==false){
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ClassVipBuyGuide.class);
                                getActivity().startActivity(intent);
                            }else{
                                // Both points must be non-zero: the start point comes from a
                                // location fix and the end point from a successful search. For
                                // example, with no fix yet the start latitude is 0 and the "no GPS
                                // position" toast is shown.
                                if(gpsNaviStartPointLat!=0 && gpsNaviStartPointLng!=0 ){
                                    if(gpsNaviEndPointLat!=0 && gpsNaviEndPointLng !=0){
                                        android.app.AlertDialog.Builder builder
                                                = new android.app.AlertDialog.Builder(getActivity());
                                        builder.setTitle("基站导航");
                                        String sMessage = "起点： 我的GPS位置" +
                                                "\r\n终点： "+gpsNaviEndPointAddress+
                                                "\r\nSid： "+gpsNaviEndPointSid+
                                                "\r\nNid： "+gpsNaviEndPointNid+
                                                "\r\nBid： "+gpsNaviEndPointBid+
                                                "\r\nLat： "+gpsNaviEndPointLat+
                                                "\r\nLng： "+gpsNaviEndPointLng+
                                                "\r\n\r\n为确保基站定位精度，系统将自动切换到百度地图APP导航";
                                        builder.setMessage(sMessage);
                                        builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // This path asks the Baidu Map app for a driving
                                                // route between the two points rather than
                                                // turn-by-turn navigation.
                                                LatLng snap1 = new LatLng(gpsNaviStartPointLat ,gpsNaviStartPointLng);
                                                LatLng snap2 = new LatLng(gpsNaviEndPointLat,gpsNaviEndPointLng);
                                                RouteParaOption paraOption = new RouteParaOption()
                                                        .startPoint(snap1)
                                                        .endPoint(snap2);
                                                try {
                                                    // When the Baidu Map app is missing or does not
                                                    // support the request, a dialog offers to download
                                                    // the latest version.
                                                    BaiduMapRoutePlan.openBaiduMapDrivingRoute(paraOption, getActivity());
                                                } catch (BaiduMapAppNotSupportNaviException e) {
                                                    e.printStackTrace();
                                                    android.app.AlertDialog.Builder builder
                                                            = new android.app.AlertDialog.Builder(getActivity());
                                                    builder.setTitle("下载百度地图APP官方版");
                                                    builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                                                    builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            OpenClientUtil.getLatestBaiduMapApp(getActivity());
                                                        }
                                                    });
                                                    builder.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                                    builder.setCancelable(false).create();
                                                    builder.show();
                                                }
                                                // Called after the route request whether or not it
                                                // succeeded.
                                                BaiduMapRoutePlan.finish(getActivity());
                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.setCancelable(false).create();
                                        builder.show();
                                    }else{
                                        Toast toast = Toast.makeText(getActivity(), "请先查询基站后再导航", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }else{
                                    Toast toast = Toast.makeText(getActivity(), "无法获取您的GPS位置，请打开GPS并在室外使用。", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }

                        }
                        // Passes the found cell's converted coordinates, identifiers and address
                        // in a Bundle to the panorama screen; it needs VIP status and a non-zero
                        // end point.
                        if (item.getContent().equals("基站街景")) {
                            if(cIsVip==false){
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ClassVipBuyGuide.class);
                                getActivity().startActivity(intent);
                            }else{
                                if(gpsNaviEndPointLat!=0 && gpsNaviEndPointLng !=0){
                                    try{
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), ClassBaidu_quanjing.class);
                                        Bundle data = new Bundle();
                                        data.putDouble("lat",gpsNaviEndPointLat);
                                        data.putDouble("lng",gpsNaviEndPointLng);
                                        data.putString("sid",gpsNaviEndPointSid);
                                        data.putString("nid",gpsNaviEndPointNid);
                                        data.putString("bid",gpsNaviEndPointBid);
                                        data.putString("address",gpsNaviEndPointAddress);
                                        intent.putExtras(data);
                                        getActivity().startActivity(intent);
                                    }catch (Exception e){
                                        Log.v("QuanJing",e.toString());
                                    }
                                }else{
                                    Toast toast = Toast.makeText(getActivity(), "请先查询基站后再进入街景模式", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                        // From the title bar this screen opens without a VIP check, unlike the
                        // options-menu entry.
                        if (item.getContent().equals("实时SID-NID")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ClassShowRegionActivity.class);
                            getActivity().startActivityForResult(intent,0);
                        }
                    }
                });
                // The dialog has no title or buttons; an item tap is handled by the adapter
                // listener above.
                new MaterialDialog.Builder(getContext())
                        .adapter(adapter, null)
                        .show();
            }
        });

    }

    /**
     * Binds the three inputs, the search button and the loading view, and starts a search thread
     * on each valid tap.
     */
    private void initSearch() {
        tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);  //get System TM Service
        mTxtSid  = (EditText) view.findViewById(R.id.txtSid); // Input Sid
        mTxtNid  = (EditText) view.findViewById(R.id.txtNid); // Input Nid
        mTxtBid =(EditText) view.findViewById(R.id.txtBid); // Input Bid
        mBtnSearch =  view.findViewById(R.id.btnSearch); //Search button
        queryLoadingView = view.findViewById(R.id.layout_query_loading);

        mBtnSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty; a field holding only spaces counts as filled
                // and is sent as is.
                if(!mTxtSid.getText().toString().equals("") && !mTxtNid.getText().toString().equals("")
                        && !mTxtBid.getText().toString().equals("")){
                    // Loading is switched on before the thread starts, so the button is disabled
                    // until the Handler receives a terminal message.
                    setQueryLoading(true);
                    Log.v("CDMA", "启动线程");
                    new Thread(accRunBtnSearch).start();
                }else{
                    XToast.info(getActivity(), "NID/SID/BID不得为空").show();
                }
            }

        });

    }


    /**
     * Normal map, traffic off, world-level zoom, and the own-location layer on so that
     * MyLocationListener's data is drawn.
     */
    private void initMap() {
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //Set Map Model
        mBaiduMap.setTrafficEnabled(false); //show traffic or not
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(mapZoom);//Zoom Map Size
        mBaiduMap.setMapStatus(mapUpdate);
        mBaiduMap.setMyLocationEnabled(true);//显示我
    }


    /**
     * Plain alert with one button that only closes it; it needs an attached activity.
     */
    public void showDialog(String response) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("布谷鸟")
                .setMessage(response)
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }

                        }).show();
    }

    /**
     * Marks the default dLat/dLng fields with a label listing both values, through the non-GPS
     * marker path.
     */
    public void refreshMap() {
        LatLng desLatLng = new LatLng(dLat, dLng); //Set Dest Lat Lng
        String sLatLng = "纬度:"+dLat+"\r\n经度:"+dLng;
        setMyOverlay(desLatLng,"LatLng",sLatLng,false);
    }

    /**
     * Parses the strings and marks the point with a fixed label; a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public void refreshMap(String sLat,String sLng) {
        double dLat = Double.parseDouble(sLat); //Set Dest Lat Lng
        double dLng = Double.parseDouble(sLng); //Set Dest Lat Lng
        LatLng desLatLng = new LatLng(dLat,dLng);
        setMyOverlay(desLatLng,"YaJZ","地址",false);
    }

    /**
     * Same as the two-argument form, but the marker title is the given address.
     */
    public void refreshMap(String sLat,String sLng,String address) {
        double dLat = Double.parseDouble(sLat); //Set Dest Lat Lng
        double dLng = Double.parseDouble(sLng); //Set Dest Lat Lng
        LatLng desLatLng = new LatLng(dLat,dLng);
        setMyOverlay(desLatLng,"YaJZ",address,false);
    }

    /**
     * Draws a found cell with a title of the identifiers and address. Only "gps" and "gpsBaidu"
     * produce a marker; any other type draws nothing, yet the first-result zoom below still runs.
     */
    public void refreshMap(String sLat, String sLng, String sSid,String sNid,String sBid, String sAddress, String gpsType) {
        double dLat = Double.parseDouble(sLat); //Set Dest Lat Lng
        double dLng = Double.parseDouble(sLng); //Set Dest Lat Lng
        LatLng desLatLng = new LatLng(dLat,dLng);
        // For "gps" the point is converted inside setMyOverlay, which also replaces the end point
        // with the converted value.
        if(gpsType.toString().equals("gps")){
            setMyOverlay(desLatLng,sSid+"-"+sNid+"-"+sBid
                    ,"Sid: "+sSid+"\r\n"+"Nid: "+sNid+"\r\n"+"Bid: "+sBid+"\r\n"+sAddress,"gps");
        }
        if(gpsType.toString().equals("gpsBaidu")){
            setMyOverlay(desLatLng,sSid+"-"+sNid+"-"+sBid
                    ,"Sid: "+sSid+"\r\n"+"Nid: "+sNid+"\r\n"+"Bid: "+sBid+"\r\n"+sAddress,"gpsBaidu");
        }
        // For "gpsBaidu", setMyOverlay has already zoomed and set the flag, so this block only
        // acts on the first "gps" result.
        if(isSetMapZoom==false){
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
            mBaiduMap.setMapStatus(mapUpdate);
            isSetMapZoom = true;
        }
    }

    /**
     * Marker helper keyed by a Boolean: false converts the point, adds a pin and recenters on it;
     * true moves the single GPS marker without changing the zoom or the camera. sType is not used
     * here.
     */
    private void setMyOverlay(LatLng desLatLngOld, String sType, String sName, Boolean isGps) {
        //判断是否为GPS矫正，如果是GPS，任何情况下都不跳
        Log.v("GPS","isGPS?"+isGps.toString());
        // Non-GPS path: zooms in on the first marked point only, then converts and recenters on
        // every call.
        if(isGps==false){
            if(isSetMapZoom==false){
                MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapUpdate);
                isSetMapZoom = true;
            }
            // The input is treated as a COMMON coordinate and converted into the map's coordinate
            // system before the pin is placed.
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLngOld);
            LatLng desLatLng = converter.convert();
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);
            MarkerOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title(sName)
                    .icon(bitmap);
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
            // Only one marker click listener is active at a time, so each call replaces the
            // previous one; a tap on any marker shows that marker's title.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(getActivity(), marker.getTitle(), Toast.LENGTH_SHORT)//Marker消息弹框
                            .show();
                    return false;
                }
            });
        }else{
            Log.v("gpsnew","desLatLngOld:"+desLatLngOld.toString());
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.gpspin);
            MarkerOptions option = new MarkerOptions()
                    .position(desLatLngOld)
                    .title("GPS")
                    .icon(bitmap);

            // The previous GPS marker is removed first, so repeated calls move one marker instead
            // of piling them up.
            if(gpsOverLay!=null){
                gpsOverLay.remove();
            }
            gpsOverLay = mBaiduMap.addOverlay(option);
        }
    }

    /**
     * A "gps" coordinate is converted from COMMON into the map's coordinate system before placing
     * it, and the converted point replaces the navigation end point. A "gpsBaidu" coordinate is
     * already in that system and is used as is. Converting a "gpsBaidu" point again would shift
     * the marker.
     */
    private void setMyOverlay(LatLng desLatLngOld, String sType, String sName,String gpsType) {
        //gps类型需先转换坐标，gpsBaidu类型直接使用
        if(gpsType.toString().equals("gps")){
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLngOld);
            LatLng desLatLng = converter.convert();
            // Navigation and panorama then use the same converted point the marker shows, not the
            // raw reply values.
            gpsNaviEndPointLat = desLatLng.latitude;
            gpsNaviEndPointLng = desLatLng.longitude;
            MarkerOptions option = CellMarkerFactory.create(getActivity()
                    ,desLatLng,sType,sName);
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(getActivity(), marker.getTitle(), Toast.LENGTH_SHORT)//Marker消息弹框
                            .show();
                    return false;
                }
            });
        }
        if(gpsType.toString().equals("gpsBaidu")){
            // The "gps" branch has no zoom step; refreshMap does that zoom after this call
            // returns.
            if(isSetMapZoom==false){
                MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapUpdate);
                isSetMapZoom = true;
            }
            Log.v("gpsnew","desLatLngOld:"+desLatLngOld.toString());
            MarkerOptions option = CellMarkerFactory.create(getActivity()
                    ,desLatLngOld,sType,sName);
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLngOld));
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(getActivity(), marker.getTitle(), Toast.LENGTH_SHORT)//Marker消息弹框
                            .show();
                    return false;
                }
            });
        }
    }


    /**
     * True for the codes that end a search, whether it found a point, found nothing or failed;
     * MSG_GPS_UPDATEVIEW and MSG_GPS_UPDATEVIEW_NULL are not in this set.
     */
    private boolean isQueryTerminalMessage(int msgId) {
        return msgId == MSG_REFRESH_ERR
                || msgId == MSG_REFRESH_NULL
                || msgId == MSG_REFRESH_LATLNG
                || msgId == MSG_REFRESH_LACCELL
                || msgId == MSG_ALERT_NOTFOUND;
    }


    @Override
    public void onResume() {
        // MapView needs to be told about the fragment's resume and pause so it can start and stop
        // rendering.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Hides the loading view and stops location updates when the view goes away; the loading
        // view is then set to null, which setQueryLoading tolerates.
        setQueryLoading(false);
        queryLoadingView = null;
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the client again, switches off the location layer and destroys the MapView, then
        // sets it to null so late location callbacks return early.
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);

        // Menu items carry only titles; onOptionsItemSelected matches on these same strings.
        MenuItem item2 = menu.add("地图模式");
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem item3 = menu.add("卫星模式");
        item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem item4 = menu.add("基站导航");
        item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem item6 = menu.add("实时SID-NID");
        item6.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /**
     * Handles options-menu choices by title. Unlike the title bar popup, non-VIP users get a
     * dialog linking to the purchase and activation pages, the real-time Sid-Nid entry is also
     * VIP-gated, and navigation goes through BaiduMapNavigation. Any exception is swallowed, and
     * the call always ends in super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getTitle().equals("地图模式")) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
            if (item.getTitle().equals("卫星模式")) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            }
            if (item.getTitle().equals("基站导航")) {
                // The dialog cannot be dismissed by tapping outside it; the user must pick one of
                // its three buttons.
                if(cIsVip==false){
                    android.app.AlertDialog.Builder builder
                            = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("本功能仅对内部VIP赞助会员开放。");
                    builder.setPositiveButton("查看赞助方式", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            // Opens the purchase page in whatever app handles a VIEW intent for
                            // that URI.
                            Uri content_url = Uri.parse(buy_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });

                    builder.setNeutralButton("激活", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(active_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(false).create();
                    builder.show();

                }else{
                    // Same zero checks as in the title bar: a start fix and a found cell are both
                    // required.
                    if(gpsNaviStartPointLat!=0 && gpsNaviStartPointLng!=0 ){
                        if(gpsNaviEndPointLat!=0 && gpsNaviEndPointLng !=0){
                            android.app.AlertDialog.Builder builder
                                    = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("基站导航");
                            String sMessage = "起点： 我的GPS位置" +
                                    "\r\n终点： "+gpsNaviEndPointAddress+
                                    "\r\nSid： "+gpsNaviEndPointSid+
                                    "\r\nNid： "+gpsNaviEndPointNid+
                                    "\r\nBid： "+gpsNaviEndPointBid+
                                    "\r\nLat： "+gpsNaviEndPointLat+
                                    "\r\nLng： "+gpsNaviEndPointLng+
                                    "\r\n\r\n为确保基站定位精度，系统将自动切换到百度地图APP导航";
                            builder.setMessage(sMessage);
                            builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LatLng snap1 = new LatLng(gpsNaviStartPointLat ,gpsNaviStartPointLng);
                                    LatLng snap2 = new LatLng(gpsNaviEndPointLat,gpsNaviEndPointLng);
                                    // Requests navigation from the Baidu Map app with labeled
                                    // start and end points, instead of the route plan used by the
                                    // title bar path.
                                    NaviParaOption paraOption = new NaviParaOption()
                                            .startPoint(snap1)
                                            .endPoint(snap2)
                                            .startName("我的位置").endName(gpsNaviEndPointAddress);
                                    try {
                                        BaiduMapNavigation.openBaiduMapNavi(paraOption, getActivity());
                                    } catch (BaiduMapAppNotSupportNaviException e) {
                                        e.printStackTrace();
                                        android.app.AlertDialog.Builder builder
                                                = new android.app.AlertDialog.Builder(getActivity());
                                        builder.setTitle("下载百度地图APP官方版");
                                        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                                        builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                OpenClientUtil.getLatestBaiduMapApp(getActivity());
                                            }
                                        });
                                        builder.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.setCancelable(false).create();
                                        builder.show();
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setCancelable(false).create();
                            builder.show();
                        }else{
                            Toast toast = Toast.makeText(getActivity(), "请先查询基站后再导航", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }else{
                        Toast toast = Toast.makeText(getActivity(), "无法获取您的GPS位置，请打开GPS并在室外使用。", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }

            }
            // Panorama entry; for VIP users with a non-zero end point it starts the panorama
            // screen through the activity with request code 0 and the end point's data in a
            // Bundle.
            if (item.getTitle().equals("基站街景")) {
                if(cIsVip==false){
                    android.app.AlertDialog.Builder builder
                            = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("本功能仅对内部VIP赞助会员开放。");
                    builder.setPositiveButton("查看赞助方式", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(buy_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });

                    builder.setNeutralButton("激活", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(active_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(false).create();
                    builder.show();

                }else{
                    if(gpsNaviEndPointLat!=0 && gpsNaviEndPointLng !=0){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ClassBaidu_quanjing.class);
                        Bundle data = new Bundle();
                        data.putDouble("lat",gpsNaviEndPointLat);
                        data.putDouble("lng",gpsNaviEndPointLng);
                        data.putString("sid",gpsNaviEndPointSid);
                        data.putString("nid",gpsNaviEndPointNid);
                        data.putString("bid",gpsNaviEndPointBid);
                        data.putString("address",gpsNaviEndPointAddress);
                        intent.putExtras(data);
                        getActivity().startActivityForResult(intent,0);
                    }else{
                        Toast toast = Toast.makeText(getActivity(), "请先查询基站后再进入街景模式", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }

            }
            // The same VIP dialog as above, then opens the real-time Sid-Nid screen through the
            // activity with request code 0.
            if (item.getTitle().equals("实时SID-NID")) {
                if(cIsVip==false){
                    android.app.AlertDialog.Builder builder
                            = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("本功能仅对内部VIP赞助会员开放。");
                    builder.setPositiveButton("查看赞助方式", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(buy_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });

                    builder.setNeutralButton("激活", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(active_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(false).create();
                    builder.show();

                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ClassShowRegionActivity.class);
                    getActivity().startActivityForResult(intent,0);
                }
            }
        }catch (Exception e){

        }
        // The result of super is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

}
