/*
 * Holds two separate Wi-Fi checks: a sliding window that allows four scan starts per 120.1 s, and
 * a per-BSSID filter that keeps only fresh, newer observations. Every method is synchronized on
 * the instance.
 */
package com.garravio.map.uas.radio;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class WifiScanPolicy {
    private static final long ANDROID_THROTTLE_WINDOW_MILLIS = 120_100L;
    private static final int SYSTEM_STARTS_PER_WINDOW = 4;

    private final ArrayDeque<Long> requests = new ArrayDeque<>();
    private final Map<String, Long> lastSeen = new HashMap<>();

    public synchronized long quotaWaitMillis(long now) {
        while (!requests.isEmpty()
                && now - requests.peekFirst() >= ANDROID_THROTTLE_WINDOW_MILLIS) requests.removeFirst();
        if (requests.size() < SYSTEM_STARTS_PER_WINDOW) return 0L;
        // Example: starts at 0, 10000, 20000 and 30000 with now at 50000 give a wait of 70100 ms,
        // until the oldest start leaves the window.
        return Math.max(0L, requests.peekFirst() + ANDROID_THROTTLE_WINDOW_MILLIS - now);
    }

    public synchronized void recordRequest(long now) { requests.addLast(now); }

    public synchronized boolean acceptObservation(String bssid, long timestampMicros, long nowMillis) {
        if (bssid == null || bssid.isEmpty() || timestampMicros <= 0L) return false;
        long age = nowMillis - timestampMicros / 1000L;
        if (age < -1_000L || age > 120_000L) return false;
        Long previous = lastSeen.get(bssid);
        // Timestamps are compared in microseconds, and an equal timestamp counts as a repeat.
        if (previous != null && timestampMicros <= previous) return false;
        if (lastSeen.size() >= 2048) lastSeen.clear();
        lastSeen.put(bssid, timestampMicros);
        return true;
    }
}
