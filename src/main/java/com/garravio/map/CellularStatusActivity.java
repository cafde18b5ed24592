package com.garravio.map;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * 蜂窝状态页：ViewPager2 + TabLayout 切换卡槽、WiFi、位置与设备页面。
 */
public class CellularStatusActivity extends AppCompatActivity {

    public static final String EXTRA_INITIAL_TAB = "extra_initial_tab";

    private TitleBar mTitleBar;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private CellularStatusPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_status);

        mTitleBar = findViewById(R.id.titlebar_sim_tabpage_status);
        mTabLayout = findViewById(R.id.tab_layout_cellular_status);
        mViewPager = findViewById(R.id.view_pager_cellular_status);

        if (mTitleBar != null) {
            mTitleBar.setLeftClickListener(v -> finish());
        }

        mPagerAdapter = new CellularStatusPagerAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps every page alive, so switching tabs does not recreate fragments; this depends on
        // getItemCount() being at least 2, as ViewPager2 rejects a limit of 0.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getItemCount() - 1);

        int selectedTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, 0);
        // Out-of-range extras fall back to the first tab.
        if (selectedTab < 0 || selectedTab >= mPagerAdapter.getItemCount()) {
            selectedTab = 0;
        }
        // Set before the mediator attaches, without animation; the mediator then picks up the
        // current page.
        mViewPager.setCurrentItem(selectedTab, false);

        new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Labels assume the adapter's page order: two SIM slots, WiFi, location, device.
                // Any extra pages get numbered labels.
                switch (position) {
                    case 0:
                        tab.setText("卡槽1");
                        break;
                    case 1:
                        tab.setText("卡槽2");
                        break;
                    case 2:
                        tab.setText("WiFi");
                        break;
                    case 3:
                        tab.setText("位置");
                        break;
                    case 4:
                        tab.setText("设备");
                        break;
                    default:
                        tab.setText("Tab " + (position + 1));
                        break;
                }
            }
        }).attach();
    }
}
