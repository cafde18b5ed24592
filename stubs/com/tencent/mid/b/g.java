// Stand-in for the Tencent MID library's settings store (com.tencent.mid.b.g).
package com.tencent.mid.b;

import android.content.Context;
import android.content.SharedPreferences;

public class g {
    private static g instance;
    private final SharedPreferences prefs;

    private g(final Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mid", Context.MODE_PRIVATE);
    }

    public static synchronized g a(final Context context) {
        if (instance == null) {
            instance = new g(context);
        }
        return instance;
    }

    /** The stored new-format mid, or null when none is stored. */
    public String b() {
        return prefs.getString("mid_new", null);
    }
}
