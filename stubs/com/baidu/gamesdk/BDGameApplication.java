// Stand-in for the Baidu game SDK's Application: hands itself to the SDK.
package com.baidu.gamesdk;

import android.app.Application;

public class BDGameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BDGameSDK.initApplication(this);
	}
}
