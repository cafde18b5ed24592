// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: thrown when no app takes the navigation Intent.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
    public BaiduMapAppNotSupportNaviException(String message, Throwable cause) { super(message, cause); }
}
