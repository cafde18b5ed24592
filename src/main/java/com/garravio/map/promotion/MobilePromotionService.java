/*
 * Fetches the promotion JSON over HTTP on one background thread and parses it with
 * MobilePromotionConfig.parseEnabled. It then filters the result against a locally stored
 * seven-day suppression and hands the result, or null, back to the caller on the main thread.
 * Suppression lives in private SharedPreferences as one versionDate plus an expiry time, written
 * by suppressForSevenDays and read by isSuppressed. Downloads are size-capped and time-limited,
 * and caught failures surface as a null result.
 */
package com.garravio.map.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads the remote promotion document off the UI thread. */
public final class MobilePromotionService {
    public static final String CONFIG_URL = "https://promo.example/app/ads_mobile.json";

    private static final String TAG = "MobilePromotion";
    private static final String PREFERENCES_NAME = "mobile_promotion_preferences";
    private static final String KEY_SUPPRESS_UNTIL = "suppress_until_epoch_ms";
    private static final String KEY_VERSION_DATE = "suppressed_version_date";
    private static final long SEVEN_DAYS_MILLIS = 7L * 24L * 60L * 60L * 1000L;
    private static final int MAX_JSON_BYTES = 256 * 1024;

    /**
     * One shared thread runs loads in submission order, so overlapping load calls never download
     * in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MobilePromotionService() { }

    public interface Callback {
        void onLoaded(@Nullable MobilePromotionConfig config);
    }

    /** Downloads the configuration and delivers it, or null, on the main thread. */
    public static void load(Context context, Callback callback) {
        // Only the application context is captured, so the background task holds no reference to
        // an activity.
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                MobilePromotionConfig result = null;
                try {
                    result = downloadConfig();
                    // Suppression is checked after parsing because its key is the document's own
                    // versionDate.
                    if (result != null && isSuppressed(appContext, result.versionDate)) {
                        result = null;
                    }
                } catch (Exception failure) {
                    // Network, I/O and preference failures are logged at debug level and leave the
                    // result null.
                    Log.d(TAG, "Promotion configuration is unavailable", failure);
                }
                final MobilePromotionConfig finalResult = result;
                // The callback is posted even when the result is null, so the caller hears back
                // after a failure too.
                MAIN_HANDLER.post(new Runnable() {
                    @Override public void run() { callback.onLoaded(finalResult); }
                });
            }
        });
    }

    public static void suppressForSevenDays(Context context, String versionDate) {
        // A blank version gives nothing to match against, so nothing is stored.
        if (versionDate == null || versionDate.trim().length() == 0) return;
        Context appContext = context.getApplicationContext();
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_VERSION_DATE, versionDate.trim())
                .putLong(KEY_SUPPRESS_UNTIL, System.currentTimeMillis() + SEVEN_DAYS_MILLIS)
                .apply();
    }

    static boolean shouldSuppress(String suppressedVersionDate, long suppressUntil, String versionDate,
            long now) {
        // Suppresses only on an exact version match with the expiry still ahead. A passed expiry,
        // or any other versionDate, shows the promotion again. The empty and 0 defaults read by
        // isSuppressed never match a parsed config's date.
        return versionDate != null && versionDate.equals(suppressedVersionDate)
                && suppressUntil > now;
    }

    private static boolean isSuppressed(Context context, String versionDate) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return shouldSuppress(preferences.getString(KEY_VERSION_DATE, ""),
                preferences.getLong(KEY_SUPPRESS_UNTIL, 0L), versionDate, System.currentTimeMillis());
    }

    private static MobilePromotionConfig downloadConfig() throws Exception {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(5_000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("User-Agent", "Sample-Android-Promotion/1.0");
            connection.connect();

            int status = connection.getResponseCode();
            // Any status outside 200..299 yields null without reading the body.
            if (status < 200 || status >= 300) return null;

            long declaredLength = connection.getContentLengthLong();
            // An unknown length is reported as -1 and passes here; the read loop below still
            // enforces the cap.
            if (declaredLength > MAX_JSON_BYTES) return null;

            input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Stops as soon as the total would exceed 262,144 bytes, so an oversized body
                // returns null instead of a truncated document.
                if (output.size() + read > MAX_JSON_BYTES) return null;
                output.write(buffer, 0, read);
            }
            String json = new String(output.toByteArray(), StandardCharsets.UTF_8);
            // Drops a leading byte order mark, which would otherwise sit before the opening brace
            // and fail parsing.
            if (json.length() > 0 && json.charAt(0) == '\uFEFF') json = json.substring(1);
            return MobilePromotionConfig.parseEnabled(json);
        } finally {
            if (input != null) {
                try { input.close(); } catch (Exception ignored) { }
            }
            if (connection != null) connection.disconnect();
        }
    }
}
