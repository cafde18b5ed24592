/*
 * Looks up the map position of an LTE cell from a user-typed TAC and ECGI and shows it on a map,
 * alongside the device's own location fix. The search button starts a worker thread that turns the
 * text into a numeric LAC and CID, calls ClassRemoteWebservice.getLatLng, and reports the outcome
 * by message code to the shared handler. The handler runs on the main thread, where it shows
 * dialogs and drops pins. The location listener also feeds fixes through the handler, so the
 * title-bar menu can plan a driving route from the latest fix to the last found cell. The worker
 * writes scell, sLatLng, sLac and sCell before it sends its message, and the handler reads those
 * same fields.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CheckBox;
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
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;

import java.util.ArrayList;
import java.util.List;

public class ClassTacEcgi extends Activity{
	private static final String TAG = "GpsActivity";
	//地图相关的通信对象
	ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
	/**
	 * Inner-class instance bound to remoteWebService. The same object is reused for every query,
	 * and its fields are overwritten each time.
	 */
	ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
	/**
	 * Replaced by the result of each getLatLng call; the handler reads Lat, Lng, Address and
	 * GpsType from it after a success message.
	 */
	ClassRemoteWebservice.SLatLng sLatLng= remoteWebService.new SLatLng();
	private LocationClient mLocationClient;
	/**
	 * Used by initGPS and accThreadGPS; onCreate registers its own local listener instance
	 * instead.
	 */
	public MyLocationListener mMyLocationListener;
	
	private TelephonyManager tm;
	MapView mMapView = null;	
    BaiduMap mBaiduMap;
	//默认坐标
	private double dLat=35.966533820;	
	private double dLng=120.175227;			
	private int mapZoom =3;
	private int iFirstGPSNum=0;
	/**
	 * Zoom level applied once, when the first cell is pinned; later pins keep whatever zoom the
	 * user has set.
	 */
	private int mapZoomCellFind =15;
	/**
	 * Set to true after that first zoom change, so each later lookup only re-centres the map.
	 */
	private Boolean isSetMapZoom=false;
	private Boolean isFirstGps=true;
	private int iSateliteNum=0;
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coordType="bd09ll";
	private String tempGPSType = "未知";
	/**
	 * Start and end points for navigation. A value of 0 means the point has not been set yet, and
	 * the navigation menu item checks for that before it builds a route.
	 */
	private double gpsNaviStartPointLat=0;
	private double gpsNaviStartPointLng=0;
	private double gpsNaviEndPointLat=0;
	private double gpsNaviEndPointLng=0;
	private String gpsNaviEndPointLac="";
	private String gpsNaviEndPointCid="";
	private String gpsNaviEndPointAddress="";
	ClassPublicFunction info =new ClassPublicFunction();
	SharedPreferences sp;
	private LocationManager lm;
	private String imei;
	private LatLng ConvertPoint;
	private Overlay gpsOverLay;
	private Button mBtnSearch;
	private CheckBox mCheckBox16;
	private EditText mTxtTac,mTxtEcgi;
	private String sLac,sCell;
	private String sAddress; 
	//地图部分常量	
	private static final int MSG_REFRESH_NULL  = 0;
	/**
	 * Local message codes for the handler. Codes 10 to 16 arrive from the server as error codes
	 * through the same switch, so any new local code must stay outside that range.
	 */
	private static final int MSG_REFRESH_LATLNG  = 1;
	private static final int MSG_REFRESH_LACCELL  = 2;
	private static final int MSG_ALERT_NOTFOUND  = 4;
	private static final int MSG_GPS_UPDATEVIEW  = 5;
	private static final int MSG_GPS_UPDATEVIEW_NULL  = 6;
	private static final int MSG_REFRESH_ERR = 7;	
	private static final int MSG_REFRESH_INPUTERR = 8;
  	private TitleBar mTitleBar;
	
	
	/**
	 * Each set-up stage runs in its own try block, so a failure in the title bar or map set-up is
	 * logged and the search and location stages still run.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // 开启严格模式
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
          .detectDiskReads()
          .detectDiskWrites()
          .detectNetwork()
          .penaltyLog()
          .build());
        // With penaltyDeath, a leaked SQLite object ends the process rather than only being
        // logged.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .detectLeakedSqlLiteObjects()
          .penaltyLog()
          .penaltyDeath()
          .build());
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext 
		SDKInitializer.initialize(getApplicationContext());		  			
		setContentView(R.layout.activity_cell_map_tac_ecgi);  
		try{
			imei=info.getImeiOrUdid(this);
			initTitleBar();
			initMap();
		}catch(Exception e){
			Log.v("TAG", "初始化地图出错:"+e.toString());
		}
		//基站查询与勘测
		try{			
			// The Hex box starts unchecked, so decimal parsing of the TAC and ECGI is the default.
			initSearch();
			mCheckBox16=(CheckBox)findViewById(R.id.chkBox16); 
			mCheckBox16.setChecked(false);
		}catch(Exception e){
			Log.v("TAG", "初始化基站查询和勘测出错："+e.toString());
			showDialog(e.toString());
		}
							
		//开启定位
		try
		{
			// Fixes are requested every 1000 ms in bd09ll, the map's own coordinate type, so they
			// can be drawn without conversion. Each fix reaches the handler through
			// MyLocationListener.
			mLocationClient = new LocationClient(this);     //声明LocationClient类
		    LocationClientOption option = new LocationClientOption();
		    option.setOpenGps(true); // 打开gps
		    option.setCoorType("bd09ll");
		    option.setScanSpan(1000);
		    mLocationClient.setLocOption(option);
		    MyLocationListener listener=new MyLocationListener();
		    mLocationClient.registerLocationListener(listener);
		    mLocationClient.start();
		}
		catch(Exception ex)
		{
			Log.v("TAG", "初始化GPS出错:"+ex.toString());
			showDialog(ex.toString());
		}		
		
		
		super.onCreate(savedInstanceState); 
	}
	/*-----------------标题栏部分------------------------*/
	
    private void initTitleBar() {
        // The left button closes the activity. The image action opens a list dialog that switches
        // the map type or starts navigation to the last looked-up cell.
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_ecgi);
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
                 items.add(new MaterialSimpleListItem.Builder(ClassTacEcgi.this)
                         .content("地图模式")
                         .icon(R.drawable.menu_map)
                         .build());                  
                 items.add(new MaterialSimpleListItem.Builder(ClassTacEcgi.this)
                         .content("卫星模式")
                         .icon(R.drawable.menu_smap)
                         .build());                 
                 items.add(new MaterialSimpleListItem.Builder(ClassTacEcgi.this)
                         .content("ECGI基站导航")
                         .icon(R.drawable.menu_navigat)
                         .build());     
                 MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items);
                 adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                     @Override
                     public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                            // Items are matched by their display text, so these strings must stay
                            // identical to the content set on the items above.
                            if(item.getContent().equals("地图模式")){
                            	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                            }
                            if(item.getContent().equals("卫星模式")){
                            	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                            }
                            if(item.getContent().equals("ECGI基站导航")){   
                            	// Navigation needs both a location fix (set in MSG_GPS_UPDATEVIEW)
                            	// and a cell result (set in MSG_REFRESH_LACCELL). A zero
                            	// coordinate in either point counts as missing.
                            	if(gpsNaviStartPointLat==0||gpsNaviStartPointLng==0){
                            		Toast.makeText(ClassTacEcgi.this, "无法获取您的GPS位置，请打开GPS并在室外使用。", Toast.LENGTH_SHORT).show();
                            	}else if(gpsNaviEndPointLat==0||gpsNaviEndPointLng==0){
                            		Toast.makeText(ClassTacEcgi.this, "请先查询ECGI基站后再导航", Toast.LENGTH_SHORT).show();
                            	}else{
                            		AlertDialog.Builder builder = new AlertDialog.Builder(ClassTacEcgi.this);
                                    builder.setTitle("ECGI基站导航");
                                    builder.setMessage("起点： 我的GPS位置"+"\r\n"+"终点Lat： "+gpsNaviEndPointLat+"\r\n"+"终点Lng： "+gpsNaviEndPointLng+"\r\n"+"\r\n"+"为确保ECGI基站经纬度定位精度，系统将自动切换到百度地图APP导航");
                                    builder.setPositiveButton("开始导航",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {    
                                                	//调用百度地图APP驾车导航
                                                	LatLng start = new LatLng(gpsNaviStartPointLat,gpsNaviStartPointLng);
                                                	LatLng end = new LatLng(gpsNaviEndPointLat,gpsNaviEndPointLng);
                                                			
                                                	RouteParaOption para = new RouteParaOption()
                                                	    .startPoint(start)
                                                	    .endPoint(end)
                                                	;
                                                			
                                                	try {
                                                	    // Hands the route to the external map app.
                                                	    // BaiduMapAppNotSupportNaviException means the app
                                                	    // is absent or too old, and the user is offered the
                                                	    // download instead.
                                                	    BaiduMapRoutePlan.openBaiduMapDrivingRoute(para,ClassTacEcgi.this);
                                                	} catch (BaiduMapAppNotSupportNaviException e) {
                                                	    e.printStackTrace();
                                                	    AlertDialog.Builder builder1 = new AlertDialog.Builder(ClassTacEcgi.this);
                                                	    builder1.setTitle("下载百度地图APP官方版");
                                                	    builder1.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                                                	    builder1.setPositiveButton("确定下载",
                                                	            new DialogInterface.OnClickListener() {
                                                	                public void onClick(DialogInterface dialogInterface, int i) {    
                                                	                	OpenClientUtil.getLatestBaiduMapApp(ClassTacEcgi.this);
                                        						   }
                                                	             });
                                                	    builder1.setNegativeButton("暂不下载",
                                                	             new DialogInterface.OnClickListener() {
                                                	                 public void onClick(DialogInterface dialogInterface,
                                                	                         int i) {
                                                	                	 
                                                	                 }
                                                	  });
                                                	  builder1.setCancelable(false).create();
                                                	  builder1.show();
                                                	}
                                                	// Called after either outcome, whether the app
                                                	// opened or the download prompt was shown.
                                                	BaiduMapRoutePlan.finish(ClassTacEcgi.this);
                                        		}
                                    }
                                    );                                 
                                    builder.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {            
                                                }
                                            }
                                    );
                                    builder.setCancelable(false).create();
                                    builder.show();   
                            	}
                            }
                            // Opens ClassBaidu_quanjing with the end point's lat, lng and address
                            // as Bundle extras; a cell lookup must have set that end point first.
                            if(item.getContent().equals("ECGI基站街景")){    
                            	if(gpsNaviEndPointLat==0||gpsNaviEndPointLng==0){
                            		Toast.makeText(ClassTacEcgi.this, "请先查询ECGI基站后再进入街景模式", Toast.LENGTH_SHORT).show();
                            	}else{
                            		try{
                                  		  Intent intent=new Intent();
                                        intent.setClass(ClassTacEcgi.this, ClassBaidu_quanjing.class);  
                                        //传过去并且打包数据
                                        Bundle bundle = new Bundle(); 
                                        bundle.putDouble("lat",gpsNaviEndPointLat);
                                        bundle.putDouble("lng",gpsNaviEndPointLng);
                                        bundle.putString("address",gpsNaviEndPointAddress);
                                        intent.putExtras(bundle);	
                                        startActivity(intent);   	 
                                 	}catch(Exception ex){
                                 		Log.v("QuanJing", ex.toString());
                                 	}   
                            	}
                            } 
                     }
                 });                
                 new MaterialDialog.Builder(ClassTacEcgi.this)
                         .adapter(adapter, null)
                         .show();
            }
        });
    }
	/*-------------以下为右上角菜单部分-----------------------------------*/			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
	     // Item ids are 1, 2 and 4; onOptionsItemSelected passes every selection straight to the
	     // superclass.
	     menu.add(0, 1, 0, "地图模式");
	     menu.add(0, 2, 0, "卫星模式");	
	     menu.add(0, 4, 0, "ECGI基站导航");
	    return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	    return super.onOptionsItemSelected(item);
	}		
	/*-----------------地图基站定位部分--------------------------------*/
	//初始化百度地图	
	private void initMap() {			
        // The map starts at zoom 3 in normal mode. The my-location layer is enabled here so that
        // setMyLocationData in the listener has a layer to draw on.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //普通地图 ,mBaiduMap是地图控制器对象 
        mBaiduMap.setTrafficEnabled(false);      
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapZoom));  
        //定位初始化
        mBaiduMap.setMyLocationEnabled(true);
	}
	//初始化基站查询
    private void initSearch() {
		tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		mTxtTac = (EditText) findViewById(R.id.txtTac);
		mTxtEcgi = (EditText) findViewById(R.id.txtEcgi);
		mBtnSearch=(Button)findViewById(R.id.btnSearch);
		mBtnSearch.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		// Both fields must be non-empty. The ECGI check passes if the text starts with
        		// "460". Only then is the lookup started on a new thread, because it
        		// performs a network call.
        		if(mTxtTac.getText().toString().equals("")||mTxtEcgi.getText().toString().equals("")){
        			showDialog("TAC/ECGI不得为空!");
        		}else if(!mTxtEcgi.getText().toString().startsWith("460")){
        			showDialog("ECGI必须以460开头，如:460009176a03");
        		}
        		else
        		{						
        			//查询线程	
        			mBtnSearch.setEnabled(false);
         			new Thread(accRunBtnSearch).start();
        		}
        	}
		});
		
    }        	
    //弹出标准对话框  
    public void showDialog(String string) {
        // Modal message box with a single button that only closes it; used for both errors and
        // results.
        new AlertDialog.Builder(this).setTitle("布谷鸟")
          .setMessage(string)
          .setNegativeButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
           }).show();  
    }
	//线程：查询基站经纬度   
    private Runnable accRunBtnSearch = new Runnable(){
        // Runs on a worker thread. Every exit path posts exactly one message to the handler.
        public void run(){
         	//改变全局坐标
           	try{                          
            	// The text is read again here, not passed in, so the values used are the ones
            	// present when the thread runs.
            	sLac=mTxtTac.getText().toString();
            	sCell=mTxtEcgi.getText().toString();
            	// MCC and MNC are fixed at 460 and 0 for every query; only the LAC and CID vary
            	// with the input.
            	scell.MCC=460;
            	scell.MNC=0;
            	if(mCheckBox16.isChecked())//16进制查询LAC/ECGI
            	{			
            		try{	
            		    // In hex mode the TAC is parsed base 16; for example "56A7" gives 22183.
            		    scell.LAC=Integer.parseInt(sLac, 16);//LAC0x56A7转成int 22183，16进制转10进制，利用Integer
            			// The ECGI is split after its first five characters. For "460009176a03",
            			// chars 5 to 9 give "9176a" and chars 10 to 11 give "03". A shorter string
            			// throws here.
            			String tempecgi=sCell.substring(5,10);
            			String tempci=sCell.substring(10,12);
            			Log.v("ECGI","ECGI TAC:"+scell.LAC);
	        			Log.v("ECGI","ECGI tempecgi:"+tempecgi);
	        			Log.v("ECGI","ECGI tempci:"+tempci);
	        			// The CID is the first part times 256 plus the second part: 0x9176a is
	        			// 595818, so 595818*256+3 = 152529411.
	        			int iFinalECGI256=Integer.parseInt(tempecgi.toString(),16)*256+Integer.parseInt(tempci.toString(),16);
		        		Log.v("ECGI","ECGI iFinalECGI: "+(iFinalECGI256));//返回正常的CID地址
		        		scell.CID=iFinalECGI256;
            		}catch(Exception ex){
            			// A hex parse failure reports MSG_REFRESH_INPUTERR, as the decimal branch does.
            			Log.v("ECGI", ex.toString());
            			handler.sendEmptyMessage(MSG_REFRESH_INPUTERR);
            			return;
            		}       		            			
            	}else//10进制查询LAC/CID
            	{
            		try{
            		  // In decimal mode the TAC is parsed base 10. The ECGI has 6 digits after
            		  // position 5, followed by 3 more digits.
            		  scell.LAC=Integer.parseInt(sLac.toString());
                	  String tempecgi=sCell.substring(5,11);
                	  String tempci=sCell.substring(11,14);
                	  Log.v("ECGI","ECGI TAC:"+scell.LAC);
        			  Log.v("ECGI","ECGI tempecgi:"+tempecgi);
        			  Log.v("ECGI","ECGI tempci:"+tempci);
		        	  // For "46000123456007", the parts are 123456 and 007, so CID = 123456*256+7
		        	  // = 31604743.
		        	  int iFinalECGI256=Integer.parseInt(tempecgi)*256+Integer.parseInt(tempci);
		        	  Log.v("ECGI","ECGI iFinalECGI: "+(iFinalECGI256));//返回正常的CID地址	
		        	  scell.CID=iFinalECGI256;
            		}catch(Exception  ex){
            			// Any decimal parse or substring failure reports MSG_REFRESH_INPUTERR and
            			// stops before any network call.
            			Message msg = new Message();
            			msg.what = MSG_REFRESH_INPUTERR;
                        handler.sendMessage(msg);
                        return;
            		}
            		
            	}
            	try{
	        		scell.IMEI=imei;//手机IMEI
	        		// Blocking remote lookup. The device identifier read in onCreate travels with
	        		// the cell data.
	        		sLatLng=remoteWebService.getLatLng(scell);
	        		// A two-character Lat beginning with "1" is read as a server error code. For
	        		// example, "16" becomes message 16, the query-limit case in the handler.
	        		if(sLatLng.Lat.toString().substring(0,1).equals("1")&&sLatLng.Lat.toString().length()==2)//返回值为两位且以1开头的错误码
	        		{
	        					Message msg = new Message();
		        			 	msg.what =Integer.parseInt(sLatLng.Lat.toString());//错误码
		                        handler.sendMessage(msg);
		                        return;
	        		}else//返回值为正常基站信息
	        		{
	        			 // Any other Lat counts as a success. The handler then reads sLatLng, sLac
	        			 // and sCell, which were all set before this send.
	        			 Message msg = new Message();
	        			 msg.what =MSG_REFRESH_LACCELL;
	                     handler.sendMessage(msg);
	                     return;

	        		}
            	}catch(Exception ex)
            	{
            	 	// Any failure in the call or in reading its result, including an absent Lat,
            	 	// is reported as a server or network error.
            	 	Message msg = new Message();
            		msg.what = MSG_REFRESH_ERR;
                    handler.sendMessage(msg);
                    return;
            	}		
            }catch(Exception ex){
            	handler.sendEmptyMessage(MSG_REFRESH_ERR);
            }
         }
   };		                
    //公共Handler
    private Handler handler = new Handler() {
        // The handler was created with the default constructor while the activity was being built,
        // so it is bound to the main looper and every case here runs on the UI thread.
        public void handleMessage(Message message) {
        	// The search thread can still report after the screen is left; a destroyed activity
        	// can show no dialog and has no map.
        	if (isDestroyed()) return;
        	if(message.what!=MSG_GPS_UPDATEVIEW&&mBtnSearch!=null){
        		mBtnSearch.setEnabled(true);
        	}
        	switch (message.what) {
        	// Draws the fallback point dLat/dLng. Nothing in this class sends this code.
        	case MSG_REFRESH_NULL:
        		Toast.makeText(getApplicationContext(), "您输入的为经纬度,正在标注...",  Toast.LENGTH_LONG).show();
        		refreshMap();
        		break;
        	case MSG_REFRESH_LACCELL://查询到并刷新地图
	        	String summaryFormat ="Tac : %s\nECGI : %s\nLac : %s\nCid : %s\n%s";
		        String summary=String.format(summaryFormat, sLac,sCell,scell.LAC,scell.CID,sLatLng.Address.toString());       
        		// After the summary is shown, the pin is drawn; a "gps" pin stores its converted
        		// position as the navigation end point, any other type the server's raw Lat and Lng.
        		// A non-numeric value throws while the map is being refreshed.
        		showDialog(summary); 
		        //刷新地图
		        refreshMap(sLatLng.Lat, sLatLng.Lng,sLac,sCell,sLatLng.Address,sLatLng.GpsType);
		        //ECGI基站导航：经纬度
		        if(!sLatLng.GpsType.equals("gps"))
		        {
		        gpsNaviEndPointLat=Double.parseDouble(sLatLng.Lat);
		        gpsNaviEndPointLng=Double.parseDouble(sLatLng.Lng);
		        }
		        gpsNaviEndPointLac=sLac;
		        gpsNaviEndPointCid=sCell;
		        gpsNaviEndPointAddress=sLatLng.Address;
               	break;        		
        	case MSG_GPS_UPDATEVIEW://更新GPS位置
        		// getDouble returns 0.0 for a missing key, and autoboxing never yields null, so
        		// this check always passes. A 0.0 start point is then treated as "no fix" by the
        		// navigation item.
        		Double lat=message.getData().getDouble("lat");
        		Double lng=message.getData().getDouble("lng");
        		if(lat!=null&&lng!=null){
        			gpsNaviStartPointLat=lat;
        			gpsNaviStartPointLng=lng;
        		}
        		break;     		 		
        	case MSG_ALERT_NOTFOUND:
        		showDialog("未找到该基站数据!");
        		break;  
        	case MSG_REFRESH_ERR://服务器返回查询错误
        		showDialog("查询出错，可能的原因有：\r\n1.您未接入互联网;\n2.服务器正在维护中。");
        		break;
        	case MSG_REFRESH_INPUTERR://输入值出错
        		showDialog("您输入的LAC或CID有误!\r\n如需查询16进制基站，请选中Hex选项。");
        		break;
        	// Codes 10 to 16 are the server error codes that the worker passes through unchanged;
        	// other two-character codes match no case and show nothing.
        	case 10://未找到基站
        		showDialog("未找到该基站!");
        		break;
        	case 16://超过查询次数限制
            	Toast.makeText(getApplicationContext(), "软件已超过查询次数，请续费后联系管理员远程开通!",  Toast.LENGTH_LONG).show();
            	break;
        	case 15://软件已过期
            	Toast.makeText(getApplicationContext(), "软件已过期",  Toast.LENGTH_LONG).show();
            	Toast.makeText(getApplicationContext(), "软件已超过查询次数，请续费后联系管理员远程开通!",  Toast.LENGTH_LONG).show();
            	break;
            case 14://手机被标记为丢失
                	Toast.makeText(getApplicationContext(), "该手机被标记为丢失，请联系管理员！",  Toast.LENGTH_LONG).show();                   	
            	break;	
            case 13://设备已禁用
            	Toast.makeText(getApplicationContext(), "您的设备被禁用，请联系管理员!",  Toast.LENGTH_LONG).show();
            	break;	
            case 12://服务器没有数据，需手动激活
                	Toast.makeText(getApplicationContext(), "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!",  Toast.LENGTH_LONG).show();                   	
            	break;	            
            case 11://服务器返回未取到IMEI
                	Toast.makeText(getApplicationContext(), "未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!",  Toast.LENGTH_LONG).show();                   	
            	break;	
        	}      
        	super.handleMessage(message);
        }
     };	
    //地图刷新,重载
    public void refreshMap() {
	    LatLng llDot = new LatLng(dLat,dLng);
		setMyOverlay(llDot,"LatLng","纬度:"+dLat+"\r\n"+"经度:"+dLng,false);
    }
    //地图刷新 重载
    public void refreshMap(String strLat,String strLng) {      
	    // Both strings must parse as doubles; the marker title is a fixed text rather than an
	    // address.
	    LatLng llDot = new LatLng(Double.parseDouble(strLat),Double.parseDouble(strLng));
		setMyOverlay(llDot,"YaJZ","地址",false);
    }
    //地图刷新 重载 
    public void refreshMap(String strLat,String strLng,String strAddress) {      
	    LatLng llDot = new LatLng(Double.parseDouble(strLat),Double.parseDouble(strLng));
		setMyOverlay(llDot,"YaJZ",strAddress,false);
    }
    //地图刷新 重载
    public void refreshMap(String strLat,String strLng,String strLac,String strCid,String strAddress,String gpstype) {      
	    // Only the GpsType values "gps" and "gpsBaidu" draw a pin; any other value draws nothing
	    // and leaves the view unchanged. gpstype must be non-null.
	    LatLng llDot = new LatLng(Double.parseDouble(strLat),Double.parseDouble(strLng));
	    if(gpstype.toString().equals("gps"))  		
	    {
	    	setMyOverlay(llDot,"YaJZ","Lac: "+strLac+"\r\n"+"Cid: "+strCid+"\r\n"+strAddress,"gps");
	    }
	    if(gpstype.toString().equals("gpsBaidu"))
	    {
	    	setMyOverlay(llDot,"YaJZ","Lac: "+strLac+"\r\n"+"Cid: "+strCid+"\r\n"+strAddress,"gpsBaidu");
	    }
    }
    //地图打标    
    private void setMyOverlay(LatLng desLatLngOld,String sTitle,String sSnippet,Boolean isGPS) {
        //地图覆盖物，描点后点击显示标题

    	if(isGPS==false)//基站位置标注并居中
    	{
			//设置地图级别为15	    
		    if(!isSetMapZoom){
		    	// Zooms to 15 only on the first cell pin of this activity's lifetime.
		    	MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
		    	mBaiduMap.setMapStatus(msu);
		        isSetMapZoom=true;
		    }
			//坐标转换
			CoordinateConverter converter  = new CoordinateConverter();
			// Input is treated as the SDK's COMMON coordinate type and converted to the map's own
			// type before it is drawn.
			converter.from(CoordinateConverter.CoordType.COMMON);
			// sourceLatLng 待转换坐标
			converter.coord(desLatLngOld);
			LatLng desLatLng = converter.convert();
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
			// The converted point, not the input, becomes the navigation end point and the centre
			// of the view.
			MarkerOptions ooA = new MarkerOptions().position(desLatLng).title(sSnippet).icon(bdA);
			//导航终点
			gpsNaviEndPointLat=desLatLng.latitude;
			gpsNaviEndPointLng=desLatLng.longitude;
			// Cell pins are never removed, so each lookup adds another marker to the map.
			mBaiduMap.addOverlay(ooA);
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(desLatLng);
            mBaiduMap.setMapStatus(u);
            // 设置点击事件监听器
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                // The click listener is replaced on every call, and they all behave the same.
                // Returning false lets the map's default marker handling continue after the toast.
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(getApplicationContext(),
                            marker.getTitle(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });    
    	}else 
    	{//GPS位置直接标注
    		// For a GPS marker, the previous one is removed first, so at most one GPS pin is on
    		// the map at a time.
    		Log.v("gpsnew", "desLatLngOld:"+desLatLngOld.toString());
            BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.gpspin);
            MarkerOptions ooA = new MarkerOptions().position(desLatLngOld).title("GPS").icon(bdA);
            
        	if (gpsOverLay != null) {
                gpsOverLay.remove();
            }
            gpsOverLay = mBaiduMap.addOverlay(ooA);
    	}
	}
    //地图打标 ，重载
    private void setMyOverlay(LatLng desLatLngOld,String sTitle,String sSnippet,String type) {
        //地图覆盖物，描点后点击显示标题
    	if(type.toString().equals("gps"))
    	{
			//坐标转换
			CoordinateConverter converter  = new CoordinateConverter();
			// "gps" results are converted from COMMON as in the other overload, and the converted
			// point becomes the navigation end point; this overload never changes zoom.
			converter.from(CoordinateConverter.CoordType.COMMON);
			// sourceLatLng 待转换坐标
			converter.coord(desLatLngOld);
			LatLng desLatLng = converter.convert();
			gpsNaviEndPointLat=desLatLng.latitude;
			gpsNaviEndPointLng=desLatLng.longitude;
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
			MarkerOptions ooA = new MarkerOptions().position(desLatLng).title(sSnippet).icon(bdA);
			
	        mBaiduMap.addOverlay(ooA);
	        MapStatusUpdate u = MapStatusUpdateFactory
	                   .newLatLng(desLatLng);
    	   mBaiduMap.setMapStatus(u);
    	   // 设置点击事件监听器
    	   mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
    	         public boolean onMarkerClick(Marker marker) {
    	              Toast.makeText(getApplicationContext(),
    	                      marker.getTitle(), Toast.LENGTH_SHORT).show();
    	              return false;
    	         }
    	   });
    	}
    	if(type.toString().equals("gpsBaidu"))
    	{
	        //设置地图级别为15	    
		    if(!isSetMapZoom){
		    	// "gpsBaidu" results get the same one-time zoom to 15 as cell pins from the other
		    	// overload.
		    	MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
		    	mBaiduMap.setMapStatus(msu);
		        isSetMapZoom=true;
		    }
    		Log.v("gpsnew", "desLatLngOld:"+desLatLngOld.toString());
            BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
            // The point is drawn unconverted, since this type is taken to already be in the map's
            // coordinate system.
            MarkerOptions ooA = new MarkerOptions().position(desLatLngOld).title(sSnippet).icon(bdA);               
            mBaiduMap.addOverlay(ooA);
	        MapStatusUpdate u = MapStatusUpdateFactory
	                   .newLatLng(desLatLngOld);
    	   mBaiduMap.setMapStatus(u);
    	   // 设置点击事件监听器
    	   mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
    	         public boolean onMarkerClick(Marker marker) {
    	              Toast.makeText(getApplicationContext(),
    	                      marker.getTitle(), Toast.LENGTH_SHORT).show();
    	              return false;
    	         }
    	   });
    	}
	}
    
    //百度定位
    public class MyLocationListener implements BDLocationListener {
        /**
         * Runs for every fix from whichever LocationClient registered it. It updates the
         * my-location layer directly and sends the coordinates to the handler for navigation use.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Radius and direction come straight from the fix; the layer enabled in initMap draws
            // them.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())//定位精度
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();//位置
            mBaiduMap.setMyLocationData(locData);           	
        	Message msg = new Message();	                
        	Bundle b=new Bundle();
        	// Copied into a Bundle because the handler reads the position from the message data,
        	// not from shared fields.
        	Double lat=location.getLatitude();
        	Double lng=location.getLongitude();
        	b.putDouble("lat", lat);  
        	b.putDouble("lng", lng);
        	msg.setData(b);
			msg.what = MSG_GPS_UPDATEVIEW; 
			handler.sendMessage(msg);
        }
    } 
    //初始化GPS定位
    private void initGPS(){       
    	// Location tracking starts only when the SoftGpsConfig preference holds a non-empty value
    	// other than "no".
    	sp = getSharedPreferences("SoftGpsConfig", 0); 
    	String strSoftGps = sp.getString("SoftGpsConfig", null); 
    	if(strSoftGps!=null&&!strSoftGps.isEmpty()&&!strSoftGps.equals("no"))
    	{   		
	    	lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);    
			// Stops early with a toast if the device GPS provider is off, so no client is created.
			if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				Toast.makeText(this, "本机GPS功能未开启!", Toast.LENGTH_SHORT).show();
				return;
			}
	    	try{
	    		// This client polls every 5000 ms, using the mode and coordinate type held in
	    		// locationMode and coordType. It replaces the reference in mLocationClient, and any
	    		// exception is ignored.
	    		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
	    		mMyLocationListener=new MyLocationListener();
	    		mLocationClient.registerLocationListener(mMyLocationListener);
			    LocationClientOption option = new LocationClientOption();
			    option.setLocationMode(locationMode);
			    option.setCoorType(coordType);
			    option.setScanSpan(5000);
			    option.setIsNeedAddress(false);
			    mLocationClient.setLocOption(option);
			    mLocationClient.start();
	    	}catch(Exception ex)
	    	{}
    	}
    }   
    
    /**
     * The map view must follow the activity's resume and pause, as the MapView lifecycle requires.
     */
    @Override
    public void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();      
        super.onResume();
    }
    @Override
    public void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
    	mMapView.onPause();
    	super.onPause();
    }
    /**
     * Stops location updates before the map view is destroyed. Clearing mMapView makes the
     * listener's null check drop any fix that arrives afterwards.
     */
    @Override
    public void onDestroy() {
    	//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理  
        //停止定位服务   
        mLocationClient.stop();
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
    	mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }  

    //GPS定位线程：每5秒注册定位监听
    private Runnable accThreadGPS=new Runnable(){
        // Each pass prepares a Looper on this thread, sleeps five seconds, registers
        // mMyLocationListener on mLocationClient, then blocks in Looper.loop. Exceptions are
        // logged and the loop repeats.
        public void run()
        {        	
        		while (true) {
        			  try{       			  			  
		                Looper.prepare();
        				Thread.sleep(5000);
        				mLocationClient.registerLocationListener(mMyLocationListener);
  		                Looper.loop(); 				  
        		  }catch(Exception e){ 
  			        	Log.v("GPS", e.toString());
  			      }     
        		}
         }
   };
}
