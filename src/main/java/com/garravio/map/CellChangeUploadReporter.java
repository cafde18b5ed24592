package com.garravio.map;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide queue of cell identities waiting to be uploaded with a fresh GPS fix. At most one
 * upload runs at a time, attempts are at least 20 s apart, and each key is uploaded at most once
 * per day.
 */
final class CellChangeUploadReporter {
    private static final String TAG = "CellChangeUpload";
    private static final long MIN_ATTEMPT_INTERVAL_MILLIS = 20_000L;
    private static final long BASE_RETRY_BACKOFF_MILLIS = 5_000L;
    private static final int MAX_BACKOFF_EXPONENT = 3;
    private static final long MAX_RETRY_BACKOFF_MILLIS = 60_000L;

    private static volatile CellChangeUploadReporter instance;

    private final Object lock = new Object();
    /**
     * Single thread, so uploadNext never runs concurrently with itself.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final DailyCellUploadHistory history;
    private final LinkedHashMap<String, PendingUpload> pendingUploads = new LinkedHashMap<>();
    private final LinkedHashMap<String, GpsFix> gpsFixesBySource = new LinkedHashMap<>();
    private final String imei;

    /**
     * Guarded by lock; true from scheduling until uploadNext finishes, so flush never queues a
     * second worker.
     */
    private boolean workerScheduledOrRunning;
    private long lastAttemptElapsedRealtime;

    private CellChangeUploadReporter(Context context) {
        Context appContext = context.getApplicationContext();
        this.history = new DailyCellUploadHistory(appContext);
        this.imei = new ClassPublicFunction().getImeiOrUdid(appContext);
    }

