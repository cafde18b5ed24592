// Stand-in for the Tencent MID library's request-body base class (com.tencent.mid.a.e).
package com.tencent.mid.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e {
    protected Context a;

    protected e(final Context context) {
        a = context;
    }

    protected abstract void b(JSONObject json) throws JSONException;

    protected abstract int a();
}
