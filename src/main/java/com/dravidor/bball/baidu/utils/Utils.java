/*
 * Turns the stored ORIENTATION integer preference into a Baidu SDK orientation, where 1 means
 * portrait.
 */
package com.dravidor.bball.baidu.utils;

import android.content.Context;

import com.baidu.gamesdk.BDGameSDKSetting.Orientation;

public class Utils {
	
	public static Orientation getOrientation(Context mContext) {
		int orientationValue = PreferenceHelper.getIntValue(mContext, "ORIENTATION", 0);
		Orientation mOrientation = Orientation.LANDSCAPE;
		switch (orientationValue) {
		case 1:
			mOrientation = Orientation.PORTRAIT;
			break;

		// Every value other than 1, such as 0 or 2, gives landscape.
		default:
			mOrientation = Orientation.LANDSCAPE;
			break;
		}
		return mOrientation;
	}
}
