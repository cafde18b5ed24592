// Stand-in for the Baidu map SDK's SDKInitializer: records that the SDK was initialised; no map engine is loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) { context = c; }
}
