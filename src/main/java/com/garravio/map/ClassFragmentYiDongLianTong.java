/*
 * Looks up a cell tower by its area code and cell id through ClassRemoteWebservice, or marks a
 * typed latitude/longitude, on a Baidu map, and hands routes from the user's live position to the
 * last found tower over to the Baidu Maps app. onCreateView sets up the title bar, the map, the
 * search inputs and a LocationClient, in that order. Location callbacks post MSG_GPS_UPDATEVIEW
 * messages, which record the navigation start point. A search runs accRunBtnSearch on a new
 * thread, which talks to the UI only through handler messages. handleMessage hides the loading
 * view, draws markers through the refreshMap/setMyOverlay family and stores the navigation end
 * point.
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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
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

/**
 * Fragment that holds all search, marker and navigation state for one map screen; nearly all of
 * its fields are read and written on the handler's thread, except sLac, sCell, scell and sLatLng,
 * which the search thread writes before it posts its message.
 */
public class ClassFragmentYiDongLianTong extends Fragment {
	// 消息类型
	private static final int MSG_ALERT_NOTFOUND = 4;
	private static final int MSG_GPS_UPDATEVIEW = 5;
	private static final int MSG_GPS_UPDATEVIEW_NULL = 6;
	private static final int MSG_REFRESH_ERR = 7;
	private static final int MSG_REFRESH_INPUTERR = 8;
	private static final int MSG_REFRESH_LACCELL = 2;
	private static final int MSG_REFRESH_LATLNG = 1;
	/**
	 * MSG_REFRESH_NULL does not mean an empty result: it means the input held a decimal point and
	 * was drawn as plain coordinates. Codes 10 to 16 are not declared here because they arrive as
	 * status values from the web service.
	 */
	private static final int MSG_REFRESH_NULL = 0;
	private static final String TAG = "GpsActivity";

	// remote webservice
	ClassRemoteWebservice remoteWebService = new ClassRemoteWebservice();
	/**
	 * SCell and SLatLng are inner classes of ClassRemoteWebservice, so they need the enclosing
	 * instance; scell is one object reused and overwritten by every search.
	 */
	ClassRemoteWebservice.SCell scell = remoteWebService.new SCell();
	/**
	 * Replaced by the result of getLatLng on the search thread, then read by handleMessage after
	 * MSG_REFRESH_LACCELL, so the message must be posted only after this field is assigned.
	 */
	ClassRemoteWebservice.SLatLng sLatLng = remoteWebService.new SLatLng();

	BaiduMap mBaiduMap;
	MapView mMapView = null;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	private View view;
	private TelephonyManager tm;

	private EditText mTxtLat;// 纬度
	private EditText mTxtLng;// 经度
	private CheckBox mCheckBox16;

	private View mBtnSearch;
	private View queryLoadingView;
	private TitleBar mTitleBar;// 快速创建标题栏
	private LocationManager lm;
	private String sLac;
	private String sCell;
	private String sAddress;

	/**
	 * Overwritten by a coordinate search just before MSG_REFRESH_NULL is posted, so refreshMap()
	 * always draws the values that were just typed.
	 */
	private double dLat = 35.96653382;// 纬度
	private double dLng = 120.175227;// 经度

	/**
	 * Start point comes from the latest location callback; 0.0 means no fix yet, and the
	 * navigation checks treat any coordinate equal to exactly 0.0 as missing.
	 */
	private double gpsNaviStartPointLat = 0.0;
	private double gpsNaviStartPointLng = 0.0;
	private double gpsNaviEndPointLat = 0.0;
	private double gpsNaviEndPointLng = 0.0;
	/**
	 * End point fields are set only when a cell lookup succeeds (MSG_REFRESH_LACCELL), so
	 * navigation and the street-view screen always use the last tower found.
	 */
	private String gpsNaviEndPointLac = "";
	private String gpsNaviEndPointCid = "";
	private String gpsNaviEndPointAddress = "";

	/**
	 * The map opens at zoom 3; the first marker placed switches to mapZoomCellFind (15) once, and
	 * isSetMapZoom stays true after that, so later markers keep whatever zoom the user has chosen.
	 */
	private int mapZoom = 3;// 地图初始化缩放级别
	private int iFirstGPSNum = 0;
	private int mapZoomCellFind = 15;// 基站查询地图缩放级别
	private Boolean isSetMapZoom = false;
	private String imei;
	private Boolean isFirstGps = true;
	private int iSateliteNum = 0;

	/**
	 * Holds the single GPS marker so the isGps branch of setMyOverlay can remove the previous one
	 * before adding the next; cell markers are never tracked or removed.
	 */
	private Overlay gpsOverLay;
	/**
	 * Location mode and coordinate type used only by initGPS; onCreateView sets its own options.
	 */
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coordType = "bd09ll";
	private String tempGPSType="未知";

	// 会员
	private boolean cIsVip;
	SharedPreferences sp;
	SharedPreferences sp2;
	/**
	 * Both URLs are read from string resources in onCreateView; active_url also carries the device
	 * id as the userid query parameter.
	 */
	private String buy_url;
	private String active_url;
	ClassPublicFunction info = new ClassPublicFunction();

