// Stand-in for the Baidu panorama SDK's Point: an x (longitude) / y (latitude) pair.
package com.baidu.lbsapi.tools;

public class Point {
    public double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
