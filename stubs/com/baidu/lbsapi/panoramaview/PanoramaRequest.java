// Stand-in for the Baidu panorama SDK's PanoramaRequest: the panorama service cannot be reached, so every answer is "no panorama".
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.model.BaiduPoiPanoData;

public class PanoramaRequest {
    private static final String NONE = "{\"error\":\"no panorama available\"}";

    public static PanoramaRequest getInstance(Context context) { return new PanoramaRequest(); }

    public String getPanoramaRecommendInfo(String pid) { return NONE; }
    public String getPanoramaByIIdWithJson(String iid) { return NONE; }
    public BaiduPanoData getPanoramaInfoByLatLon(double lng, double lat) { return new BaiduPanoData(); }
    public BaiduPanoData getPanoramaInfoByMercator(int x, int y) { return new BaiduPanoData(); }
    public BaiduPoiPanoData getPanoramaInfoByUid(String uid) { return new BaiduPoiPanoData(); }
}
