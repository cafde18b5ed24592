/*
 * Shows a street-level panorama in the Baidu panorama SDK view for a location passed in by Intent,
 * with seek bars that change pitch, heading and zoom. onCreate creates and initializes the
 * BMapManager, inflates the layout, binds views, loads a fixed default panorama, then calls one or
 * more showPanorama overloads depending on which extras are present: sid/nid/bid, lac/cid, or
 * plain lat/lng. Each overload installs a listener that logs load events, fills the header labels
 * and requests the panorama at the given coordinates. Other helpers build fixed-position image and
 * text markers or run panorama lookups on a background thread. onDestroy releases the panorama
 * view.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.model.BaiduPoiPanoData;
import com.baidu.lbsapi.panoramaview.ImageMarker;
import com.baidu.lbsapi.panoramaview.OnTabMarkListener;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaView.ImageDefinition;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.lbsapi.panoramaview.TextMarker;
import com.baidu.lbsapi.tools.Point;

public class ClassBaidu_quanjing extends Activity {

	/**
	 * Log tag shared by the activity and the static listener class.
	 */
	private static final String LTAG = "QuanJing";

	private PanoramaView mPanoView;
	private TextView textTitle;
	private TextView textLacCidAddress;
	private boolean isAddImageMarker = false;
	private boolean isAddTextMarker = false;
	private boolean isShowArrow = false;
	private boolean isShowAblum = true;
	private Button btnIsShowArrow;
	private Button btnArrowStyle01;
	private Button btnArrowStyle02;
	private Button btnImageMarker;
	private Button btnTextMarker;
	private Button btnIsShowInoorAblum;
	private View seekPitchLayout;
	private View seekHeadingLayout;
	private View seekLevelLayout;
	private SeekBar seekPitch;
	private SeekBar seekHeading;
	private SeekBar seekLevel;
	private ImageMarker marker1;
	private ImageMarker marker2;
	private TextMarker textMark1;
	private TextMarker textMark2;

	// 授权相关
	public BMapManager mBMapManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is added, so this
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		 try {
		// The manager is created and initialized before setContentView, so it already exists when
		// the layout's panorama view is inflated.
		mBMapManager = new BMapManager(getApplicationContext());
		mBMapManager.setAgreePrivacy(getApplicationContext(), true);
		mBMapManager.init(new ClassBaidu_quanjing.MyGeneralListener());

		// 初始化内容
		setContentView(R.layout.baidu_quanjing);
		initView();

			Toast.makeText(this, "小提示：全景地图仅支持部分城市，如果地图显示空白，说明目标区域不支持全景地图哦~", Toast.LENGTH_SHORT).show();
			// 设置全景图
			mPanoView.setPanorama("0100220000130817164838355J5");

			Intent intent = getIntent();
			if (intent != null) {

				// All three of sid, nid and bid must be present; if any one is missing, this
				// branch is skipped.
				if ((intent.getStringExtra("sid") != null) && (intent.getStringExtra("nid") != null) && (intent.getStringExtra("bid") != null)) {
					showPanorama(intent.getStringExtra("sid"), intent.getStringExtra("nid"), intent.getStringExtra("bid"), intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0), intent.getStringExtra("address"));
				}

				// This check is independent of the sid branch, so an Intent that carries both sets
				// of extras runs both overloads, and the lac/cid request is issued last.
				if ((intent.getStringExtra("lac") != null) && (intent.getStringExtra("cid") != null)) {

					Log.v("QuanJing", "showPanorama " + intent.getStringExtra("lac") + intent.getStringExtra("cid") + intent.getDoubleExtra("lat", 0) + intent.getDoubleExtra("lng", 0) + intent.getStringExtra("address"));

					showPanorama(intent.getStringExtra("lac"), intent.getStringExtra("cid"), intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0), intent.getStringExtra("address"));
				}

				// This runs only when both sid and lac are absent. Missing lat or lng extras
				// default to 0, so an Intent with no extras at all requests coordinates 0,0.
				if ((intent.getStringExtra("sid") == null) && (intent.getStringExtra("lac") == null)) {
					showPanorama(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
					return;
				}

			}

		} catch (Exception e) {
			// Any failure during setup is logged and shown as a long toast, and the activity stays
			// open.
			Log.v(LTAG, e.toString());
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	private void initView() {

		try {
			mPanoView = (PanoramaView) findViewById(R.id.panorama);
			textTitle = (TextView) findViewById(R.id.panodemo_main_title);
			textLacCidAddress = (TextView) findViewById(R.id.txtCidInfo);

			seekPitchLayout = findViewById(R.id.seekpitch_ly);
			seekHeadingLayout = findViewById(R.id.seekheading_ly);
			seekLevelLayout = findViewById(R.id.seeklevel_ly);

			seekPitch = (SeekBar) findViewById(R.id.seekpitch);
			seekLevel = (SeekBar) findViewById(R.id.seeklevel);
			seekHeading = (SeekBar) findViewById(R.id.seekheading);

			seekPitch.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress is offset by 90, so progress 0 gives pitch -90 and progress 90
					// gives pitch 0.
					mPanoView.setPanoramaPitch(progress - 90);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			seekHeading.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Heading is taken from the seek bar progress with no offset.
					mPanoView.setPanoramaHeading(progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			seekLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Adding 1 keeps the zoom level at 1 or above: progress 0 gives level 1, and
					// progress 3 gives level 4.
					mPanoView.setPanoramaZoomLevel(progress + 1);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

		} catch (Exception e) {
			// A failure while binding views is only logged, which can leave later fields null.
			Log.v(LTAG, e.toString());
		}
	}

	/**
	 * hideSeekLayout and showSeekLayout toggle all three slider rows together.
	 */
	private void hideSeekLayout() {

		seekPitchLayout.setVisibility(View.GONE);
		seekHeadingLayout.setVisibility(View.GONE);
		seekLevelLayout.setVisibility(View.GONE);
	}

	private void showSeekLayout() {

		seekPitchLayout.setVisibility(View.VISIBLE);
		seekHeadingLayout.setVisibility(View.VISIBLE);
		seekLevelLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Displays a cell panorama labeled with lac, cid and address. The lat and lng values come from
	 * getDoubleExtra, which supplies 0 when the extra is missing, so they are non-null here;
	 * unboxing a null would throw.
	 */
	private void showPanorama(String lac, String cid, Double lat, Double lng, String address) {
		// 是否显示关联点（实现关联全景图的切换功能）
		mPanoView.setShowTopoLink(true);
		mPanoView.setPanoramaImageLevel(ImageDefinition.ImageDefinitionHigh);
		// The listener only logs when a load begins, ends or fails, and leaves the other events
		// empty.
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onMoveStart() {

			}

			@Override
			public void onMoveEnd() {

			}

			@Override
			public void onMessage(String arg0, int arg1) {

			}

			@Override
			public void onLoadPanoramaBegin() {
				Log.i(LTAG, "onLoadPanoramaStart...");
			}

			@Override
			public void onLoadPanoramaEnd(String arg0) {
				Log.i(LTAG, "onLoadPanoramaEnd : " + arg0);

			}

			@Override
			public void onLoadPanoramaError(String arg0) {
				Log.i(LTAG, "onLoadPanoramaError : " + arg0);
			}

			@Override
			public void onDescriptionLoadEnd(String arg0) {

			}

			@Override
			public void onCustomMarkerClick(String arg0) {

			}

		});


			Log.v(LTAG, "run 300");
			textTitle.setText("基站全景图");
			textLacCidAddress.setText("Lac:" + lac + " Cid:" + cid + " " + address);
			Log.v(LTAG, "Lac:" + lac + " Cid:" + cid + " " + address);

			double optLat = (double) lat;
			double optLng = (double) lng;
			// setPanorama takes longitude before latitude, the reverse of this method's parameter
			// order.
			mPanoView.setPanorama(optLng, optLat , 2);


	}

	/**
	 * Does the same as the lac/cid overload, but labels the header with sid, nid and bid.
	 */
	private void showPanorama(String sid, String nid, String bid, Double lat, Double lng, String address) {
		// 是否显示关联点（实现关联全景图的切换功能）
		mPanoView.setShowTopoLink(true);
		mPanoView.setPanoramaImageLevel(ImageDefinition.ImageDefinitionHigh);
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onMoveStart() {

			}

			@Override
			public void onMoveEnd() {

			}

			@Override
			public void onMessage(String arg0, int arg1) {

			}

			@Override
			public void onLoadPanoramaBegin() {
				Log.i(LTAG, "onLoadPanoramaStart...");
			}

			@Override
			public void onLoadPanoramaEnd(String arg0) {
				Log.i(LTAG, "onLoadPanoramaEnd : " + arg0);

			}

			@Override
			public void onLoadPanoramaError(String arg0) {
				Log.i(LTAG, "onLoadPanoramaError : " + arg0);
			}

			@Override
			public void onDescriptionLoadEnd(String arg0) {

			}

			@Override
			public void onCustomMarkerClick(String arg0) {

			}

		});


			Log.v(LTAG, "run 408");
			textTitle.setText("基站全景图");
			textLacCidAddress.setText("Sid:" + sid + " Nid:" + nid + " Bid:" + bid + " " + address);
			Log.v(LTAG, "Sid:" + sid + " Nid:" + nid + " Bid:" + bid + " " + address);

			double optLat = (double) lat;
			double optLng = (double) lng;
			mPanoView.setPanorama(optLng, optLat , 2);


	}

	/**
	 * Used when no station ids are supplied; the label shows only the raw coordinates, with no
	 * address.
	 */
	private void showPanorama(Double lat, Double lng) {
		// 是否显示关联点（实现关联全景图的切换功能）
		mPanoView.setShowTopoLink(true);
		mPanoView.setPanoramaImageLevel(ImageDefinition.ImageDefinitionHigh);
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onMoveStart() {

			}

			@Override
			public void onMoveEnd() {

			}

			@Override
			public void onMessage(String arg0, int arg1) {

			}

			@Override
			public void onLoadPanoramaBegin() {
				Log.i(LTAG, "onLoadPanoramaStart...");
			}

			@Override
			public void onLoadPanoramaEnd(String arg0) {
				Log.i(LTAG, "onLoadPanoramaEnd : " + arg0);

			}

			@Override
			public void onLoadPanoramaError(String arg0) {
				Log.i(LTAG, "onLoadPanoramaError : " + arg0);
			}

			@Override
			public void onDescriptionLoadEnd(String arg0) {

			}

			@Override
			public void onCustomMarkerClick(String arg0) {

			}

		});

		textTitle.setText("基站全景图");
		textLacCidAddress.setText("Lat:" + lat + " Lng:" + lng);

		double optLat = (double) lat;
		double optLng = (double) lng;
		mPanoView.setPanorama(optLng, optLat , 2);


	}

	/**
	 * Runs panorama lookups by recommendation id, by panorama id, by coordinates, by Mercator
	 * meters and by POI uid, logging each result. The inline comment notes these are network
	 * requests, which is why they run on a new thread and not the UI thread.
	 */
	private void testPanoramaRequest() {
		// 网络请求类接口，需要开放线程进行请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				PanoramaRequest mPanoRequester = PanoramaRequest.getInstance(ClassBaidu_quanjing.this);
				
				Log.v(LTAG, "PanoramaRecommendInfo"); 
				// 获取全景推荐描述信息
				Log.v(LTAG, mPanoRequester.getPanoramaRecommendInfo("01002200001307201550572285B").toString());
				
				Log.v(LTAG, "PanoramaByIIdWithJson"); 
				//通过百度全景唯一ID获取全景信息（json格式）
				Log.v(LTAG, mPanoRequester.getPanoramaByIIdWithJson("978602fdf6c5856bddee8b62").toString());
				
				// 根据经纬度信息获取最近的全景信息
				BaiduPanoData location = mPanoRequester.getPanoramaInfoByLatLon(116.320850, 40.029233);
				Log.v(LTAG, "PanoDataWithLatLon");
				Log.v(LTAG, location.getDescription());
				
				// 根据墨卡托坐标（单位为米）获取最近全景信息
				BaiduPanoData data = mPanoRequester.getPanoramaInfoByMercator(12948920, 4842480);
				Log.v(LTAG, "PanoDataWithXy");
				Log.v(LTAG, data.getDescription());
				
				// 根据百度全景POI id获取全景信息
				BaiduPoiPanoData poiPanoData = mPanoRequester.getPanoramaInfoByUid("bff8fa7deabc06b9c9213da4");
				
				Log.v(LTAG, "poiPanoData");
				Log.v(LTAG, poiPanoData.getDescription());
			}

		}).start();

	}

	/**
	 * Builds two image markers at fixed points with different heights, each showing a toast when
	 * tapped. They are kept in fields because removal needs the same instances, so
	 * removeImageMarker only reaches the pair created by the latest call.
	 */
	private void addImageMarker() {
		marker1 = new ImageMarker();
		marker1.setMarkerPosition(new Point(116.356329, 39.890534));
		marker1.setMarkerHeight(2.3f);
		marker1.setMarker(getResources().getDrawable(R.drawable.icon_marka));
		marker1.setOnTabMarkListener(new OnTabMarkListener() {

			@Override
			public void onTab() {
				Toast.makeText(ClassBaidu_quanjing.this, "图片MarkerA标注已被点击", Toast.LENGTH_SHORT).show();
			}

		});
		marker2 = new ImageMarker();
		marker2.setMarkerPosition(new Point(116.427116, 39.929718));
		marker2.setMarker(getResources().getDrawable(R.drawable.icon_markb));
		marker2.setMarkerHeight(7.0f);
		marker2.setOnTabMarkListener(new OnTabMarkListener() {

			@Override
			public void onTab() {
				Toast.makeText(ClassBaidu_quanjing.this, "图片MarkerB标注已被点击", Toast.LENGTH_SHORT).show();
			}

		});

		mPanoView.addMarker(marker1);
		mPanoView.addMarker(marker2);
	}

	private void removeImageMarker() {
		mPanoView.removeMarker(marker1);
		mPanoView.removeMarker(marker2);
	}

	private void addTextMarker() {
		textMark1 = new TextMarker();
		textMark1.setMarkerPosition(new Point(116.399562, 39.916789));
		// Colors are ARGB ints: this marker uses opaque red text on a white background, and
		// textMark2 uses red text on blue.
		textMark1.setFontColor(0xffff0000);
		textMark1.setText("百度全景百度全景\nmap pano\n你好marker");
		textMark1.setFontSize(12);
		textMark1.setBgColor(0xffffffff);
		textMark1.setPadding(10, 20, 15, 25);
		textMark1.setMarkerHeight(20.3f);
		textMark1.setOnTabMarkListener(new OnTabMarkListener() {

			@Override
			public void onTab() {
				Toast.makeText(ClassBaidu_quanjing.this, "textMark1标注已被点击", Toast.LENGTH_SHORT).show();
			}

		});

		textMark2 = new TextMarker();
		textMark2.setMarkerPosition(new Point(116.409766, 39.911808));
		textMark2.setFontColor(0xffff0000);
		textMark2.setText("你好marker");
		textMark2.setFontSize(12);
		textMark2.setBgColor(0xff0000ff);
		textMark2.setPadding(10, 20, 15, 25);
		textMark2.setMarkerHeight(10.0f);
		textMark2.setOnTabMarkListener(new OnTabMarkListener() {

			@Override
			public void onTab() {
				Toast.makeText(ClassBaidu_quanjing.this, "textMark2标注已被点击", Toast.LENGTH_SHORT).show();
			}

		});

		mPanoView.addMarker(textMark1);
		mPanoView.addMarker(textMark2);
	}

	/**
	 * Like removeImageMarker, this removes only the text markers stored by the most recent
	 * addTextMarker call.
	 */
	private void removeTextMarker() {
		mPanoView.removeMarker(textMark1);
		mPanoView.removeMarker(textMark2);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mPanoView can still be null if setup threw before the view was bound, so the check
		// prevents a crash on destroy.
		if (mPanoView != null) {
			mPanoView.destroy();
		}
		super.onDestroy();
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 0) {
				Log.v(LTAG, "key success. ");
			} else {
				Log.v(LTAG, "请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error: "
						);
			}
		}

	}

}
