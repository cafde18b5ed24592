// Stand-in for the Baidu panorama SDK's OnTabMarkListener: told when a panorama marker is tapped.
package com.baidu.lbsapi.panoramaview;

public interface OnTabMarkListener {
    void onTab();
}
