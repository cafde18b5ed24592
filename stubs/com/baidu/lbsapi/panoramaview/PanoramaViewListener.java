// Stand-in for the Baidu panorama SDK's PanoramaViewListener: told of panorama loads, moves and marker taps.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onMoveStart();
    void onMoveEnd();
    void onMessage(String msg, int type);
    void onLoadPanoramaBegin();
    void onLoadPanoramaEnd(String json);
    void onLoadPanoramaError(String error);
    void onDescriptionLoadEnd(String json);
    void onCustomMarkerClick(String key);
}
