/*
 * Forwards error messages unchanged to android.util.Log.e under the given tag.
 */
package com.dallelin.pogowifi.device;

/**
 * Log calls of the device layer, passed on to android.util.Log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
