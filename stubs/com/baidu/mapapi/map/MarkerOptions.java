// Stand-in for the Baidu map SDK's MarkerOptions: builder for a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }
    /** The anchor only places the icon when drawn; nothing is drawn. */
    public MarkerOptions anchor(float x, float y) { return this; }

    @Override Overlay create() {
        if (position == null) throw new IllegalArgumentException("marker position is null");
        return new Marker(position, title, icon);
    }
}
