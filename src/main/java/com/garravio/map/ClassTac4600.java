/*
 * Looks up an LTE cell from a typed ECGI that contains 460, marks the cell on a Baidu map, and can
 * hand a driving route to that cell over to the Baidu Map app. A button click starts a worker
 * thread. The thread splits the ECGI into TAC and eNodeBID, asks ClassRemoteWebservice for
 * coordinates, and reports back only through the main-thread handler. The handler shows the
 * result, draws the marker and stores the route end point. A LocationClient started in onCreate
 * feeds MyLocationListener, which draws the location dot and posts each fix to the same handler to
 * store the route start point. The title bar menu switches map type and starts navigation only
 * once both points are nonzero.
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

/**
 * Activity holding all state for one lookup screen. The handler writes the gpsNavi fields and the
 * title bar menu reads them, with 0 meaning not yet known.
 */
public class ClassTac4600 extends Activity {
	
private static final String TAG="GpsActivity";

/**
 * scell and sLatLng are inner-class instances bound to webService. The search thread fills scell
 * and replaces sLatLng, and the handler reads both after MSG_REFRESH_LACCELL arrives.
 */
ClassRemoteWebservice  webService = new ClassRemoteWebservice();
ClassRemoteWebservice.SCell scell = webService.new SCell();
ClassRemoteWebservice.SLatLng sLatLng= webService.new SLatLng();
private TelephonyManager  tm;

	
	MapView mMapView = null;
	/**
	 * Default point used by refreshMap() with no arguments.
	 */
	private double dLat=35.96653382;
	private double dLng=120.175227;
	/**
	 * Initial far-out zoom applied in initMap; mapZoomCellFind replaces it on the first cell
	 * marker.
	 */
	private int mapZoom=3;
	
	private int iFirstGPSNum=0;
	private int mapZoomCellFind=15; 	//转到基站后的Zoom
	/**
	 * Set once the first cell marker has zoomed the map, so later markers only recenter and keep
	 * whatever zoom the user chose.
	 */
	private Boolean isSetMapZoom=false;
	
    /**
     * The single GPS marker drawn by setMyOverlay with isGps true, kept so the previous one can be
     * removed before a new one is added.
     */
    private Overlay gpsOverLay;	
    
    private LatLng ConvertPoint;
    
	SharedPreferences sp;//首选项对象

	
	private LocationManager lm;//（GPS定位管理器）
	private Boolean isFirstGps=true;//第一次定位标记
	
	private int iSateliteNum=0;

	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	
	/**
	 * Read only by initGPS; onCreate builds its own LocationClientOption.
	 */
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;//定位模式
	private String coordType="bd09ll";//坐标类型
	private String tempGPSType = "未知";
	
	//导航相关	
	private double gpsNaviStartPointLat=0;  //起点Lat
	/**
	 * Route start, stored from each location fix by the handler; 0 in either value means no fix
	 * yet and blocks navigation.
	 */
	private double gpsNaviStartPointLng=0;  //起点Lng
	
	private double gpsNaviEndPointLat=0;  //终点Lat
	/**
	 * Route end, set when a cell is found; both values must be nonzero before navigation or street
	 * view is offered.
	 */
	private double gpsNaviEndPointLng=0;  //终点Lng
	private String gpsNaviEndPointLac="";  //终点Lac
	private String gpsNaviEndPointCid="";  //终点Cid
	private String gpsNaviEndPointAddress="";  //终点address

	ClassPublicFunction info = new ClassPublicFunction();
	/**
	 * Handler message codes. Codes 10 to 16 have no names here because they arrive as server error
	 * codes taken from the returned Lat string.
	 */
	private static final int MSG_REFRESH_NULL = 0;			//按经纬度标注
	private static final int MSG_REFRESH_LATLNG = 1;		//刷新坐标
	private static final int MSG_REFRESH_LACCELL = 2;		//刷新基站坐标
	private static final int MSG_ALERT_NOTFOUND = 4;		//弹出Dialog提示
	private static final int MSG_GPS_UPDATEVIEW =5; 		//GPS位置更新
	private static final int MSG_GPS_UPDATEVIEW_NULL =6;
	private static final int MSG_REFRESH_ERR =7; 			//查询出错
	private static final int MSG_REFRESH_INPUTERR =8; 		//输入格式错误
	
