/*
 * Fills a JSON object with the device's IMEI, IMSI and Wi-Fi MAC, a timestamp in seconds, and the
 * "mid" and "mid_new" fields. Each of these starts from a placeholder and is overwritten only when
 * a valid value is found.
 */
package com.tencent.mid.a;

import android.content.Context;

import com.tencent.mid.api.MidEntity;
import com.tencent.mid.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class f extends e {
    protected f(final Context context) {
        super(context);
    }

    /**
     * Replaces an empty value with "-", so each identifier key always gets a non-empty string.
     */
    private String a(final String value) {
        if (!Util.isEmpty(value)) {
            return value;
        } else {
            return "-";
        }
    }

    @Override
    protected void b(final JSONObject json) throws JSONException {
        final String imei = a(Util.getImei(a));
        final String imsi = a(Util.getImsi(a));
        final String mac = a(Util.getWifiMacAddress(a));

        // "mid" is first set to "0". It is replaced below only when g.a returns an entity whose
        // isMidValid is true.
        json.put("mid", "0");
        json.put("imei", imei);
        json.put("imsi", imsi);
        json.put("mac", mac);
        // Dividing milliseconds by 1000 with integer division gives whole seconds; any remainder
        // is dropped.
        json.put("ts", System.currentTimeMillis() / 1000);

        final MidEntity entity = g.a(this.a);
        if (null != entity && entity.isMidValid()) {
            json.put("mid", entity.getMid());
        }

        final String midNew = com.tencent.mid.b.g.a(a).b();
        if (Util.isMidValid(midNew)) {
            json.put("mid_new", midNew);
        } else {
            // When Util.isMidValid rejects the value, "mid_new" falls back to "0".
            json.put("mid_new", "0");
        }
        
        // Any Throwable from this step is printed and swallowed, so the fields already put remain
        // in json.
        try {
            final com.tencent.mid.util.c ei = new com.tencent.mid.util.c(a);
            ei.a(json);
        } catch (final Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected int a() {
        return 2;
    }
}
