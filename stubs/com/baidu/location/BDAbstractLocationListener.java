// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives the fixes a LocationClient delivers.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
