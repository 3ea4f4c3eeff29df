/*
 * Small helpers that read the screen size from the context's display metrics and hide the soft
 * keyboard.
 */
package com.dallelin.pogowifi.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtil {

	/** Screen width in pixels. */
	public static int getDeviceWidth(Context context) {
		// Follows the current orientation, so width and height swap when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Hides the soft keyboard shown for the view's window. */
	public static void hideVirtualKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null view or a missing input service does nothing.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
