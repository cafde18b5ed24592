// Stand-in for the Baidu panorama SDK's PanoramaView: a blank View keeping the requested panorama, view angles and markers; no imagery can be had.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class PanoramaView extends View {
    public enum ImageDefinition { ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh }

    private final List<Marker> markers = new ArrayList<>();
    private PanoramaViewListener listener;
    private String pid;
    private double lng, lat;
    private int coordType, pitch, heading, zoomLevel = 1;
    private boolean showTopoLink;
    private ImageDefinition level = ImageDefinition.ImageDefinitionMiddle;

    public PanoramaView(Context context) { super(context); }

    public PanoramaView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPanoramaViewListener(PanoramaViewListener l) { listener = l; }

    public void setPanorama(String pid) {
        this.pid = pid;
        load();
    }

    public void setPanorama(double lng, double lat, int coordType) {
        this.lng = lng;
        this.lat = lat;
        this.coordType = coordType;
        load();
    }

    /** Starts the load and reports it failed, as no panorama service can be reached. */
    private void load() {
        if (listener == null) return;
        listener.onLoadPanoramaBegin();
        listener.onLoadPanoramaError("no panorama available");
    }

    public void setShowTopoLink(boolean show) { showTopoLink = show; }
    public void setPanoramaImageLevel(ImageDefinition d) { level = d; }
    public void setPanoramaPitch(int p) { pitch = p; }
    public void setPanoramaHeading(int h) { heading = h; }
    public void setPanoramaZoomLevel(int z) { zoomLevel = z; }
    public void addMarker(Marker m) { if (m != null) markers.add(m); }
    public void removeMarker(Marker m) { markers.remove(m); }
    public void destroy() { markers.clear(); listener = null; }
}
