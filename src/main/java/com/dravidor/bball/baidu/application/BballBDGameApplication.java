/*
 * Hooks Baidu game SDK initialisation into Android application startup, after the base
 * Application's onCreate.
 */
package com.dravidor.bball.baidu.application;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class BballBDGameApplication extends Application {

    @Override  
    public void onCreate() {  
        super.onCreate();
        BDGameSDK.initApplication(this);
    }
}