	/**
	 * Setup order matters: the SDK is initialized before the layout with the MapView is inflated,
	 * and each stage sits in its own try block so a failure in one stage is logged or shown
	 * without stopping the next.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before inflate, because inflating the layout creates the MapView.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		// 绑定布局到主类中
		view = inflater.inflate(R.layout.activity_cell_map_baidu, container,
				false);
		// 初始化标题栏和百度地图
		try {
			// If initTitleBar throws, initMap is skipped as well, and mBaiduMap stays null for
			// every later map call.
			initTitleBar();
			initMap();
		} catch (Exception e) {
			Log.v("TAG", "初始化地图出错:" + e.toString());
		}
		// 初始化查询
		try {
			initSearch();
		} catch (Exception e) {
			Log.v("TAG", "初始化基站查询和勘测出错：" + e.toString());
			showDialog(e.toString());
		}

		// 初始化百度gps
		try {
			// This client feeds the map's my-location layer and the navigation start point,
			// through a listener that calls back every 1000 ms in bd09ll coordinates, the same
			// coordinate type the markers use.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			mLocationClient = new LocationClient(getContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000);
			mLocationClient.setLocOption(option);
			MyLocationListener myLocationListener = new MyLocationListener();
			// The listener is a local instance, so the mMyLocationListener field is still null
			// after this block; only initGPS assigns it.
			mLocationClient.registerLocationListener(myLocationListener);
			mLocationClient.start();

		} catch (Exception e) {
			Log.v("TAG", "初始化GPS出错:" + e.toString());
			showDialog(e.toString());
		}

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
		sp2 = getActivity().getSharedPreferences("cuckooconfig",
				Context.MODE_PRIVATE);
		// VIP status is read once per view creation; a change to "cIsVip" in "cuckooconfig" is
		// seen only when the view is created again.
		cIsVip = sp2.getBoolean("cIsVip", false);
		// The same id is sent with every cell query (scell.IMEI) and is appended to the activation
		// URL.
		imei = info.getImeiOrUdid(getActivity());
		buy_url = getResources().getString(R.string.sBuyActiveCodeURLConfig)
				.toString();
		active_url = getResources().getString(R.string.sVipActiveURLConfig)
				.toString() + "?userid=" + imei.toString() + "&usertype=android";
		return view;
	}

	/**
	 * The left and center listeners do nothing. The right action opens the tools dialog, whose
	 * choices are matched by label text, so each label in items must be spelled exactly as in the
	 * matching if below.
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) view.findViewById(R.id.titilebar_YiDongLianTong);
		mTitleBar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		})

		// 配置标题栏中间的内容
				.setCenterClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				})

				// 配置标题栏右边的快捷按键
				.addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
					@Override
					public void performAction(View view) {
						// The item list and adapter are rebuilt on every press, so the dialog
						// always reads the current cIsVip and navigation points when a choice is
						// made.
						List<MaterialSimpleListItem> items = new ArrayList<MaterialSimpleListItem>();
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("地图模式")
								.icon(R.drawable.menu_map).build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("卫星模式")
								.icon(R.drawable.menu_smap).build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("基站导航")
								.icon(R.drawable.menu_navigat).build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("CDMA基站查询")
								.icon(R.drawable.ic_menu_cdma_search_color)
								.build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("ECGI基站查询")
								.icon(R.drawable.ic_menu_ecgi_search_color)
								.build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("4600基站查询")
								.icon(R.drawable.ic_menu_4600_search_color)
								.build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("Geohash查询")
								.icon(R.drawable.ic_menu_geohash_color)
								.build());
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("进制转换器")
								.icon(R.drawable.icon_calc_convert)
								.build());	
						items.add(new MaterialSimpleListItem.Builder(
								getContext()).content("时间戳转换器")
								.icon(R.drawable.icon_timestamp_convert)
								.build());										
						MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
								items);
						adapter.setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {

							@Override
							public void onMaterialListItemSelected(
									MaterialDialog dialog, int index,
									MaterialSimpleListItem item) {
								// The dialog is dismissed first, so every branch below starts with
								// the list already closed.
								dialog.dismiss();
								// These are separate ifs, not else-ifs; each label is compared in
								// turn and at most one can match.
								if (item.getContent().equals("地图模式")) {
									mBaiduMap
											.setMapType(BaiduMap.MAP_TYPE_NORMAL);
								}
								if (item.getContent().equals("卫星模式")) {
									mBaiduMap
											.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
								}
								if (item.getContent().equals("进制转换器")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ClassCalcConvert.class);
									getActivity().startActivity(
											intent);
								}
								if (item.getContent().equals("时间戳转换器")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ClassTimestampConvert.class);
									getActivity().startActivity(
											intent);
								}								
								// cdma基站查询
								if (item.getContent().equals("CDMA基站查询")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											CDMAActivity.class);
									getActivity().startActivity(intent);
								}
								// 4600基站查询
								if (item.getContent().equals("4600基站查询")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											ClassTac4600.class);
									getActivity().startActivity(intent);
								}
								// TAC-ECGI基站查询
								if (item.getContent().equals("ECGI基站查询")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											ClassTacEcgi.class);
									getActivity().startActivity(intent);
								}
								// geohash查询
								if (item.getContent().equals("Geohash查询")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											ClassGeohashToLatlng.class);
									getActivity().startActivity(intent);
								}
								// 基站导航
								if (item.getContent().equals("基站导航")) {
									// !cIsVip == true is the same as !cIsVip. Non-VIP users are
									// sent to ClassVipBuyGuide. VIP users need a GPS start point
									// and a found end point, checked in that order, so the toast
									// names the first missing one.
									if (!cIsVip == true) { // 判断用户激活与否
										Intent intent = new Intent();
										intent.setClass(getActivity(),
												ClassVipBuyGuide.class);
										getActivity().startActivity(intent);
									} else {
										// 百度地图导航
										if ((gpsNaviStartPointLat != 0.0)
												&& (gpsNaviStartPointLng != 0.0)) {
											if ((gpsNaviEndPointLat != 0.0)
													&& (gpsNaviEndPointLng != 0.0)) {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														getActivity());
												builder.setTitle("基站导航");
												builder.setMessage("起点： 我的GPS位置\r\n"
														+ "终点： "
														+ gpsNaviEndPointAddress
														+ "\r\n"
														+ "Lac： "
														+ gpsNaviEndPointLac
														+ "\r\n"
														+ "Cid： "
														+ gpsNaviEndPointCid
														+ "\r\n"
														+ "Lat： "
														+ gpsNaviEndPointLat
														+ "\r\n"
														+ "Lng： "
														+ gpsNaviEndPointLng
														+ "\r\n\r\n"
														+ "为确保基站定位精度，系统将自动切换到百度地图APP导航");
												builder.setPositiveButton(
														"开始导航",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Opens a driving route in the Baidu Maps app;
																// unlike the options-menu path, which uses
																// BaiduMapNavigation, this goes through
																// BaiduMapRoutePlan.
																LatLng start = new LatLng(
																		gpsNaviStartPointLat,
																		gpsNaviStartPointLng);
																LatLng endPt = new LatLng(
																		gpsNaviEndPointLat,
																		gpsNaviEndPointLng);
																RouteParaOption para = new RouteParaOption()
																		.startPoint(
																				start)
																		.endPoint(
																				endPt);
																// BaiduMapAppNotSupportNaviException is caught here
																// and leads to a dialog offering to download the
																// app.
																try {
																	BaiduMapRoutePlan
																			.openBaiduMapDrivingRoute(
																					para,
																					getActivity());
																} catch (BaiduMapAppNotSupportNaviException e) {
																	e.printStackTrace();

																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			getActivity());
																	builder.setTitle("下载百度地图APP官方版");
																	builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
																	builder.setPositiveButton(
																			"确定下载",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					OpenClientUtil
																							.getLatestBaiduMapApp(getActivity());

																				}
																			});
																	builder.setNegativeButton(
																			"暂不下载",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																				}
																			});
																	builder.setCancelable(
																			false)
																			.create();

																	builder.show();
																}
																// Called after the try block, so it runs whether or
																// not the route could be opened.
																BaiduMapRoutePlan
																		.finish(getActivity());
															}

														});
												builder.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														});
												builder.setCancelable(false)
														.create();
												builder.show();
											} else {
												Toast.makeText(getActivity(),
														"请先查询基站后再导航",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(getActivity(),
													"无法获取您的GPS位置，请打开GPS并在室外使用。",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
								// 基站街景
								if (item.getContent().equals("基站街景")) {
									// Passes the end point to ClassBaidu_quanjing under the keys
									// lat, lng, lac, cid and address; the receiving screen must
									// read the same keys.
									if (!cIsVip == true) { // 判断用户激活与否
										Intent intent = new Intent();
										intent.setClass(getActivity(),
												ClassVipBuyGuide.class);
										getActivity().startActivity(intent);
									} else {
										if ((gpsNaviEndPointLat != 0.0)
												&& (gpsNaviEndPointLng != 0.0)) {
											try {
												Intent intent = new Intent();
												intent.setClass(getActivity(),
														ClassBaidu_quanjing.class);
												Bundle bundle = new Bundle();
												bundle.putDouble("lat",
														gpsNaviEndPointLat);
												bundle.putDouble("lng",
														gpsNaviEndPointLng);
												bundle.putString("lac",
														gpsNaviEndPointLac);
												bundle.putString("cid",
														gpsNaviEndPointCid);
												bundle.putString("address",
														gpsNaviEndPointAddress);
												intent.putExtras(bundle);
												getActivity().startActivity(
														intent);
											} catch (Exception e) {
												Log.v("QuanJing", e.toString());
											}
										} else {
											Toast.makeText(getActivity(),
													"请先查询基站后再进入街景模式",
													Toast.LENGTH_SHORT).show();
										}
									}

								}
							}
						});
						// The adapter is passed with a null callback; item clicks go through the
						// adapter's own listener set above.
						new MaterialDialog.Builder(
								getContext()).title("地图与工具")
								.adapter(adapter, null).show();
					}
				});
	}


	// creating menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds three items whose titles are the keys matched in onOptionsItemSelected.
		super.onCreateOptionsMenu(menu, inflater);
		menu.add("地图模式").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add("卫星模式").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add("基站导航").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}
	/**
	 * Items are matched by title text. For non-VIP users this path shows a dialog that opens
	 * buy_url or active_url in a browser, instead of launching ClassVipBuyGuide as the title-bar
	 * menu does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals("地图模式")) {
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
		if (item.getTitle().equals("卫星模式")) {
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}

		// 基站导航
		if (item.getTitle().equals("基站导航")) {
			if (!cIsVip == true) { // 判断用户激活与否
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("提示");
				builder.setMessage("本功能仅对内部VIP赞助会员开放。");
				builder.setPositiveButton("查看赞助方式",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								// 设置一个 URI 链接到互联网上的东西
								Uri content_url = Uri.parse(buy_url);
								intent.setData(content_url);
								startActivity(intent);
							}
						});
				builder.setNeutralButton("激活",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								// 设置一个 URI 链接到互联网上的东西
								Uri content_url = Uri.parse(active_url);
								intent.setData(content_url);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setCancelable(false).create();
				builder.show();

			} else {
				// 百度地图导航
				if ((gpsNaviStartPointLat != 0.0)
						&& (gpsNaviStartPointLng != 0.0)) {
					// Reached only when a GPS start point exists; then a found end point is also
					// required before the confirm dialog is shown.
					if ((gpsNaviEndPointLat != 0.0)
							&& (gpsNaviEndPointLng != 0.0)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("基站导航");

						builder.setMessage("起点： 我的GPS位置\r\n" + "终点： "
								+ gpsNaviEndPointAddress + "\r\n" + "Lac： "
								+ gpsNaviEndPointLac + "\r\n" + "Cid： "
								+ gpsNaviEndPointCid + "\r\n" + "Lat： "
								+ gpsNaviEndPointLat + "\r\n" + "Lng： "
								+ gpsNaviEndPointLng + "\r\n\r\n"
								+ "为确保基站定位精度，系统将自动切换到百度地图APP导航");
						builder.setPositiveButton("开始导航",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											LatLng start = new LatLng(
													gpsNaviStartPointLat,
													gpsNaviStartPointLng);
											LatLng endPt = new LatLng(
													gpsNaviEndPointLat,
													gpsNaviEndPointLng);
											// Turn-by-turn navigation with named endpoints; the
											// end name is the address returned by the last cell
											// lookup.
											NaviParaOption para = new NaviParaOption()
													.startPoint(start)
													.endPoint(endPt)
													.startName("我的位置")
													.endName(
															gpsNaviEndPointAddress);
											BaiduMapNavigation
													.openBaiduMapNavi(para,
															getActivity());
										} catch (BaiduMapAppNotSupportNaviException e) {
											e.printStackTrace();

											AlertDialog.Builder builder = new AlertDialog.Builder(
													getActivity());
											builder.setTitle("下载百度地图APP官方版");
											builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
											builder.setPositiveButton("确定下载",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															OpenClientUtil
																	.getLatestBaiduMapApp(getActivity());

														}
													});
											builder.setNegativeButton("暂不下载",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
											builder.setCancelable(false)
													.create();

											builder.show();
										}
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.setCancelable(false).create();
						builder.show();
					} else {
						Toast.makeText(getActivity(), "请先查询基站后再导航",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "无法获取您的GPS位置，请打开GPS并在室外使用。",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// 基站街景
		if (item.getTitle().equals("基站街景")) {
			if (!cIsVip == true) { // 判断用户激活与否
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassVipBuyGuide.class);
				getActivity().startActivity(intent);
			} else {
				if ((gpsNaviEndPointLat != 0.0)
						&& (gpsNaviEndPointLng != 0.0)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ClassBaidu_quanjing.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("lat", gpsNaviEndPointLat);
					bundle.putDouble("lng", gpsNaviEndPointLng);
					bundle.putString("lac", gpsNaviEndPointLac);
					bundle.putString("cid", gpsNaviEndPointCid);
					bundle.putString("address", gpsNaviEndPointAddress);
					intent.putExtras(bundle);
					// Started through the host activity, so any result goes to the activity with
					// request code 0, not to this fragment.
					getActivity().startActivityForResult(intent, 0);
				} else {
					Toast.makeText(getActivity(),
							"请先查询基站后再进入街景模式", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		// The super call's return value is passed on unchanged, so every item is still reported as
		// not consumed here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Enables the my-location layer, so MyLocationData set by the listener shows up; the initial
	 * zoom is mapZoom (3).
	 */
	private void initMap() {
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置为普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 普通地图
		mBaiduMap.setTrafficEnabled(false); // 实时交通图
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(this.mapZoom));
		mBaiduMap.setMyLocationEnabled(true);
	}

	// 基站信息显示
	private void initBtnCellInfo() {
		// Starts this class with Lac and Cell both set to "0" through the host activity, with
		// request code 0.
		mBtnSearch = view.findViewById(R.id.btnCellInfo);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassFragmentYiDongLianTong.class);

				Bundle bundle = new Bundle();
				bundle.putString("Lac", "0");
				bundle.putString("Cell", "0");

				intent.putExtras(bundle);
				getActivity().startActivityForResult(intent, 0);
			}


			// This private one-argument method is never the one called above, because that call
			// passes a request code and goes to the activity.
			private void startActivityForResult(Intent intent) {
				// empty

			}
		});
	}

	// 初始化查询和勘测
	private void initSearch() {
		// The txtLat and txtLng fields hold either a LAC/CID pair or a latitude/longitude pair;
		// accRunBtnSearch tells them apart by a decimal point.
		tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		mTxtLat = (EditText) view.findViewById(R.id.txtLat);
		mTxtLng = (EditText) view.findViewById(R.id.txtLng);
		mTxtLat.setInputType(InputType.TYPE_CLASS_NUMBER);
		mTxtLng.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Hex input needs letters, so ticking the box switches both fields to text input and
		// unticking switches them back to numbers.
		mCheckBox16 = (CheckBox) view.findViewById(R.id.chkBox16);
		mCheckBox16
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Focus is moved between the two fields, ending on whichever was not
						// focused, so the keyboard is attached again with the new input type.
						if (mCheckBox16.isChecked()) {
							Toast.makeText(
									getActivity(),
									"小提示：\nHex为16进制,请将输入法切换为文本格式\n建议分别点击LAC和CID输入框后自动切换",
									Toast.LENGTH_LONG).show();
							mTxtLat.setInputType(InputType.TYPE_CLASS_TEXT);
							mTxtLng.setInputType(InputType.TYPE_CLASS_TEXT);
							mTxtLat.requestFocus();
							if (mTxtLat.isFocused()) {
								mTxtLng.requestFocus();
								mTxtLat.requestFocus();
							} else {
								mTxtLat.requestFocus();
								mTxtLng.requestFocus();
							}
						} else {
							mTxtLat.setInputType(InputType.TYPE_CLASS_NUMBER);
							mTxtLng.setInputType(InputType.TYPE_CLASS_NUMBER);

							mTxtLat.requestFocus();
							if (mTxtLat.isFocused()) {
								mTxtLng.requestFocus();
								mTxtLat.requestFocus();
							} else {
								mTxtLat.requestFocus();
								mTxtLng.requestFocus();
							}
						}
					}
				});
		mBtnSearch = view.findViewById(R.id.btnSearch);
		queryLoadingView = view.findViewById(R.id.layout_query_loading);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; otherwise a toast is shown and no thread starts.
				if (mTxtLat.getText().toString().equals("")
						|| mTxtLng.getText().toString().equals("")) {
					XToast.info(getActivity(), "LAC/CI或LAT/LNG不得为空").show();
				} else {
					// The button stays disabled until handleMessage gets a terminal code, which
					// keeps two searches from overwriting scell and sLatLng at the same time.
					setQueryLoading(true);
					new Thread(accRunBtnSearch).start();
				}
			}
		});
	}

	/**
	 * Null checks are needed because onDestroyView clears queryLoadingView while a search thread
	 * may still post a terminal message.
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
	 * Runs off the UI thread, so its network call does not block the screen. A '.' in either field
	 * selects coordinate mode (for example "36.06" and "120.3"); otherwise the text is parsed as
	 * LAC and CID (for example "12345" and "678901"). Every exit posts exactly one message.
	 */
	private Runnable accRunBtnSearch = new Runnable() {
		@Override
		public void run() {
			try {
				sLac = mTxtLat.getText().toString();
				sCell = mTxtLng.getText().toString();
				// In coordinate mode, a parse failure is thrown to the outer catch and reported as
				// MSG_REFRESH_ERR.
				if (sLac.contains(".") || sCell.contains(".")) {
					// 经纬度定位
					dLat = Double.parseDouble(mTxtLat.getText().toString());
					dLng = Double.parseDouble(mTxtLng.getText().toString());

					Message msg = new Message();//Android的消息机制，可以种类不定的向UI线程发送消息，或者数据交互，这种方式不会阻塞UI线程
					msg.what = MSG_REFRESH_NULL;
					handler.sendMessage(msg);
				} else {
					// 基站定位
					scell.MCC = 460;
					// MCC and MNC are fixed for every query; only LAC, CID and IMEI vary.
					scell.MNC = 0;

					// 判断是否选择HEX格式,判断是否自动转换lac和cid
					mCheckBox16 = (CheckBox) view.findViewById(R.id.chkBox16);
					// The checkbox is read again here from the worker thread; reading its checked
					// state does not change the view.
					if (mCheckBox16.isChecked() == true) {//HEX格式

						try { // 无法按16进制解析时改用10进制
							// Hex example: "1A2B" gives LAC 6699. CID is parsed as a long, so
							// "FFFFFFFF" gives 4294967295, which an int cannot hold. The decimal
							// fallback runs only when hex parsing throws.
							scell.LAC = Integer.parseInt(sLac, 16);// 转换16进制
							scell.CID = Long.parseLong(sCell, 16);// 转换16进制
						} catch (Exception e) {
							scell.LAC = Integer.parseInt(sLac.toString());
							scell.CID = Long.parseLong(sCell.toString());
						}
					} else {// 十进制格式

						// Decimal mode rejects letters: "1A2B" throws, MSG_REFRESH_INPUTERR is
						// posted, and the run ends before any network call.
						try {
							scell.LAC = Integer.parseInt(sLac.toString());
							scell.CID = Long.parseLong(sCell.toString());
						} catch (Exception e) {// 十六进制则报错
							Message msg = new Message();
							msg.what = MSG_REFRESH_INPUTERR;
							handler.sendMessage(msg);
							return;
						}
					}
					scell.IMEI = imei;
					// 接口获得数据
					try {
						// If the call fails, or the result or its Lat is null, the exception is
						// caught and MSG_REFRESH_ERR is posted instead.
						sLatLng = remoteWebService.getLatLng(scell);
						Log.v("yidongliantong", "sLatLng=remoteWebService.getLatLng(scell):" + sLatLng);
						// A Lat of exactly two characters that starts with "1" is treated as a
						// status code and posted as msg.what; for example, "12" becomes what 12
						// and shows the device-not-registered toast. Any other Lat is treated as a
						// coordinate.
						if (sLatLng.Lat.toString().substring(0, 1).equals("1")
								&& sLatLng.Lat.toString().length() == 2) {
							Message msg = new Message();
							msg.what = Integer.parseInt(sLatLng.Lat
									.toString());
							msg.setTarget(handler);
							msg.sendToTarget();
						} else {
							Message msg = new Message();
							msg.what = MSG_REFRESH_LACCELL;
							msg.setTarget(handler);
							msg.sendToTarget();
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = MSG_REFRESH_ERR;
						msg.setTarget(handler);
						msg.sendToTarget();
					}
				}
			} catch (Exception e) {
				Log.v("Runnable accRunBtnSearch=new Runnable() error",
						e.toString());
				Message msg = new Message();
				msg.what = MSG_REFRESH_ERR;
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}
	};

	// 消息机制主要包括，五个元素：Message、Handler、MessageQueue、Looper、ThreadLocal五个东西
	private Handler handler = new Handler() {
		// Runs on the looper this Handler was created on. The loading view is hidden before the
		// switch, so a terminal message clears it even if its case throws.
		@Override
		public void handleMessage(Message msg) {
			try {
				Log.v("yidongliantong", "msg.what：" + msg.what);
				// GPS updates (code 5) are not terminal, so the once-a-second location messages
				// never end a search's loading state early.
				if (isQueryTerminalMessage(msg.what)) {
					setQueryLoading(false);
				}
				switch (msg.what) {
				// 经纬度，基站，基站错误
				case MSG_REFRESH_NULL:
					Toast.makeText(getActivity(), "您输入的为经纬度,正在标注...",
							Toast.LENGTH_LONG).show();
					refreshMap();
					break;
				// The result is shown, then drawn, then stored as the navigation end point. If Lat
				// or Lng are not numeric, refreshMap logs its own error, but the parseDouble below
				// throws into the outer catch, and the old end point is kept.
				case MSG_REFRESH_LACCELL:
					Log.v("yidongliantong", "1098"+ " sLatLng.Lat " + sLatLng.Lat                
					+ " sLatLng.Lng " + sLatLng.Lng + "address"                    
							+ sLatLng.Address                   
									);   

					String temp = String.format("Lac : %s\nCid : %s\n%s",
							sLac, sCell,
							sLatLng.Address.toString());                       
					XToast.success(getActivity(), temp,
							Toast.LENGTH_LONG).show();
					Log.v("yidongliantong", "showDialog(temp) "+ temp);
					// The GpsType returned with the result chooses whether the marker's
					// coordinates are converted ("gps") or used as they are ("gpsBaidu").
					refreshMap(sLatLng.Lat, sLatLng.Lng, sLac, sCell,
							sLatLng.Address, sLatLng.GpsType);
					Log.v("yidongliantong", "refreshMap end");
					// 记录导航和街景的终点
					// a "gps" marker has already stored its converted position
					if (!"gps".equals(sLatLng.GpsType)) {
						gpsNaviEndPointLat = Double.parseDouble(sLatLng.Lat);
						gpsNaviEndPointLng = Double.parseDouble(sLatLng.Lng);
					}
					gpsNaviEndPointLac= sLac ; 
					gpsNaviEndPointCid= sCell ;
					gpsNaviEndPointAddress= sLatLng.Address;
					Log.v("yidongliantong", "gpsNaviEndPointLac "+gpsNaviEndPointLac+"gpsNaviEndPointCid"+gpsNaviEndPointCid+"gpsNaviEndPointAddress"+gpsNaviEndPointAddress);
					break;
				case MSG_ALERT_NOTFOUND:
					XToast.warning(getActivity(), "未找到该基站数据!", Toast.LENGTH_LONG).show();
					break;
				case MSG_REFRESH_INPUTERR:
					showDialog("您输入的LAC或CID有误!\r\n如需查询16进制基站，请选中Hex选项。");
					break;
				case MSG_REFRESH_ERR:
					showDialog("查询出错，可能的原因有：\r\n1.您未接入互联网;\n2.服务器正在维护中。");
					break;
				// Cases 10 to 16 are the status codes sent through the two-character Lat rule in
				// accRunBtnSearch.
				case 10:
					showDialog("未找到该基站!");
					break;
				case 11:
					Toast.makeText(getActivity(),
							"未检测到您的IMEI，无法查询！请尝试升级或请联系管理员!", Toast.LENGTH_LONG).show();
					break;
				case 12:
					Toast.makeText(getActivity(), "您的设备未注册或注册信息丢失，请尝试升级或联系管理员!",
							Toast.LENGTH_LONG).show();
					break;
				case 13:
					Toast.makeText(getActivity(), "您的设备被禁用，请联系管理员!",
							Toast.LENGTH_LONG).show();
					break;
				case 14:
					Toast.makeText(getActivity(), "该手机被标记为丢失，请联系管理员！",
							Toast.LENGTH_LONG).show();
					break;
				case 15:
					Toast.makeText(getActivity(), "软件已过期", Toast.LENGTH_LONG)
							.show();
					Toast.makeText(getActivity(), "软件已超过查询次数，请续费后联系管理员远程开通!",
							Toast.LENGTH_LONG).show();
					break;
				case 16:
					Toast.makeText(getActivity(), "软件已超过查询次数，请续费后联系管理员远程开通!",
							Toast.LENGTH_LONG).show();
					break;
				// Stores the latest fix as the navigation start point; the values are in bd09ll,
				// the type set on the location client.
				case MSG_GPS_UPDATEVIEW:
					Double lat = msg.getData().getDouble("lat");
					gpsNaviStartPointLat=lat;
					Double lng = msg.getData().getDouble("lng");
					gpsNaviStartPointLng=lng;
					break;
				}
				// Called after the switch, including for codes with no case.
				super.handleMessage(msg);
			} catch (Exception e) {
				Log.v("yidongliantong", "Handler handler=new Handler() error"+e.toString());
			}
		}
	};

	/**
	 * Each pass sleeps five seconds, registers mMyLocationListener with mLocationClient, then
	 * blocks in Looper.loop; any exception is logged and the outer loop starts over, so the thread
	 * never ends on its own.
	 */
	private Runnable accThreadGPS = new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					while (true) {
						Looper.prepare();
						Thread.sleep(5000L);
						mLocationClient.registerLocationListener(mMyLocationListener);
						Looper.loop();
					}
				} catch (Exception e) {
					Log.v("GPS", e.toString());
				}
			}
		}
	};

	/**
	 * Any exception while building or showing the dialog, for example when the fragment has no
	 * activity, is logged instead of being thrown to the caller.
	 */
	public void showDialog(String str) {
		 try{ new AlertDialog.Builder(getActivity()).setTitle("布谷鸟")
		  .setMessage(str).setNegativeButton("确定",
		  new DialogInterface.OnClickListener() {
		  
		  @Override public void onClick(DialogInterface dialog, int which) {
		  
		  } }).show(); } catch(Exception e){
			  Log.v("yidongliantong", "showdialog error："+e.toString());
		  }
	}

	// ======百度
	// gps地图
	public class MyLocationListener extends BDAbstractLocationListener {
		/**
		 * Called by LocationClient for each fix. After onDestroy sets mMapView to null, fixes are
		 * ignored; otherwise the fix is pushed to the map's location layer and forwarded to the
		 * handler.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// The coordinates go through a Message so the start point fields are written on the
			// handler's thread, where the navigation code reads them.
			Message msg = new Message();
			Bundle data = new Bundle();
			
			Double lat = location.getLatitude();
			Double lng = location.getLongitude();
			data.putDouble("lat", lat);
			data.putDouble("lng", lng);
			msg.setData(data);
			msg.what = MSG_GPS_UPDATEVIEW;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Typed coordinates go through the non-GPS branch, so they are converted from the COMMON type
	 * before the marker is placed.
	 */
	public void refreshMap() {
		setMyOverlay(new LatLng(this.dLat, this.dLng), "LatLng", "纬度:" + dLat
				+ "\r\n经度:" + dLng, false);
	}

	/**
	 * The two- and three-argument versions differ only in the marker title; both take the non-GPS,
	 * converting path.
	 */
	public void refreshMap(String latValue, String lngValue) {
		double Lat = Double.parseDouble(latValue);
		double Lng = Double.parseDouble(lngValue);
		setMyOverlay(new LatLng(Lat, Lng), "YaJZ", "地址", false);
	}

	public void refreshMap(String latValue, String lngValue, String Address) {
		double Lat = Double.parseDouble(latValue);
		double Lng = Double.parseDouble(lngValue);
		setMyOverlay(new LatLng(Lat, Lng), "YaJZ", Address, false);
	}

	/**
	 * Any gpsType other than "gps" or "gpsBaidu" places no marker but still applies the one-time
	 * zoom. Parse errors are caught and logged, so the caller always goes on.
	 */
	public void refreshMap(String latValue, String lngValue, String lAc,
			String cId, String Address,String gpsType) {
		try {
			double Lat = Double.parseDouble(latValue);
			double Lng = Double.parseDouble(lngValue);
			LatLng desLatlng = new LatLng(Lat, Lng);
			if (gpsType.toString().equals("gps")) {
				setMyOverlay(desLatlng, lAc + "-" + cId, "Lac: " + lAc + "\r\n"
						+ "Cid: " + cId + "\r\n" + Address, "gps");				
			}
			if (gpsType.toString().equals("gpsBaidu")) {
				setMyOverlay(desLatlng, lAc + "-" + cId, "Lac: " + lAc + "\r\n"
						+ "Cid: " + cId + "\r\n" + Address, "gpsBaidu");				
			}
			// Applied after the marker, so the first result centers and then zooms to 15.
			if (isSetMapZoom == false) {
				MapStatusUpdate zoom = MapStatusUpdateFactory
						.zoomTo(mapZoomCellFind);
				mBaiduMap.setMapStatus(zoom);
				isSetMapZoom = true;
			}
		} catch (Exception e) {
			Log.v("yidongliantong", "refreshMap error"+e.toString());
		}
	}

	/**
	 * Two modes: cell or typed points are converted to Baidu coordinates, marked with a new pin
	 * that stays on the map, and centered; GPS points are already Baidu coordinates and replace
	 * the single GPS marker.
	 */
	private void setMyOverlay(LatLng desLatLngOld, String Id, String Title,
			Boolean isGps) {
		if (!isGps) {
			if (isSetMapZoom == false) {
				MapStatusUpdate zoom = MapStatusUpdateFactory
						.zoomTo(mapZoomCellFind);
				mBaiduMap.setMapStatus(zoom);
				isSetMapZoom = true;
			}
			// 转换坐标到百度地图
			CoordinateConverter converter = new CoordinateConverter();
			// COMMON is the source type, so plain coordinates are shifted to bd09 before they are
			// drawn.
			converter.from(CoordinateConverter.CoordType.COMMON);
			converter.coord(desLatLngOld);
			LatLng desLatLng = converter.convert();
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.pinlarge);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions().position(desLatLng)
					.title(Title).icon(bitmap);
			// 在地图上添加Marker，并显示

			mBaiduMap.addOverlay(option);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
			// Each call sets the map's marker click listener again; tapping any marker shows its
			// title, and returning false leaves the map's default click handling in place.
			mBaiduMap
					.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							Toast.makeText(getActivity(), marker.getTitle(),
									Toast.LENGTH_SHORT).show();
							return false;
						}
					});
		} else {
			Log.v("gpsnew", "desLatLngOld:" + desLatLngOld.toString());
			BitmapDescriptor bitmap = null;
			LatLng desLatLng;
			// 构建Marker图标
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gpspin);
			desLatLng = desLatLngOld;

			MarkerOptions option = new MarkerOptions().position(desLatLng)
					.title("GPS").icon(bitmap);
			// Removing the old overlay first keeps exactly one GPS marker on the map.
			if (this.gpsOverLay != null)
				this.gpsOverLay.remove();
			this.gpsOverLay = mBaiduMap.addOverlay(option);
		}
	}

	/**
	 * "gps" results are converted from COMMON, and the converted point becomes the navigation end
	 * point, while "gpsBaidu" results are already Baidu coordinates and are drawn as they are. Only
	 * the "gpsBaidu" branch applies the zoom itself; for "gps" the six-argument refreshMap does it.
	 */
	private void setMyOverlay(LatLng desLatLngOld, String Id, String Title,
			String type) {
		LatLng desLatLng;
		try {
			if (type.toString().equals("gps")) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(desLatLngOld);
				desLatLng = converter.convert();
				gpsNaviEndPointLat = desLatLng.latitude;
				gpsNaviEndPointLng = desLatLng.longitude;
				// 构建Marker图标
				MarkerOptions option = createCellMarkerOptions(desLatLng, Id, Title);
				mBaiduMap.addOverlay(option);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(desLatLng));
				mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						Toast.makeText(getActivity(), marker.getTitle(),
								Toast.LENGTH_SHORT).show();
						return false;
					}
				});
			}
			if (type.toString().equals("gpsBaidu")) {
				if (isSetMapZoom == false) {
					MapStatusUpdate zoom = MapStatusUpdateFactory
							.zoomTo(mapZoomCellFind);
					mBaiduMap.setMapStatus(zoom);
					isSetMapZoom = true;
				}
				MarkerOptions option = createCellMarkerOptions(desLatLngOld, Id, Title);
				mBaiduMap.addOverlay(option);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(desLatLngOld));
				mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						Toast.makeText(getActivity(), marker.getTitle(),
								Toast.LENGTH_SHORT).show();
						return false;
					}
				});
			}
		} catch (Exception e) {
			Log.v("yidongliantong","setMyOverylay error"+e.toString());
		}
	}

	/**
	 * Marker appearance for cell results comes from CellMarkerFactory.
	 */
	private MarkerOptions createCellMarkerOptions(LatLng desLatLng, String id,
			String title) {
		return CellMarkerFactory.create(getActivity(), desLatLng, id, title);
	}

	// 初始化gps
	private void initGPS() throws Exception {
		// 获取软件配置
		sp = getActivity().getSharedPreferences("SoftGpsConfig",
				Context.MODE_PRIVATE);
		// A missing or empty value, or "no", leaves location off. Otherwise, if the GPS provider
		// is on, mLocationClient is replaced by a new client with a 5000 ms interval, locationMode and
		// coordType, and no address lookup.
		String result = sp.getString("SoftGpsConfig", null);
		if (result == null || result.isEmpty() || result.equals("no")) {
		} else {
			lm = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			boolean gps = lm
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
			if (!gps) {
				Toast.makeText(getActivity(), "本机GPS功能未开启!", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 声明LocationClient类
				mLocationClient = new LocationClient(getActivity().getApplicationContext());
				// This is the only place mMyLocationListener is assigned.
				mMyLocationListener = new MyLocationListener();
				mLocationClient.registerLocationListener(mMyLocationListener);
				LocationClientOption option = new LocationClientOption();
				// 设置定位模式，高精度，低功耗，仅设备
				option.setLocationMode(this.locationMode);
				// 设置返回的坐标类型
				option.setCoorType(this.coordType);
				// 设置发起定位请求的间隔时间为5000ms
				option.setScanSpan(5000);
				// 定位结果不包含地址信息
				option.setIsNeedAddress(false);
				// Options must be set before start, or the client starts with its defaults.
				mLocationClient.setLocOption(option);
				mLocationClient.start();
			}
		}

	}

	// 基类触发生命周期
	@Override
	public void onResume() {
		// The MapView has to be told about the fragment's resume and pause so the map starts and
		// stops rendering with the screen.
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
		// A search still running after the view is gone finds queryLoadingView null, so
		// setQueryLoading no longer touches it.
		setQueryLoading(false);
		queryLoadingView = null;
		super.onDestroyView();
	}

	/**
	 * Location stops before the map is torn down; mMapView is then set to null, so any fix already
	 * on its way returns early in onReceiveLocation.
	 */
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// While hidden, location updates and the location layer are off; showing the fragment
		// again restarts both, and with them the navigation start point updates.
		if (hidden) {
			Log.v("Fragment", "Hidden true:" + hidden);
			// 隐藏时停止定位
			mLocationClient.stop();
			// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
		} else {
			Log.v("Fragment", "Hidden false:" + hidden);
			// 显示时启动定位
			mLocationClient.start();
			// 打开定位图层
			mBaiduMap.setMyLocationEnabled(true);
		}
		super.onHiddenChanged(hidden);
	}

	// 查询结束的消息，收到后隐藏加载提示
	private boolean isQueryTerminalMessage(int what) {
		// Terminal codes are every search outcome, including every two-character status 10 to 19;
		// GPS codes 5 and 6 are excluded, so only the end of a search re-enables the button.
		return what == MSG_REFRESH_ERR || what == MSG_REFRESH_NULL
				|| what == MSG_REFRESH_LATLNG || what == MSG_REFRESH_LACCELL
				|| what == MSG_ALERT_NOTFOUND || what == MSG_REFRESH_INPUTERR
				|| (what >= 10 && what <= 19);
	}
}
