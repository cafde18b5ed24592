package com.garravio.map;

import static com.garravio.map.CellularTests.lte;
import static com.garravio.map.CellularTests.nr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;


import org.junit.Before;

import org.junit.Test;

import org.robolectric.Robolectric;

import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class CellularStatusActivityTest extends CellServerTest {
    private Application app;

    @Before
    public void setUp() {
        app = CellularTests.app();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The status screen, opened on that tab. */
    private static ActivityController<CellularStatusActivity> screen(int tab) {
        ActivityController<CellularStatusActivity> screen = Robolectric.buildActivity(CellularStatusActivity.class,
                new Intent().putExtra(CellularStatusActivity.EXTRA_INITIAL_TAB, tab)).setup();
        CellularTests.idle();
        return screen;
    }

    private static View page(int tab) {
        return pageOf(screen(tab), tab);
    }

    private static View pageOf(ActivityController<CellularStatusActivity> screen, int tab) {
        Fragment page = screen.get().getSupportFragmentManager().findFragmentByTag("f" + tab);
        return page.getView();
    }

    @Test
    public void slotPageShowsItsServingNrCellAndNeighbours() {
        CellularTests.sims(app, Collections.singletonList(lte("00", true, 6154, 123456789, -95)),
                Arrays.asList(nr("11", true, 1234, 4294967297L, -88), nr("11", false, 1234, 4294967298L, -101),
                        nr("00", false, 6154, 555L, -99)));
        View slot2 = page(1);

        assertEquals("卡槽 2", text(slot2, R.id.tv_sim_title));
        assertTrue(text(slot2, R.id.tv_sim_basic).contains("46011   副卡"));
        assertEquals("5G NR", text(slot2, R.id.tv_sim_network_type));
        assertEquals("TAC 1234\nCI 4294967297", text(slot2, R.id.tv_sim_cell_identity));
        assertEquals("#1 TAC=1234，ci=4294967298，pci=320，nrarfcn=504990，dbm=-101\n", text(slot2, R.id.tv_sim_neighbors));
        assertEquals("良好", text(slot2, R.id.tv_sim_rsrp_quality));
        SimSignalLogStore.QueryResult log = SimSignalLogStore.getInstance(app)
                .query(new SimSignalLogStore.Filter("SIM", 2, "5G NR", 0, 0, ""), 10);
        assertEquals(Long.valueOf(4294967297L), log.records.get(0).cellId);
    }

    @Test
    public void unavailableNrIdAndFiveHexDigitLteCiDoNotSpoilTheSlotPage() {
        // CI 74565 is 0x12345 (five hex digits); the NR cell reports no NCI.
        CellularTests.sims(app, Arrays.asList(lte("00", true, 6154, 74565, -85),
                nr("00", true, 6154, CellInfo.UNAVAILABLE_LONG, -90)), Collections.emptyList());
        View slot1 = page(0);

        assertEquals("4G LTE", text(slot1, R.id.tv_sim_network_type));
        assertEquals("LAC 6154\nCI 74565", text(slot1, R.id.tv_sim_cell_identity));
    }

    @Test
    public void targetCellSetOnTheAlarmScreenRaisesTheAlarm() {
        CellularTests.sims(app, Collections.emptyList(),
                Arrays.asList(nr("11", true, 1234, 4294967297L, -88), nr("11", false, 1234, 4294967298L, -101)));
        ActivityController<CellularStatusActivity> screen = screen(1);
        View slot2 = pageOf(screen, 1);
        assertEquals("目标预警未开启", text(slot2, R.id.tv_sim_alarm_status));

        slot2.findViewById(R.id.layout_sim_alarm_entry).performClick();
        gongmo_alarm_config config = Robolectric.buildActivity(gongmo_alarm_config.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ((SuperTextView) config.findViewById(R.id.chk_gongmo_config_alarm_main_switch)).setCbChecked(true);
        ((SuperTextView) config.findViewById(R.id.chk_gongmo_config_alarm_target_ci)).setCbChecked(true);
        ((TextView) config.findViewById(R.id.edt_gongmo_target_ci)).setText("123，4294967298");
        config.findViewById(R.id.btn_gongmo_alarm_save).performClick();
        assertTrue(config.isFinishing());

        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(800, shadowOf(vibrator).getMilliseconds());
        screen.pause().resume();
        assertTrue(text(slot2, R.id.tv_sim_alarm_status).endsWith(" 卡槽2邻区命中目标 1234/4294967298"));
    }

    @Test
    public void locationPageShowsTheFixAndTheSatellites() {
        ActivityController<CellularStatusActivity> screen = screen(3);
        CellularTests.gpsFix(app, 30.5, 114.3);
        shadowOf(app.getSystemService(LocationManager.class)).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 40f, 45f, 90f, true, true, true, true, 1575.42e6f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 7, 30f, 20f, 200f, true, true, false, false, 0f, false, 0f).build());
        CellularTests.idle();
        View page = pageOf(screen, 3);

        assertEquals("30.500000°", text(page, R.id.tv_location_latitude));
        assertEquals("GPS", text(page, R.id.tv_location_provider));
        assertEquals("定位良好", text(page, R.id.tv_location_notice));
        assertEquals("可见 2 · 定位 1 · C/N₀ 35.0", text(page, R.id.tv_location_sat_summary));
        assertTrue(text(page, R.id.tv_location_sat_list).contains("北斗"));
    }

    @Test
    public void devicePageShowsTheBuildAndTheBattery() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        View page = page(4);

        assertEquals("型号：" + Build.MODEL, text(page, R.id.tv_device_model));
        assertEquals("电量  80.0 %", text(page, R.id.tv_device_battery_percent));
        assertEquals("电压  4.0 V", text(page, R.id.tv_device_battery_voltage));
        assertEquals("温度  31.5 ℃", text(page, R.id.tv_device_battery_temp));
    }

    @Test
    public void servingCellIsUploadedWithTheGpsFixAndFoundByTheServer() throws Exception {
        CellularTests.sims(app, Collections.singletonList(lte("00", true, 6154, 123456789, -95)), Collections.emptyList());
        page(0);
        CellularTests.gpsFix(app, 30.5, 114.3);
        ToolsTest.await(() -> {
            Set<String> keys = app.getSharedPreferences("gongmo_cell_upload_history", Context.MODE_PRIVATE)
                    .getStringSet("cell_keys", null);
            return keys != null && keys.contains("LTE:6154:123456789");
        });

        ClassRemoteWebservice service = new ClassRemoteWebservice();
        ClassRemoteWebservice.SCell cell = service.new SCell();
        cell.LAC = 6154;
        cell.CID = 123456789L;
        cell.IMEI = "860000000000000";
        ClassRemoteWebservice.SLatLng found = service.getLatLng(cell);
        // Baidu BD-09 coordinates of the fix: a few hundred metres off the WGS-84 ones.
        assertEquals(30.5, Double.parseDouble(found.Lat), 0.01);
        assertEquals(114.3, Double.parseDouble(found.Lng), 0.02);
    }

    @Test
    public void wifiPageShowsTheAccessPointsAndUploadsTheScan() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Office\"");
        shadowOf(info).setBSSID("a4:56:02:11:22:33");
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setRssi(-55);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Office", "a4:56:02:11:22:33", -55, 5180, "[WPA2-PSK-CCMP][ESS]"),
                scan("Cafe", "10:20:30:40:50:60", -70, 2437, "[ESS]")));
        View page = page(2);

        assertEquals("Office", text(page, R.id.tv_wifi_ssid));
        assertEquals("信道 36", text(page, R.id.tv_wifi_channel_info));
        assertEquals("5GHz", text(page, R.id.tv_wifi_band));
        assertEquals("加密 [WPA2-PSK-CCMP][ESS]", text(page, R.id.tv_wifi_ap_security));
        assertEquals("良好", text(page, R.id.tv_wifi_signal_label));
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.table_wifi_hotspots)).getChildCount());

        CellularTests.gpsFix(app, 30.5, 114.3);
        ToolsTest.await(() -> !app.getSharedPreferences("wifi_scan_upload_history", Context.MODE_PRIVATE)
                .getString("last_successful_signature", "").isEmpty());
        String found = ClassRemoteWebservice.CallServiceGetWifiLatLng("get_wifi_mac_from_app_and_cellocation",
                "10:20:30:40:50:60", "gps");
        assertTrue(found, found.startsWith("ok,") && found.contains("\"status\":200") && found.contains("30.5"));
    }

    private static ScanResult scan(String ssid, String bssid, int level, int frequency, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = capabilities;
        return result;
    }
}
