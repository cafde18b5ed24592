package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowScanResult;

import com.garravio.map.uas.ui.UasMonitorActivityTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens whose code builds an options menu, on a phone without a Menu key: the action bar's overflow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UasMonitorActivityTest.NoSdkSandbox.class)
public class OptionsMenuTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        new File("/data/data/com.garravio.map/databases/alarm.db").delete();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    private <T extends Activity> T open(Class<T> type, Intent start) {
        ActivityController<T> c = Robolectric.buildActivity(type, start).setup();
        opened.add(c);
        return c.get();
    }

    /** Checks that the screen's action bar stands above its content, taps its overflow button; returns the menu shown. */
    private static ListView overflow(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getActionBar().isShowing());
        assertTrue(screen.findViewById(android.R.id.content).getTop() >= screen.getActionBar().getHeight());
        ArrayList<View> button = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(button, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    private static List<String> items(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(String.valueOf(menu.getAdapter().getItem(i)));
        return titles;
    }

    private static void pick(ListView menu, String item) {
        int i = items(menu).indexOf(item);
        menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMenuScreenListsItsItemsInTheActionBarOverflowAndRunsThem() throws Exception {
        Bundle ip = new Bundle();
        ip.putString("ip", "36.110.1.2");
        Object[][] screens = {
                {ClassCellSearchByProAndCityAndCid.class, null, "地图模式", "卫星模式"},
                {ClassTac4600.class, null, "地图模式", "卫星模式", "4600基站导航"},
                {ClassTacEcgi.class, null, "地图模式", "卫星模式", "ECGI基站导航"},
                {ClassMapofLatLngBaidu.class, null, "地图模式", "卫星模式", "经纬度街景", "经纬度导航"},
                {ClassMapOfIPLookup.class, new Intent().putExtra("bundle", ip), "地图模式", "卫星模式", "IP街景", "IP导航"},
                {ClassIntroQQorPhone.class, null, "手机信息"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) s[0];
            Intent start = s[1] == null ? null : ((Intent) s[1]).setClass(RuntimeEnvironment.getApplication(), type);
            assertEquals(type.getSimpleName(), Arrays.asList(s).subList(2, s.length), items(overflow(open(type, start))));
        }

        // The main screen shows the current tab's items; 基站导航 is for VIPs only.
        ClassCuckooWeixinNavi main = open(ClassCuckooWeixinNavi.class, null);
        main.findViewById(R.id.id_indicator_three).performClick();
        assertEquals(Arrays.asList("地图模式", "卫星模式", "基站导航", "实时SID-NID"), items(overflow(main)));
        main.findViewById(R.id.id_indicator_two).performClick();
        ListView tab = overflow(main);
        assertEquals(Arrays.asList("地图模式", "卫星模式", "基站导航"), items(tab));
        pick(tab, "基站导航");
        assertEquals("本功能仅对内部VIP赞助会员开放。", ToolsTest.dialogMessage());

        // 手机WIFI检测: 目标告警 is the way to the alarm settings, which the detector then raises on a matching scan.
        WifiTabTest.scan(ShadowScanResult.newInstance("TargetNet", "aa:bb:cc:00:00:01", "[WPA2]", -55, 2437));
        ClassWifiDetect detect = open(ClassWifiDetect.class, null);
        ListView menu = overflow(detect);
        assertEquals(Arrays.asList("返回", "本机WIFI", "目标告警"), items(menu));
        pick(menu, "目标告警");
        ClassWifiAlarmConfig config = open(ClassWifiAlarmConfig.class, shadowOf(detect).getNextStartedActivity());
        ((CheckBox) config.findViewById(R.id.chkAlarmWifiSwitch)).setChecked(true);
        ((CheckBox) config.findViewById(R.id.chkAlarmTargetWifiSSID)).setChecked(true);
        ((TextView) config.findViewById(R.id.txtAlarmWifiSSID)).setText("targetnet");
        config.findViewById(R.id.btnAlarmSaveConfig).performClick();

        LinearLayout rows = open(ClassWifiDetect.class, null).findViewById(R.id.wifi_areas);
        ToolsTest.await(() -> rows.getChildCount() == 1);
        assertEquals("aa:bb:cc:00:00:01", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_mac)).getText().toString());
        assertEquals("-55", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_rssi)).getText().toString());
        assertEquals("注意：检测到报警WIFI SSID!!!\r\nTargetNet", ToolsTest.toast());
    }
}
