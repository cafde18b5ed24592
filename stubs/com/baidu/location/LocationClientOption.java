// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;
    LocationMode mode = LocationMode.Hight_Accuracy;

    public void setOpenGps(boolean open) { openGps = open; }
    public void setCoorType(String type) { coorType = type; }
    public void setScanSpan(int ms) { scanSpan = ms; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public void setLocationMode(LocationMode m) { mode = m; }
}
