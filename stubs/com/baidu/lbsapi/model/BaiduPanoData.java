// Stand-in for the Baidu panorama SDK's BaiduPanoData: the panorama service cannot be reached, so it holds "no panorama".
package com.baidu.lbsapi.model;

public class BaiduPanoData {
    public String getDescription() { return "no panorama available"; }
}
