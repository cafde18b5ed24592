// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the destination to a map app with an ACTION_VIEW geo: Intent.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.utils.OpenClientUtil;

public class BaiduMapNavigation {
    public static boolean openBaiduMapNavi(NaviParaOption option, android.content.Context context) {
        OpenClientUtil.viewGeo(context, option.end, option.endName);
        return true;
    }
}
