/*
 * Robolectric tests drive MainActivity through the public methods Unity calls and check what comes
 * out. Each stub logs under its own tag (Unity, BDGameSDK, ActivityAdPage, ActivityAnalytics), so
 * assertions read ShadowLog for those tags and ShadowToast for the newest toast. Tests that need
 * failing or paid SDK answers swap BDGameSDK for ShadowSdk through @Config, setting its static
 * codes before the activity starts; the rest run against the stub. MainActivity's static init flag
 * is cleared before every test, and the update test serves an APK from a local JDK HttpServer and
 * polls until the result shows up.
 */
package com.dravidor.bball.baidu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.BDGameSDKSetting.Orientation;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.dravidor.bball.baidu.application.BballBDGameApplication1;
import com.dravidor.bball.baidu.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Plays the SDK's other answers; the paid answer lies here among the tests alone. */
	@Implements(BDGameSDK.class)
	public static class ShadowSdk {
		/**
		 * Result codes that init and login answer with; static so a test sets them before start(),
		 * and the default 0 stands for success.
		 */
		static int initCode;
		static int loginCode;
		/**
		 * Keeps the last settings passed to init, even when init fails, so a test can read appID
		 * and domain back by reflection.
		 */
		static BDGameSDKSetting setting;

		/**
		 * Unlike the stub, this logs nothing, so tests using it must not count BDGameSDK lines for
		 * init.
		 */
		@Implementation
		protected static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
			ShadowSdk.setting = setting;
			response.onResponse(initCode, "", null);
		}

		@Implementation
		protected static void login(IResponse<Void> response) {
			response.onResponse(loginCode, "", null);
		}

		/**
		 * Always answers 0 with the description "paid", the one path that makes the activity show
		 * its success toast.
		 */
		@Implementation
		protected static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
			response.onResponse(0, "paid", order);
		}
	}

	@Before
	public void newProcess() {
		// MainActivity keeps this flag in a static field, which can carry over from an earlier
		// test; clearing it makes each test start as a fresh process would, so the startup SDK
		// init runs again.
		ReflectionHelpers.setStaticField(MainActivity.class, "isInitSuccess", false);
	}

	private static MainActivity start() {
		// setup() runs create, start and resume, so the startup init and the ad page and analytics
		// resume have already happened on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static List<String> logs(String tag) {
		// Keeps only the message text, in the order it was logged.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static String last(String tag) {
		List<String> logs = logs(tag);
		// Throws IndexOutOfBoundsException when nothing was logged under the tag.
		return logs.get(logs.size() - 1);
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as work posted from dialog clicks or
		// background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 100 ms, about 20 seconds, idling the main looper each round so
		// posted results can land; the final check fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String loginAnswer(String gameObject, String callback) {
		// The login success message is code 112501, then token and uid joined by "|", such as
		// Main.onLogin(112501|token|uid). It reads the stub's current guest, so it must be called
		// after the login being checked.
		return gameObject + "." + callback + "(112501|" + BDGameSDK.getLoginAccessToken() + "|" + BDGameSDK.getLoginUid() + ")";
	}

	@Test
	public void appStartHandsApplicationToSdk() {
		// No activity is started: the application built from the manifest must hand itself to the
		// SDK exactly once on its own.
		assertEquals(Arrays.asList("initApplication com.dravidor.bball.baidu.application.BballBDGameApplication"), logs("BDGameSDK"));
	}

	@Test
	@Config(application = BballBDGameApplication1.class)
	public void otherApplicationHandsItselfThroughBDGameApplication() {
		// Overriding the application class shows that any subclass reaching BDGameApplication is
		// reported by its own class name.
		assertEquals(Arrays.asList("initApplication " + BballBDGameApplication1.class.getName()), logs("BDGameSDK"));
	}

	@Test
	public void activityStartMakesAdPageAndAnalyticsAndInitsSdkOnce() {
		start();
		start();
		// Two starts build two ad pages and two analytics objects, each logging created then
		// onResume.
		assertEquals(Arrays.asList("created", "onResume", "created", "onResume"), logs("ActivityAdPage"));
		assertEquals(Arrays.asList("created", "onResume", "created", "onResume"), logs("ActivityAnalytics"));
		// Index 0 is initApplication; only one init and one getAnnouncementInfo follow, because
		// the flag set by the first start keeps the second start from initialising again. With
		// nothing stored, the app id is 0, the domain RELEASE and the orientation LANDSCAPE.
		assertEquals(Arrays.asList("init appId=0, domain=RELEASE, orientation=LANDSCAPE", "getAnnouncementInfo"),
				logs("BDGameSDK").subList(1, 3));
		assertEquals(3, logs("BDGameSDK").size());
	}

	@Test
	public void orientationPreferenceOneIsPortraitElseLandscape() {
		assertEquals(Orientation.LANDSCAPE, Utils.getOrientation(RuntimeEnvironment.getApplication()));
		// commit() writes at once, so the next read sees 1.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ORIENTATION", 1).commit();
		assertEquals(Orientation.PORTRAIT, Utils.getOrientation(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void initAnswersUnityOnceSdkInitSucceeded() {
		// The startup init has already succeeded, so this call only answers Unity with 112501,
		// once.
		start().init("Main", "onInit", 0, "key", false);
		assertEquals(Arrays.asList("Main.onInit(112501)"), logs("Unity"));
	}

	@Test
	@Config(shadows = ShadowSdk.class, instrumentedPackages = "com.baidu.gamesdk")
	public void initRerunsFailedSdkInitWithGamesValues() {
		// A failing code at startup leaves the init flag false, and the failed retry below sends
		// Unity nothing.
		ShadowSdk.initCode = -10;
		MainActivity activity = start();
		activity.init("Main", "onInit", 7, "key", true);
		assertEquals(0, logs("Unity").size());
		ShadowSdk.initCode = 0;
		// Once init succeeds, the game's values are used: app id 7, and the true flag gives the
		// DEBUG domain.
		activity.init("Main", "onInit", 7, "key", true);
		assertEquals(7, (int) ReflectionHelpers.getField(ShadowSdk.setting, "appID"));
		assertEquals(BDGameSDKSetting.Domain.DEBUG, ReflectionHelpers.getField(ShadowSdk.setting, "domain"));
		assertEquals(Arrays.asList("Main.onInit(112501)"), logs("Unity"));
	}

	@Test
	public void loginSendsTokenAndUidAndShowsFloatView() {
		// With the stub's successful login, Unity gets the token and uid, a success toast appears,
		// and the float view is shown last.
		start().login("Main", "onLogin");
		assertEquals(Arrays.asList(loginAnswer("Main", "onLogin")), logs("Unity"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("showFloatView", last("BDGameSDK"));
	}

	@Test
	@Config(shadows = ShadowSdk.class, instrumentedPackages = "com.baidu.gamesdk")
	public void loginCancelledOrFailed() {
		MainActivity activity = start();
		// Code -20 maps to Unity code 160105 with the cancel toast, and -1 below maps to 112500
		// with the failure toast.
		ShadowSdk.loginCode = -20;
		activity.login("Main", "onLogin");
		assertEquals("Main.onLogin(160105)", last("Unity"));
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		ShadowSdk.loginCode = -1;
		activity.login("Main", "onLogin");
		assertEquals("Main.onLogin(112500)", last("Unity"));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payHandsOrderToSdkAndShowsUnpaid() {
		MainActivity activity = start();
		activity.pay("600", "zone1");
		// The serial is a 36-character UUID, the product name is fixed, the price string "600"
		// becomes 600 cents at ratio 1, and the second argument travels as extInfo.
		assertTrue(last("BDGameSDK").matches("pay serial=[0-9a-f-]{36}, product=钻石, priceCent=600, ratio=1, extInfo=zone1"));
		// The stub answers -31, and the activity shows its failure prefix followed by the SDK's
		// description.
		assertEquals("支付失败：unpaid: no billing here", ShadowToast.getTextOfLatestToast());
		// An empty price string yields 0 cents rather than an error.
		activity.pay("", "zone1");
		assertTrue(last("BDGameSDK").endsWith(", priceCent=0, ratio=1, extInfo=zone1"));
	}

	@Test
	@Config(shadows = ShadowSdk.class, instrumentedPackages = "com.baidu.gamesdk")
	public void paidShowsSuccess() {
		start().pay("600", "zone1");
		// The success toast uses an ASCII colon while the failure toast uses a full-width one; the
		// asserted strings depend on that difference.
		assertEquals("支付成功:paid", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutLogsInAgain() {
		MainActivity activity = start();
		activity.login("Main", "onLogin");
		// Logout triggers a new login, so Unity has two messages. The stub makes a new guest each
		// time, so loginAnswer, read now, matches only the second.
		activity.logout();
		assertEquals(2, logs("Unity").size());
		assertEquals(loginAnswer("Main", "onLogin"), last("Unity"));
	}

	@Test
	public void accountSwitchFromFloatWindow() {
		MainActivity activity = start();
		activity.init("Main", "onInit", 0, "key", false);
		activity.login("Main", "onLogin");
		// The test calls the listener itself, read from the stub's private field, as the SDK's
		// float window would.
		IResponse<Void> changeAccount = ReflectionHelpers.getStaticField(BDGameSDK.class, "changeAccountListener");
		// Code 0 sends 1 with the new token and uid, and -21 below sends just 2 along with the
		// failure toast.
		changeAccount.onResponse(0, "", null);
		assertEquals("Main.changeAccount(1|" + BDGameSDK.getLoginAccessToken() + "|" + BDGameSDK.getLoginUid() + ")", last("Unity"));
		changeAccount.onResponse(-21, "", null);
		assertEquals("Main.changeAccount(2)", last("Unity"));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionInvalidLogsInAgain() {
		start().login("Main", "onLogin");
		// Calling the session listener must lead to a fresh login, giving a second Unity message
		// with the new guest.
		IResponse<Void> sessionInvalid = ReflectionHelpers.getStaticField(BDGameSDK.class, "sessionInvalidListener");
		sessionInvalid.onResponse(0, "", null);
		assertEquals(2, logs("Unity").size());
		assertEquals(loginAnswer("Main", "onLogin"), last("Unity"));
	}

	@Test
	public void exitAnswersUnity() {
		// The stub confirms exit at once, so Unity gets 112107 without any dialog.
		start().exit("Main", "onExit");
		assertEquals(Arrays.asList("Main.onExit(112107)"), logs("Unity"));
	}

	@Test
	public void updateDialogQuitSendsTwo() {
		// The dialog text must end with the current and newest versions the game passed in.
		start().showUpdataDialog("http://localhost/game.apk", "Main", "onUpdate", "1.0", "1.1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("当前版本:1.0 最新版本:1.1"));
		// The negative button quits the update, and Unity receives 2 once posted work has run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Main.onUpdate(2)"), logs("Unity"));
	}

	@Test
	public void updateDownloadsAndInstallsOrToastsFailure() throws Exception {
		byte[] apk = "new game version".getBytes();
		// Port 0 lets the system choose a free port, read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			// The declared length matches the body, so the progress dialog's maximum equals the
			// bytes written.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			MainActivity activity = start();
			activity.showUpdataDialog(base + "/game.apk", "Main", "onUpdate", "1.0", "1.1");
			// The download finishes off the click's call stack, so the test polls for Unity's 1
			// instead of asserting right away.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> logs("Unity").contains("Main.onUpdate(1)"));
			// The started intent must view the downloaded file as an APK, and reading the file
			// back proves the served bytes were saved whole.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("application/vnd.android.package-archive", intent.getType());
			assertEquals(new String(apk), new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath())));

			// No context serves /missing.apk, so the server answers 404 and the download fails
			// with a toast.
			activity.showUpdataDialog(base + "/missing.apk", "Main", "onUpdate", "1.0", "1.1");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void lifecycleReachesAdPageAnalyticsAndFloatView() {
		// The controller is kept so the test can drive pause, stop and destroy itself later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// A configuration change must log the activity's hashCode under the bball tag, once.
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(Arrays.asList("hashCode: " + activity.hashCode()), logs("bball"));
		// finish() alone must close the SDK float view.
		activity.finish();
		assertEquals("closeFloatView", last("BDGameSDK"));
		controller.pause().stop().destroy();
		// The ad page follows every later step, while analytics only sees pause.
		assertEquals(Arrays.asList("created", "onResume", "onPause", "onStop", "onDestroy"), logs("ActivityAdPage"));
		assertEquals(Arrays.asList("created", "onResume", "onPause"), logs("ActivityAnalytics"));
	}
}
