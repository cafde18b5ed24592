package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The WIFI tab and the screens it opens, on scan results and receiver lines the test gives. */
@Config(shadows = WifiTabTest.Receiver.class)
public class WifiTabTest extends ToolsTest {
    /** The receiver ("小白"): what the test queues here is what a read of its bulk IN endpoint returns. */
    @Implements(UsbDeviceConnection.class)
    public static class Receiver extends ShadowUsbDeviceConnection {
        static final StringBuilder lines = new StringBuilder();
        static Receiver last;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            last = this;
            return super.claimInterface(usbInterface, force);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            synchronized (lines) {
                byte[] data = lines.toString().getBytes(StandardCharsets.UTF_8);
                int n = Math.min(data.length, length);
                System.arraycopy(data, 0, buffer, 0, n);
                lines.delete(0, new String(data, 0, n, StandardCharsets.UTF_8).length());
                return n;
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private static final File INT_DB = new File("/data/data/com.garravio.map/databases");
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        INT_DB.mkdirs();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        Receiver.lines.setLength(0);
        prefs(app).edit().putString("cSpImei", "860000000000001").commit();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        new File(INT_DB, "alarm.db").delete();
        new File(app.getExternalFilesDir(""), "alarm.db").delete();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Objects these screens leave behind are finalized now, not under a later test's fatal leak policy.
        System.gc();
        System.runFinalization();
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c.get();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replace(".", "");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void scan(ScanResult... results) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    /** Plugs in a CH34x receiver (vendor 0x1a86) with a bulk IN endpoint, permission granted. */
    private void plugReceiver() {
        UsbEndpoint in = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0);
        UsbInterface data = new UsbInterface(0, 0, "uart", 0xff, 1, 2);
        data.setEndpoints(new UsbEndpoint[]{in});
        UsbConfiguration config = new UsbConfiguration(1, "ch34x", 0, 50);
        config.setInterfaces(new UsbInterface[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1a86, 0x7523, 0xff, 0, 0, "WCH", "CH340",
                "1.0", new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    private static void receiverSends(String text) {
        synchronized (Receiver.lines) {
            Receiver.lines.append(text);
        }
    }

    private void saveTarget(String type, String mac, String remark) {
        wifi_target_manage_add add = open(wifi_target_manage_add.class);
        ((MaterialSpinner) add.findViewById(R.id.radio_wifi_mangage_target_type)).setSelectedIndex(type.equals("手机终端") ? 0 : 1);
        ((TextView) add.findViewById(R.id.input_wifi_target_manage_add_mac)).setText(mac);
        ((TextView) add.findViewById(R.id.input_wifi_target_manage_add_remark)).setText(remark);
        add.findViewById(R.id.btnWifiTargetManageAddSave).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void tabRowsOpenTheirScreensAndTheRadarFollowsTheChosenReceiver() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassFragmentWifiNew()).commitNow();
        int[] rows = {R.id.superTextView_wifi_navi_target_manage, R.id.superTextView_wifi_navi_radar, R.id.superTextView_wifi_navi_wifi_detect,
                R.id.superTextView_wifi_navi_wifi_neibour, R.id.superTextView_wifi_navi_mac_search, R.id.superTextView_wifi_navi_mac_company,
                R.id.superTextView_wifi_navi_imsi, R.id.superTextView_aboutme_imgIMEI};
        List<String> screens = new ArrayList<>();
        for (int row : rows) {
            host.findViewById(row).performClick();
            screens.add(started(host));
        }
        assertEquals(Arrays.asList("wifi_target_manage", "wifi_target_radar_index", "wifi_target_select", "wifi_neibour_wifi_index",
                "ClassMapOfMac", "ClassMacCompanySearch", "Imsi2Phone", "ClassImeiSearch"), screens);

        menu(host, R.id.titlebar_wifi, "小白型号设置");
        assertEquals("wifi_radar_hardware_type_select", started(host));
        wifi_radar_hardware_type_select select = open(wifi_radar_hardware_type_select.class);
        ((MaterialSpinner) select.findViewById(R.id.radio_wifi_radar_hardware_type)).setSelectedIndex(1);
        select.findViewById(R.id.btn_wifi_radar_hardware_type_select_save).performClick();
        host.findViewById(R.id.superTextView_wifi_navi_radar).performClick();
        assertEquals("wifi_target_radar_index_5g", started(host));

        host.findViewById(R.id.superTextView_wifi_navi_ip_my).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.actionLocalIpFullCheck).performClick();
        assertEquals(ClassIPMy.URL_IP_CHECK_FULL, shadowOf(host).getNextStartedActivity().getStringExtra(ClassIPMy.EXTRA_START_URL));

        wifi_target_select detect = open(wifi_target_select.class);
        android.widget.ListView list = detect.findViewById(R.id.list_wifi);
        list.performItemClick(null, 1, 1);
        assertEquals("ClassWifiOTGDetect", started(detect));
    }

    @Test
    public void savedTargetIsListedAndMarkedInTheNeighbourScanByTheAlarmSettings() throws Exception {
        saveTarget("路由器", "f0-18-98-12-34-56", "家里路由器");
        wifi_target_manage manage = open(wifi_target_manage.class);
        SuperTextView listed = manage.findViewById(R.id.superTextView_wifi_target_list_item);
        assertEquals("家里路由器", listed.getLeftTopString());
        assertEquals("F0:18:98:12:34:56", listed.getLeftBottomString());

        ClassAlarmConfigWifiNearLists settings = open(ClassAlarmConfigWifiNearLists.class);
        ((SuperTextView) settings.findViewById(R.id.chk_gwifi_near_lists_alarm_beep)).setCbChecked(false);
        ((SuperTextView) settings.findViewById(R.id.chk_wifi_near_lists_isFirst10)).setCbChecked(true);
        settings.findViewById(R.id.btn_wifi_near_lists_alarm_save).performClick();

        scan(ShadowScanResult.newInstance("HomeNet", "f0:18:98:12:34:99", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "00:1a:11:00:00:01", "[WPA2]", -80, 5180));
        wifi_neibour_wifi_index radar = open(wifi_neibour_wifi_index.class);
        LinearLayout main = radar.findViewById(R.id.linnearLayout_wifi_neibour_main);
        await(() -> main.getChildCount() == 2);
        SuperTextView first = main.getChildAt(0).findViewById(R.id.superTextView_wifi_neibour_list_item);
        SuperTextView second = main.getChildAt(1).findViewById(R.id.superTextView_wifi_neibour_list_item);
        assertEquals("F0:18:98:12:34:99", first.getLeftBottomString());
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(0xFFE00000, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("00:1A:11:00:00:01", second.getLeftBottomString());
        second.performClick();
        assertEquals("00:1A:11:00:00:01", shadowOf(radar).getNextStartedActivity().getBundleExtra("bundle").getString("tmp_target_mac"));
        assertEquals("附近WIFI ( 2 )", text(radar.getWindow().getDecorView(), R.id.tv_wifi_target_neibour_detect_index_target_detect_total_number));
    }

    @Test
    public void vendorSearchReadsTheShippedMacData() throws Exception {
        try (InputStream in = app.getAssets().open("mac.db")) {
            Files.copy(in, new File(app.getExternalFilesDir(""), "mac.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ClassMacCompanySearch search = open(ClassMacCompanySearch.class);
        ((TextView) search.findViewById(R.id.tv_mac_company_serach_input_mac)).setText("001a11010203");
        search.findViewById(R.id.btn_mac_company_search).performClick();
        await(() -> search.findViewById(R.id.macResultCard).getVisibility() == View.VISIBLE);
        assertEquals("Google, Inc.", text(search.getWindow().getDecorView(), R.id.tv_mac_company_searched_company));
        assertEquals("00:1A:11", text(search.getWindow().getDecorView(), R.id.tvMacOui));
        search.findViewById(R.id.btnAddMacTarget).performClick();
        assertEquals("00:1A:11:01:02:03", shadowOf(search).getNextStartedActivity().getBundleExtra("bundle").getString("tmp_target_mac"));
    }

    @Test
    public void otgDetectorStaysLockedWithoutActivationAndOtherwiseAlarmsOnTheSavedClientMac() throws Exception {
        ClassWifiOTGAlarmConfig config = open(ClassWifiOTGAlarmConfig.class);
        ((CheckBox) config.findViewById(R.id.chkAlarmWifiSwitch)).setChecked(true);
        ((CheckBox) config.findViewById(R.id.chkAlarmTargetOTGMAC)).setChecked(true);
        ((TextView) config.findViewById(R.id.txtAlarmOTGMAC)).setText("11AA22BB33CC");
        config.findViewById(R.id.btnAlarmSaveConfig).performClick();
        plugReceiver();
        scan(ShadowScanResult.newInstance("Office", "de:ad:be:ef:00:01", "[WPA2]", -60, 2412));

        ClassWifiOTGDetect locked = open(ClassWifiOTGDetect.class);
        locked.findViewById(R.id.btn_open_device).performClick();
        assertEquals("Client MAC侦测功能仅支持安卓，且需购置专用OTG硬件和激活码", dialogMessage());
        assertEquals("启动", text(locked.getWindow().getDecorView(), R.id.btn_open_device));

        prefs(app).edit().putBoolean("cIsOTG", true).commit();
        ClassWifiOTGDetect detect = open(ClassWifiOTGDetect.class);
        View screen = detect.getWindow().getDecorView();
        detect.findViewById(R.id.btn_open_device).performClick();
        assertEquals("停止", text(screen, R.id.btn_open_device));
        receiverSends("header\nheader\n11:aa:22:bb:33:cc|DE:AD:BE:EF:00:01|data|2|1|-70\n44:55:66:77:88:99|DE:AD:BE:EF:00:01|data|2|1|-90\n");
        LinearLayout rows = detect.findViewById(R.id.wifi_areas);
        await(() -> rows.getChildCount() == 2);
        assertEquals("44:55:66:77:88:99", text(rows.getChildAt(0), R.id.tv_smac));
        assertEquals("11:aa:22:bb:33:cc", text(screen, R.id.tvAlarmShowClientMAC));
        assertEquals("-70", text(screen, R.id.tvAlarmShowRSSI));
    }

    @Test
    public void radarListsTheActiveTargetsTheReceiverHears() throws Exception {
        saveTarget("手机终端", "11:22:33:44:55:66", "张三手机");
        plugReceiver();
        prefs(app).edit().putBoolean("cIsOTG", true).commit();
        wifi_target_radar_index radar = open(wifi_target_radar_index.class);
        View screen = radar.getWindow().getDecorView();
        assertEquals("1", text(screen, R.id.tv_wifi_target_radar_detect_index_target_enable_phone_number));
        radar.findViewById(R.id.img_wifi_target_radar_detect_index_start).performClick();
        receiverSends("11:22:33:44:55:66|AA:BB:CC:DD:EE:FF|data|2|1|-63\n77:77:77:77:77:77|AA:BB:CC:DD:EE:FF|data|2|1|-50\n");
        LinearLayout main = radar.findViewById(R.id.linnearLayout_wifi_target_radar_main);
        await(() -> main.getChildCount() == 1);
        SuperTextView row = main.getChildAt(0).findViewById(R.id.superTextView_wifi_radar_list_item);
        assertEquals("张三手机", row.getLeftTopString());
        assertEquals("-63 dBm", row.getRightBottomString());
        assertEquals("1", text(screen, R.id.tv_wifi_target_radar_detect_index_target_detect_total_number));
    }

    @Test
    public void fiveGigRadarReadsItsReceiverThroughTheUsbSerialDriver() throws Exception {
        saveTarget("路由器", "AA:BB:CC:DD:EE:FF", "目标路由");
        plugReceiver();
        prefs(app).edit().putBoolean("cIsOTG", true).commit();
        wifi_target_radar_index_5g radar = open(wifi_target_radar_index_5g.class);
        radar.findViewById(R.id.img_wifi_target_radar_detect_index_start).performClick();
        byte[] line = "11:22:33:44:55:66|aa:bb:cc:dd:ee:ff|data|2|1|-48\n".getBytes(StandardCharsets.UTF_8);
        byte[] packets = Arrays.copyOf(line, 64);
        Arrays.fill(packets, line.length, 64, (byte) '\n');
        Receiver.last.writeIncomingData(packets);
        LinearLayout main = radar.findViewById(R.id.linnearLayout_wifi_target_radar_main);
        await(() -> main.getChildCount() == 1);
        assertEquals("-48 dBm", ((SuperTextView) main.getChildAt(0).findViewById(R.id.superTextView_wifi_radar_list_item)).getRightBottomString());
        radar.findViewById(R.id.img_wifi_target_radar_detect_index_start).performClick();
    }

    @Test
    public void macMapAsksNonVipToBuyAndShowsTheServersPositionToVip() throws Exception {
        ClassMapOfMac map = open(ClassMapOfMac.class);
        ((TextView) map.findViewById(R.id.tv_mac_search)).setText("00-1a-2b-3c-4d-5e");
        map.findViewById(R.id.btnSearch).performClick();
        assertEquals("ClassVipBuyGuide", started(map));

        prefs(app).edit().putBoolean("cIsVip", true).commit();
        map.findViewById(R.id.btnSearch).performClick();
        await(() -> String.valueOf(dialogMessage()).contains("Lat"));
        assertEquals("WIFI名称：CoffeeHouse-5G\nMAC : 00:1a:2b:3c:4d:5e\nLat : 39.913818\nLng : 116.363625\n北京市西城区西单北大街 (误差:30米以内)", dialogMessage());
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        assertEquals(1, baiduMap.getOverlays().size());
        assertEquals(39.913818, baiduMap.getCenter().latitude, 1e-6);
    }

    @Test
    public void aMacSearchThatEndsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        prefs(app).edit().putBoolean("cIsVip", true).commit();
        ActivityController<ClassMapOfMac> screen = Robolectric.buildActivity(ClassMapOfMac.class).setup();
        ((TextView) screen.get().findViewById(R.id.tv_mac_search)).setText("00-1a-2b-3c-4d-5e");
        leaveDuring(screen, () -> screen.get().findViewById(R.id.btnSearch).performClick());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void imsiLookupNeedsPoints() {
        prefs(app).edit().putString("cPhoneStatusPointsCnt", "1").commit();
        Imsi2Phone imsi = open(Imsi2Phone.class);
        ((TextView) imsi.findViewById(R.id.tv_dst_phone)).setText("460001234567890");
        imsi.findViewById(R.id.btn_search).performClick();
        assertEquals("查询额度不足，请先续费", toast());
    }
}
