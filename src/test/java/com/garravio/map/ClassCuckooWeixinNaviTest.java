package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garravio.map.uas.ui.UasMonitorActivityTest;
import com.garravio.map.uas.ui.UasMonitorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UasMonitorActivityTest.NoSdkSandbox.class)
public class ClassCuckooWeixinNaviTest {

    @Test
    public void eachTabClickShowsItsPage() {
        ToolsTest.prefs(RuntimeEnvironment.getApplication()).edit().putString("cOvertime", "2030-01-01 00:00:00")
                .putString("cVipOvertime", "2030-01-01 00:00:00").putString("cServertime", "2026-01-01 00:00:00").commit();
        ActivityController<ClassCuckooWeixinNavi> c = Robolectric.buildActivity(ClassCuckooWeixinNavi.class).setup();
        ClassCuckooWeixinNavi a = c.get();
        ViewPager pager = a.findViewById(R.id.id_viewpager);
        int[] tabs = {R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four,
                R.id.id_indicator_fine, R.id.id_indicator_uas};
        Class<?>[] pages = {ClassFragmentGongMo.class, ClassFragmentYiDongLianTong.class, ClassFragmentDianXinNoGPS.class,
                ClassFragmentWifiNew.class, ClassFragmentMe.class, UasMonitorFragment.class};
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = tabs.length - 1; i >= 0; i--) {
            a.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + i);
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.isResumed() && shown.getView().isShown());
        }
        c.pause().stop().destroy(); // closes the tabs' databases
    }
}
