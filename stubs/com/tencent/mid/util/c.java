// Stand-in for the Tencent MID library's environment info (com.tencent.mid.util.c).
package com.tencent.mid.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private final Context context;

    public c(final Context context) {
        this.context = context;
    }

    /** Adds the device model, OS version and app package to the request body. */
    public void a(final JSONObject json) throws JSONException {
        json.put("md", Build.MODEL);
        json.put("os", Build.VERSION.RELEASE);
        json.put("sdk", Build.VERSION.SDK_INT);
        json.put("pkg", context.getPackageName());
    }
}
