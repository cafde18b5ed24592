package com.garravio.map.uas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.map.R;
import com.garravio.map.uas.storage.UasLogStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsbManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The sixth tab: UasMonitorFragment embeds UasMonitorActivity, which shows what each radio path receives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UasMonitorActivityTest.NoSdkSandbox.class, UasMonitorActivityTest.RecordingUsbManager.class})
public class UasMonitorActivityTest {

    /** Robolectric's ActivityThread has no system context, so LocalActivityManager's launch fails in this SDK check. */
    @Implements(android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** Keeps the connection the receiver opens, so the test can play the receiver's serial output. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        static UsbDeviceConnection opened;
        static UsbDevice asked;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            asked = device;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void observerAtXian() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.2619);
        here.setLongitude(108.9483);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    private static ActivityController<FragmentActivity> hostController;

    /** Destroying the tab closes the monitor's log database, as leaving the main screen does. */
    @After
    public void closeTab() {
        if (hostController != null) hostController.pause().stop().destroy();
        hostController = null;
    }

    private static UasMonitorActivity openTab() {
        hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hostController.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UasMonitorFragment()).commitNow();
        // The embedded window's decor view is a root namespace: its views are found from the decor view only.
        View decor = ((ViewGroup) host.findViewById(R.id.uas_monitor_activity_container)).getChildAt(0);
        return (UasMonitorActivity) decor.findViewById(R.id.superTextView_drone).getContext();
    }

    private static void chooseSource(UasMonitorActivity monitor, int which) {
        monitor.findViewById(R.id.superTextView_drone).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(which);
        idle();
    }

    private int logged(int parseOk) {
        try (UasLogStore log = new UasLogStore(app)) {
            return log.getLogCount(parseOk);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LinearLayout rows(UasMonitorActivity monitor) {
        return monitor.findViewById(R.id.linnearLayout_drone_neibour_main);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the row's detail dialog; returns its brief, base and position texts. */
    private static String detail(UasMonitorActivity monitor, int row) {
        rows(monitor).getChildAt(row).performClick();
        idle();
        View dialog = monitor.getSupportFragmentManager().findFragmentByTag("uas_detail").getView();
        return text(dialog, R.id.tv_uas_brief) + "\n" + text(dialog, R.id.tv_uas_base_info) + "\n" + text(dialog, R.id.tv_uas_nav_info);
    }

    @Test
    public void demoTickShowsThreeTracksWithDetailsAndLogsThem() {
        UasMonitorActivity monitor = openTab();
        chooseSource(monitor, 2);

        assertEquals(3, rows(monitor).getChildCount());
        assertEquals("3", text(monitor.getWindow().getDecorView(), R.id.tv_drone_detect_total_number));
        View row = rows(monitor).getChildAt(0);
        String id = text(row, R.id.tv_drone_id);
        assertTrue(id, id.matches("SN[ABC][A-Z2-9]{16}"));
        assertTrue(text(row, R.id.tv_location).matches("108\\.9\\d+, 34\\.2\\d+"));
        assertTrue(text(row, R.id.tv_distance).matches("距离 \\d+ m"));
        assertEquals(3, logged(1));

        String detail = detail(monitor, 0);
        assertTrue(detail, detail.contains("ID: " + id) && detail.contains(text(row, R.id.tv_location)));

        row.findViewById(R.id.iv_drone_detail_drone).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        UasDetailActivity page = Robolectric.buildActivity(UasDetailActivity.class, started).setup().get();
        assertTrue(text(page.getWindow().getDecorView(), R.id.tv_uas_base_info).contains("ID：" + id));
    }

    /** One ODID message (25 bytes, rest zero) as BLE service data 0xFFFA with the 0x0D app code. */
    private static ScanResult odidAdvertisement(int counter, byte... message) {
        byte[] adv = new byte[31];
        byte[] head = {0x1E, 0x16, (byte) 0xFA, (byte) 0xFF, 0x0D, (byte) counter};
        System.arraycopy(head, 0, adv, 0, head.length);
        System.arraycopy(message, 0, adv, head.length, message.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"),
                ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void bleRemoteIdBecomesOneTrackUnderItsDecodedId() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UasMonitorActivity monitor = openTab();
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks().iterator().next();

        // Location first (track under the radio's temporary id), then the Basic ID moves it to SN1234567.
        ByteBuffer location = ByteBuffer.allocate(25).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{0x12, 0x22, 0x5A, 0x64, 0x0A}).putInt(342619000).putInt(1089483000)
                .putShort((short) 2400).putShort((short) 2500);
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, odidAdvertisement(1, location.array()));
        idle();
        byte[] basicId = Arrays.copyOf(new byte[]{0x02, 0x12}, 25);
        System.arraycopy("SN1234567".getBytes(StandardCharsets.US_ASCII), 0, basicId, 2, 9);
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, odidAdvertisement(2, basicId));
        idle();

        assertEquals(1, rows(monitor).getChildCount());
        View row = rows(monitor).getChildAt(0);
        assertEquals("SN1234567", text(row, R.id.tv_drone_id));
        assertEquals("108.948300, 34.261900", text(row, R.id.tv_location));
        assertEquals("速度 25.0 m/s", text(row, R.id.tv_speed));
        assertEquals(2, logged(1));
        String detail = detail(monitor, 0);
        assertTrue(detail, detail.contains("ID: SN1234567") && detail.contains("来源：BLE")
                && detail.contains("MAC：11:22:33:44:55:66") && detail.contains("108.948300, 34.261900"));    }

    @Test
    public void wifiRemoteIdHeardOver90SecondsAgoShowsItsPositionAsExpired() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Vendor IE FA:0B:BC/0x0D, counter 1, then a Basic ID and a Location message.
        ByteBuffer ie = ByteBuffer.allocate(55).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{(byte) 0xFA, 0x0B, (byte) 0xBC, 0x0D, 1, 0x02, 0x12}).put(Arrays.copyOf("WIFIRID01".getBytes(StandardCharsets.US_ASCII), 23))
                .put(new byte[]{0x12, 0x20, 0, 0, 0}).putInt(342619000).putInt(1089483000);
        android.net.wifi.ScanResult seen = new android.net.wifi.ScanResult();
        seen.BSSID = "AA:BB:CC:DD:EE:FF";
        seen.level = -70;
        // A result the system cached 100 s ago.
        seen.timestamp = (SystemClock.elapsedRealtime() - 100_000L) * 1000L;
        seen.informationElements = new android.net.wifi.ScanResult.InformationElement[]{
                new android.net.wifi.ScanResult.InformationElement(0xDD, 0, ie.array())};
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(seen));
        UasMonitorActivity monitor = openTab();
        idle();

        View row = rows(monitor).getChildAt(0);
        assertEquals("WIFIRID01", text(row, R.id.tv_drone_id));
        assertEquals("位置已过期", text(row, R.id.tv_location));
        assertEquals("距离 -", text(row, R.id.tv_distance));
    }

    /** Sends lines as the receiver would, padded with empty lines to whole 64-byte USB packets. */
    private static void receiverSends(String lines) {
        byte[] data = lines.getBytes(StandardCharsets.US_ASCII);
        byte[] packets = Arrays.copyOf(data, (data.length + 63) / 64 * 64);
        Arrays.fill(packets, data.length, packets.length, (byte) '\n');
        shadowOf(RecordingUsbManager.opened).writeIncomingData(packets);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void usbReceiverGbPacketBecomesATrackAndAMalformedLineIsLoggedAsFailed() throws Exception {
        UasMonitorActivity monitor = openTab();
        chooseSource(monitor, 1);
        assertTrue(text(monitor.getWindow().getDecorView(), R.id.tv_drone_scan_status_right).contains("No compatible USB serial device found"));

        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{in});
        UsbConfiguration config = new UsbConfiguration(1, "receiver", 0, 50);
        config.setInterfaces(new UsbInterface[]{data});
        UsbDevice receiver = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 2, 0, 0, "RID", "Receiver",
                "1.0", new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        // without permission the user is asked for it; chosen again after the grant, the port opens
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(receiver, false);
        chooseSource(monitor, 1);
        assertTrue(text(monitor.getWindow().getDecorView(), R.id.tv_drone_scan_status_right).contains("no permission"));
        assertEquals(receiver, RecordingUsbManager.asked);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(receiver, true);
        chooseSource(monitor, 1);

        // GB 46750: items 1 (id), 8 (lon, lat), 13 (GNSS altitude 200 m), 15 (airborne), as a hex text line.
        ByteBuffer packet = ByteBuffer.allocate(37).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{(byte) 0xFF, 0x21, 0x1F, (byte) 0x81, (byte) 0x85, (byte) 0x80})
                .put(Arrays.copyOf("GBTEST0001".getBytes(StandardCharsets.US_ASCII), 20))
                .putInt(1089483000).putInt(342619000).putShort((short) 2400).put((byte) 2);
        StringBuilder hex = new StringBuilder();
        for (byte b : packet.array()) hex.append(String.format("%02X ", b));
        receiverSends(hex.toString().trim() + "\n");
        waitFor(() -> rows(monitor).getChildCount() == 1);
        View row = rows(monitor).getChildAt(0);
        assertEquals("GBTEST0001", text(row, R.id.tv_drone_id));
        assertEquals("108.948300, 34.261900", text(row, R.id.tv_location));
        assertEquals("高度 200.0 m", text(row, R.id.tv_altitude));
        assertTrue(detail(monitor, 0).contains("ID: GBTEST0001"));

        receiverSends("BAD1,DJI,M3,north,108.9,100,5,90,3,80,3\n");
        try (UasLogStore log = new UasLogStore(app)) {
            waitFor(() -> log.getLogCount(0) == 1);
            assertEquals("parse_error", log.queryRecentLogs(1, 0).get(0).errCode);
            assertEquals(1, log.getLogCount(1));
        }
        chooseSource(monitor, 2); // closes the port, which ends the reader thread
    }
}
