/*
 * Holds a scan mode and an interval in milliseconds, both fixed at construction. The factories
 * give patrol at 1 s and background at 5 s.
 */
package com.garravio.map.uas.radio;

import androidx.annotation.NonNull;

/**
 * Immutable scan configuration.
 */
public final class ScanConfig {
    public enum Mode {
        PATROL,
        BACKGROUND
    }

    @NonNull private final Mode mode;
    private final long scanIntervalMillis;

    /**
     * The interval isn't checked, so zero or negative values are stored as given.
     */
    public ScanConfig(@NonNull Mode mode, long scanIntervalMillis) {
        this.mode = mode;
        this.scanIntervalMillis = scanIntervalMillis;
    }

    @NonNull
    public Mode getMode() {
        return mode;
    }

    public long getScanIntervalMillis() {
        return scanIntervalMillis;
    }

    @NonNull
    public static ScanConfig patrolDefault() {
        return new ScanConfig(Mode.PATROL, 1_000L);
    }

    @NonNull
    public static ScanConfig backgroundDefault() {
        return new ScanConfig(Mode.BACKGROUND, 5_000L);
    }
}
