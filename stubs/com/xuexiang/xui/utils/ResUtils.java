// Stand-in for the XUI library's ResUtils: the Resources of the application given to XUI.init.
package com.xuexiang.xui.utils;

import android.content.res.Resources;

import com.xuexiang.xui.XUI;

public class ResUtils {
    public static Resources getResources() {
        if (XUI.getContext() == null) {
            throw new IllegalStateException("XUI.init(Application) was not called");
        }
        return XUI.getContext().getResources();
    }
}
