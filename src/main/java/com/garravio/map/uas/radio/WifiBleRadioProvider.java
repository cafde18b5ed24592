/*
 * Runs Wi-Fi and BLE scanning together and passes selected results to a listener as RawFrame
 * objects. startScan resets the counters, starts both radios and posts statusLoop. Every second
 * that loop re-requests Wi-Fi scans, restarts a stopped or silent BLE scan and publishes a
 * ScanStatus. Wi-Fi results arrive through wifiReceiver, and BLE results through a ScanCallback
 * made for each start. Both paths end in dispatchFrame, which posts to the main looper. A
 * generation counter is bumped by stopScan and captured by each callback and each posted frame, so
 * work queued before the last stop is dropped.
 */
package com.garravio.map.uas.radio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garravio.map.uas.parser.Gb46750ParserReal;
import com.garravio.map.uas.parser.UasDetectionRules;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WifiBleRadioProvider implements RadioProvider {
    /**
     * Static, so the scan-start history that paces requestWifiScan is shared by every provider in
     * the process; wifiQuota below is per instance and only filters repeated observations.
     */
    private static final WifiScanPolicy WIFI_QUOTA = new WifiScanPolicy();

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WifiScanPolicy wifiQuota = new WifiScanPolicy();
    /**
     * Maps a BLE frame key to the elapsed-realtime millis of its last dispatch; always accessed
     * while synchronized on itself.
     */
    private final Map<String, Long> dedupe = new HashMap<>();
    private volatile boolean running;
    /**
     * Bumped by every stopScan; callbacks and posted frames capture it and are dropped when it no
     * longer matches.
     */
    private volatile long generation;
    private ScanConfig config;
    private Listener listener;
    private WifiManager wifi;
    private BluetoothLeScanner bleScanner;
    private ScanCallback bleCallback;
    private boolean wifiRegistered;
    private boolean wifiAvailable;
    private boolean bleActive;
    /**
     * Set after a BLE start or scan failure and never cleared here, so later starts skip
     * setLegacy(false) and the PHY setting.
     */
    private boolean legacyBle;
    private int wifiFailures;
    private int bleFailures;
    private int wifiCount;
    private int bleCount;
    /**
     * nextBleRetry and nextWifiRequest are SystemClock.elapsedRealtime deadlines; a start or
     * request before them returns at once.
     */
    private long nextBleRetry;
    private long nextWifiRequest;
    private volatile long lastBleResultAt;
    private long bleStartedAt;
    private String wifiStatus = "Wi-Fi 未启动";
    private String bleStatus = "BLE 未启动";

    public WifiBleRadioProvider(Context context) { appContext = context.getApplicationContext(); }

    @Override
    public void startScan(ScanConfig config, Listener listener) {
        // Stopping first unregisters any previous receiver and BLE callback and bumps generation,
        // so results from an earlier session cannot reach the new listener.
        stopScan();
        this.listener = listener;
        this.config = config;
        running = true;
        bleFailures = 0;
        wifiFailures = 0;
        bleCount = 0;
        wifiCount = 0;
        nextBleRetry = 0;
        nextWifiRequest = 0;
        startWifi();
        startBle();
        // statusLoop reposts itself every second until running is false or stopScan removes it.
        mainHandler.post(statusLoop);
    }

    @Override
    public void stopScan() {
        running = false;
        wifiAvailable = false;
        generation++;
        mainHandler.removeCallbacks(statusLoop);
        if (wifiRegistered) {
            try { appContext.unregisterReceiver(wifiReceiver); } catch (Exception ignored) {}
            wifiRegistered = false;
        }
        stopBle();
        listener = null;
        synchronized (dedupe) { dedupe.clear(); }
    }

    private boolean permitted(String permission) {
        return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean locationEnabled() {
        LocationManager manager =
                (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        // From API 28 one system switch is checked; older versions count location as on if either
        // the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return manager.isLocationEnabled();
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void startWifi() {
        if (!permitted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            wifiStatus = "Wi-Fi 缺少精确定位权限";
            return;
        }
        wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // Scanning can still work with Wi-Fi off when the system's scan-always mode is on.
        if (wifi == null || !(wifi.isWifiEnabled() || wifi.isScanAlwaysAvailable())) {
            wifiStatus = "Wi-Fi 未开启";
            return;
        }
        try {
            if (!locationEnabled()) {
                wifiStatus = "Wi-Fi 需要开启系统定位服务";
                return;
            }
            // If registration throws, wifiRegistered stays false and statusLoop calls startWifi
            // again on its next tick.
            appContext.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifiRegistered = true;
            wifiAvailable = true;
            wifiStatus = "Wi-Fi 等待系统扫描";
            // Cached results are read at once, before the first requested scan completes.
            readWifiResults();
            requestWifiScan();
        } catch (Exception exception) {
            wifiStatus = "Wi-Fi 扫描不可用: " + errorText(exception);
        }
    }

    private void requestWifiScan() {
        if (!wifiRegistered || wifi == null) return;
        long now = SystemClock.elapsedRealtime();
        // Checked before the quota, so a pending backoff or periodic delay is honoured without
        // touching the shared request history.
        if (now < nextWifiRequest) return;
        // Example: with requests recorded at 0, 10000, 20000 and 30000 ms and now at 40000, the
        // wait is 80100 ms, and nothing more is tried until then.
        long wait = WIFI_QUOTA.quotaWaitMillis(now);
        if (wait > 0L) {
            nextWifiRequest = now + wait;
            wifiStatus = "Wi-Fi 等待系统配额";
            return;
        }
        try {
            // Rechecked on each request because scanning or location may be turned off after
            // start; the next request then waits 10 s.
            if ((!wifi.isWifiEnabled() && !wifi.isScanAlwaysAvailable()) || !locationEnabled()) {
                wifiAvailable = false;
                wifiStatus = "Wi-Fi 需要开启 Wi-Fi 扫描和定位服务";
                nextWifiRequest = now + 10000L;
                return;
            }
            wifiAvailable = true;
            // Recorded before calling startScan, so a refused or throwing call still counts
            // against the quota.
            WIFI_QUOTA.recordRequest(now);
            if (wifi.startScan()) {
                wifiFailures = 0;
                // On success the next request is spaced 30.1 s later in foreground mode, or
                // 1,800.1 s later in background mode.
                long delay = config != null && config.getMode() == ScanConfig.Mode.BACKGROUND
                        ? 1_800_100L
                        : 30_100L;
                nextWifiRequest = now + delay;
                wifiStatus = "Wi-Fi 扫描中";
            } else wifiBackoff(now);
        } catch (Exception exception) {
            wifiAvailable = false;
            wifiBackoff(now);
            wifiStatus = "Wi-Fi: " + errorText(exception);
        }
    }

    private void wifiBackoff(long now) {
        // Failures cap at 4, giving waits of 8, 16 and 32 s, then 60 s because 64 s is clipped.
        wifiFailures = Math.min(4, wifiFailures + 1);
        nextWifiRequest = now + Math.min(60_000L, 8_000L << (wifiFailures - 1));
        wifiStatus = "Wi-Fi 等待系统扫描";
    }

    private void readWifiResults() {
        if (wifi == null) return;
        try {
            List<ScanResult> results = wifi.getScanResults();
            if (results == null) return;
            long elapsedMillis = SystemClock.elapsedRealtime();
            long wallMillis = System.currentTimeMillis();
            for (ScanResult result : results) {
                // ScanResult.timestamp is microseconds since boot; acceptObservation drops results
                // that have no BSSID, are too old, or are not newer than the last one kept for
                // that BSSID.
                if (!wifiQuota.acceptObservation(result.BSSID, result.timestamp, elapsedMillis)) continue;
                wifiCount++;
                // Converts boot-relative time to wall time: with elapsed 100000 ms and a timestamp
                // of 97000000 µs, the frame is stamped 3000 ms before now; a future timestamp
                // counts as now.
                long millis = wallMillis - Math.max(0L, elapsedMillis - result.timestamp / 1000L);
                boolean emitted = false;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        List<ScanResult.InformationElement> elements = result.getInformationElements();
                        if (elements != null) {
                            for (ScanResult.InformationElement element : elements) {
                                // Only vendor-specific information elements
                                if (element.getId() != 0xdd) continue;
                                // duplicate leaves the element's own buffer position untouched
                                // while its bytes are copied out.
                                ByteBuffer buffer = element.getBytes().duplicate();
                                byte[] value = new byte[buffer.remaining()]; buffer.get(value);
                                // Three OUI bytes plus a type byte are needed before any match.
                                if (value.length < 4) continue;
                                String oui = String.format(Locale.US, "%02X:%02X:%02X", value[0] & 0xff, value[1] & 0xff, value[2] & 0xff);
                                int type = value[3] & 0xff;
                                // Only the two listed OUI and type pairs pass; each matching
                                // element becomes its own frame, with the whole element value as
                                // payload.
                                if (!("FA:0B:BC".equals(oui) && type == 0x0d) && !("6A:5C:35".equals(oui) && type == 0x01)) continue;
                                emitted = true;
                                dispatchFrame(new RawFrame(value, millis, result.level, RawFrame.Source.WIFI, result.BSSID, RawFrame.PayloadType.WIFI_VENDOR_IE, new RawFrame.Metadata(result.SSID, result.frequency, null, null, oui, type)));
                            }
                        }
                    }
                } catch (RuntimeException ignored) {}
                // A result with no matching element, or one where reading elements threw, becomes
                // an empty-payload observation, sent only when UasDetectionRules.evidence returns
                // non-null for it.
                if (!emitted) {
                    RawFrame observation = new RawFrame(new byte[0], millis, result.level, RawFrame.Source.WIFI, result.BSSID, RawFrame.PayloadType.RADIO_OBSERVATION, new RawFrame.Metadata(result.SSID, result.frequency, null, null, null, null));
                    if (UasDetectionRules.evidence(observation) != null) dispatchFrame(observation);
                }
            }
            wifiStatus = "Wi-Fi 已接收 " + wifiCount;
        } catch (Exception exception) {
            wifiStatus = "Wi-Fi 读取失败: " + errorText(exception);
        }
    }

    private void startBle() {
        long now = SystemClock.elapsedRealtime();
        // The retry deadline moves 10 s ahead before any check, so statusLoop retries a missing
        // permission or a disabled adapter at most every 10 s.
        if (now < nextBleRetry) return;
        nextBleRetry = now + 10_000L;
        if (!permitted(Manifest.permission.ACCESS_FINE_LOCATION)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (!permitted(Manifest.permission.BLUETOOTH_SCAN)
                || !permitted(Manifest.permission.BLUETOOTH_CONNECT)))) {
            // From API 31, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are both required in addition to
            // fine location.
            bleStatus = "BLE 缺少扫描权限"; return;
        }
        try {
            if (!locationEnabled()) {
                bleStatus = "BLE 需要开启系统定位服务";
                return;
            }
            BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) { bleStatus = "BLE 未开启"; return; }
            bleScanner = adapter.getBluetoothLeScanner();
            if (bleScanner == null) { bleStatus = "BLE 不可用"; return; }
            ScanSettings.Builder settings = new ScanSettings.Builder()
                    .setReportDelay(0)
                    .setScanMode(config != null && config.getMode() == ScanConfig.Mode.BACKGROUND
                            ? ScanSettings.SCAN_MODE_BALANCED : ScanSettings.SCAN_MODE_LOW_LATENCY);
            // Extended advertising on all supported PHYs is requested from API 26 unless an
            // earlier failure set legacyBle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !legacyBle)
                settings.setLegacy(false).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
            // The callback captures the current generation, so results from a scan started before
            // a stop are ignored.
            bleCallback = createBleCallback(generation);
            // An empty filter matches every advertisement; selection happens later in receiveBle.
            bleScanner.startScan(Collections.singletonList(new ScanFilter.Builder().build()), settings.build(), bleCallback);
            bleActive = true;
            // Seeding lastBleResultAt with the start time keeps the 45 s watchdog from firing
            // right away.
            lastBleResultAt = now;
            bleStartedAt = now;
            bleStatus = "BLE 接收中";
        } catch (Exception exception) {
            // Any exception switches to legacy settings for the next attempt, 10 s later.
            legacyBle = true;
            stopBle();
            bleStatus = "BLE 重试: " + errorText(exception);
            nextBleRetry = now + 10_000L;
        }
    }

    private void stopBle() {
        // bleCallback is cleared before stopScan, so results the old callback has already posted
        // fail their identity check.
        ScanCallback callback = bleCallback;
        bleCallback = null;
        if (bleScanner != null && callback != null) {
            try { bleScanner.stopScan(callback); } catch (Exception ignored) {}
        }
        bleScanner = null;
        bleActive = false;
    }

    private ScanCallback createBleCallback(long epoch) {
        return new ScanCallback() {
            private void deliver(android.bluetooth.le.ScanResult result) {
                mainHandler.post(() -> {
                    // Three checks: scanning is still on, no stop has happened since this callback
                    // was made, and this callback is still the active one.
                    if (!running || generation != epoch || bleCallback != this) return;
                    receiveBle(result);
                });
            }
            @Override public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) { deliver(result); }
            @Override public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                if (results != null) {
                    for (android.bluetooth.le.ScanResult result : results) deliver(result);
                }
            }
            @Override public void onScanFailed(int errorCode) {
                mainHandler.post(() -> {
                    if (!running || generation != epoch || bleCallback != this) return;
                    // A failure stops the scan, switches to legacy settings and sets a backoff of
                    // 5, 10, 20 and then 40 s as failures climb to the cap of 4; statusLoop
                    // restarts the scan once nextBleRetry passes.
                    stopBle(); legacyBle = true;
                    bleFailures = Math.min(4, bleFailures + 1);
                    nextBleRetry = SystemClock.elapsedRealtime() + Math.min(60_000L, 5_000L << (bleFailures - 1));
                    bleStatus = "BLE 扫描失败(" + errorCode + ")，稍后重试";
                    publishStatus();
                });
            }
        };
    }

    private void receiveBle(android.bluetooth.le.ScanResult result) {
        if (!running || result == null || result.getScanRecord() == null) return;
        long now = SystemClock.elapsedRealtime();
        long wallMillis = System.currentTimeMillis();
        long eventNanos = result.getTimestampNanos();
        long eventElapsedMillis = eventNanos / 1_000_000L;
        // Drops results that have no event time, or whose event time is more than 15 s in the past
        // or 1 s in the future, measured against elapsedRealtime.
        if (eventNanos <= 0 || eventElapsedMillis < now - 15_000L || eventElapsedMillis > now + 1_000L) return;
        ScanRecord record = result.getScanRecord();
        bleCount++;
        lastBleResultAt = now;
        bleFailures = 0;
        // If getAddress throws SecurityException, the frame carries a null MAC.
        String mac = null; try { mac = result.getDevice().getAddress(); } catch (SecurityException ignored) {}
        String name = record.getDeviceName();
        // Wall time of the event is now minus its age; for example, a result 200 ms old is stamped
        // 200 ms before the current wall time.
        long millis = wallMillis - Math.max(0L, now - eventElapsedMillis);
        boolean emitted = false;
        // Each extracted payload is tested separately and dispatched when UasDetectionRules finds
        // evidence or its bytes pass the GB packet check.
        for (BleAdExtractor.ExtractedPayload payload : BleAdExtractor.extract(record)) {
            RawFrame frame = new RawFrame(payload.payload, millis, result.getRssi(), RawFrame.Source.BLE, mac, payload.payloadType,
                    new RawFrame.Metadata(name, 0, payload.serviceUuid, payload.companyId, null, null));
            if (UasDetectionRules.evidence(frame) != null || Gb46750ParserReal.looksLikeGbPacket(payload.payload)) {
                emitted = true; dispatchBle(frame, now);
            }
        }
        // The full raw scan record is tried only when no single payload was dispatched.
        if (!emitted) {
            RawFrame frame = new RawFrame(record.getBytes(), millis, result.getRssi(), RawFrame.Source.BLE, mac, RawFrame.PayloadType.BLE_FULL_SCAN_RECORD, new RawFrame.Metadata(name, 0, null, null, null, null));
            // No GB header test here: 0xFF is also the manufacturer-data AD type, which is already
            // tried above as its own payload.
            if (UasDetectionRules.evidence(frame) != null) dispatchBle(frame, now);
        }
    }

    private void dispatchBle(RawFrame frame, long now) {
        // The payload enters the key only by its hash, so two payloads with equal hash, MAC, type,
        // UUID and company id count as duplicates.
        String key = frame.getMac() + "|" + frame.getPayloadType() + "|"
                + frame.getMetadata().serviceUuid + "|" + frame.getMetadata().companyId + "|"
                + Arrays.hashCode(frame.getPayload());
        synchronized (dedupe) {
            Long previous = dedupe.get(key);
            // A repeat of the same key within 1000 ms is dropped; the dropped repeat does not
            // refresh the stored time.
            if (previous != null && now - previous < 1_000L) return;
            // At 2048 keys the whole map is emptied, so recent keys are forgotten and may dispatch
            // again at once.
            if (dedupe.size() >= 2048) dedupe.clear();
            dedupe.put(key, now);
        }
        dispatchFrame(frame);
    }

    private final Runnable statusLoop = new Runnable() {
        @Override public void run() {
            if (!running) return;
            // Until the receiver is registered, each tick retries the full Wi-Fi start; after that
            // it only asks for a scan, which requestWifiScan paces itself.
            if (!wifiRegistered) startWifi(); else requestWifiScan();
            long now = SystemClock.elapsedRealtime();
            // Watchdog: an active scan that has delivered nothing for 45 s, and has run at least
            // that long, is stopped and restarted 10 s later.
            if (bleActive && now - lastBleResultAt > 45_000L && now - bleStartedAt > 45_000L) {
                stopBle();
                nextBleRetry = now + 10_000L;
                bleStatus = "BLE 无回调，准备重试";
            }
            // This also restarts a scan stopped by onScanFailed once its backoff has passed.
            if (!bleActive) startBle();
            publishStatus();
            mainHandler.postDelayed(this, 1_000L);
        }
    };

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!running || !WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) return;
            readWifiResults();
            // Results are read even when EXTRA_RESULTS_UPDATED is false, which means the system
            // returned its older list; acceptObservation filters out entries already seen.
            if (!intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false))
                wifiStatus = "Wi-Fi 等待系统扫描";
            publishStatus();
        }
    };

    private void publishStatus() {
        if (!running || listener == null) return;
        // Wi-Fi counts as active only when the receiver is registered and the last check found
        // scanning and location on.
        listener.onScanStatus(new ScanStatus(wifiStatus, bleStatus,
                wifiRegistered && wifiAvailable, bleActive, wifiCount, bleCount));
    }

    private void dispatchFrame(RawFrame frame) {
        // The generation is captured at dispatch time, so frames queued before a stopScan are
        // dropped when the main looper runs them.
        long epoch = generation;
        mainHandler.post(() -> {
            if (running && generation == epoch && listener != null) listener.onFrameReceived(frame);
        });
    }

    private String errorText(Throwable throwable) {
        // Falls back to the exception's class name when it has no message.
        return throwable.getMessage() == null ? throwable.getClass().getSimpleName() : throwable.getMessage();
    }
}
