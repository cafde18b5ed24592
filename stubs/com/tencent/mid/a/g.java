// Stand-in for the Tencent MID library's stored-entity reader (com.tencent.mid.a.g).
package com.tencent.mid.a;

import android.content.Context;

import com.tencent.mid.api.MidEntity;

public class g {
    /** The entity kept in the app's MID preferences, or null when none is stored. */
    public static MidEntity a(final Context context) {
        final String mid = context.getSharedPreferences("mid", Context.MODE_PRIVATE).getString("mid", null);
        return mid == null ? null : new MidEntity(mid);
    }
}
