// Stand-in for the social gaming service's session: it only logs what the activity tells it.
package com.openfeint.api;

import android.util.Log;

public class OpenFeint {
	public static void onResume() { Log.i("OpenFeint", "onResume"); }

	public static void onPause() { Log.i("OpenFeint", "onPause"); }

	public static void onExit() { Log.i("OpenFeint", "onExit"); }
}
