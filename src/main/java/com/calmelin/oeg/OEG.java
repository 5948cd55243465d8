package com.calmelin.oeg;

/** The game's shared state, which outlives each activity. */
public class OEG {
	public static BaseController baseController = null;
	// the latest status text the activity publishes
	public static String message = "";
}