    /**
     * Double-checked lazy init; the volatile field makes the constructed instance visible to other
     * threads.
     */
    static CellChangeUploadReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (CellChangeUploadReporter.class) {
                if (instance == null) {
                    instance = new CellChangeUploadReporter(context);
                }
            }
        }
        return instance;
    }

    void updateGpsFix(String source, boolean hasAccurateGps, double latitude, double longitude,
                      long fixElapsedRealtime) {
        if (source == null || source.isEmpty()) {
            return;
        }
        synchronized (lock) {
            // A fix that is not accurate, not valid or stale drops that source's entry instead of
            // leaving an old position behind.
            if (hasAccurateGps
                    && UploadRulePolicy.isValidCoordinate(latitude, longitude)
                    && UploadRulePolicy.isFreshGpsFix(true, fixElapsedRealtime,
                    SystemClock.elapsedRealtime())) {
                gpsFixesBySource.put(source, new GpsFix(latitude, longitude, fixElapsedRealtime));
                // Refreshes every pending entry's position; entries in flight are skipped by
                // attachBestGpsLocked.
                for (PendingUpload upload : pendingUploads.values()) {
                    attachBestGpsLocked(upload);
                }
            } else {
                gpsFixesBySource.remove(source);
            }
        }
        flush();
    }

    void clearGpsSource(String source) {
        if (source == null) {
            return;
        }
        synchronized (lock) {
            gpsFixesBySource.remove(source);
        }
    }

    void offerAreaCell(String rat, long areaCode, long cellId, String networkLabel) {
        String normalizedRat = normalizeRat(rat);
        // Zero, negative and Integer/Long MAX_VALUE ids are rejected, as is any RAT other than NR,
        // LTE, WCDMA or GSM.
        if (normalizedRat.isEmpty() || areaCode <= 0 || cellId <= 0
                || areaCode == Integer.MAX_VALUE
                || cellId == Integer.MAX_VALUE
                || cellId == Long.MAX_VALUE) {
            return;
        }
        // The key includes the normalized RAT, so "4G" and "LTE" map to the same daily key.
        offer(new Candidate(
                normalizedRat + ":" + areaCode + ":" + cellId,
                String.valueOf(areaCode),
                "",
                String.valueOf(cellId)), networkLabel);
    }

    void offerCdma(int systemId, int networkId, int baseStationId, String networkLabel) {
        if (systemId <= 0 || networkId <= 0 || baseStationId <= 0
                || systemId == Integer.MAX_VALUE
                || networkId == Integer.MAX_VALUE
                || baseStationId == Integer.MAX_VALUE) {
            return;
        }
        offer(new Candidate(
                "CDMA:" + systemId + ":" + networkId + ":" + baseStationId,
                String.valueOf(systemId),
                String.valueOf(networkId),
                String.valueOf(baseStationId)), networkLabel);
    }

    private void offer(Candidate candidate, String networkLabel) {
        synchronized (lock) {
            // Cells already recorded today are never queued again.
            if (history.containsToday(candidate.key)) {
                Log.v(TAG, "本机今日已上报基站，跳过: " + candidate.key);
                return;
            }
            PendingUpload upload = pendingUploads.get(candidate.key);
            // A repeated offer keeps the existing entry, including its retry count and backoff.
            if (upload == null) {
                upload = new PendingUpload(candidate, networkLabel == null ? "基站" : networkLabel);
                pendingUploads.put(candidate.key, upload);
            }
            attachBestGpsLocked(upload);
        }
        flush();
    }

    private void flush() {
        long delayMillis;
        synchronized (lock) {
            if (pendingUploads.isEmpty()) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long earliest = Long.MAX_VALUE;
            Iterator<Map.Entry<String, PendingUpload>> iterator = pendingUploads.entrySet().iterator();
            while (iterator.hasNext()) {
                PendingUpload upload = iterator.next().getValue();
                if (history.containsToday(upload.candidate.key)) {
                    iterator.remove();
                    continue;
                }
                attachBestGpsLocked(upload);
                if (!hasFreshGpsLocked(upload, now)) {
                    continue;
                }
                // Earliest allowed start is the later of this entry's backoff and the global 20 s
                // spacing; example: last attempt at 100 000 gives no start before 120 000.
                long earliestAttempt = Math.max(
                        upload.nextAttemptElapsedRealtime,
                        lastAttemptElapsedRealtime > 0
                                ? lastAttemptElapsedRealtime + MIN_ATTEMPT_INTERVAL_MILLIS : 0L);
                earliest = Math.min(earliest, earliestAttempt);
            }
            // Entries without a fresh fix add no deadline; they wait until a later GPS update or
            // offer calls flush again.
            if (earliest == Long.MAX_VALUE || pendingUploads.isEmpty() || workerScheduledOrRunning) {
                return;
            }
            workerScheduledOrRunning = true;
            // Clamped to 0 when the allowed time has already passed.
            delayMillis = Math.max(0L, earliest - now);
        }

        try {
            executor.schedule(this::uploadNext, delayMillis, TimeUnit.MILLISECONDS);
        } catch (RuntimeException e) {
            synchronized (lock) {
                workerScheduledOrRunning = false;
            }
            Log.v(TAG, "基站上报任务提交失败: " + e);
        }
    }

    private void uploadNext() {
        long now = SystemClock.elapsedRealtime();
        PendingUpload selected = null;
        synchronized (lock) {
            Iterator<Map.Entry<String, PendingUpload>> iterator = pendingUploads.entrySet().iterator();
            while (iterator.hasNext()) {
                PendingUpload upload = iterator.next().getValue();
                if (history.containsToday(upload.candidate.key)) {
                    iterator.remove();
                    continue;
                }
                attachBestGpsLocked(upload);
                long earliestAttempt = Math.max(
                        upload.nextAttemptElapsedRealtime,
                        lastAttemptElapsedRealtime > 0
                                ? lastAttemptElapsedRealtime + MIN_ATTEMPT_INTERVAL_MILLIS : 0L);
                if (hasFreshGpsLocked(upload, now) && earliestAttempt <= now) {
                    selected = upload;
                    break;
                }
            }
            if (selected == null) {
                workerScheduledOrRunning = false;
            } else {
                // inFlight freezes the entry's coordinates while the network call runs outside the
                // lock.
                selected.inFlight = true;
                // Counts attempts, not successes, so failures also respect the 20 s spacing.
                lastAttemptElapsedRealtime = now;
            }
        }
        if (selected == null) {
            // Nothing is ready yet; flush reschedules for the next deadline, if any.
            flush();
            return;
        }

        boolean accepted = false;
        String response;
        try {
            response = ClassRemoteWebservice.CallServiceInsertRemoteDatabase(
                    "mInsertRemoteAPPdataToDatabase",
                    imei,
                    selected.candidate.sid,
                    selected.candidate.nid,
                    selected.candidate.cid,
                    String.valueOf(selected.latitude),
                    String.valueOf(selected.longitude),
                    "");
            accepted = WifiScanUploadReporter.isLikelySuccessfulResponse(response);
        } catch (Exception e) {
            response = e.toString();
        }

        if (accepted) {
            history.recordToday(selected.candidate.key);
        }
        synchronized (lock) {
            PendingUpload current = pendingUploads.get(selected.candidate.key);
            // Only updates the entry if it is still the same object; if it was pruned or replaced
            // meanwhile, its state is left alone.
            if (current == selected) {
                if (accepted) {
                    pendingUploads.remove(selected.candidate.key);
                } else {
                    selected.inFlight = false;
                    selected.retryCount++;
                    // Backoff 5 s, 10 s, 20 s, then capped at 40 s from the fourth failure; the
                    // exponent is capped at 3, so the 60 s limit is not reached.
                    long retryDelay = Math.min(
                            MAX_RETRY_BACKOFF_MILLIS,
                            BASE_RETRY_BACKOFF_MILLIS
                                    * (1L << Math.min(MAX_BACKOFF_EXPONENT, selected.retryCount - 1)));
                    selected.nextAttemptElapsedRealtime = SystemClock.elapsedRealtime() + retryDelay;
                }
            }
            // Cleared before flush so the next upload can be scheduled.
            workerScheduledOrRunning = false;
        }
        Log.v(TAG, selected.source + "上报结果: " + response + ", " + selected.candidate.key
                + (accepted ? "" : "，已保留待重试"));
        flush();
    }

    /**
     * Copies the newest fresh fix from any source and removes stale fixes as a side effect. With
     * no fresh fix, the entry keeps whatever it had.
     */
    private void attachBestGpsLocked(PendingUpload upload) {
        if (upload.inFlight) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        GpsFix best = null;
        Iterator<Map.Entry<String, GpsFix>> iterator = gpsFixesBySource.entrySet().iterator();
        while (iterator.hasNext()) {
            GpsFix gpsFix = iterator.next().getValue();
            if (!UploadRulePolicy.isFreshGpsFix(true, gpsFix.elapsedRealtime, now)) {
                iterator.remove();
                continue;
            }
            if (best == null || gpsFix.elapsedRealtime > best.elapsedRealtime) {
                best = gpsFix;
            }
        }
        if (best != null) {
            upload.latitude = best.latitude;
            upload.longitude = best.longitude;
            upload.gpsFixElapsedRealtime = best.elapsedRealtime;
            upload.hasAccurateGps = true;
        }
    }

    private boolean hasFreshGpsLocked(PendingUpload upload, long now) {
        boolean fresh = UploadRulePolicy.isFreshGpsFix(
                upload.hasAccurateGps, upload.gpsFixElapsedRealtime, now)
                && UploadRulePolicy.isValidCoordinate(upload.latitude, upload.longitude);
        if (!fresh) {
            // Marks the entry so that it waits for a new fix before it is tried again.
            upload.hasAccurateGps = false;
        }
        return fresh;
    }

    private static String normalizeRat(String rat) {
        if (rat == null) {
            return "";
        }
        String normalized = rat.trim().toUpperCase();
        if ("5G".equals(normalized)) return "NR";
        if ("4G".equals(normalized)) return "LTE";
        if ("3G".equals(normalized)) return "WCDMA";
        if ("2G".equals(normalized)) return "GSM";
        if ("NR".equals(normalized) || "LTE".equals(normalized)
                || "WCDMA".equals(normalized) || "GSM".equals(normalized)) {
            return normalized;
        }
        return "";
    }

    private static final class Candidate {
        final String key;
        final String sid;
        final String nid;
        final String cid;

        Candidate(String key, String sid, String nid, String cid) {
            this.key = key;
            this.sid = sid;
            this.nid = nid;
            this.cid = cid;
        }
    }

    private static final class PendingUpload {
        final Candidate candidate;
        final String source;
        boolean hasAccurateGps;
        double latitude;
        double longitude;
        long gpsFixElapsedRealtime;
        long nextAttemptElapsedRealtime;
        int retryCount;
        boolean inFlight;

        PendingUpload(Candidate candidate, String source) {
            this.candidate = candidate;
            this.source = source;
        }
    }

    private static final class GpsFix {
        final double latitude;
        final double longitude;
        final long elapsedRealtime;

        GpsFix(double latitude, double longitude, long elapsedRealtime) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.elapsedRealtime = elapsedRealtime;
        }
    }
}
