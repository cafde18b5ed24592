// Stand-in for the Baidu location SDK's BDLocation: one fix made from an android.location.Location.
package com.baidu.location;

import android.location.Location;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude, longitude;
    private final float radius, direction, speed;
    private final String time;
    private final int locType, satellites;

    /** Makes a fix from a WGS84 Location, in coorType "bd09ll", "gcj02" or (otherwise) WGS84. */
    BDLocation(Location loc, String coorType) {
        LatLng p = new LatLng(loc.getLatitude(), loc.getLongitude());
        if ("bd09ll".equals(coorType)) p = CoordinateConverter.gcjToBd(CoordinateConverter.wgsToGcj(p));
        else if ("gcj02".equals(coorType)) p = CoordinateConverter.wgsToGcj(p);
        latitude = p.latitude;
        longitude = p.longitude;
        radius = loc.getAccuracy();
        direction = loc.getBearing();
        speed = loc.getSpeed();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(loc.getTime()));
        locType = "network".equals(loc.getProvider()) ? TypeNetWorkLocation : TypeGpsLocation;
        satellites = loc.getExtras() == null ? 0 : loc.getExtras().getInt("satellites");
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public float getDirection() { return direction; }
    public float getSpeed() { return speed; }
    public String getTime() { return time; }
    public int getLocType() { return locType; }
    public int getSatelliteNumber() { return satellites; }
    /** No address lookup is made. */
    public String getAddrStr() { return null; }
    /** The operator is not known. */
    public int getOperators() { return 0; }
}
