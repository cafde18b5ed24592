// Stand-in for the Baidu panorama SDK's TextMarker: a marker with text.
package com.baidu.lbsapi.panoramaview;

public class TextMarker extends Marker {
    String text;
    int fontColor, fontSize, bgColor;
    final int[] padding = new int[4];

    public void setText(String t) { text = t; }
    public void setFontColor(int c) { fontColor = c; }
    public void setFontSize(int s) { fontSize = s; }
    public void setBgColor(int c) { bgColor = c; }
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
    }
}
