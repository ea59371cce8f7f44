// Stand-in for the Baidu game SDK (sign-in, billing and its float window are not rebuilt).
// Init succeeds, login signs in a new guest account, pay answers unpaid, exit is confirmed at once;
// the calls that do something log it under the tag "BDGameSDK".
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.Random;
import java.util.UUID;

public class BDGameSDK {

	private static final String TAG = "BDGameSDK";

	private static String loginUid;
	private static String loginAccessToken;
	// the SDK's float window and session check would call these
	private static IResponse<Void> changeAccountListener;
	private static IResponse<Void> sessionInvalidListener;

	public static void initApplication(Application app) {
		Log.i(TAG, "initApplication " + app.getClass().getName());
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		Log.i(TAG, "init appId=" + setting.appID + ", domain=" + setting.domain + ", orientation=" + setting.orientation);
		response.onResponse(0, "init success", null);
	}

	public static void getAnnouncementInfo(Activity activity) {
		Log.i(TAG, "getAnnouncementInfo");
	}

	public static void showFloatView(Activity activity) {
		Log.i(TAG, "showFloatView");
	}

	public static void closeFloatView(Activity activity) {
		Log.i(TAG, "closeFloatView");
	}

	public static void login(IResponse<Void> response) {
		loginUid = String.valueOf(new Random().nextInt(1000000000));
		loginAccessToken = UUID.randomUUID().toString();
		Log.i(TAG, "login guest " + loginUid);
		response.onResponse(0, "login success", null);
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return loginAccessToken;
	}

	public static void logout() {
		Log.i(TAG, "logout " + loginUid);
		loginUid = null;
		loginAccessToken = null;
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		Log.i(TAG, "pay " + order);
		response.onResponse(-31, "unpaid: no billing here", order);
	}

	public static void gameExit(Activity activity, OnGameExitListener listener) {
		Log.i(TAG, "gameExit");
		listener.onGameExit();
	}
}
