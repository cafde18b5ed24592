/*
 * Shows a Baidu map on which the user pins a point by typing latitude and longitude, and it can
 * also show a live location marker. A search button checks that both fields are filled, then
 * starts a worker thread. That thread parses the text into the shared dLat and dLng fields and
 * posts a message code to the handler. The handler turns each code into a toast or dialog, or
 * calls refreshMap, which draws the pin through setMyOverlay and zooms in once. The location
 * listener posts its coordinates the same way, under MSG_GPS_UPDATEVIEW, to move a single
 * replaceable GPS marker.
 */
package com.garravio.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class ClassFragmentLatLng extends Fragment {
    private static final String TAG = "GpsActivity";
    //标注
    private Overlay gpsOverLay;
    ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
    //各类声明
    ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
    /**
     * The MSG_REFRESH_LACCELL case reads Lat, Lng and Address from this object to build both the
     * dialog text and the map pin.
     */
    ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();
    //视图&地图变量
    private View view;
    BaiduMap mBaiduMap;
    MapView mMapView = null;
    private TelephonyManager tm;
    private String sCell, sLac, sLat, sLng, sAddress;
    private EditText mTxtLat, mTxtLng;
    private View mBtnSearch;
    private LocationManager lm;//GPS
    /**
     * The search thread overwrites these before it posts MSG_REFRESH_NULL, and the no-argument
     * refreshMap reads them.
     */
    private double dLat = 35.966533820800, dLng = 120.175227;//基站经纬度
    /**
     * mapZoom (3) is the zoomed-out level set when the map opens; mapZoomCellFind (15) is applied
     * once, on the first pin.
     */
    private int iFirstGPSNum = 0, mapZoomCellFind = 15, mapZoom = 3;
    private int iSateliteNum = 0;
    /**
     * isSetMapZoom makes the zoom to mapZoomCellFind happen only on the first refreshMap call, so
     * later pins keep whatever zoom the user has set.
     */
    private Boolean isSetMapZoom = false, isFirstGps = true;
    //百度地图GPS
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    private com.baidu.location.LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * With "bd09ll" the location client reports Baidu coordinates, which is why setMyOverlay skips
     * conversion for GPS points.
     */
    private String coordType = "bd09ll";
    private String tempGPSType = "未知";

    //常量
    private static final int MSG_REFRESH_NULL = 0;
    private static final int MSG_REFRESH_LATLNG = 1;
    private static final int MSG_REFRESH_LACCELL = 2;
    private static final int MSG_ALERT_NOTFOUND = 4;
    private static final int MSG_GPS_UPDATEVIEW = 5;
    private static final int MSG_GPS_UPDATEVIEW_NULL = 6;
    private static final int MSG_REFRESH_ERR = 7;
    private static final int MSG_ERROR_INPUT_LATLNG = 8;

    //各类线程
    //查询线程
    private Runnable accRunBtnSearch = new Runnable() {

        @Override
        public void run() {
            try {
                // Runs on the worker thread and writes fields that the handler later reads.
                sLat = mTxtLat.getText().toString();
                sLng = mTxtLng.getText().toString();
                // Both fields must be numbers, with or without a decimal point; a parse failure
                // goes to MSG_ERROR_INPUT_LATLNG. Each field is read a second time instead of
                // parsing sLat and sLng.
                dLat = Double.parseDouble(mTxtLat.getText().toString());
                dLng = Double.parseDouble(mTxtLng.getText().toString());

                // The parsed values are not put in the message; the handler reads them from dLat
                // and dLng.
                Message m = new Message();
                m.what = MSG_REFRESH_NULL;
                handler.sendMessage(m);

            } catch (NumberFormatException e) {
                Message m = new Message();
                m.what = MSG_ERROR_INPUT_LATLNG;
                handler.sendMessage(m);
            } catch (Exception e) {
                Message m = new Message();
                m.what = MSG_REFRESH_ERR;
                handler.sendMessage(m);
            }
        }

    };
    //各种消息
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment has left its activity, and the toasts and
            // dialogs below need a live activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Example: typing 35.9665 and 120.1752 gives a toast, then a pin titled
                // "纬度:35.9665\r\n经度:120.1752".
                case MSG_REFRESH_NULL:
                    //输入的是经纬度,直接刷新地图信息
                    Toast.makeText(getActivity(), "您输入的为经纬度,正在标注...", Toast.LENGTH_SHORT).show();
                    refreshMap();
                    break;
                case MSG_REFRESH_LACCELL:
                    //显示查询结果窗口
                    String tempSTxt = String.format("Lac : %s\nCid : %s\n" + "%s", sLac, sCell, sLatLng.Address.toString());
                    showDialog(tempSTxt);

                    refreshMap(sLatLng.Lat, sLatLng.Lng, sLac, sCell, sLatLng.Address);
                    break;

                case MSG_ALERT_NOTFOUND:
                    showDialog("未找到该基站数据!");
                    break;
                case MSG_GPS_UPDATEVIEW: {
                    // These keys must match the ones MyLocationListener puts in the bundle. The
                    // point is drawn with isGPS true, so no conversion is applied.
                    Double geoLat = msg.getData().getDouble("lat");
                    Double geoLng = msg.getData().getDouble("lng");
                    if (geoLat != null && geoLng != null) {
                        LatLng llA = new LatLng(geoLat, geoLng);

                        setMyOverlay(llA, "GPS", "GPS", true);
                    }
                    break;
                }

                case MSG_GPS_UPDATEVIEW_NULL: {

                    break;
                }
                case MSG_ERROR_INPUT_LATLNG: {
                    Toast.makeText(getActivity(), "经纬度输入错误!", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_REFRESH_ERR:
                    Toast.makeText(getActivity(), "您未连接到互联网或远程数据库服务器故障!", Toast.LENGTH_LONG).show();
                    break;
                // Each of these status codes shows only its own long toast, and nothing changes on
                // the map.
                case 10:
                    Toast.makeText(getActivity(), "未找到该基站!", Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(getActivity(), "未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    Toast.makeText(getActivity(), "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    Toast.makeText(getActivity(), "您的设备被禁用，请联系管理员!", Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(getActivity(), "该手机被标记为丢失，请联系管理员！", Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    Toast.makeText(getActivity(), "软件已过期，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                    break;
                case 16:
                    Toast.makeText(getActivity(), "软件已超过查询次数，请续费后联系管理员远程开通!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    //GPS线程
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

    public ClassFragmentLatLng() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Baidu SDK has to be initialised before a layout containing a MapView is inflated.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.activity_cell_map_baidu, container, false);
        // Map setup and search setup are in separate try blocks, so a failure in one does not stop
        // the other. A search setup error is also shown to the user in a dialog.
        try {
            initMap();
        } catch (Exception e) {
            Log.v("TAG", "初始化地图出错:" + e.toString());
        }
        try {

            initSearch();
        } catch (Exception e) {
            Log.v("TAG", "初始化基站查询和勘测出错：" + e.toString());
            showDialog(e.toString());
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    private void initMap() {
        // 初始化地图
        mMapView = view.findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo((float) mapZoom));

        view.findViewById(R.id.txtLat).requestFocus();

    }

    private void initSearch() {
        tm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        mTxtLat = view.findViewById(R.id.txtLat);
        mTxtLng = view.findViewById(R.id.txtLng);
        mBtnSearch = view.findViewById(R.id.btnSearch);

        mBtnSearch.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Only empty fields are caught here. Text that is not a number gets through and is
                // rejected later by the parse on the worker thread.
                if (mTxtLat.getText().toString().equals("")
                        || mTxtLng.getText().toString().equals("")) {

                    showDialog("纬度/经度不得为空!");
                } else {
                    // Each click starts a new thread.
                    new Thread(accRunBtnSearch).start();
                }
            }

        });

    }

    /**
     * Shows a dialog with one button that just closes it. It needs getActivity() to be non-null.
     */
    public void showDialog(String errorString) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("布谷鸟")
                .setMessage(errorString)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    public void refreshMap() {

        // The marker title holds both values; setMyOverlay converts the point and centres the map
        // on it before the zoom below.
        setMyOverlay(new LatLng(dLat, dLng), "LatLng", "纬度:" + dLat + "\r\n经度:" + dLng, false);

        if (isSetMapZoom == false) {
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo((float) mapZoomCellFind);
            mBaiduMap.setMapStatus(update);
            isSetMapZoom = true;
        }
    }

    /**
     * Each string overload parses its text with Double.parseDouble. A null or non-numeric string
     * throws to the caller, and no pin is drawn.
     */
    public void refreshMap(String sLat, String sLng) {
        //总是上次成功的定位即基站
        setMyOverlay(new LatLng(Double.parseDouble(sLat), Double.parseDouble(sLng)), "YaJZ", "地址", false);

        if (isSetMapZoom == false) {
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo((float) mapZoomCellFind);
            mBaiduMap.setMapStatus(update);
            isSetMapZoom = true;
        }
    }

    public void refreshMap(String lat, String lng, String sBsAddress) {
        //总是上次成功的定位即基站
        setMyOverlay(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), "YaJZ", sBsAddress, false);

        if (isSetMapZoom == false) {
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo((float) mapZoomCellFind);
            mBaiduMap.setMapStatus(update);
            isSetMapZoom = true;
        }
    }

    public void refreshMap(String lat, String lng, String lac, String cell, String sBsAddress) {
        //总是上次成功的定位即基站
        setMyOverlay(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), "YaJZ", "Lac: " + lac + "\r\nCid: " + cell + "\r\n" + sBsAddress, false);

        if (isSetMapZoom == false) {
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo((float) mapZoomCellFind);
            mBaiduMap.setMapStatus(update);
            isSetMapZoom = true;
        }
    }

    /**
     * 在地图上显示当前定位和服务器地址的marker(desLatLng是gps定位的点)
     */
    private void setMyOverlay(LatLng desLatLng, String title, String inf, Boolean isGPS) {

        // Non-GPS points are treated as CoordType.COMMON and converted to Baidu coordinates. Each
        // call adds a new pin and recentres the map, and earlier pins stay. GPS points are already
        // Baidu coordinates and use one marker that gets replaced.
        Log.v("GPS", "isGPS?" + isGPS.toString());

        if (isGPS == false) {
            //将输入的原始坐标转为百度系坐标
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLng);
            desLatLng = converter.convert();

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
            OverlayOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title(inf)
                    .icon(bitmap);

//地图上增加一个覆盖物
            mBaiduMap.addOverlay(option);

//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(desLatLng);

//改变地图状态
            mBaiduMap.setMapStatus(mMapStatusUpdate);


//添加标注点击事件
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    //弹出标注的标题
                    Toast.makeText(getActivity(), marker.getTitle(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        } else {

            Log.v("gpsnew", "desLatLngOld:" + desLatLng.toString());

            BitmapDescriptor bitmap = null;

            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gpspin);


            OverlayOptions option = new MarkerOptions()
                    .position(desLatLng)
                    .title("GPS")
                    .icon(bitmap);

            // Removing the old marker first keeps at most one GPS marker on the map. This branch
            // never moves the camera.
            if (gpsOverLay != null) {
                gpsOverLay.remove();
            }

            gpsOverLay = mBaiduMap.addOverlay(option);

        }
    }


    /**
     * Starts location updates only if the GPS provider is enabled; otherwise it shows a toast and
     * creates no LocationClient. Any exception is caught and ignored.
     */
    private void initGPS() {
        try {
            //获取LocationManager
            this.lm = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            //判断GPS定位是否开启
            if (!this.lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this.getActivity(), "本机GPS功能未开启!", Toast.LENGTH_SHORT).show();

            } else {
                //下面正式开启GPS定位
                this.mLocationClient = new LocationClient(this.getActivity().getApplicationContext());
                //声明LocationClient类实例并配置定位参数
                mMyLocationListener = new MyLocationListener();
                //注册监听函数
                mLocationClient.registerLocationListener(mMyLocationListener);
                LocationClientOption option = new LocationClientOption();

                option.setLocationMode(locationMode);
                option.setCoorType(coordType);
                // Asks for a location result about every 2000 ms.
                option.setScanSpan(2000);
                option.setIsNeedAddress(false);

                //发出位置查询
                mLocationClient.setLocOption(option);
                mLocationClient.start();

                Log.v("GPS", "initGPS完成" + mLocationClient.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * For each fix, the listener records the satellite count and a fix-type label for GPS or
     * network results. It then sends latitude and longitude to the handler in a Bundle, and the
     * handler draws the marker.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // 此处的BDLocation为定位结果消息类
            //Receive Location
            StringBuilder sb = new StringBuilder(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\naccuracy radius : ");
            sb.append(location.getRadius());

            //显示定位类型等信息
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nSpeed : ");
                sb.append(location.getSpeed());
                sb.append("\nSatellite number : ");
                iSateliteNum = location.getSatelliteNumber();
                sb.append(location.getSatelliteNumber());
                sb.append("\naddress : ");
                sb.append(location.getAddrStr());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                tempGPSType = "GPS";


            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append(location.getAddrStr());
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                tempGPSType = "基站或WIFI(不精确)";

            }
            //生成方位

            Message m = new Message();
            Bundle bundle = new Bundle();

            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            // The "lat" and "lng" keys are the ones the MSG_GPS_UPDATEVIEW case reads back.
            bundle.putDouble("lat", geoLat);
            bundle.putDouble("lng", geoLng);
            m.setData(bundle);
            m.what = MSG_GPS_UPDATEVIEW;
            handler.sendMessage(m);

        }

    }
    //end gps

}
