// Stand-in for the Baidu map SDK's Overlay: an item kept by a BaiduMap until removed.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) map.overlays.remove(this);
        map = null;
    }
}
