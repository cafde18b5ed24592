// Stand-in for the Baidu panorama SDK's ImageMarker: a marker with a picture.
package com.baidu.lbsapi.panoramaview;

import android.graphics.drawable.Drawable;

public class ImageMarker extends Marker {
    Drawable marker;

    public void setMarker(Drawable d) { marker = d; }
}
