// Stand-in for the Baidu map SDK's RouteParaOption: start and end of a route request.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    LatLng start, end;
    String startName;

    public RouteParaOption startPoint(LatLng p) { start = p; return this; }
    public RouteParaOption endPoint(LatLng p) { end = p; return this; }
    public RouteParaOption startName(String n) { startName = n; return this; }
}
