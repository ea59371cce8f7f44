/*
 * Replays MainActivity calls read from a system property against a Robolectric-built activity.
 * Each argument word becomes an int, boolean or string according to the matching parameter type.
 * After each call it idles the main looper and prints only the output that is new since the last
 * call.
 */
package com.dravidor.bball.baidu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Plays Unity's part: starts the app from the manifest, then calls MainActivity's public methods
 * named in -Dcalls ("method arg arg;method ..."), and prints what Unity was sent and the newest toast.
 * No test: run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	/**
	 * These count the Unity messages and toasts already printed, so each call prints only what it
	 * added.
	 */
	private int unitySeen;
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An unset property gives one empty call, which finds no method named "" and prints the
		// no-method line.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.trim().split("\\s+");
			// Methods are matched by name and argument count alone, and the first match wins when
			// overloads share a count.
			Method method = find(words[0], words.length - 1);
			if (method == null) {
				System.out.println("> MainActivity has no method " + words[0] + " taking " + (words.length - 1) + " arguments");
				continue;
			}
			Object[] args = new Object[words.length - 1];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				String word = words[i + 1];
				// Integer.valueOf throws on a non-number, while Boolean.valueOf turns any word but
				// a case-insensitive "true" into false.
				args[i] = type == int.class ? Integer.valueOf(word) : type == boolean.class ? Boolean.valueOf(word) : word;
			}
			System.out.println("> " + call.trim());
			method.invoke(activity, args);
			// Idling first lets posted work reach the log before printing.
			shadowOf(Looper.getMainLooper()).idle();
			printNew();
		}
	}

	private static Method find(String name, int arguments) {
		for (Method method : MainActivity.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arguments) {
				return method;
			}
		}
		return null;
	}

	private void printNew() {
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; unitySeen < unity.size(); unitySeen++) {
			System.out.println("  Unity <- " + unity.get(unitySeen).msg);
		}
		// When several toasts appear in one call, only the newest one is printed.
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
