/*
 * Holds a response code with its content parsed as a JSONObject. If the content is not valid JSON,
 * the error is printed and b() returns null.
 */
package com.tencent.mid.a;

import org.json.JSONException;
import org.json.JSONObject;

public class d {
    private int a;
    private JSONObject b = null;

    public d(final int responseCode, final String content) {
        a = responseCode;
        try {
            b = new JSONObject(content);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public int a() {
        return a;
    }

    public JSONObject b() {
        return b;
    }

}
