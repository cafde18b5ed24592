/*
 * Decodes a typed geohash into the centre of its cell, converts that WGS84 point into the BD09
 * frame the map SDK draws in, shows it in the latitude and longitude fields and drops a marker
 * there. A search click validates and converts on the main thread, then a worker Runnable packs
 * the result into a Message that the main-thread handler turns into field updates and a marker;
 * location fixes come back through the same handler. The marker code stores the marked point as
 * the navigation end and each fix as the navigation start, and the title-bar menu passes both to
 * an external route planner once both are non-zero. The map view must receive the activity's
 * resume, pause and destroy calls, and SDK initialisation must come before the layout is inflated.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassGeohashToLatlng extends Activity {
	private TitleBar mTitleBar;
	private String url_help_geohash;

	private static final String TAG = "GpsActivity";
	private LocationManager lm;

	/**
	 * Message codes passed to handler; only the codes that have a case in handleMessage cause any
	 * action, and the others fall through to the default handling.
	 */
	private static final int MSG_REFRESH_NULL = 0x00;
	private static final int MSG_REFRESH_LATLNG = 0x01;
	private static final int MSG_REFRESH_LACCELL = 0x02;
	private static final int MSG_ALERT_NOTFOUND = 0x04;
	private static final int MSG_GPS_UPDATEVIEW = 0x05;
	private static final int MSG_GPS_UPDATEVIEW_NULL = 0x06;
	private static final int MSG_REFRESH_ERR = 0x07;
	private static final int MSG_ERROR_INPUT_LATLNG = 0x08;
	private static final int MSG_REFRESH_OK = 0x09;

	/**
	 * SCell and SLatLng are inner classes, so each needs an outer ClassRemoteWebservice instance,
	 * which is why they are built with remoteWebService.new.
	 */
	ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
	ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
	ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();

	/**
	 * Written on the main thread by the search click just before the worker thread starts, then
	 * read by accRunBtnSearch; Thread.start makes the write visible to that thread.
	 */
	private LatLng desLatLngBD09;

	private TextView tvLblBaidu09GPS;
	private TextView tvLblGPS;

	private String gpsNaviEndPointAddress;

	// 百度地图相关
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Default coordinates used by the no-argument refreshMap, which marks these field values
	 * rather than any user input.
	 */
	private double dLat = 36.6154803;
	private double dLng = 109.5214133;
	/**
	 * Initial zoom applied in initMap; mapZoomCellFind (15) is used instead the first time a
	 * converted marker is placed.
	 */
	private int mapZoom = 16;
	private int iFirstGPSNum = 0;

	private int mapZoomCellFind = 15;

	/**
	 * One-shot flag shared by the GPS handler and the marker code: whichever sets it first stops
	 * the other from re-zooming (marker code) or re-centring on a fix (GPS handler).
	 */
	private Boolean isSetMapZoom = false;
	private Boolean isFirstGps = true;

	@SuppressWarnings("unused")
	private int iSateliteNum = 0;

	/**
	 * Navigation endpoints in BD09; the value 0 means "not yet known", and the navigation menu
	 * item refuses to start until both pairs are non-zero.
	 */
	private double gpsNaviStartPointLat = 0;
	private double gpsNaviStartPointLng = 0;
	private double gpsNaviEndPointLat = 0;
	private double gpsNaviEndPointLng = 0;

	private String input_geohash;

	private EditText mGeohash;
	private EditText mTxtLat;
	private EditText mTxtLng;
	private View mBtnSearch;
	private TelephonyManager tm;

	private double[] bd09Coords_converted;

	private LatLng ConvertPoint;

	Spinner spinner;
	private String strSpinnerGPSType;

	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Requests BD09 latitude and longitude from the location client, so fixes, markers and
	 * navigation points all share the same frame and need no conversion against each other.
	 */
	private String coordType = "bd09ll";

	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main looper and every case below runs on the UI thread, which is what lets the worker
	 * Runnable touch views through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_NULL:
				Toast.makeText(ClassGeohashToLatlng.this, "您输入的为经纬度,正在标注...", Toast.LENGTH_LONG).show();
				// Marks the dLat/dLng fields in the frame chosen by the spinner label.
				refreshMap();
				break;

			case MSG_REFRESH_ERR:
				Toast.makeText(ClassGeohashToLatlng.this, "您未连接到互联网或远程数据库服务器故障!", Toast.LENGTH_LONG).show();
				break;
			// 未找到基站
			case MSG_ALERT_NOTFOUND:
				showDialog("未找到该基站数据!");
				break;
			// 更新GPS指针
			case MSG_GPS_UPDATEVIEW:

				// Bundle.getDouble returns a primitive that is boxed here, so a missing key yields
				// 0.0 rather than null; these locals shadow the dLat/dLng fields.
				Double dLat = msg.getData().getDouble("lat");
				Double dLng = msg.getData().getDouble("lng");
				DecimalFormat decimalFormat = new DecimalFormat("#######.000000");

				if (dLat != null && dLng != null) {
					try {
						Double curGPSLat = dLat;
						Double curGPSLng = dLng;
						Log.v("GPS", "757 dLat:" + dLat.toString() + "lng:" + dLng.toString());
						// A value of Double.MIN_VALUE is treated as "no fix": it is no navigation
						// start and the map is not moved for it.
						if (curGPSLat != Double.MIN_VALUE && curGPSLng != Double.MIN_VALUE) {
							// The latest fix becomes the start point for navigation even when the
							// map is not recentred.
							gpsNaviStartPointLat = dLat;
							gpsNaviStartPointLng = dLng;

							// Only the first valid fix recentres the map, so the user's panning is
							// not undone every second by later fixes.
							if (!isSetMapZoom) {
								LatLng ll = new LatLng(curGPSLat, curGPSLng);
								mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
								isSetMapZoom = true;
							}
						}
					} catch (Exception ex) {
					}
				}
				break;

			case MSG_ERROR_INPUT_LATLNG:
				Toast.makeText(ClassGeohashToLatlng.this, "经纬度输入错误!", Toast.LENGTH_LONG).show();
				break;

			case MSG_REFRESH_OK:
				// Values produced by accRunBtnSearch; the coordinates are already BD09, so
				// refreshMap's three-argument form places them without further conversion.
				String geohash = msg.getData().getString("geohash");
				Double lat = msg.getData().getDouble("lat_bd09");
				Double lng = msg.getData().getDouble("lng_bd09");

				mTxtLat.setText(lat.toString());
				mTxtLng.setText(lng.toString());

				Log.v("ClassGeohashToLatlng", "MSG_REFRESH_OK bd09 lat:" + lat + ",lng:" + lng);

				XToast.success(ClassGeohashToLatlng.this, "转换成功：" + lat + ", " + lng, Toast.LENGTH_LONG).show();

				// The coordinates go through their string forms because the refreshMap overloads
				// take strings and parse them back with Double.parseDouble.
				refreshMap(lat.toString(), lng.toString(), geohash.toString());

				break;

			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Thread policy only logs disk and network access on the main thread, while the VM policy
		// kills the process on a leaked SQLite object.
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build()); // or .detectAll() for all detectable problems
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised before setContentView inflates the layout holding the
		// MapView, and privacy consent must be set before any LocationClient is built.
		SDKInitializer.initialize(getApplicationContext());
		LocationClient.setAgreePrivacy(true);
		setContentView(R.layout.activity_geohash_to_latlng);

		// Each setup step has its own try block so a failure in one still lets the following steps
		// run; errors are logged and, for search and GPS, shown in a dialog.
		try {
			Log.v("ClassGeohashToLatLng", "初始化ClassGeohashToLatLng");
			initTitleBar();
			initMap();
		} catch (Exception e) {
			Log.v("ClassGeohashToLatLng", "初始化地图出错:" + e.toString());
		}

		try {
			this.initSearch();
		} catch (Exception ex) {
			Log.v("ClassGeohashToLatLng", "初始化基站查询和勘测出错：" + ex.toString());
			this.showDialog(ex.toString());
		}

		try {
			this.mLocationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType(this.coordType);
			// Asks for a fix about every 1000 ms; each one reaches MyLocationListener and then
			// handler as MSG_GPS_UPDATEVIEW.
			option.setScanSpan(1000);
			this.mLocationClient.setLocOption(option);

			MyLocationListener listener = new MyLocationListener();
			this.mLocationClient.registerLocationListener(listener);
			this.mLocationClient.start();
		} catch (Exception ex) {
			Log.v("ClassGeohashToLatLng", "初始化GPS出错:" + ex.toString());
			showDialog(ex.toString());
		}

	}

	/**
	 * Wires the back arrow to finish and adds a menu action whose list dialog switches map type,
	 * opens the help URL or starts navigation.
	 */
	private void initTitleBar() {
		mTitleBar = findViewById(R.id.titilebar_latlng);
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
				items.add(new MaterialSimpleListItem.Builder(ClassGeohashToLatlng.this).content("帮助文档").icon(R.drawable.menu_map).build());
				items.add(new MaterialSimpleListItem.Builder(ClassGeohashToLatlng.this).content("地图模式").icon(R.drawable.menu_map).build());
				items.add(new MaterialSimpleListItem.Builder(ClassGeohashToLatlng.this).content("卫星模式").icon(R.drawable.menu_smap).build());
				items.add(new MaterialSimpleListItem.Builder(ClassGeohashToLatlng.this).content("GEOHASH导航").icon(R.drawable.menu_navigat).build());

				MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items);
				adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
					@Override
					public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
						// Items are dispatched by comparing their display text, so a label change
						// here must be matched in the corresponding Builder content above.
						if (item.getContent().equals("帮助文档")) {
							url_help_geohash = getResources().getString(R.string.sHelpGeohashURLConfig).toString();
							Intent intent_help_geohash = new Intent();
							intent_help_geohash.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url_help_geohash);
							intent_help_geohash.setData(content_url);
							startActivity(intent_help_geohash);
						}

						if (item.getContent().equals("地图模式")) {
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
						}

						if (item.getContent().equals("卫星模式")) {
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
						}
						if (item.getContent().equals("GEOHASH导航")) {

							// The start point comes from a GPS fix and the end point from the last
							// marker; either still at 0 shows a toast instead of the dialog.
							if (gpsNaviStartPointLat != 0 && gpsNaviStartPointLng != 0) {
								if (gpsNaviEndPointLat != 0 && gpsNaviEndPointLng != 0) {
									AlertDialog.Builder alert = new AlertDialog.Builder(ClassGeohashToLatlng.this);

									alert.setTitle("GEOHASH导航");

									alert.setMessage("起点： 我的GPS位置\r\n" + "终点Lat： " + gpsNaviEndPointLat + "\r\n" + "终点Lng： " + gpsNaviEndPointLng
											+ "\r\n" + "\r\n" + "为确保经纬度定位精度，系统将自动切换到百度地图APP导航");

									alert.setPositiveButton("开始导航",

											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													LatLng sGPSLatLng = new LatLng(gpsNaviStartPointLat, gpsNaviStartPointLng);

													LatLng eLatLng = new LatLng(gpsNaviEndPointLat, gpsNaviEndPointLng);
													RouteParaOption para = new RouteParaOption().startPoint(sGPSLatLng).endPoint(eLatLng);

													try {

														// Hands the route to the external map app; if that
														// app is missing or too old the SDK throws, and a
														// dialog offers to download the latest version.
														BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, ClassGeohashToLatlng.this);
													} catch (BaiduMapAppNotSupportNaviException e) {

														e.printStackTrace();
														AlertDialog.Builder builder = new AlertDialog.Builder(ClassGeohashToLatlng.this);
														builder.setTitle("下载百度地图APP官方版");
														builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
														builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																OpenClientUtil.getLatestBaiduMapApp(ClassGeohashToLatlng.this);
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

													// Called after the attempt whether or not the route
													// opened.
													BaiduMapRoutePlan.finish(ClassGeohashToLatlng.this);

												}
											});
									alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});

									alert.setCancelable(false).create();
									alert.show();

								} else {
									Toast.makeText(ClassGeohashToLatlng.this, "请先查询经纬度后再导航", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ClassGeohashToLatlng.this, "无法获取您的GPS位置，请打开GPS并在室外使用。", Toast.LENGTH_SHORT).show();
							}
						}

						// 经纬度街景
						if (item.getContent().equals("经纬度街景")) {
							if (gpsNaviEndPointLat != 0 && gpsNaviEndPointLng != 0) {
								try {
									Intent intent_quanjing = new Intent();
									intent_quanjing.setClass(ClassGeohashToLatlng.this, ClassBaidu_quanjing.class);
									Bundle bundlePoint = new Bundle();

									bundlePoint.putDouble("lat", gpsNaviEndPointLat);
									bundlePoint.putDouble("lng", gpsNaviEndPointLng);

									bundlePoint.putString("address", gpsNaviEndPointAddress);

									intent_quanjing.putExtras(bundlePoint);
									startActivity(intent_quanjing);

								} catch (Exception e) {
									Log.v("QuanJing", e.toString());
								}
							} else {
								Toast.makeText(ClassGeohashToLatlng.this, "请先查询经纬度后再进入街景模式", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				// The adapter carries its own click listener, so no separate list callback is
				// passed.
				MaterialDialog dialog = new MaterialDialog.Builder(ClassGeohashToLatlng.this).adapter(adapter, null).show();
			}
		});
	}

	/**
	 * 初始化百度地图
	 */
	private void initMap() {

		// Normal map type with traffic off; enabling the my-location layer is what lets
		// MyLocationListener's setMyLocationData draw the current position.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(false);

		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoom);
		mBaiduMap.setMapStatus(mapStatusUpdate);
		mBaiduMap.setMyLocationEnabled(true);
		findViewById(R.id.edit_input_geohash).requestFocus();
	}

	/**
	 * 验证字符串是否为有效Geohash码
	 *
	 * @param geohash
	 * @return 验证结果
	 */
	private boolean isValidGeohash(String geohash) {
		// Accepts 1 to 12 characters from the geohash base-32 alphabet, which leaves out a, i, l
		// and o; matching is case-sensitive, so "wx4g0" passes while "WX4G0" and "wx4a" fail.
		if (geohash == null || geohash.length() > 12 || geohash.length() < 1) {
			return false;
		}
		String base32 = "0123456789bcdefghjkmnpqrstuvwxyz"; // 32数字编码集
		char[] chars = geohash.toCharArray();
		for (char c : chars) {
			if (base32.indexOf(c) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 初始化Geohash查询
	 */
	private void initSearch() {
		// Looks up the input fields and wires the search button; the keyboard's search action
		// reuses the same click path through performClick.
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mGeohash = (EditText) findViewById(R.id.edit_input_geohash);
		mTxtLat = (EditText) findViewById(R.id.txtLat);
		mTxtLng = (EditText) findViewById(R.id.txtLng);

		mBtnSearch = findViewById(R.id.btnSearch);

		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string is caught here with its own message before the format check.
				if (mGeohash.getText().toString().equals("")) {
					showDialog("Geohash不得为空!");
				} else if (!isValidGeohash(mGeohash.getText().toString())) {
					showDialog("Geohash格式不正确!");
				} else {
					input_geohash = mGeohash.getText().toString();

					// 使用geohash库解码
					GeoHash geoHash = GeoHash.fromGeohashString(input_geohash);

					// The geohash names a rectangular cell; its centre is taken as the answer, so
					// a shorter hash gives a coarser point.
					WGS84Point point = geoHash.getBoundingBoxCenter();
					double lat = point.getLatitude();
					double lng = point.getLongitude();

					Log.v("ClassGeohashToLatlng", "wgs84 getBoundingBoxCenter lat:" + lat + ",lng:" + lng);

					LatLng sLatLng = new LatLng(lat, lng);

					// CoordType.GPS marks the input as WGS84, so convert returns the BD09 point
					// the map draws in.
					CoordinateConverter converter = new CoordinateConverter().from(CoordType.GPS).coord(sLatLng);
					desLatLngBD09 = converter.convert();

					Log.v("ClassGeohashToLatlng", "bd09 desLatLngBD09 lat:" + desLatLngBD09.latitude + ",lng:" + desLatLngBD09.longitude);

					new Thread(accRunBtnSearch).start();

				}
			}
		});

		mGeohash.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mBtnSearch.performClick();
				return true;
			}

			return false;
		});
	}

	/**
	 * Runs off the main thread and only repackages desLatLngBD09 and input_geohash into a Message;
	 * any exception, such as a null point, becomes MSG_REFRESH_ERR so the user sees a network or
	 * server error toast.
	 */
	private Runnable accRunBtnSearch = new Runnable() {
		@Override
		public void run() {
			try {

				double lat = desLatLngBD09.latitude;
				double lng = desLatLngBD09.longitude;

				Message msg = new Message();
				msg.what = MSG_REFRESH_OK;

				Bundle data = new Bundle();
				data.putString("geohash", input_geohash);
				data.putDouble("lat_bd09", lat);
				data.putDouble("lng_bd09", lng);

				msg.setData(data);
				handler.sendMessage(msg);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = MSG_REFRESH_ERR;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 提示对话框
	 *
	 * @param message
	 */
	public void showDialog(String message) {
		// Shows message in a dialog whose single button only dismisses it.
		new AlertDialog.Builder(this).setTitle("布谷鸟").setMessage(message).setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Picks the coordinate frame from the spinner label: WGS84 and GCJ02 are converted to BD09 in
	 * setMyOverlay, while BD09 is used as is.
	 */
	public void refreshMap() {
		LatLng point = new LatLng(dLat, dLng);
		if (strSpinnerGPSType.toString().equals("WGS84")) {
			setMyOverlay(point, "LatLng", "WGS84 GPS纬度:" + dLat + "\r\nWGS84 GPS经度:" + dLng, "wgs84");
		}
		if (strSpinnerGPSType.toString().equals("BD09")) {
			setMyOverlay(point, "LatLng", "BD09 GPS纬度:" + dLat + "\r\nBD09 GPS经度:" + dLng, "bd09");
		}

		if (strSpinnerGPSType.toString().equals("GCJ02")) {
			setMyOverlay(point, "LatLng", "GCJ02 GPS纬度:" + dLat + "\r\nGCJ02 GPS经度:" + dLng, "gcj02");
		}

	}

	/**
	 * 刷新地图标注点
	 */
	public void refreshMap(String lat, String lng) {

		// Passing false makes setMyOverlay treat the point as GCJ02 and convert it before marking.
		setMyOverlay(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), "", "地址", false);
	}

	public void refreshMap(String lat, String lng, String geohash) {

		// Passing true places the point unconverted, so callers must already supply BD09
		// coordinates, as MSG_REFRESH_OK does.
		setMyOverlay(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), "", geohash + "中心点位置", true);
	}

	/**
	 * 刷新地图标注点
	 */
	public void refreshMap(String lat, String lng, String lac, String cell, String strSignal) {

		// Builds a marker title from the area code, cell id and signal text and, like the
		// two-argument form, converts from GCJ02.
		setMyOverlay(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), "", "Lac: " + lac + "\r\n" + "Cid: " + cell + "\r\n" + strSignal, false);
	}

	/**
	 * 描点
	 */
	private void setMyOverlay(LatLng point, String title, String content, Boolean isGPS) {
		Log.v("GPS", "isGPS?" + isGPS.toString());
		// false means the point is in GCJ02 and is zoomed once, converted to BD09, marked and
		// centred; true means it is already BD09 and is marked and centred without the zoom step.
		if (isGPS == false) {
			if (!isSetMapZoom) {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
				mBaiduMap.setMapStatus(mapStatusUpdate);
				isSetMapZoom = true;
			}

			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordType.COMMON);
			converter.coord(point);
			LatLng desLatLngBD09 = converter.convert();

			BitmapDescriptor mMarker = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);

			OverlayOptions mOverlayOpti = null;
			mOverlayOpti = new MarkerOptions().position(desLatLngBD09).title(content).icon(mMarker);
			// The converted point becomes the navigation end, so navigation always targets the
			// most recent marker.
			gpsNaviEndPointLat = desLatLngBD09.latitude;
			gpsNaviEndPointLng = desLatLngBD09.longitude;

			// Each call adds another marker and leaves earlier ones on the map.
			mBaiduMap.addOverlay(mOverlayOpti);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLngBD09));

			// The click listener is replaced on every call; it toasts the marker's title, and
			// returning false leaves the map's default click handling in place.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker marker) {
					Toast.makeText(ClassGeohashToLatlng.this, marker.getTitle(), Toast.LENGTH_SHORT).show();

					return false;
				}
			});

		} else {

			BitmapDescriptor mMarker = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
			OverlayOptions mOverlayOpti = null;
			mOverlayOpti = new MarkerOptions().position(point).title(content).icon(mMarker);
			gpsNaviEndPointLat = point.latitude;
			gpsNaviEndPointLng = point.longitude;

			mBaiduMap.addOverlay(mOverlayOpti);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker marker) {
					Toast.makeText(ClassGeohashToLatlng.this, marker.getTitle(), Toast.LENGTH_SHORT).show();

					return false;
				}
			});
		}

	}

	/**
	 * Converts point from the named frame to BD09 and marks it; for example, "wgs84" selects
	 * CoordType.GPS and "gcj02" selects CoordType.COMMON.
	 */
	private void setMyOverlay(LatLng point, String title, String content, String gpsType) {

		if (!isSetMapZoom) {

			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
			mBaiduMap.setMapStatus(mapStatusUpdate);
			isSetMapZoom = true;
		}

		CoordinateConverter converter = new CoordinateConverter();
		switch (gpsType) {

		case "wgs84":
			converter.from(CoordType.GPS);
			break;
		case "gcj02":
			converter.from(CoordType.COMMON);
			break;
		default:

		}

		converter.coord(point);
		LatLng desLatLngBD09 = null;
		// For "bd09" the converter is never configured, so the point bypasses it and is used
		// unchanged.
		if (!gpsType.toString().equals("bd09")) {
			desLatLngBD09 = converter.convert();
		} else {
			desLatLngBD09 = point;
		}

		BitmapDescriptor mMarker = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);
		OverlayOptions mOverlayOpti = null;
		mOverlayOpti = new MarkerOptions().position(desLatLngBD09).title(content).icon(mMarker);
		// As in the Boolean form, the last marked point is stored as the navigation end.
		gpsNaviEndPointLat = desLatLngBD09.latitude;
		gpsNaviEndPointLng = desLatLngBD09.longitude;

		mBaiduMap.addOverlay(mOverlayOpti);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLngBD09));
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				Toast.makeText(ClassGeohashToLatlng.this, marker.getTitle(), Toast.LENGTH_SHORT).show();

				return false;
			}
		});
	}

	/**
	 * Holds the single GPS marker so setMyOverlayGPS can remove the previous one before adding the
	 * next.
	 */
	private Overlay gpsOverLay;

	/**
	 * 描点
	 */
	private void setMyOverlayGPS(LatLng point, String title, String content, Boolean isGPS) {
		Log.v("GPS", "isGPS?" + isGPS.toString());
		// The false branch matches setMyOverlay's GCJ02 path and also sets the navigation end; the
		// true branch draws a GPS pin without changing navigation points or the camera.
		if (isGPS == false) {
			if (!isSetMapZoom) {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoomCellFind);
				mBaiduMap.setMapStatus(mapStatusUpdate);
				isSetMapZoom = true;
			}

			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordType.COMMON);
			converter.coord(point);
			LatLng desLatLngBD09 = converter.convert();

			BitmapDescriptor mMarker = BitmapDescriptorFactory.fromResource(R.drawable.pinlarge);

			OverlayOptions mOverlayOpti = null;
			mOverlayOpti = new MarkerOptions().position(desLatLngBD09).title(content).icon(mMarker);
			gpsNaviEndPointLat = desLatLngBD09.latitude;
			gpsNaviEndPointLng = desLatLngBD09.longitude;

			mBaiduMap.addOverlay(mOverlayOpti);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLngBD09));
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker marker) {
					Toast.makeText(ClassGeohashToLatlng.this, marker.getTitle(), Toast.LENGTH_SHORT).show();

					return false;
				}
			});

		} else {

			LatLng desLatLngOld = point;
			Log.v("gpsnew", "desLatLngOld:" + desLatLngOld.toString());

			BitmapDescriptor mMarker = BitmapDescriptorFactory.fromResource(R.drawable.gpspin);
			OverlayOptions mOverlayOpti = null;
			mOverlayOpti = new MarkerOptions().position(desLatLngOld).title("GPS").icon(mMarker);
			// Removing the old overlay first keeps exactly one GPS pin on screen instead of one
			// per fix.
			if (gpsOverLay != null) {
				gpsOverLay.remove();
			}
			gpsOverLay = mBaiduMap.addOverlay(mOverlayOpti);
		}

	}

	// 初始化GPS
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempGPSType = "未知";

	private String sLac;
	private String sCell;
	private String sLat;
	private String sLng;
	private String sAddress;

	/**
	 * Shows a toast and starts nothing when the system GPS provider is off; otherwise builds a
	 * location client that reports every 2000 ms without addresses, and swallows any exception.
	 */
	private void initGPS() {

		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(this, "本机GPS功能未开启!", Toast.LENGTH_SHORT).show();
			} else {

				mLocationClient = new LocationClient(getApplicationContext());
				mMyLocationListener = new MyLocationListener();
				mLocationClient.registerLocationListener(mMyLocationListener);

				LocationClientOption option = new LocationClientOption();
				option.setLocationMode(locationMode);
				option.setCoorType(coordType);
				option.setScanSpan(2000);
				option.setIsNeedAddress(false);

				mLocationClient.setLocOption(option);
				mLocationClient.start();

				Log.v("ClassGeohashToLatLng", "initGPS完成" + mLocationClient.toString());

			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		// The MapView must get the activity's lifecycle calls so it can pause and resume its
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
	public void onDestroy() {

		// Location updates stop before the map is destroyed; setting mMapView to null then makes
		// MyLocationListener ignore any late callback.
		if (mLocationClient != null) mLocationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	private Runnable accThreadGPS = new Runnable() {
		public void run() {
			do {
				try {
					// Looper.loop blocks this thread until its looper quits; an exception is
					// logged and the outer loop tries again.
					Looper.prepare();
					Thread.sleep(1000);
					mLocationClient.registerLocationListener(mMyLocationListener);
					Log.v("GPS", "accThreadGPS start!");

					Looper.loop();
				} catch (Exception e) {
					Log.v("GPS", e.toString());
				}
			} while (true);
		}
	};

	private LocationManager mGPSLocationMgr;
	private final String logTAG = "ClassGeohashToLatLng";
	private String mGPSLocationDesc = "";

	/**
	 * Created during activity construction, so Looper.myLooper() is the main looper here.
	 */
	private Handler mGPSHandler = new Handler(Looper.myLooper());
	private boolean isGPSLocationEnable = false;
	private Map<String, String> providerMap = new HashMap<String, String>();

	/**
	 * 监听地理位置及更新图层
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Receives fixes from the location client, already in BD09 because of coordType.
		 */
		@Override
		public void onReceiveLocation(BDLocation loc) {
			if (loc == null) {
				return;
			}

			// After onDestroy the map is gone, so fixes arriving then are dropped instead of
			// touching a destroyed map.
			if (mMapView == null) {
				return;
			}

			// Feeds the my-location layer with position, accuracy radius and heading so the map
			// draws the user's position.
			MyLocationData locData = new MyLocationData.Builder().accuracy(loc.getRadius()).direction(loc.getDirection()).latitude(loc.getLatitude())
					.longitude(loc.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// 更新定位图标
			Message msg1 = new Message();

			Double dcurLat = loc.getLatitude();
			Double dcurLng = loc.getLongitude();
			Bundle data1 = new Bundle();
			data1.putDouble("lat", dcurLat);
			data1.putDouble("lng", dcurLng);
			msg1.setData(data1);
			msg1.what = MSG_GPS_UPDATEVIEW;
			// Sends the fix to handler, where it becomes the navigation start and may recentre the
			// map once.
			handler.sendMessage(msg1);

		}
	}
}
