/*
 * Application subclass of BDGameApplication whose onCreate adds nothing beyond the superclass
 * startup.
 */
package com.dravidor.bball.baidu.application;

import com.baidu.gamesdk.BDGameApplication;

public class BballBDGameApplication1 extends BDGameApplication {

    @Override  
    public void onCreate() {  
        super.onCreate();
    }
}
