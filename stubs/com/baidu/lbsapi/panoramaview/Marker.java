// Stand-in for the common base of the Baidu panorama SDK's markers: position, height and tap listener.
package com.baidu.lbsapi.panoramaview;

import com.baidu.lbsapi.tools.Point;

public abstract class Marker {
    Point position;
    float height;
    OnTabMarkListener onTab;

    public void setMarkerPosition(Point p) { position = p; }
    public void setMarkerHeight(float h) { height = h; }
    public void setOnTabMarkListener(OnTabMarkListener l) { onTab = l; }
}
