// Stand-in for the Baidu map SDK's OpenClientUtil: opens the store page of the map app; also sends the geo: Intents.
package com.baidu.mapapi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

public class OpenClientUtil {
    public static void getLatestBaiduMapApp(Context context) {
        try {
            start(context, Uri.parse("market://details?id=com.baidu.BaiduMap"));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Views a point (BD-09, as given) in whatever app takes geo: URIs; throws if none does. */
    public static void viewGeo(Context context, LatLng p, String label) {
        if (p == null) throw new IllegalArgumentException("end point is null");
        String ll = p.latitude + "," + p.longitude;
        try {
            start(context, Uri.parse("geo:" + ll + "?q=" + ll + (label == null ? "" : "(" + Uri.encode(label) + ")")));
        } catch (ActivityNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("no map app takes the route", e);
        }
    }

    private static void start(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
