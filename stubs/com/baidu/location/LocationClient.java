// Stand-in for the Baidu location SDK's LocationClient: delivers fixes from Android's LocationManager as BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static boolean agreed;
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener fixes = new LocationListener() {
        @Override public void onLocationChanged(Location loc) {
            BDLocation bd = new BDLocation(loc, option.coorType);
            for (BDLocationListener l : listeners) l.onReceiveLocation(bd);
        }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    };

    public LocationClient(Context context) { this.context = context; }

    public static void setAgreePrivacy(boolean agree) { agreed = agree; }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void registerLocationListener(BDLocationListener l) { if (!listeners.contains(l)) listeners.add(l); }

    public boolean isStarted() { return started; }

    /** Requests updates from the GPS (if the option opens it) and network providers that exist. */
    public void start() {
        if (started) return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        List<String> all = lm.getAllProviders();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!all.contains(p) || (p.equals(LocationManager.GPS_PROVIDER) && !option.openGps)) continue;
            try {
                lm.requestLocationUpdates(p, Math.max(option.scanSpan, 0), 0f, fixes, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            started = true;
        }
    }

    public void stop() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(fixes);
        started = false;
    }
}
