package com.garravio.map;

/**
 * Rules shared by the cell and Wi-Fi upload reporters: which coordinates are usable and which GPS
 * fixes are accurate and fresh enough to be sent with an upload.
 */
final class UploadRulePolicy {
    /** A fix older than this is stale; fixes arrive every 3 s while location runs. */
    static final long MAX_GPS_FIX_AGE_MILLIS = 60_000L;
    /** Largest accuracy radius, in metres, that counts as an accurate GPS fix. */
    static final float MAX_GPS_RADIUS_METERS = 50f;

    private UploadRulePolicy() {
    }

    /**
     * Rejects NaN, out-of-range values, 0/0 and Double.MIN_VALUE, the marker the location SDK gives
     * when it has no fix.
     */
    static boolean isValidCoordinate(double latitude, double longitude) {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && Math.abs(latitude) <= 90d && Math.abs(longitude) <= 180d
                && !(latitude == 0d && longitude == 0d)
                && latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE;
    }

    static boolean isFreshGpsFix(boolean hasAccurateGps, long fixElapsedRealtime, long nowElapsedRealtime) {
        return hasAccurateGps && fixElapsedRealtime > 0L && fixElapsedRealtime <= nowElapsedRealtime
                && nowElapsedRealtime - fixElapsedRealtime <= MAX_GPS_FIX_AGE_MILLIS;
    }

    static boolean isAccurateGpsFix(boolean isGpsLocType, float radiusMeters, double latitude, double longitude) {
        return isGpsLocType && radiusMeters >= 0f && radiusMeters <= MAX_GPS_RADIUS_METERS
                && isValidCoordinate(latitude, longitude);
    }

    /** True when the new signature is non-empty and differs from the last uploaded one. */
    static boolean hasWifiSnapshotChanged(String lastSuccessfulSignature, String newSignature) {
        return newSignature != null && !newSignature.isEmpty() && !newSignature.equals(lastSuccessfulSignature);
    }
}
