// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, status, location data and listeners it is given; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic, myLocationEnabled;
    private LatLng center;
    private float zoom = 12f;
    private MyLocationData myLocation;
    private OnMarkerClickListener markerClick;

    public void setMapType(int type) { mapType = type; }

    public void setTrafficEnabled(boolean on) { traffic = on; }

    public void setMapStatus(MapStatusUpdate u) {
        if (u.target != null) center = u.target;
        if (u.zoom != null) zoom = u.zoom;
    }

    public void setMyLocationEnabled(boolean on) { myLocationEnabled = on; }

    public void setMyLocationData(MyLocationData data) { myLocation = data; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.build(this);
        overlays.add(o);
        return o;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }

    /** The overlays on the map, in the order added. */
    public List<Overlay> getOverlays() { return overlays; }

    public LatLng getCenter() { return center; }

    public float getZoom() { return zoom; }

    public MyLocationData getMyLocationData() { return myLocation; }
}
