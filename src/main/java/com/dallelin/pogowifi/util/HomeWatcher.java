/*
 * Maps the "reason" extra of that broadcast to the listener: "homekey" calls onHomePressed,
 * "recentapps" calls onHomeLongPressed, and a missing or other reason is ignored. The receiver
 * exists only once setOnHomePressedListener has run, so call it before startWatch, and pair
 * startWatch with stopWatch on the same context.
 */
package com.dallelin.pogowifi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed (short) or held (recent apps), from the system's
 * close-system-dialogs broadcast.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Context context;
	private IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				if (reason == null || HomeWatcher.this.listener == null) {
					return;
				}
				if (reason.equals("homekey")) {
					HomeWatcher.this.listener.onHomePressed();
				} else if (reason.equals("recentapps")) {
					HomeWatcher.this.listener.onHomeLongPressed();
				}
			}
		};
	}

	public void startWatch() {
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Valid only after startWatch, because Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
