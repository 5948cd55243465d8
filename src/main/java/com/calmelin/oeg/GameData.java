/*
 * Keeps the epic points and the pending points in static fields shared across the process, and
 * copies both to and from the private "GameData" preferences. Load reads them and falls back to
 * zero when a key is absent; save writes both together. Each needs OEGActivity.instance set.
 */
package com.calmelin.oeg;

import android.content.Context;
import android.content.SharedPreferences;

/** Epic points and the pending points the offer network has not confirmed yet, kept in the app's preferences. */
public class GameData {
	private static int epicPointsPending = 0;
	private static int epicPoints = 0;

	public static int getEpicPointsPending() { return epicPointsPending; }

	public static void setEpicPointsPending(int points) { epicPointsPending = points; }

	public static int getEpicPoints() { return epicPoints; }

	public static void setEpicPoints(int points) { epicPoints = points; }

	private static SharedPreferences preferences() {
		return OEGActivity.instance.getSharedPreferences("GameData", Context.MODE_PRIVATE);
	}

	public static void save() {
		// commit writes to disk before it returns.
		preferences().edit().putInt("epicPointsPending", epicPointsPending).putInt("epicPoints", epicPoints).commit();
	}

	public static void load() {
		SharedPreferences preferences = preferences();
		epicPointsPending = preferences.getInt("epicPointsPending", 0);
		epicPoints = preferences.getInt("epicPoints", 0);
	}
}
