/*
 * Checks for a connected network and opens the system Wi-Fi settings screen.
 */
package com.dallelin.pogowifi.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtil {

	/** True when some network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the system's Wi-Fi settings. */
	public static void jumpToNetworkSettingPage(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// NEW_TASK lets a non-activity context, such as the application, start the settings
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
