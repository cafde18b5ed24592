/*
 * Keeps a per-day set of cell keys already recorded, stored in private shared preferences so it
 * survives restarts. Both public methods first call ensureCurrentDay, which reloads the stored set
 * when it belongs to today's local date and otherwise starts an empty one. The synchronized
 * methods share the in-memory day and key set, so callers on different threads see one consistent
 * copy.
 */
package com.garravio.map;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class DailyCellUploadHistory {
    private static final String PREFERENCES_NAME = "gongmo_cell_upload_history";
    private static final String KEY_DAY = "day";
    private static final String KEY_CELL_KEYS = "cell_keys";

    private final SharedPreferences preferences;
    /**
     * Starts empty, and dayKey never returns an empty string, so the first call always reads
     * preferences.
     */
    private String loadedDay = "";
    private Set<String> uploadedKeys = new HashSet<>();

    DailyCellUploadHistory(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    synchronized boolean containsToday(String cellKey) {
        ensureCurrentDay();
        return cellKey != null && this.uploadedKeys.contains(cellKey);
    }

    synchronized void recordToday(String cellKey) {
        if (cellKey == null || cellKey.isEmpty()) {
            return;
        }
        ensureCurrentDay();
        // Set.add returns false for a duplicate key, so storage is written only when the set
        // actually grows; commit writes synchronously and a copy of the set is stored.
        if (this.uploadedKeys.add(cellKey)) {
            this.preferences.edit()
                    .putString(KEY_DAY, this.loadedDay)
                    .putStringSet(KEY_CELL_KEYS, new HashSet<>(this.uploadedKeys))
                    .commit();
        }
    }

    private void ensureCurrentDay() {
        String today = dayKey(System.currentTimeMillis());
        // Fast path: today's data is already in memory, so preferences are not read again.
        if (today.equals(this.loadedDay)) {
            return;
        }
        String savedDay = this.preferences.getString(KEY_DAY, "");
        this.loadedDay = today;
        if (today.equals(savedDay)) {
            Set<String> saved = this.preferences.getStringSet(KEY_CELL_KEYS, null);
            // The set from getStringSet must not be modified, so a mutable copy is made; a missing
            // set yields an empty one.
            this.uploadedKeys = saved == null ? new HashSet<String>() : new HashSet<>(saved);
        } else {
            this.uploadedKeys = new HashSet<>();
            // A stale day discards the old keys and stores today's day, so entries never carry
            // over to the next date.
            this.preferences.edit().putString(KEY_DAY, today).remove(KEY_CELL_KEYS).apply();
        }
    }

    /**
     * Formats in the device's default time zone as eight digits (year, month, day); Locale.US
     * keeps the digits ASCII.
     */
    static String dayKey(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timeMillis));
    }
}
