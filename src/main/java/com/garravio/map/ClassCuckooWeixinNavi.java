/*
 * Main screen: six tab fragments sit in a ViewPager with swiping turned off, and tapping an
 * indicator view switches the page and highlights that tab. It also shows at most one promotion
 * dialog per launch. After onPostResume, an eligible registered user triggers a config load with a
 * 12-second timeout. A successful load waits out the rest of the configured delay, and the dialog
 * is shown only if the screen is still resumed and focused. Pause, any user interaction, the
 * timeout or failed checks set promotionHandled instead. That flag is terminal, and it is saved
 * across recreation.
 */
package com.garravio.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garravio.map.promotion.MobilePromotionConfig;
import com.garravio.map.promotion.MobilePromotionDialogFragment;
import com.garravio.map.promotion.MobilePromotionService;
import com.garravio.map.uas.ui.UasMonitorFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClassCuckooWeixinNavi extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	/**
	 * Read only from the launch intent on a fresh create. When true, the promotion is skipped for
	 * this launch.
	 */
	public static final String EXTRA_SKIP_MOBILE_PROMOTION = "com.garravio.map.extra.SKIP_MOBILE_PROMOTION";
	private static final String STATE_MOBILE_PROMOTION_HANDLED = "state_mobile_promotion_handled";
	private static final String STATE_MOBILE_PROMOTION_SKIP = "state_mobile_promotion_skip";
	/**
	 * Upper bound on how long the config load may take before the promotion is given up.
	 */
	private static final long MAX_CONFIG_WAIT_MILLIS = 12000L;
	private ClassViewPagerNoScroll mViewPager;
	// tab页
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Set once per instance when loading starts. After that, scheduleMobilePromotionIfEligible
	 * never starts a second load.
	 */
	private boolean promotionSchedulingStarted;
	/**
	 * Terminal flag. Once true, neither scheduling nor showing does anything, whether the dialog
	 * was shown or cancelled.
	 */
	private boolean promotionHandled;
	/**
	 * True between onPostResume and onPause. It is checked both when the config arrives and when
	 * the dialog is about to show.
	 */
	private boolean promotionHostResumed;
	private boolean promotionSkipForLaunch;
	/**
	 * elapsedRealtime at load start, used to subtract load time from the configured delay.
	 */
	private long promotionScheduleStartedAt;
	private MobilePromotionConfig mobilePromotionConfig;
	/**
	 * Bound to the main looper, so both runnables and the flag updates run on the UI thread and
	 * need no locking.
	 */
	private final Handler promotionHandler = new Handler(Looper.getMainLooper());
	private final Runnable promotionShowRunnable = new Runnable() {
		@Override
		public void run() {
			showMobilePromotionIfEligible();
		}
	};
	/**
	 * Cancels only if no config has arrived yet. A successful onLoaded also removes this runnable.
	 */
	private final Runnable promotionConfigTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (mobilePromotionConfig == null) {
				cancelMobilePromotionForThisLaunch();
			}
		}
	};
	
	// 标题
	private String[] mTitles = new String[] { "工模路测", "2G/3G/4G", "CDMA", "WIFI", "更多", "无人机" };
	/**
	 * Filled in the same order as mTabs, so index i here is page i in onClick.
	 */
	private List<ClassWeixinChangeColorIconWithTextView> mTabIndicator = new ArrayList<ClassWeixinChangeColorIconWithTextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored state takes priority over the intent, so a recreated screen keeps the earlier
		// skip and handled decisions.
		if (savedInstanceState != null) {
			promotionHandled = savedInstanceState.getBoolean(STATE_MOBILE_PROMOTION_HANDLED, false);
			promotionSkipForLaunch = savedInstanceState.getBoolean(STATE_MOBILE_PROMOTION_SKIP, false);
		} else {
			promotionSkipForLaunch = getIntent() != null
					&& getIntent().getBooleanExtra(EXTRA_SKIP_MOBILE_PROMOTION, false);
		}
		setContentView(R.layout.activity_weixin_navi);

		try {
			// 在每个系统中都显示 menu.add() 的3个小点(overflow)
			setOverflowShowingAlways();
			
			// 屏蔽掉左右滑动
			mViewPager = (ClassViewPagerNoScroll) findViewById(R.id.id_viewpager);
			// Pages change only through onClick. Limit 1 keeps one neighbour on each side of the
			// current page alive.
			mViewPager.setNoScroll(true);
			mViewPager.setOffscreenPageLimit(1);
			
			// 实例化标签页
			ClassFragmentGongMo gongMo = new ClassFragmentGongMo();
			mTabs.add(gongMo);

			ClassFragmentYiDongLianTong yiDongLianTong = new ClassFragmentYiDongLianTong();
			mTabs.add(yiDongLianTong);

			ClassFragmentDianXinNoGPS dianXin = new ClassFragmentDianXinNoGPS();
			mTabs.add(dianXin);

			ClassFragmentWifiNew wifi = new ClassFragmentWifiNew();
			mTabs.add(wifi);

			ClassFragmentMe me = new ClassFragmentMe();
			mTabs.add(me);

			UasMonitorFragment uas = new UasMonitorFragment();
			mTabs.add(uas);

			// Returns the instances prebuilt in mTabs, so getCount is 6 and positions 0 to 5 match
			// the titles.
			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public int getCount() {
					// 返回横滑标题中tab的数量
					return mTabs.size();
				}

				@Override
				public Fragment getItem(int position) {
					return mTabs.get(position);
				}
			};
			// Any exception while building tabs is caught below and shown in a dialog instead of
			// crashing.
			initTabIndicator();
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(this);

		} catch (Exception e) {
			showDialog(e.toString());
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The flag must be set before scheduling, because the load callback and the show step both
		// require it.
		promotionHostResumed = true;
		scheduleMobilePromotionIfEligible();
	}
	
	@Override
	protected void onPause() {
		promotionHostResumed = false;
		// Leaving the screen while the promotion is still pending cancels it for the whole launch.
		// Once the dialog has been shown, handled is already true and this is skipped.
		if (promotionSchedulingStarted && !promotionHandled) {
			cancelMobilePromotionForThisLaunch();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Drops every pending runnable so none fires after the activity is gone.
		promotionHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved as handled as soon as scheduling has started. For example, if rotation happens
		// mid-load, the new instance does not load or show again.
		outState.putBoolean(STATE_MOBILE_PROMOTION_HANDLED, promotionHandled || promotionSchedulingStarted);
		outState.putBoolean(STATE_MOBILE_PROMOTION_SKIP, promotionSkipForLaunch);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// A touch or key press while the promotion is pending cancels it for this launch.
		if (promotionSchedulingStarted && !promotionHandled) {
			cancelMobilePromotionForThisLaunch();
		}
	}
	
	private void scheduleMobilePromotionIfEligible() {
		// Starts at most once, and only for a user that isRegisteredUser accepts.
		if (promotionSchedulingStarted || promotionHandled || promotionSkipForLaunch || !isRegisteredUser()) {
			return;
		}
		promotionSchedulingStarted = true;
		promotionScheduleStartedAt = SystemClock.elapsedRealtime();
		// The timeout is posted before the load starts, so a load that never calls back still ends
		// in cancellation after 12 s.
		promotionHandler.postDelayed(promotionConfigTimeoutRunnable, MAX_CONFIG_WAIT_MILLIS);
		MobilePromotionService.load(this, new MobilePromotionService.Callback() {
			@Override
			public void onLoaded(MobilePromotionConfig config) {
				// The callback can arrive after a pause or cancellation, or with no config. Each
				// of these cases cancels.
				if (promotionHandled || !promotionHostResumed || config == null) {
					cancelMobilePromotionForThisLaunch();
					return;
				}
				mobilePromotionConfig = config;
				promotionHandler.removeCallbacks(promotionConfigTimeoutRunnable);
				MobilePromotionDialogFragment.preloadImages(ClassCuckooWeixinNavi.this, config);
				long elapsed = SystemClock.elapsedRealtime() - promotionScheduleStartedAt;
				// The configured delay counts from load start. With delaySeconds 5 and a load of
				// 1200 ms the wait is 3800 ms, and with a 7000 ms load it is clamped to 0.
				long delay = Math.max(0L, config.delaySeconds * 1000L - elapsed);
				promotionHandler.postDelayed(promotionShowRunnable, delay);
			}
		});
	}
	
	/**
	 * Checks again at show time, because focus, lifecycle or saved state may have changed during
	 * the delay. Committing a DialogFragment after state is saved would throw.
	 */
	private void showMobilePromotionIfEligible() {
		if (promotionHandled || promotionSkipForLaunch || mobilePromotionConfig == null || !promotionHostResumed
				|| isFinishing() || isDestroyed() || !hasWindowFocus() || getSupportFragmentManager().isStateSaved()) {
			cancelMobilePromotionForThisLaunch();
			return;
		}
		// A dialog with this tag already exists, for example one restored by the fragment manager,
		// so no second one is added.
		if (getSupportFragmentManager().findFragmentByTag("mobile_promotion_dialog") != null) {
			promotionHandled = true;
			return;
		}
		promotionHandled = true;
		// Clears the timeout and any other pending posts before the single show.
		promotionHandler.removeCallbacksAndMessages(null);
		MobilePromotionDialogFragment.newInstance(mobilePromotionConfig)
				.show(getSupportFragmentManager(), "mobile_promotion_dialog");
	}
	
	private void cancelMobilePromotionForThisLaunch() {
		promotionHandled = true;
		promotionHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Counts as registered only when the active flag is true and both stored IMEI and phone values
	 * are non-empty.
	 */
	private boolean isRegisteredUser() {
		SharedPreferences sharedPreferences = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("cSpIsActive", false)
				&& !TextUtils.isEmpty(sharedPreferences.getString("cSpImei", ""))
				&& !TextUtils.isEmpty(sharedPreferences.getString("cSpPhone", ""));
	}

	private void initTabIndicator() {
		ClassWeixinChangeColorIconWithTextView one = (ClassWeixinChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
		ClassWeixinChangeColorIconWithTextView two = (ClassWeixinChangeColorIconWithTextView) findViewById(R.id.id_indicator_two);
		ClassWeixinChangeColorIconWithTextView three = (ClassWeixinChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
		ClassWeixinChangeColorIconWithTextView four = (ClassWeixinChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);
		ClassWeixinChangeColorIconWithTextView five = (ClassWeixinChangeColorIconWithTextView) findViewById(R.id.id_indicator_fine);
		ClassWeixinChangeColorIconWithTextView six = (ClassWeixinChangeColorIconWithTextView) findViewById(R.id.id_indicator_uas);

		mTabIndicator.add(one);
		mTabIndicator.add(two);
		mTabIndicator.add(three);
		mTabIndicator.add(four);
		mTabIndicator.add(five);
		mTabIndicator.add(six);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		// 设置第一个tab为高亮状态
		one.setIconAlpha(1.0f);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int i) {
		// viewpager滚动到某个page，就是某个tab被选中
		// PageSelected这个方法和点击事件是没有关联的
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Uses reflection to make the action-bar overflow menu show item icons. Any failure is
	 * swallowed and icons stay hidden.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// 支持显示icon图标
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@SuppressWarnings("unchecked")
	private void setOverflowShowingAlways() {
		try {
			// true if a permanent menu key is present, false otherwise.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for exceptions raised while building tabs in onCreate.
	 */
	private void showDialog(String content) {

		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(content)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {

		// Every tab is dimmed first, then only the tapped one is lit, and the page switch is not
		// animated. An id outside the six leaves all tabs dimmed.
		resetOtherTabs();

		int id = v.getId();
		if (id == R.id.id_indicator_one) {
			mTabIndicator.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
		} else if (id == R.id.id_indicator_two) {
			mTabIndicator.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
		} else if (id == R.id.id_indicator_three) {
			mTabIndicator.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
		} else if (id == R.id.id_indicator_four) {
			mTabIndicator.get(3).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(3, false);
		} else if (id == R.id.id_indicator_fine) {
			mTabIndicator.get(4).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(4, false);
		} else if (id == R.id.id_indicator_uas) {
			mTabIndicator.get(5).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(5, false);
		}

	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0);
		}
	}

	/**
	 * Reports the menu as shown without adding any items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
