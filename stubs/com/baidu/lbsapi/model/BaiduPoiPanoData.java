// Stand-in for the Baidu panorama SDK's BaiduPoiPanoData: the panorama service cannot be reached, so it holds "no panorama".
package com.baidu.lbsapi.model;

public class BaiduPoiPanoData {
    public String getDescription() { return "no panorama available"; }
}
