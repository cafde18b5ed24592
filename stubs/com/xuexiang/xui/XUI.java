// Stand-in for the XUI library's XUI entry point: keeps the application for ResUtils.
package com.xuexiang.xui;

import android.app.Activity;
import android.app.Application;

public class XUI {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getContext() {
        return sApplication;
    }

    // The stand-in has no themes of its own.
    public static void initTheme(Activity activity) {
    }
}
