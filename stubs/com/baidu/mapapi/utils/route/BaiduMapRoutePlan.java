// Stand-in for the Baidu map SDK's BaiduMapRoutePlan: hands the route's end point to a map app with an ACTION_VIEW geo: Intent.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import com.baidu.mapapi.utils.OpenClientUtil;

public class BaiduMapRoutePlan {
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        OpenClientUtil.viewGeo(context, option.end, null);
        return true;
    }

    /** Nothing is held between requests. */
    public static void finish(Context context) {}
}