	private String imei;
	
	private EditText mTxtEcgi;
	private Button mBtnSearch;
	private String  strInputECGI4600;
	
	private TitleBar mTitleBar;
	
	BaiduMap mBaiduMap ;
	/**
	 * Builds the screen in three separately guarded steps: map and title bar, search button,
	 * location client. A failure in one is logged or shown and the others still run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		//主线程中的磁盘和网络操作打印日志
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        // The VM policy kills the process on a leaked SQLite object, while the thread policy only
        // logs disk and network use on the main thread.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
        
		SDKInitializer.initialize(getApplicationContext());
		// The layout must be inflated before initTitleBar, initMap and initSearch look up their
		// views.
		setContentView(R.layout.activity_cell_map_tac_460);
		
		try {
			//获取imei
			imei=info.getImeiOrUdid(ClassTac4600.this);
			
			//标题栏初始化，初始化地图
			 initTitleBar();
			 initMap();
	         // Logs only whether an IMEI was found, never its value.
	         Log.v("imei", "4600:134: " + (imei == null ? "null" : "***"));
		} catch (Exception e) {
			Log.v("TAG", "初始化地图出错:" + e.toString());
		}	
		try {
			//查询初始化
			initSearch();
		} catch (Exception e) {
			Log.v("TAG", "初始化基站查询和勘测出错：" + e.toString());
			showDialog(e.toString());
		}
		try {
			//声明LocationClient类
			mLocationClient = new LocationClient(ClassTac4600.this);
			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
	    	option.setCoorType("bd09ll");//设置返回的定位结果坐标系
	    	// A fix is requested every 1000 ms in bd09ll, the map's own coordinate system, so
	    	// fixes are shown and stored without conversion.
	    	int span=1000;
	    	option.setScanSpan(span);//定位请求间隔
	    	mLocationClient.setLocOption(option);
			
			MyLocationListener myListener = new MyLocationListener();
			mLocationClient.registerLocationListener(myListener);
	    	mLocationClient.start();
		} catch (Exception e) {
			Log.v("TAG", "初始化GPS出错:" + e.toString());
			showDialog(e.toString());
		}
        
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * The left title button closes the activity; the right action opens a list dialog whose items
	 * are matched by their display text.
	 */
	private void initTitleBar() {
		//标题栏
		 mTitleBar = (TitleBar )findViewById(R.id.titilebar_460);

	     //标题栏左边事件监听 
		 mTitleBar.setLeftClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v){
	                finish();
	            }
	        });
		 mTitleBar.setCenterClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
		 mTitleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
		            @Override
		            public void performAction(View view) {
		            	// The list is rebuilt on every tap, so its entries always carry the texts
		            	// compared in the click listener below.
		            	List<MaterialSimpleListItem> items = new ArrayList<>();
		    		    items.add(new MaterialSimpleListItem.Builder(ClassTac4600.this)
		    		            .content("地图模式")
		    		            .icon(R.drawable.menu_map)
		    		            .build());
		    			items.add(new MaterialSimpleListItem.Builder(ClassTac4600.this)
		    					.content("卫星模式")
		    					.icon(R.drawable.menu_smap)
		    					.build());
		    			items.add(new MaterialSimpleListItem.Builder(ClassTac4600.this)
		    	        	    .content("4600基站导航")
		    	        	    .icon(R.drawable.menu_navigat)
		    	        	    .build());
		    	        
		    			MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items)
		    				.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
		    					@Override
		    					public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
		    						// Matching is by content string, so each text tested here must
		    						// equal the text passed to the builders above.
		    						if(item.getContent().equals("地图模式"))
		    						{
		    							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		    						}
		    						if(item.getContent().equals("卫星模式"))
		    						{
		    							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		    						}
		    						if(item.getContent().equals("4600基站导航"))
		    						{
		    							//起点为GPS位置，终点为查询到的基站
		    							if(gpsNaviStartPointLat!=0&&gpsNaviStartPointLng!=0)
		    							{
		    								if(gpsNaviEndPointLat!=0&&gpsNaviEndPointLng!=0)
			    							{
		    									AlertDialog.Builder builder = new AlertDialog.Builder(ClassTac4600.this);
		    									builder.setTitle("4600基站导航");
		    									builder.setMessage("起点： 我的GPS位置\r\n终点Lat： "+gpsNaviEndPointLat+"\r\n终点Lng： "+gpsNaviEndPointLng+"\r\n\r\n为确保4600基站经纬度定位精度，系统将自动切换到百度地图APP导航");
		    									builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() 
			    									{
			    										@Override
			    										public void onClick(DialogInterface dialog, int which) 
			    										{
			    											LatLng pt1 = new LatLng(gpsNaviStartPointLat, gpsNaviStartPointLng);
			    											LatLng pt2 = new LatLng(gpsNaviEndPointLat, gpsNaviEndPointLng);
			    											
			    											// Driving route request from the current fix to the
			    											// stored cell position, handed to the Baidu Map app.
			    											RouteParaOption para = new RouteParaOption()
			    											        .startPoint(pt1)
			    											        .endPoint(pt2);
			    											
			    											try {
			    											    BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, ClassTac4600.this);
			    											} catch (BaiduMapAppNotSupportNaviException e) {
			    											    e.printStackTrace();
			    											 
			    											    AlertDialog.Builder builder = new AlertDialog.Builder(ClassTac4600.this);
			    											    builder.setTitle("下载百度地图APP官方版");
			    											    builder.setMessage(
			    											      "您尚未安装百度地图app或app版本过低，点击确认安装？");
			    											 
			    											    builder.setPositiveButton("确定下载",
			    											      new DialogInterface.OnClickListener() {
			    											       @Override
			    											       public void onClick(DialogInterface dialog,
			    											         int which) {
			    											        OpenClientUtil.getLatestBaiduMapApp(ClassTac4600.this);
			    											       }
			    											      });
			    											    builder.setNegativeButton("暂不下载",
			    											      new DialogInterface.OnClickListener() {
			    											       @Override
			    											       public void onClick(DialogInterface dialog,
			    											         int which) {
			    											       }
			    											      });
			    											    builder.setCancelable(false).create();
			    											    builder.show();
			    											}
			    											// Runs after either branch to release the route plan
			    											// helper bound to this activity.
			    											BaiduMapRoutePlan.finish(ClassTac4600.this);
			    										}
			    									});
			    		    									
		    									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    									@Override
			    									public void onClick(DialogInterface dialog, int which) 
			    									{
			    									}
			    								});  												 
			    										
											 	builder.setCancelable(false).create();
										    	builder.show();
											}
		    								else
											{
												Toast.makeText(ClassTac4600.this, "请先查询4600基站后再导航",Toast.LENGTH_SHORT).show();
												return;
											}
		    							}
		    							else
										{
											Toast.makeText(ClassTac4600.this, "无法获取您的GPS位置，请打开GPS并在室外使用。",Toast.LENGTH_SHORT).show();
											return;
										}
		    						}
		    						// Opens the street view screen with the end point and address;
		    						// it runs only when a list item carries this exact text.
		    						if(item.getContent().equals("4600基站街景"))
		    						{
		    							if(gpsNaviEndPointLat!=0&&gpsNaviEndPointLng!=0)
		    							{
		    								try 
		    								{
												Intent intent = new Intent();
												intent.setClass(ClassTac4600.this, ClassBaidu_quanjing.class);
												
												Bundle bundle=new Bundle();
												bundle.putDouble("lat", gpsNaviEndPointLat);
												bundle.putDouble("lng", gpsNaviEndPointLng);
												bundle.putString("address", gpsNaviEndPointAddress);
												
												intent.putExtras(bundle);
												startActivity(intent);
											}
											catch (Exception e) 
											{
												Log.v("QuanJing", e.toString());
											}
										
		    							}
		    							else
										{
											Toast.makeText(ClassTac4600.this, "请先查询4600基站后再进入街景模式",Toast.LENGTH_SHORT).show();
											return;
										}
											
		    						}
		    					}
		    				});
		    			new MaterialDialog.Builder(ClassTac4600.this)
		    				.adapter(adapter, null)
		    				.show();
		            }
		        });
	}
	/**
	 * These menu items have no handling of their own: onOptionsItemSelected passes every item to
	 * the superclass, and the same actions live in the title bar menu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "地图模式");
        menu.add(0, 2, 0, "卫星模式");
        menu.add(0, 4, 0, "4600基站导航");
        
        return super.onCreateOptionsMenu(menu);
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Caches the BaiduMap from the layout's MapView, starts at zoom mapZoom and turns on the
	 * location layer that MyLocationListener feeds.
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(false);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapZoom ));
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * Checks only that the field is non-empty and starts with 460, then starts a new thread per
	 * click and disables the button until the handler receives the result. The exact format is
	 * enforced by the parse in accRunBtnSearch.
	 */
	private void initSearch()
	{
    	tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTxtEcgi =(EditText) findViewById(R.id.txtEcgi); 
        mBtnSearch=(Button)findViewById(R.id.btnSearch);      
        mBtnSearch.setOnClickListener(new View.OnClickListener() {       	
			@Override
			public void onClick(View v) 
			{   
				if(mTxtEcgi.getText().toString().equals(""))
				{
					showDialog("TAC/ECGI不得为空!");
				}
				else
				{
					if(mTxtEcgi.getText().toString().startsWith("460"))
					{
						mBtnSearch.setEnabled(false);
						Thread getCell = new Thread(accRunBtnSearch); 
						getCell.start();
					}
					else
					{
						showDialog("ECGI必须以460开头，如:4600125086016801");
					}
				}
			}});
	}
	
	/**
	 * Runs off the main thread so the web service call does not block the UI. Every outcome is
	 * reported as a handler message, never as a dialog from this thread.
	 */
	private Runnable accRunBtnSearch = new Runnable() 
    {
      @Override
      public void run() 
      {
      	try 
      	{
      		// Copy of the input kept for the result dialog built in the handler.
      		strInputECGI4600=mTxtEcgi.getText().toString();
      		// MCC and MNC are fixed at 460 and 0 rather than parsed from the input.
      		scell.MCC=460;
      		scell.MNC=0;
      		try 
      		{
      			// Fixed positions: characters 5 to 8 are the TAC and 9 to 15 the eNodeBID, both
      			// hex. For 4600125086016801, 2508 gives TAC 9480 and 6016801 gives eNodeBID
      			// 100755457. Input shorter than 16 characters or with non-hex digits throws and
      			// becomes MSG_REFRESH_INPUTERR; extra trailing characters are ignored.
      			scell.LAC=Integer.parseInt(strInputECGI4600.substring(5, 9),16);
          		scell.CID=Integer.parseInt(strInputECGI4600.substring(9,16),16);
			} catch (Exception e2) 
			{
				Message msgCellCustom= new Message();
      			msgCellCustom.what =MSG_REFRESH_INPUTERR;
      			handler.sendMessage(msgCellCustom);
				return;
			}
      		
      		try 
      		{
      			// The IMEI read in onCreate is sent with each query.
      			scell.IMEI=imei;
          		// Blocking network call. Any exception here, including a null Lat reaching
          		// toString, becomes MSG_REFRESH_ERR.
          		sLatLng =webService.getLatLng(scell);
          		
          		//Lat为1开头的两位数时是服务器返回的错误码，交给handler提示
          		if(sLatLng.Lat.toString().substring(0,1).equals("1")&&sLatLng.Lat.toString().length()==2 )
          		{
          			Message msgCellCustom= new Message();
          			// For example, Lat 13 is sent as message 13, the disabled-device toast, while
          			// a real latitude such as 36.07 is longer than two characters and goes to
          			// MSG_REFRESH_LACCELL.
          			msgCellCustom.what =Integer.parseInt(sLatLng.Lat.toString());
          			handler.sendMessage(msgCellCustom);
          		}
          		else 
          		{
          			Message msgCellCustom= new Message();
          			msgCellCustom.what =MSG_REFRESH_LACCELL;
          			handler.sendMessage(msgCellCustom);
          		}
			} catch (Exception e) 
			{
				Message msgCellCustom= new Message();
				msgCellCustom.what =MSG_REFRESH_ERR;
				handler.sendMessage(msgCellCustom);
			}		
		}
		catch (Exception e)
		{}		
      }
    };
	
	/**
	 * Builds an alert with a single dismiss button. It creates a dialog, so it is only called on
	 * the main thread, which is why the search thread goes through the handler instead.
	 */
	public void showDialog(String contentStr)
	{
		 new AlertDialog.Builder(this).setTitle("布谷鸟")  //设置对话框标题
		 .setMessage(contentStr) //设置显示的内容
		 .setNegativeButton("确定",new DialogInterface.OnClickListener() 
		 {
			 @Override
			 public void onClick(DialogInterface dialog, int which)
			 {
			 }
		 })
		 .show();
    }
	/**
	 * Marks the default dLat/dLng point through the cell-marker path of setMyOverlay.
	 */
	public void refreshMap()
	{
   		setMyOverlay(new LatLng(dLat,dLng),"LatLng","纬度:"+dLat+"\r\n经度:"+dLng,false);
	}
	
	/**
	 * The strings are parsed with Double.parseDouble, so a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public void refreshMap(String lat,String lng)
	{
   		setMyOverlay(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)),"YaJZ","地址",false);
	}
	
	public void refreshMap(String lat,String lng,String address)
	{
   		setMyOverlay(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)),"YaJZ",address,false);
	}
	
	
	/**
	 * Picks the marker path by the server's coordinate type: gps coordinates are converted before
	 * drawing, gpsBaidu ones are drawn as given, and any other type draws nothing. The label joins
	 * TAC, eNodeBID and address.
	 */
	public void refreshMap(String lat,String lng,String tac,String eNodeBID,String address,String gpsType)
	{
   		// This local shadows the ConvertPoint field, which stays unchanged.
   		LatLng ConvertPoint = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
   		
   		if(gpsType.toString().equals("gps"))
   		{ 
   			setMyOverlay(ConvertPoint,"","TAC: "+tac+"\r\neNodeBID: "+eNodeBID+"\r\n"+address,"gps");
   		}
   		if(gpsType.toString().equals("gpsBaidu"))
   		{
   			setMyOverlay(ConvertPoint,"","TAC: "+tac+"\r\neNodeBID: "+eNodeBID+"\r\n"+address,"gpsBaidu");
   		}
	}
	
	/**
	 * Cell path (isGps false): zoom in once, convert COMMON coordinates to the map system, add a
	 * pin, store the converted point as the route end, and recenter. GPS path (isGps true): keep
	 * exactly one GPS pin by removing the previous overlay first.
	 */
	private void setMyOverlay(LatLng ConvertPoint ,String str,String str2,Boolean isGps) 
	{	
		if(isGps==false)
		{
    		if(isSetMapZoom==false)
    		{
    			// The first marker zooms from the initial 3 to 15; isSetMapZoom then stops later
    			// markers from resetting the zoom.
    			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
    			mBaiduMap.setMapStatus(msu);
    			isSetMapZoom=true;
    		}  

    		 //将GPS设备采集的原始GPS坐标转换成百度坐标
    		CoordinateConverter converter  = new CoordinateConverter();
    		// COMMON marks the input as the common coordinate system; convert returns the point in
    		// map coordinates, and the parameter is reassigned to it.
    		converter.from(CoordinateConverter.CoordType.COMMON);
    		//待转换坐标
    		converter.coord(ConvertPoint);
    		ConvertPoint = converter.convert();
    		
    		// add overlay  
    		BitmapDescriptor bd = BitmapDescriptorFactory .fromResource(R.drawable.pinlarge);
    		MarkerOptions ooA = new MarkerOptions().position(ConvertPoint).title(str2).icon(bd);
    		
    		//给终点赋值
    		gpsNaviEndPointLat = ConvertPoint.latitude;
			gpsNaviEndPointLng = ConvertPoint.longitude;
     		// Each call adds a new pin, and earlier cell pins stay on the map.
     		mBaiduMap.addOverlay(ooA);
     		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ConvertPoint));
     		// The listener is replaced on every call. It shows the tapped marker's title, and
     		// returning false leaves the event unconsumed.
     		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) 
				{
					Toast.makeText(ClassTac4600.this.getApplicationContext(), marker.getTitle(), Toast.LENGTH_SHORT).show();
					return false;
				}
			});
		}
    		else
    		{
    			Log.v("gpsnew","desLatLngOld:"+ConvertPoint.toString());
    			//设置GPSOverLay
        		BitmapDescriptor bd = BitmapDescriptorFactory .fromResource(R.drawable.gpspin);
        		MarkerOptions ooA = new MarkerOptions().position(ConvertPoint).title("GPS").icon(bd);
        		
        		//清除旧的GPS覆盖物
        		if(gpsOverLay!=null)
    			{
    				gpsOverLay.remove();
    			}
    			// 添加新的覆盖物
    			gpsOverLay = mBaiduMap.addOverlay(ooA);
    		}    
		}

	
	/**
	 * Variant used for server results: gps needs conversion, while gpsBaidu is already in map
	 * coordinates. The gps path stores the converted point as the route end; for gpsBaidu the
	 * handler stores it.
	 */
	private void setMyOverlay(LatLng ConvertPoint ,String str,String str2,String markerType) 
	{
		if(markerType.toString().equals("gps"))
		{
        		 //将GPS设备采集的原始GPS坐标转换成百度坐标
	    		CoordinateConverter converter  = new CoordinateConverter();
	    		converter.from(CoordinateConverter.CoordType.COMMON);
	    		//待转换坐标
	    		converter.coord(ConvertPoint);
	    		ConvertPoint = converter.convert();
	    		//给终点赋值
	    		gpsNaviEndPointLat = ConvertPoint.latitude;
	    		gpsNaviEndPointLng = ConvertPoint.longitude;
	    		
	    		// add overlay  
	    		BitmapDescriptor bd = BitmapDescriptorFactory .fromResource(R.drawable.pinlarge);
	    		MarkerOptions ooA = new MarkerOptions().position(ConvertPoint).title(str2).icon(bd);
	    		
	     		mBaiduMap.addOverlay(ooA);
	     		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ConvertPoint));
	     		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() 
	     		{
					@Override
					public boolean onMarkerClick(Marker marker) 
					{
						Toast.makeText(ClassTac4600.this.getApplicationContext(), marker.getTitle(), Toast.LENGTH_SHORT).show();
						return false;
					}
				});
    		}
			// The gpsBaidu path zooms in once like the cell path, while the gps path above keeps
			// the current zoom.
			if(markerType.toString().equals("gpsBaidu"))
			{
				if(isSetMapZoom==false)
	    		{
	    			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
	    			mBaiduMap.setMapStatus(msu);
	    			isSetMapZoom=true;
	    		}
				Log.v("gpsnew","desLatLngOld:"+ConvertPoint.toString());
	        		BitmapDescriptor bd = BitmapDescriptorFactory .fromResource(R.drawable.pinlarge);
	        		MarkerOptions ooA = new MarkerOptions().position(ConvertPoint).title(str2).icon(bd);
	    			mBaiduMap.addOverlay(ooA);
	    			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ConvertPoint));
		     		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() 
		     		{
						@Override
						public boolean onMarkerClick(Marker marker) 
						{
							Toast.makeText(ClassTac4600.this.getApplicationContext(), marker.getTitle(), Toast.LENGTH_SHORT).show();
							return false;
						}
					});
			}
    	}	
	
	/**
	 * Starts a 5000 ms location client only when the SoftGpsConfig preference holds a value other
	 * than no, and only if the GPS provider is enabled; otherwise it returns, after a toast in the
	 * disabled case.
	 */
	private void initGPS()
	{
		//sp保存标记，标记为空或为no时不开启定位
		sp = getSharedPreferences("SoftGpsConfig", Context.MODE_PRIVATE);
		String temp = sp.getString("SoftGpsConfig", null);
		 
		if ((temp == null || temp.isEmpty()) || temp.equals("no")) {
			return;
		} else {
			try {
				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				// GPS未开启，退出函数
				if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Toast.makeText(this, "本机GPS功能未开启!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				// Replaces mLocationClient, so onDestroy stops whichever client was created last.
				mLocationClient =new LocationClient(getApplicationContext());
				mMyLocationListener=new MyLocationListener();
		         mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
		         LocationClientOption option = new LocationClientOption();
		 
		         option.setLocationMode(locationMode);
		         option.setCoorType(coordType);
		         int span=5000;
		        
		         option.setScanSpan(span);
		 
		         option.setIsNeedAddress(false);
		 
		         mLocationClient.setLocOption(option);
		         mLocationClient.start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Receives fixes from LocationClient. It updates the location layer directly and passes the
	 * coordinates to the handler, so the route start is written alongside the other navigation
	 * fields.
	 */
	public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不再处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // Accuracy radius and direction come from the fix; the coordinates are already bd09ll
            // and go to the map unchanged.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            
            // Lat and Lng travel in a Bundle under the keys lat and lng, the keys the handler
            // reads back.
            Message msg = new Message();
			Bundle bundle = new Bundle();						
			Double Lat=location.getLatitude();
			Double Lng=location.getLongitude();
			
			bundle.putDouble("lat", Lat);			//定位得到的坐标
			bundle.putDouble("lng", Lng);
			msg.setData(bundle);
			msg.what = MSG_GPS_UPDATEVIEW;
			handler.sendMessage(msg);
        }
        
    }
	
	/**
	 * Each pass prepares a Looper for the current thread, waits 5 s, registers mMyLocationListener
	 * and then blocks in Looper.loop. An exception is logged and the loop starts over.
	 */
	private Runnable accThreadGPS = new Runnable() 
    {
      @Override
      public void run() 
      {
    	  while(true)
    	  {
    		  try 
    		  {
		    	Looper.prepare();
				Thread.sleep(5000);
		    	mLocationClient.registerLocationListener(mMyLocationListener);  //注册监听函数
				Looper.loop();
			}
    		  catch (Exception e)
    		  {
    			Log.v("GPS", e.toString());
			}
    	  }
      } 
    };
	
	/**
	 * The MapView needs the activity's resume and pause calls forwarded to it.
	 */
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	/**
	 * Stops location updates before tearing down the map, then nulls mMapView so a late fix
	 * returns early in onReceiveLocation.
	 */
	@Override
	public void onDestroy() 
	{
		mLocationClient.stop();  	
		mBaiduMap.setMyLocationEnabled(false);  									   
		mMapView.onDestroy();        	
		// 清除地图数据
		mMapView = null;
		super.onDestroy();
	}

	 /**
	  * Created on the main thread during construction, so the no-argument constructor binds it to
	  * the main looper. All UI work from the search thread and from location fixes lands here.
	  */
	 private Handler handler = new Handler() 
	    {
	      @Override
	      public void handleMessage(Message msg) 
	      {
	    	  // The search thread can still report after the screen is left; a destroyed activity
	    	  // can show no dialog and has no map.
	    	  if (isDestroyed()) return;
	    	  switch (msg.what) 
	        {
	          case MSG_REFRESH_NULL:
	        	  Toast.makeText(getApplicationContext(), "您输入的为经纬度,正在标注...", Toast.LENGTH_LONG).show();
	        	  refreshMap();
	          	  break;
	          // Reads scell and sLatLng as the search thread left them. For a gps-type marker the
	          // route end is the converted position stored by setMyOverlay; otherwise it is the
	          // server coordinate stored below.
	          case MSG_REFRESH_LACCELL:
	        	  String strResult = String.format("4600基站 : %s\nTAC : %s" +"\neNodeBID : %s" +"\nLat : %s" +"\nLng : %s\n" +"%s"
          			  , strInputECGI4600,scell.LAC,scell.CID,sLatLng.Lat,sLatLng.Lng,sLatLng.Address.toString());
        		  showDialog(strResult);
        		  refreshMap(sLatLng.Lat,sLatLng.Lng,""+scell.LAC,""+scell.CID,sLatLng.Address,sLatLng.GpsType);		  
        		  
          		    //给结束赋值，给百度地图导航用
          		  if(!sLatLng.GpsType.equals("gps"))
          		  {
          		  gpsNaviEndPointLat = Double.parseDouble(sLatLng.Lat);
    			  gpsNaviEndPointLng = Double.parseDouble(sLatLng.Lng);
          		  }
    			  gpsNaviEndPointLac=""+scell.LAC;
    			  gpsNaviEndPointCid=""+scell.CID;
    			  gpsNaviEndPointAddress=sLatLng.Address;
        		  break;
	          case MSG_ALERT_NOTFOUND:
	        	  showDialog("未找到该基站数据!");
	        	  break;
	          case MSG_REFRESH_ERR:
	        	  showDialog("查询出错，可能的原因有：\r\n1.您未接入互联网;\n2.服务器正在维护中。");
	        	  break;
	          case MSG_REFRESH_INPUTERR:
	        	  showDialog("ECGI必须以460开头，如:4600125086016801");
	        	  break;
	          // Cases 10 to 16 are the two-digit codes the search thread takes from the Lat field;
	          // each shows its matching message.
	          case 10: 		      
	        	  showDialog("未找到该基站!");
	        	  break;
	          case 11:
	        	  Toast.makeText(getApplicationContext(), "未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!", Toast.LENGTH_LONG).show();
	        	  break;
	          case 12: 		      
	        	  Toast.makeText(getApplicationContext(), "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!", Toast.LENGTH_LONG).show();
	        	  break;
	          case 13: 		      
	        	  Toast.makeText(getApplicationContext(), "您的设备被禁用，请联系管理员!", Toast.LENGTH_LONG).show();
	        	  break;
	          case 14://该手机被标记为丢失的处理
	        	  Toast.makeText(getApplicationContext(), "该手机被标记为丢失，请联系管理员！", Toast.LENGTH_LONG).show();
	        	  break;
	          case 15:
	        	  Toast.makeText(getApplicationContext(), "软件已过期",Toast.LENGTH_LONG).show();
	        	  Toast.makeText(getApplicationContext(),"软件已超过查询次数，请续费后联系管理员远程开通!",Toast.LENGTH_LONG).show();
	        	  break;
	          case 16: //该软件被标记为超过使用次数
	        	  Toast.makeText(getApplicationContext(), "软件已超过查询次数，请续费后联系管理员远程开通!",Toast.LENGTH_LONG).show();	
	        	  break;
			  // Every fix overwrites the start point; the nonzero test in the title bar menu is
			  // what tells whether a fix has arrived.
			  case MSG_GPS_UPDATEVIEW: //GPS位置更新
				  Double lat = msg.getData().getDouble("lat");
				  Double lng = msg.getData().getDouble("lng");
				  if(lat!=null&&lng!=null)
				  {
					  //给开始GPS赋值，给百度地图导航用
		    		  gpsNaviStartPointLat = lat;
		    		  gpsNaviStartPointLng = lng;
				  }	 
		          break;
	        }
	        if(msg.what!=MSG_GPS_UPDATEVIEW)
	        {
	        	mBtnSearch.setEnabled(true);
	        }
	        super.handleMessage(msg);
	      }
	   };
	}
