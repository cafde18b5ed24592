/*
 * Looks up cell stations by province, city and cell id through a remote service and marks the
 * returned positions on a map. The province and city spinners are filled from the bundled
 * city.json and can be preselected from the "address" intent extra. The search button checks a VIP
 * flag, validates the id and can convert it from hex, then shows pBar and starts accRunBtnSearch
 * on a new thread. That runnable calls the service and reports the outcome to handler as a message
 * code; the handler closes the dialog, shows the result and adds one marker per returned row
 * through refreshMap and setMyOverlay. A location client feeds the device position to the map's
 * location layer, and the handler keeps it as the navigation start point.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCellSearchByProAndCityAndCid extends Activity {

    private Spinner spinner_sheng, spinner_shi, spinner_qu;
    Spinner spinner;
    /**
     * Runs on a worker thread that the search button starts. It reads sProv, sCity, sCid and
     * sCidHex, which the click handler assigns on the UI thread just before starting the thread,
     * so those fields must be set before it runs.
     */
    private Runnable accRunBtnSearch;
    private ArrayAdapter<String> areaAdapter,provinceAdapter,cityAdapter;
    private Boolean isFirstLoad = true,ifSetFirstAddress = true;
    /**
     * Filled by initDatas: cityMap maps a province name to its city names and areaMap maps a city
     * name to its district names, both in file order.
     */
    private Map<String, String[]> cityMap = new HashMap<String, String[]>();
    private Map<String, String[]> areaMap = new HashMap<String, String[]>();
    private String provinceName, areaName,address,allAddress;
    /**
     * allProv holds province names in citylist order, so an index in it is also a position in the
     * province spinner. allSpinList is the "address" extra split on spaces.
     */
    private String[] allProv,allSpinList;
    private JSONObject jsonObject;

    private EditText editOnlyCid;
    private View btnOnlyCidSearch;
    private TextView tvLblGPS;
    private TitleBar mTitleBar;
    private String strSpinnerGPSType;
    private LatLng ConvertPoint;
    private String selectedResult;
    private String strDataFromAPI;
    private String gpsNaviEndPointAddress;

    private Overlay gpsOverLay;
    private Handler handler;
    /**
     * Message codes for handler.handleMessage. Codes 10 to 16 are matched there as bare numbers
     * rather than through constants.
     */
    private static final int MSG_REFRESH_NULL = 0;
    private static final int MSG_REFRESH_LACCELL = 2;
    private static final int MSG_REFRESH_LATLNG = 1;
    private int iFirstGPSNum = 0;
    private static final int MSG_ALERT_NOTFOUND = 4;
    private static final int MSG_GPS_UPDATEVIEW = 5;
    private static final int MSG_GPS_UPDATEVIEW_NULL = 6;
    private static final int MSG_REFRESH_ERR = 7;
    private static final int MSG_ERROR_INPUT_LATLNG = 8;
    private static final String TAG = "GpsActivity";
    private static final int MSG_SEARCH_MARK_CELL = 97;
    private static final int MSG_SEARCH_FINISHED = 99;
    private static final int MSG_SEARCH_ERROR_CODE = 98;
    private static final int MSG_SEARCH_IP_ADRESS = 9;
    /**
     * Declared before scell and sLatLng because instance initializers run in textual order, and
     * those inner-class instances need a non-null outer instance.
     */
    ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
    private String sProv,sCity,sCid,sCidHex;
    ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
    //基站分析 变量
    ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();
    private TelephonyManager tm;
    private String sCell,sLac,sLat,sLng,sAddress;
    private ProgressDialog pBar;

    // 地图类
    MapView mMapView = null;

    /** GPS */
    private double dLat = 36.6154803, dLng = 109.5214133;
    /**
     * Wide starting zoom that initMap applies. The first marker placed switches the map to
     * mapZoomCellFind.
     */
    private int mapZoom = 3;
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    //百度地图和网络参数初始化
    BaiduMap mBaiduMap;
    private LocationManager lm;
    private CheckBox mCheckBox16;
    private Boolean isFirstGps = true;
    /**
     * The start point is overwritten by every location fix that reaches the handler. The end point
     * is overwritten by every marker placed, so it always holds the last marked position.
     */
    private double gpsNaviStartPointLat = 0.0, gpsNaviStartPointLng = 0.0;
    private double gpsNaviEndPointLat = 0.0, gpsNaviEndPointLng = 0.0;
    private String tempGPSType = "未知";
    private int iSateliteNum = 0;
    /**
     * Builds the search runnable and the handler while the activity is being constructed. A
     * Handler created without a Looper argument binds to the constructing thread, which is the UI
     * thread, so handleMessage runs there and may touch views and dialogs.
     */
    public ClassCellSearchByProAndCityAndCid() {
        accRunBtnSearch = new Runnable() {
            public void run() {
                try{
                    Message message = new Message();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    Date curDate = new Date(System.currentTimeMillis());
                    // The key is a fixed prefix followed by the current date as eight digits in
                    // the device's time zone, so the key changes at local midnight.
                    String sMask = ("XXXXXXXX" + df.format(curDate));
                    String sInputData = "";
                    String sDataTag = sMask.toString();
                    String strIMEIAll = info.getImeiOrUdid(ClassCellSearchByProAndCityAndCid.this);
                    String strIMEI = strIMEIAll;
                    // The encrypted payload is the device id and the cell id joined by a comma. In
                    // hex mode the decimal value produced by the click handler is sent instead of
                    // the typed text.
                    if(sCidHex.isEmpty()) {
                        sInputData = info.aesEncryptNew(strIMEI.toString() + "," + sCid.toString(), sDataTag);
                        Log.v("TagOnlyCid","cid:" + sCid);
                    } else {
                        sInputData = info.aesEncryptNew(strIMEI.toString() + "," + sCidHex.toString(), sDataTag);
                        Log.v("TagOnlyCid", "Hex cid:" + sCid + "(" + sCidHex + ")");
                    }
                    Log.v("TagOnlyCid","imei:" + strIMEI);
                    Log.v("TagOnlyCid","prov:" + sProv);
                    Log.v("TagOnlyCid","city:" + sCity);

                    String strResult = "";
                    // The same hex-or-decimal choice decides the last plain argument, so the
                    // payload and the plain parameters always carry the same cell id.
                    if(sCidHex.isEmpty())
                    {
                        strResult = remoteWebService.CallService("getCellLatLngByProvinceAndCityAndCid", sInputData.toString(), strIMEI.toString(), sProv.toString(), sCity.toString(), sCid.toString());
                    } else {
                        strResult = remoteWebService.CallService("getCellLatLngByProvinceAndCityAndCid", sInputData.toString(), strIMEI.toString(), sProv.toString(), sCity.toString(), sCidHex.toString());
                    }
                    // A reply that is not JSON, or that has no "status", throws here; the catch
                    // below turns that into MSG_REFRESH_ERR.
                    JSONObject jsonObject = new JSONObject(strResult);
                    int errcode = jsonObject.getInt("status");

                    Bundle bundle = new Bundle();
                    // Status 200 carries "count" and "result", 404 means nothing was found, and
                    // any other status is reported together with the server's "msg".
                    switch (errcode){
                        case 200:
                            //查询结果及总条数从json接口返回
                            message.what = MSG_SEARCH_MARK_CELL;
                            int cellCount = jsonObject.getInt("count");
                            bundle.putInt("count",cellCount);
                            String strResultBody = "";
                            // The result stays a string inside the Bundle; the handler parses it
                            // as a JSON array of rows on the UI thread.
                            strResultBody = jsonObject.getString("result");
                            bundle.putString("result",strResultBody);
                            message.setData(bundle);
                            handler.sendMessage(message);
                            break;
                        case 404:
                            //未找到基站
                            message.what = MSG_ALERT_NOTFOUND;
                            handler.sendMessage(message);
                            break;
                        default:
                            message.what = MSG_SEARCH_ERROR_CODE;
                            // If "msg" is absent, getString throws, and the user sees
                            // MSG_REFRESH_ERR instead of the error code.
                            String msg = jsonObject.getString("msg");
                            bundle.putInt("status",errcode);
                            bundle.putString("msg",msg);
                            message.setData(bundle);
                            handler.sendMessage(message);
                            break;
                    }
                } catch (Exception ex) {
                    Message message = new Message();
                    message.what = MSG_REFRESH_ERR;
                    Bundle bundle = new Bundle();
                    // ex.toString() also names exceptions without a message, so a message is
                    // always sent and the progress dialog is closed.
                    bundle.putString("error",ex.toString()); // 往Bundle中存放数据
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The search thread can still report after the screen is left; a destroyed
                // activity can show no dialog and has no map.
                if (isDestroyed()) return;
                // The four search outcomes MARK_CELL, ERROR_CODE, ALERT_NOTFOUND and REFRESH_ERR
                // each cancel pBar, which initView creates; code 10 cancels it as well.
                switch (msg.what) {
                    case MSG_SEARCH_MARK_CELL:
                        pBar.cancel();
                        XToast.success(ClassCellSearchByProAndCityAndCid.this, "查询成功，共找到 " + msg.getData().getInt("count") + " 条基站数据").show();
                        showDialog("查询成功，共找到 " + msg.getData().getInt("count") + " 条基站数据");
                        String strCellServerResult = msg.getData().getString("result");
                        try
                        {
                            JSONArray jsonArrCellServerResult = new JSONArray(strCellServerResult);
                            // An empty array still shows the count toast and dialog but adds no
                            // markers.
                            if(jsonArrCellServerResult.length()>0)
                            {
                                for (int i =0 ; i < jsonArrCellServerResult.length();i++)
                                {
                                    String jsonData = jsonArrCellServerResult.getJSONObject(i).toString();
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    if(jsonObject.getString("nid").isEmpty())
                                    {
                                        //此时sid_lac为Lac,bid_cid为Cid
                                        if(sCidHex.isEmpty())
                                        {
                                            refreshMap(jsonObject.getString("lat"), jsonObject.getString("lng"), jsonObject.getString("sid_lac"),jsonObject.getString("bid_cid"), jsonObject.getString("address"));
                                        } else {
                                            // In hex mode the cid label pairs the typed text with
                                            // the server's decimal value. For example, typed 1A2B
                                            // is sent as 6699, and the label becomes
                                            // Hex:1A2B(6699).
                                            refreshMap(jsonObject.getString("lat"), jsonObject.getString("lng"), jsonObject.getString("sid_lac"),"Hex:" + sCid + "(" + jsonObject.getString("bid_cid") + ")", jsonObject.getString("address"));
                                        }
                                    } else {
                                        //此时sid_lac,nid以及bid_cid
                                        if(sCidHex.isEmpty())
                                        {
                                            refreshMap(jsonObject.getString("lat"), jsonObject.getString("lng"), jsonObject.getString("sid_lac"), jsonObject.getString("nid"),jsonObject.getString("bid_cid"), jsonObject.getString("address"));
                                        } else {
                                            refreshMap(jsonObject.getString("lat"), jsonObject.getString("lng"), jsonObject.getString("sid_lac"), jsonObject.getString("nid"),"Hex:" + sCid + "(" + jsonObject.getString("bid_cid") + ")", jsonObject.getString("address"));
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A failing row ends the loop. Markers already added for earlier rows
                            // stay on the map.
                            XToast.error(ClassCellSearchByProAndCityAndCid.this, "读取数据出错：" + ex.toString()).show();
                            Log.v("TagOnlyCid", "读取数据出错：" + ex.toString());
                        }
                        break;
                    case MSG_SEARCH_FINISHED:
                        XToast.success(ClassCellSearchByProAndCityAndCid.this, "查询成功，共找到 " + msg.getData().getInt("count") + " 条基站数据").show();
                        break;
                    case MSG_SEARCH_ERROR_CODE:
                        pBar.cancel();
                        // Shows the server's status and message from the default branch of the
                        // worker.
                        int iErrorCode = msg.getData().getInt("status");
                        String sErrorMsg = msg.getData().getString("msg");
                        showDialog("发生错误，错误代码" + iErrorCode + "," + sErrorMsg + ",请联系管理员");
                        break;
                    case MSG_ALERT_NOTFOUND:
                        pBar.cancel();
                        showDialog("未找到该基站数据!");
                        break;
                    case MSG_ERROR_INPUT_LATLNG:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"经纬度输入错误!",Toast.LENGTH_LONG).show();
                        break;
                    case MSG_REFRESH_NULL:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"您输入的为经纬度,正在标注...",Toast.LENGTH_LONG).show();
                        // Marks dLat and dLng using the type held in strSpinnerGPSType.
                        refreshMap();
                        break;
                    case MSG_REFRESH_LACCELL:
                        // Reads the sLac, sCell and sLatLng fields directly rather than data from
                        // the message.
                        String temp = String.format("Lac : %s\nCid : %s\n%s", sLac, sCell,sLatLng.Address.toString());
                        showDialog(temp);
                        refreshMap(sLatLng.Lat,sLatLng.Lng,sLac,sCell,sLatLng.Address);
                        break;
                    case MSG_GPS_UPDATEVIEW:
                        Double gpsLat = msg.getData().getDouble("lat");
                        Double gpsLng = msg.getData().getDouble("lng");
                        DecimalFormat df = new DecimalFormat("#######.000000");

                        // Keeps the latest fix as the navigation start point; the map's location
                        // layer was already updated by the listener.
                        if(gpsLat!=null&&gpsLng!=null)
                        {
                            gpsNaviStartPointLat = gpsLat;
                            gpsNaviStartPointLng = gpsLng;
                        }
                        break;
                    case MSG_REFRESH_ERR:
                        pBar.cancel();
                        // The text comes from ex.toString() in the worker, so it includes the
                        // exception class name.
                        XToast.error(ClassCellSearchByProAndCityAndCid.this, "发生错误，原因" + msg.getData().getString("error").toString()).show();
                        Log.v("TagOnlyCid","error MSG_REFRESH_ERR:" + msg.getData().getString("error").toString());
                        break;
                    // Codes 10 to 16 only show toasts; of these, only 10 also closes the progress
                    // dialog.
                    case 10:
                        pBar.cancel();
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"未找到该基站!",Toast.LENGTH_LONG).show();
                        break;
                    case 11:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!",Toast.LENGTH_LONG).show();
                        break;
                    case 12:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"您的设备未注册或注册信息丢失，请尝试升级或联系管理员!",Toast.LENGTH_LONG).show();
                        break;
                    case 13:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"您的设备被禁用，请联系管理员!",Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"该手机被标记为丢失，请联系管理员！",Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"软件已过期，请续费后联系管理员远程开通!",Toast.LENGTH_LONG).show();
                        break;
                    case 16:
                        Toast.makeText(ClassCellSearchByProAndCityAndCid.this,"软件已超过查询次数，请续费后联系管理员远程开通!",Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The thread policy only logs disk and network access on the main thread. The VM policy
        // kills the process when an SQLite object leaks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);
        super.onCreate(savedInstanceState);
        // Must run before setContentView inflates the layout that contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        try
        {
            // The layout must be set before any findViewById. initJsonData must run before
            // initDatas, which reads and then clears jsonObject. initView must run before
            // setSpinnerData, which needs the spinners. If any step throws, the remaining steps
            // are skipped and the failure is only logged.
            setContentView(R.layout.activity_cell_search_by_pro_city_cid);
            initTitleBar();
            initMap();
            initJsonData();
            initDatas();
            initView();
            setSpinnerData();
        }
        catch (Exception ex)
        {
            Log.v("TagOnlyCid", "初始化地图出错:"+ex.toString());
        }
        // Kept in its own try so that a failure, such as a missing button from an earlier failed
        // step, is shown in a dialog instead of only being logged.
        try{initSearch();}
        catch (Exception ex)
        {
            Log.v("TagOnlyCid", "初始化基站查询和勘测出错："+ex.toString());
            showDialog(ex.toString());
        }
        try
        {
            // -----------location config ------------
            mLocationClient = new LocationClient(this);
            // GPS is on and the coordinate type is bd09ll, the map's own system, so fixes go to
            // setMyLocationData without conversion. A fix is requested every 1000 ms.
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            mLocationClient.setLocOption(option);
            // The listener is held only locally and by the client. Its fixes reach the map
            // directly and reach the handler as MSG_GPS_UPDATEVIEW.
            MyLocationListener myListener = new MyLocationListener();
            // 注册监听函数
            mLocationClient.registerLocationListener(myListener);
            mLocationClient.start();
        }
        catch (Exception ex)
        {
            Log.v("TagOnlyCid", "初始化GPS出错:"+ex.toString());
            showDialog(ex.toString());
        }
    }
    /**
     * Wires the search button and the keyboard search action. It needs btnOnlyCidSearch,
     * editOnlyCid, the spinners and pBar from initView.
     */
    private void initSearch() {
        mCheckBox16 = (CheckBox) findViewById(R.id.chkBox16);

        btnOnlyCidSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Defaults to false, so a device with no stored flag is always sent to the
                // purchase guide and no search starts.
                Boolean cIsVip = getSharedPreferences("cuckooconfig",MODE_PRIVATE).getBoolean("cIsVip",false);
                TelephonyManager tmVip = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String sVipBuyUrl = getResources().getString(R.string.sBuyActiveCodeURLConfig).toString();
                String sUserId = info.getImeiOrUdid(ClassCellSearchByProAndCityAndCid.this);
                String sVipUrl = getResources().getString(R.string.sVipActiveURLConfig).toString() + "?userid=" + sUserId.toString() + "&usertype=android";
                if(cIsVip==false)
                {
                    Intent intent = new Intent();
                    intent.setClass(ClassCellSearchByProAndCityAndCid.this, ClassVipBuyGuide.class);
                    startActivity(intent);
                    return;
                }
                else//IsVip
                {
                    // The spinner selections are read at click time and become the province and
                    // city sent by the worker.
                    sProv = spinner_sheng.getSelectedItem().toString();
                    sCity = spinner_shi.getSelectedItem().toString();
                    sCid = editOnlyCid.getText().toString();
                    sCidHex = "";
                    // Hex mode converts the typed text with base 16 into a decimal string. For
                    // example, ff becomes 255.
                    if(mCheckBox16.isChecked())
                    {
                        try {
                            long iTemp = Long.parseLong(sCid, 16);
                            sCidHex = iTemp + "";
                            Log.v("TagOnlyCid", "转换 cid:" + sCid + "(" + sCidHex + ")");
                            XToast.info(ClassCellSearchByProAndCityAndCid.this, "转换 cid:" + sCid + "(" + sCidHex + ")", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            // After a failed conversion sCidHex stays empty, and if the length
                            // check below passes, the search still runs with the typed text as a
                            // decimal id.
                            XToast.error(ClassCellSearchByProAndCityAndCid.this, "输入的" + sCid + "无法转为16进制", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sCidHex = "";
                    }
                    // Empty input and input longer than 15 characters are rejected.
                    if(sCid.isEmpty() || sCid.length() > 15){
                        XToast.error(ClassCellSearchByProAndCityAndCid.this, "请输入正确的基站代码，纯数字，15位以内").show();
                    } else {
                        String sProcessMsg = "";
                        pBar.setTitle("正在查询");
                        // For these four names the province and the city are the same, so the
                        // progress text leaves out the city.
                        if(!sProv.equals("北京") && !sProv.equals("天津") && !sProv.equals("重庆") && !sProv.equals("上海"))
                        {
                            if(sCidHex.isEmpty()){
                                sProcessMsg = "正在查询"+ sProv + sCity + "范围内的基站 " + sCid+" ，预计2-5分钟，请耐心等待...";
                            } else {
                                sProcessMsg = "正在查询"+ sProv + sCity + "范围内的基站 Hex:" + sCid + "(" + sCidHex + ") ，预计2-5分钟，请耐心等待...";
                            }
                        } else {
                            if(sCidHex.isEmpty()){
                                sProcessMsg = "正在查询"+ sProv + "范围内的基站 " + sCid+" ，预计2-5分钟，请耐心等待...";
                            } else {
                                sProcessMsg = "正在查询"+ sProv + "范围内的基站 Hex:" + sCid + "(" + sCidHex + ") ，预计2-5分钟，请耐心等待...";
                            }
                        }
                        pBar.setMessage(sProcessMsg.toString());
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // The dialog is shown before the thread starts, so any result message
                        // finds it open and can cancel it.
                        pBar.show();
                        // Each valid click starts its own thread running the same runnable.
                        new Thread(accRunBtnSearch).start();
                    }
                }
            }
        });
        // The keyboard's search key goes through performClick, so it passes the same VIP and input
        // checks as the button.
        editOnlyCid.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                btnOnlyCidSearch.performClick();
                return true;
            }
            return false;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 use the same labels as the title-bar dialog, which is where the map
        // type is switched.
        menu.add(0, 1, Menu.NONE, "地图模式");
        menu.add(0, 2, Menu.NONE, "卫星模式");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Besides looking up views, creates pBar, which the handler later cancels.
     */
    private void initView() {
        spinner_sheng = (Spinner) findViewById(R.id.spinner_sheng);
        spinner_shi = (Spinner) findViewById(R.id.spinner_shi);
        spinner_qu = (Spinner) findViewById(R.id.spinner_qu);
        // The district spinner is hidden, but updateArea still fills it and the listener still
        // tracks areaName.
        spinner_qu.setVisibility(View.GONE);

        editOnlyCid = (EditText) findViewById(R.id.editOnlyCid);
        btnOnlyCidSearch = findViewById(R.id.btnOnlyCidSearch);
        pBar = new ProgressDialog(this);
    }

    /**
     * Reads assets/city.json into jsonObject for initDatas.
     */
    private void initJsonData() {// 解析数据
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getAssets().open("city.json");
            int len = -1;
            // The buffer is sized by available(), and the loop appends each chunk read, decoded as
            // gb2312.
            byte[] buf = new byte[is.available()];
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "gb2312"));
            }
            is.close();
            jsonObject = new JSONObject(sb.toString());//获取这个json数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析城市json数据
    private void initDatas() {

        // Expected shape: citylist is an array of {p: province, c: [{n: city, a: [{s:
        // district}]}]}.
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("citylist");
            allProv = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("p");// 省名字
                // Every province is listed in allProv, even one that has no "c" array and so no
                // cityMap entry.
                allProv[i] = province;
                JSONArray jsonCs = null;
                try {
                    jsonCs = jsonP.getJSONArray("c");// 获取该省的所有城市 的json
                } catch (Exception e1) {
                    // A province without "c" gets no entry in cityMap.
                    continue;
                }
                String[] mCitiesDatas = new String[jsonCs.length()];
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");// 城市名字
                    mCitiesDatas[j] = city;
                    JSONArray jsonAreas = null;
                    try {
                        jsonAreas = jsonCity.getJSONArray("a");// 获取该市的所有区县 的json
                    } catch (Exception e) {
                        // A city without "a" keeps its place in the city list but gets no areaMap
                        // entry, so updateArea later leaves the district list empty.
                        continue;
                    }

                    String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区县
                    // 的String数据
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString(
                                "s");// 区域的具体名字
                        mAreasDatas[k] = area;
                    }
                    // areaMap is keyed by city name alone, so a city name used in two provinces
                    // keeps the districts of the later one.
                    areaMap.put(city, mAreasDatas);
                }
                cityMap.put(province, mCitiesDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops the parsed tree once the maps are built; initJsonData must run again before
        // initDatas can be called a second time.
        jsonObject = null;
    }

    /**
     * Fills the province spinner and preselects the province from the "address" extra. The city
     * and district spinners start empty and are filled by the province listener.
     */
    private void setSpinnerData() {
        Intent i = getIntent();
        address = i.getStringExtra("address");
        allAddress = i.getStringExtra("allAddress");

        if(address != null && !address.equals("") && allAddress != null && !allAddress.equals(""))
        {
            // For example, "广东 深圳 南山" becomes [广东, 深圳, 南山], read as province, city and district.
            // allSpinList is only set when both extras are non-empty, and every later read repeats
            // that guard.
            allSpinList = address.split(" ");
        }

        provinceAdapter = new ArrayAdapter<String>(this,R.layout.spinner_cell_search_item);
        int positionSavePro = 0;
        for (int j = 0; j < allProv.length; j++) {
            if(address != null && !address.equals("") && allAddress != null && !allAddress.equals(""))
            {
                if(allSpinList.length>0){
                    // Selects the matching province position. If no name matches, position 0 stays
                    // selected.
                    if(allSpinList[0].equals(allProv[j])){
                        positionSavePro = j;
                    }
                }
            }
            provinceAdapter.add(allProv[j]);
        }
        provinceAdapter.setDropDownViewResource(R.layout.spinner_cell_search_dropdown_item);
        spinner_sheng.setAdapter(provinceAdapter);
        spinner_sheng.setSelection(positionSavePro);

        cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_cell_search_item);
        cityAdapter.setDropDownViewResource(R.layout.spinner_cell_search_dropdown_item);
        spinner_shi.setAdapter(cityAdapter);

        areaAdapter = new ArrayAdapter<String>(this, R.layout.spinner_cell_search_item);
        areaAdapter.setDropDownViewResource(R.layout.spinner_cell_search_dropdown_item);
        spinner_qu.setAdapter(areaAdapter);
        // Listeners are attached only after all three adapters exist, because the province
        // callback fills cityAdapter and areaAdapter.
        setListener();
    }

    private void setListener() {
        // 省onclick事件监听
        spinner_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                provinceName = "" + arg0.getSelectedItem();
                // On the first load, an address with exactly two parts presets the city, and one
                // with three or more parts presets the city and the district. Later province
                // changes always reset to that province's first city.
                if(isFirstLoad){
                    if(address != null && !address.equals("") && allAddress != null && !allAddress.equals("") && allSpinList.length>1 && allSpinList.length<3){
                        updateCityAndArea(provinceName, allSpinList[1], null);
                    }else if(address != null && !address.equals("") && allAddress != null && !allAddress.equals("") && allSpinList.length >= 3){
                        updateCityAndArea(provinceName, allSpinList[1], allSpinList[2]);
                    }else{
                        updateCityAndArea(provinceName, null, null);
                    }
                }else{
                    updateCityAndArea(provinceName, null, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 市onclick事件监听
        spinner_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // isFirstLoad is cleared here, after the first city callback, so only the initial
                // province selection uses the address preset.
                if(!isFirstLoad){
                    updateArea(""+arg0.getSelectedItem(), null);
                }else{
                    if(address != null && !address.equals("") && allAddress != null && !allAddress.equals("")){
                        if(allSpinList.length >1 && allSpinList.length < 3){

                        }else if(allSpinList.length >= 3){

                        }
                    }
                }
                isFirstLoad = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 区onclick事件监听
        spinner_qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                areaName =""+ arg0.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    //更新城区区县
    private void updateCityAndArea(Object provinceStr, Object cityStr,
                                   Object areaStr) {
        // Refills the city list for a province. For example, with cityStr 深圳 at index 3, the city
        // spinner moves to 3 and districts come from 深圳. A name that is not found leaves the
        // position at 0.
        String[] citiesStr = cityMap.get(provinceStr);
        cityAdapter.clear();
        int i = 0;
        int chooseCityPosition = 0;
        for (; i < citiesStr.length;) {
            if(cityStr !=null && cityStr.toString().equals(citiesStr[i])){
                chooseCityPosition = i;
            }
            cityAdapter.add(citiesStr[i]);
            i++;
        }
        cityAdapter.notifyDataSetChanged();
        // With no city given, the districts are taken from the province's first city, and the city
        // spinner position is not changed here.
        if (cityStr == null) {
            updateArea(citiesStr[0],null);
        } else {
            spinner_shi.setSelection(chooseCityPosition);
            updateArea(cityStr, areaStr);
        }

    }

    //更新区县
    private void updateArea(Object cityStr, Object areaStr) {
        // A city without an areaMap entry leaves the district adapter empty and the spinner
        // position unchanged.
        String[] areaStrs = areaMap.get(cityStr);
        areaAdapter.clear();
        boolean isChooseArea = false;
        if (areaStrs != null) {
            int i = 0;
            int chooseAreaPosition = 0;
            for (; i < areaStrs.length;) {
                if(areaStr !=null && areaStr.toString().equals(areaStrs[i])){
                    isChooseArea = true;
                    chooseAreaPosition = i;
                }
                areaAdapter.add(areaStrs[i]);
                i++;
            }

            areaAdapter.notifyDataSetChanged();
            spinner_qu.setSelection(chooseAreaPosition);
        }
        if(!isChooseArea){
            // Cleared once, the first time a three-part address does not match any district.
            if(ifSetFirstAddress && address != null && !address.equals("") && allAddress != null && !allAddress.equals("") && allSpinList.length ==3){
                ifSetFirstAddress = false;
            }
        }
    }

    //初始化TitleBar点击方法
    private void initTitleBar() {
        // Sets up the title bar: the back arrow finishes the activity, and the menu action opens
        // the map-type dialog.
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_onlycid);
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
                items.add(new MaterialSimpleListItem.Builder(ClassCellSearchByProAndCityAndCid.this)
                        .content("地图模式")
                        .icon(R.drawable.menu_map)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(ClassCellSearchByProAndCityAndCid.this)
                        .content("卫星模式")
                        .icon(R.drawable.menu_smap)
                        .build());
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
                        items
                );

                adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        // Items are matched by their content text, so these strings must stay
                        // equal to those passed to the builders above.
                        if (item.getContent().equals("地图模式")) {
                            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                        }
                        if (item.getContent().equals("卫星模式")){
                            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                        }
                    }
                });
                MaterialDialog dialog = new MaterialDialog.Builder(ClassCellSearchByProAndCityAndCid.this)
                        .adapter(adapter, null)
                        .show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void initMap() {
        // Needs SDKInitializer to have run and the layout to be set. It starts at zoom level
        // mapZoom with traffic off.
        mMapView = (MapView) findViewById(R.id.bmapView);
        /** 初始化百度地图设置 **/
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapZoom));// 设置地图初始化缩放级别
        // Without the location layer, setMyLocationData in the listener would show nothing.
        mBaiduMap.setMyLocationEnabled(true);    // 开启地图的定位图层

    }
    /**
     * The first marker placed zooms the map to level 15 and sets isSetMapZoom. Later markers only
     * move the centre, keeping whatever zoom the user has chosen.
     */
    private int mapZoomCellFind = 15;
    private Boolean isSetMapZoom = false;

    public void showDialog(String msg)
    {
        // The single button has no action of its own; pressing it just closes the dialog.
        new AlertDialog.Builder(this).setTitle("布谷鸟").setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * Only the strings WGS84, BD09 and GCJ02 in strSpinnerGPSType place a marker; any other value
     * marks nothing.
     */
    public void refreshMap()
    {
        LatLng gpsLoc = new LatLng(dLat, dLng);
        if(strSpinnerGPSType.toString().equals("WGS84"))
            setMyOverlay(gpsLoc, "LatLng", "WGS84 GPS纬度:" + dLat + "\r\nWGS84 GPS经度:" + dLng, "wgs84");
        if(strSpinnerGPSType.toString().equals("BD09"))
            setMyOverlay(gpsLoc, "LatLng", "BD09 GPS纬度:" + dLat + "\r\nBD09 GPS经度:" + dLng, "bd09");
        if(strSpinnerGPSType.toString().equals("GCJ02"))
            setMyOverlay(gpsLoc, "LatLng", "GCJ02 GPS纬度:" + dLat + "\r\nGCJ02 GPS经度:" + dLng, "gcj02");
    }
    public void refreshMap(String sCLat,String sCLng)
    {
        // Both short overloads take the isGPS false path, which treats the point as COMMON
        // coordinates and converts it before marking.
        setMyOverlay(new LatLng(Double.parseDouble(sCLat),Double.parseDouble(sCLng)),"","地址",false);
    }
    public void refreshMap(String sCLat,String sCLng,String sSidLac)
    {
        setMyOverlay(new LatLng(Double.parseDouble(sCLat),Double.parseDouble(sCLng)),"",sSidLac,false);
    }
    public void refreshMap(String sCLat,String sCLng,String sLac,String sCid,String sAddress)
    {
        // For example, ("39.9","116.4","4301","12345","addr") gives the tag 4301-12345 and the
        // title "Lac: 4301\r\nCid: 12345\r\naddr". Text that is not a number throws
        // NumberFormatException to the caller.
        setMyOverlay(new LatLng(Double.parseDouble(sCLat),Double.parseDouble(sCLng)),sLac + "-" + sCid,"Lac: " + sLac + "\r\n" + "Cid: " + sCid + "\r\n" + sAddress,true);
    }
    //相邻基站显示方法
    public void refreshMap(String sCLat,String sCLng,String sSid,String sNid,String sBid,String sAddress)
    {
        // Used for rows that have a nid, and tags the marker as sid-nid-bid. For example, 1-2-3.
        setMyOverlay(new LatLng(Double.parseDouble(sCLat),Double.parseDouble(sCLng)),sSid + "-" + sNid + "-" + sBid,"Sid: " + sSid + "\r\n" + "Nid: " + sNid + "\r\n" + "Bid: " + sBid + "\r\n" + sAddress,true);
    }

    /**
     * With isGPS false, the point is converted from COMMON coordinates and shown with the pinlarge
     * icon. With isGPS true, CellMarkerFactory builds the marker from resTag and title, and the
     * point is used as given. Both paths record the end point, add the overlay and centre the map
     * on it.
     */
    private void setMyOverlay(LatLng desLatLngOld, String resTag,String title, Boolean isGPS) {
        Log.v("GPS","isGPS?"+ isGPS.toString());
        if(isGPS == false)
        {
            if(!isSetMapZoom)
            {
                MapStatusUpdate mapSU = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapSU);
                isSetMapZoom = true;
            }
            CoordinateConverter converter = new CoordinateConverter();
            // COMMON is the source type for the conversion; the converted point is what is marked
            // and recorded.
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLngOld);
            LatLng desLatLng = converter.convert();

            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(desLatLng)
                    .title(title).icon(bitmap);
            gpsNaviEndPointLat = desLatLng.latitude;
            gpsNaviEndPointLng = desLatLng.longitude;
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
            BaiduMap.OnMarkerClickListener lis = new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(ClassCellSearchByProAndCityAndCid.this, marker.getTitle(),
                            Toast.LENGTH_SHORT).show();
                    // Returning false leaves the click unconsumed, so the map's default marker
                    // handling still runs after the toast.
                    return false;
                }
            };
            mBaiduMap.setOnMarkerClickListener(lis);
        }
        else//isGPS ==true
        {

            if(!isSetMapZoom)
            {
                MapStatusUpdate mapSU = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapSU);
                isSetMapZoom = true;
            }
            Log.v("gpsnew", "desLatLngOld:" + desLatLngOld.toString());
            // The server's lat and lng are marked without conversion on this path.
            MarkerOptions ooA = CellMarkerFactory.create(ClassCellSearchByProAndCityAndCid.this, desLatLngOld, resTag,title);
            gpsNaviEndPointLat = desLatLngOld.latitude;
            gpsNaviEndPointLng = desLatLngOld.longitude;
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(ooA);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLngOld));
            BaiduMap.OnMarkerClickListener lis = new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(ClassCellSearchByProAndCityAndCid.this, marker.getTitle(),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            };
            mBaiduMap.setOnMarkerClickListener(lis);

        }
    }
    /**
     * Converts according to latLngType: "wgs84" from GPS, "gcj02" from COMMON, and "bd09" is used
     * as given. The caller in refreshMap() passes lowercase names.
     */
    private void setMyOverlay(LatLng desLatLngOld, String resTag,String title, String latLngType) {
        if(!isSetMapZoom)
        {
            MapStatusUpdate mapSU = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
            mBaiduMap.setMapStatus(mapSU);
            isSetMapZoom = true;
        }
        CoordinateConverter converter = new CoordinateConverter();
        switch (latLngType) {
            case "wgs84":
                converter.from(CoordinateConverter.CoordType.GPS);
                break;
            case "gcj02":
                converter.from(CoordinateConverter.CoordType.COMMON);
                break;
            case "bd09ll":
            case "bd09":
                break;
        }
        converter.coord(desLatLngOld);
        LatLng desLatLng = desLatLngOld;
        // Only the exact string "bd09" skips convert(); every other value, including "bd09ll", is
        // converted.
        if(!latLngType.toString().equals("bd09"))
        {
            desLatLng = converter.convert();
        }

        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(desLatLng).title(title).icon(bitmap);

        gpsNaviEndPointLat = desLatLng.latitude;
        gpsNaviEndPointLng = desLatLng.longitude;
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
        BaiduMap.OnMarkerClickListener lis = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Toast.makeText(ClassCellSearchByProAndCityAndCid.this, marker.getTitle(),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        };
        mBaiduMap.setOnMarkerClickListener(lis);
    }
    /**
     * With isGPS false, behaves like setMyOverlay's converted path. With isGPS true, draws a
     * gpspin marker titled GPS without moving or zooming the map.
     */
    private void setMyOverlayGPS(LatLng desLatLngOld, String resTag,String title, Boolean isGPS) {
        Log.v("GPS","isGPS?"+ isGPS.toString());
        if(isGPS == false)
        {
            if(!isSetMapZoom)
            {
                MapStatusUpdate mapSU = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
                mBaiduMap.setMapStatus(mapSU);
                isSetMapZoom = true;
            }
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(desLatLngOld);
            LatLng desLatLng = converter.convert();

            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinlarge);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(desLatLng)
                    .title(title).icon(bitmap);
            gpsNaviEndPointLat = desLatLng.latitude;
            gpsNaviEndPointLng = desLatLng.longitude;
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
            BaiduMap.OnMarkerClickListener lis = new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(ClassCellSearchByProAndCityAndCid.this, marker.getTitle(),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            };
            mBaiduMap.setOnMarkerClickListener(lis);
        }
        else//isGPS ==true
        {
            Log.v("gpsnew", "desLatLngOld:" + desLatLngOld.toString());
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.gpspin);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(desLatLngOld)
                    .title("GPS").icon(bitmap);
            // 只保留最新的GPS标记
            if (gpsOverLay != null) {
                gpsOverLay.remove();
            }
            // 在地图上添加Marker，并显示
            gpsOverLay = mBaiduMap.addOverlay(option);

        }
    }
    /**
     * Returns early with a toast when the GPS provider is off. Otherwise it starts a client with
     * high accuracy, bd09ll coordinates, a 2000 ms interval and no address lookup, and keeps the
     * listener in mMyLocationListener.
     */
    private void initGPS() throws Exception
    {
        //Checking GPS is enabled
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!statusOfGPS) {
            Toast.makeText(ClassCellSearchByProAndCityAndCid.this, "本机GPS功能未开启!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the application context, so this client is tied to the application rather than to
        // this activity.
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        LocationClientOption option = new LocationClientOption();

        /**
         * 设置定位模式 
         * Battery_Saving  低功耗模式 
         * Device_Sensors 仅设备(Gps)模式 
         * Hight_Accuracy   高精度模式
         **/
        option.setLocationMode(locationMode);
        /*
         * 设置返回经纬度坐标类型
         * gcj02  国测局加密经纬度坐标
         * bd09ll  百度加密经纬度坐标
         * bd09   百度加密墨卡托坐标
         * 需要与地图或其他地图使用的坐标进行统一。否则会出现偏差
         */
        option.setCoorType(coordType);

        /**
         * 设置发起定位请求的时间间隔，单位为ms
         */
        int span = 2000;
        option.setScanSpan(span);

        /**
         * 设置是否需要地址信息
         * 此处不需要
         */
        option.setIsNeedAddress(false);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
        Log.v("GPS","initGPS完成"+mLocationClient.toString());
    }

    /**
     * These initializers run during construction, before any method of the activity, so initGPS
     * always finds them set.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coordType="bd09ll";

    @Override
    public void onResume() {
        // activity 恢复
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // 退出时销毁定位
        mLocationClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Clearing the reference is what the listener's null check tests, so fixes that arrive
        // after this point are ignored.
        mMapView = null;
        super.onDestroy();
    }
    /**
     * Each fix updates the location dot and is forwarded to the handler as MSG_GPS_UPDATEVIEW.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
            {
                return;
            }
            {
                // Radius, direction and position come straight from the fix; since the client asks
                // for bd09ll, they match the map's coordinates.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).direction(location.getDirection()).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();

                mBaiduMap.setMyLocationData(locData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                Double gpsLat = location.getLatitude();
                Double gpsLng = location.getLongitude();
                bundle.putDouble("lat", gpsLat);
                bundle.putDouble("lng", gpsLng);
                //Bundle方式
                message.setData(bundle);
                message.what = MSG_GPS_UPDATEVIEW;
                // The handler stores these values as gpsNaviStartPointLat and
                // gpsNaviStartPointLng.
                handler.sendMessage(message);
            }
        }
    }

    //自定义附近基站和网站json
    public class CellJson {
        /**
         * Field names follow the keys of one result row, such as sid_lac, nid and bid_cid, which
         * the handler reads with getString.
         */
        public String lat;
        public String lng;
        public String gps;
        public String sid_lac;
        public String nid;
        public String bid_cid;
        public String raduis;
        public String address;
        public String nettype;
        public String opreator;
        public String ip;
    }
    /**
     * Field initializers run before the constructor body, so info is already set when
     * accRunBtnSearch later runs.
     */
    ClassPublicFunction info = new ClassPublicFunction();
    private Runnable accThreadGPS = new Runnable() {
        public void run() {
            while (true) {
                try {
                    Looper.prepare();
                    Thread.sleep(1000);
                    mLocationClient.registerLocationListener(mMyLocationListener);
                    Log.v("GPS","accThreadGPS start!");
                    Looper.loop();
                } catch (Exception ex) {
                    Log.v("GPS", ex.toString());
                }
            }
        }
    };
}
