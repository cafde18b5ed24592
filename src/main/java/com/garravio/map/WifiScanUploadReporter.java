package com.garravio.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class WifiScanUploadReporter {
    private static final String TAG = "WifiScanUpload";
    private static final String PREFERENCES_NAME = "wifi_scan_upload_history";
    private static final String KEY_LAST_SIGNATURE = "last_successful_signature";
    private static final long RETRY_BASE_DELAY_MS = 15 * 1000L;

    private final Object lock = new Object();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final ClassPublicFunction publicFunction = new ClassPublicFunction();
    private final String imei;
    private final SharedPreferences preferences;

    // Guarded by lock
    private Snapshot pendingSnapshot;

    // Guarded by lock
    private boolean workerScheduled;

    // Guarded by lock
    private String lastSuccessfulSignature = "";

    // Guarded by lock
    private long lastAttemptElapsedRealtime;

    private static volatile WifiScanUploadReporter instance;

    static WifiScanUploadReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiScanUploadReporter.class) {
                if (instance == null) {
                    instance = new WifiScanUploadReporter(context);
                }
            }
        }
        return instance;
    }

    private WifiScanUploadReporter(Context context) {
        Context appContext = context.getApplicationContext();
        this.imei = publicFunction.getImeiOrUdid(appContext);
        this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.lastSuccessfulSignature = preferences.getString(KEY_LAST_SIGNATURE, "");
    }

    void offer(
        double latitude,
        double longitude,
        WifiInfo connectionInfo,
        List<ScanResult> scanResults
    ) {
        if (!isValidCoordinate(latitude, longitude)) {
            return;
        }

        Snapshot snapshot = createSnapshot(latitude, longitude, connectionInfo, scanResults);
        if (snapshot.accessPointCount == 0) {
            return;
        }

        long delayMillis;
        synchronized (lock) {
            if (!needsUploadLocked(snapshot)) {
                pendingSnapshot = null;
                return;
            }
            pendingSnapshot = snapshot;
            if (workerScheduled) {
                return;
            }
            workerScheduled = true;
            delayMillis = remainingUploadIntervalLocked(SystemClock.elapsedRealtime());
        }

        executor.schedule(this::uploadPending, delayMillis, TimeUnit.MILLISECONDS);
    }

    private void uploadPending() {
        Snapshot snapshot;
        synchronized (lock) {
            snapshot = pendingSnapshot;
            pendingSnapshot = null;
            workerScheduled = false;
            if (snapshot == null || !needsUploadLocked(snapshot)) {
                return;
            }
            long nowElapsedRealtime = SystemClock.elapsedRealtime();
            if (!UploadRulePolicy.isFreshGpsFix(true, snapshot.observedElapsedRealtime, nowElapsedRealtime)) {
                return;
            }
            lastAttemptElapsedRealtime = SystemClock.elapsedRealtime();
        }

        boolean uploadSucceeded = false;
        try {
            String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            String encodeKey = "YOUR_KEY" + date;
            String imeiEncryped = ClassPublicFunction.aesEncryptNew(imei, encodeKey);
            String locationEncryped = ClassPublicFunction.aesEncryptNew(snapshot.payload, encodeKey);
            String result = ClassRemoteWebservice
                .CallService_update_wifi_info_into_remote_database("new_api_u_w", imeiEncryped, locationEncryped);
            uploadSucceeded = isLikelySuccessfulResponse(result);
            Log.v(TAG, "WiFi上报结果: " + result + ", AP=" + snapshot.accessPointCount);
        } catch (Exception e) {
            Log.v(TAG, "WiFi上报失败: " + e);
        }

        long nextDelayMillis = 0;
        synchronized (lock) {
            if (uploadSucceeded) {
                lastSuccessfulSignature = snapshot.signature;
                preferences.edit().putString(KEY_LAST_SIGNATURE, lastSuccessfulSignature).apply();
            } else if (snapshot.retryCount < 3 && pendingSnapshot == null) {
                snapshot.retryCount++;
                pendingSnapshot = snapshot;
                nextDelayMillis = RETRY_BASE_DELAY_MS * snapshot.retryCount;
            }

            if (pendingSnapshot == null || workerScheduled) {
                return;
            }
            workerScheduled = true;
            nextDelayMillis = nextDelayMillis == 0
                ? remainingUploadIntervalLocked(SystemClock.elapsedRealtime())
                : Math.max(nextDelayMillis, remainingUploadIntervalLocked(SystemClock.elapsedRealtime()));
        }

        executor.schedule(this::uploadPending, nextDelayMillis, TimeUnit.MILLISECONDS);
    }

    private boolean needsUploadLocked(Snapshot snapshot) {
        return UploadRulePolicy.hasWifiSnapshotChanged(lastSuccessfulSignature, snapshot.signature);
    }

    private long remainingUploadIntervalLocked(long nowElapsedRealtime) {
        if (lastAttemptElapsedRealtime > 0 && nowElapsedRealtime >= lastAttemptElapsedRealtime) {
            return Math.max(0L, 20_000L - (nowElapsedRealtime - lastAttemptElapsedRealtime));
        }
        return 0L;
    }

    private Snapshot createSnapshot(
        double latitude,
        double longitude,
        WifiInfo connectionInfo,
        List<ScanResult> scanResults
    ) {
        StringBuilder payload = new StringBuilder();
        payload.append(latitude).append(',').append(longitude).append(';');
        List<String> signatureEntries = new ArrayList<>();
        Set<String> scanBssids = new HashSet<>();
        int accessPointCount = 0;

        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                String bssid = result == null ? "" : normalizeBssid(result.BSSID);
                if (bssid.isEmpty()) {
                    continue;
                }
                String ssid = String.valueOf(result.SSID);
                payload.append(sanitizeSsidForLegacyPayload(ssid)).append(',')
                    .append(result.BSSID).append(',')
                    .append(result.level).append(',')
                    .append(result.frequency).append(';');
                signatureEntries.add(ssid + '\u0001' + bssid + '\u0001' + result.frequency);
                scanBssids.add(bssid);
                accessPointCount++;
            }
        }

        String connectedBssid = connectionInfo == null ? "" : normalizeBssid(connectionInfo.getBSSID());
        String connectedSsid = connectionInfo == null ? "" : normalizeSsid(connectionInfo.getSSID());
        int connectedFrequency = connectionInfo == null ? 0 : connectionInfo.getFrequency();
        if (connectedBssid.isEmpty()) {
            connectedSsid = "";
            connectedFrequency = 0;
        }

        if (!connectedBssid.isEmpty() && !scanBssids.contains(connectedBssid)) {
            payload.append(sanitizeSsidForLegacyPayload(connectedSsid)).append(',')
                .append(connectedBssid).append(',')
                .append(connectionInfo.getRssi()).append(',')
                .append(connectedFrequency).append(';');
            signatureEntries.add(connectedSsid + '\u0001' + connectedBssid + '\u0001' + connectedFrequency);
            accessPointCount++;
        }

        Collections.sort(signatureEntries);
        StringBuilder signature = new StringBuilder();
        signature.append("connected=").append(connectedBssid).append('\u0001')
            .append(connectedSsid).append('\u0001')
            .append(connectedFrequency).append('\u0002');
        for (String signatureEntry : signatureEntries) {
            signature.append(signatureEntry).append('\u0002');
        }

        return new Snapshot(
            latitude,
            longitude,
            payload.toString(),
            signature.toString(),
            accessPointCount,
            SystemClock.elapsedRealtime()
        );
    }

    static boolean isValidCoordinate(double latitude, double longitude) {
        return UploadRulePolicy.isValidCoordinate(latitude, longitude);
    }

    static boolean isLikelySuccessfulResponse(String result) {
        if (result == null) {
            return false;
        }
        String normalized = result.trim().toLowerCase(Locale.ROOT);
        return !normalized.isEmpty()
            && !"null".equals(normalized)
            && !"false".equals(normalized)
            && !"fail".equals(normalized)
            && !"failed".equals(normalized)
            && !normalized.startsWith("err,")
            && !normalized.endsWith(",false")
            && !normalized.endsWith(",fail")
            && !normalized.endsWith(",failed")
            && !normalized.startsWith("java.")
            && !normalized.contains("exception")
            && !normalized.contains("timeout")
            && !normalized.contains("error")
            && !normalized.contains("失败");
    }

    static String sanitizeSsidForLegacyPayload(String ssid) {
        if (ssid == null || ssid.isEmpty()) {
            return ssid == null ? "" : ssid;
        }
        return ssid.replace(',', '，').replace(';', '；');
    }

    private static String normalizeBssid(String bssid) {
        if (bssid == null) {
            return "";
        }
        String normalized = bssid.trim().toUpperCase(Locale.ROOT);
        if ("02:00:00:00:00:00".equals(normalized)) {
            return "";
        }
        return normalized;
    }

    private static String normalizeSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        String normalized = ssid.trim();
        if (normalized.length() >= 2 && normalized.startsWith("\"") && normalized.endsWith("\"")) {
            normalized = normalized.substring(1, normalized.length() - 1);
        }
        if ("<unknown ssid>".equalsIgnoreCase(normalized)) {
            return "";
        }
        return normalized;
    }

    private static final class Snapshot {
        final double latitude;
        final double longitude;
        final String payload;
        final String signature;
        final int accessPointCount;
        final long observedElapsedRealtime;
        int retryCount;

        Snapshot(
            double latitude,
            double longitude,
            String payload,
            String signature,
            int accessPointCount,
            long observedElapsedRealtime
        ) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.payload = payload;
            this.signature = signature;
            this.accessPointCount = accessPointCount;
            this.observedElapsedRealtime = observedElapsedRealtime;
        }
    }
}
