package com.garravio.map;

import android.app.Application;

import com.xuexiang.xui.XUI;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

/**
 * The application: sets up XUI, whose ResUtils serves the app's resources to ClassRemoteWebservice, and
 * holds the one USB serial driver that ClassWifiOTGDetect opens.
 */
public class MyApp extends Application {

    public static CH34xUARTDriver driver;

    @Override
    public void onCreate() {
        super.onCreate();
        XUI.init(this);
    }
}
