// Stand-in for Unity's UnityPlayer: the engine is not rebuilt. A message to Unity's scripts is
// logged under the tag "Unity" as one line, gameObject.method(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * Real Unity delivers this to the named method on the named GameObject in the running scene;
	 * this stub reaches no script.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
