package com.training.helper;

import android.util.Log;

/**
 * Logging shorthands. A null message is logged as "null" rather than making Log throw.
 */
public class LoggerHelper {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * The tag is the simple class name of the caller object (its full name for an anonymous
	 * class).
	 */
	public static void i(Object caller, String msg) {
		Log.i(tagOf(caller), String.valueOf(msg));
	}

	private static String tagOf(Object caller) {
		if (caller == null) {
			return "null";
		}
		String name = caller.getClass().getSimpleName();
		return name.length() == 0 ? caller.getClass().getName() : name;
	}
}
