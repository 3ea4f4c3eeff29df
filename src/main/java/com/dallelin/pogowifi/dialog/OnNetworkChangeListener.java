/*
 * Callback pair for network connect and disconnect events.
 */
package com.dallelin.pogowifi.dialog;

public interface OnNetworkChangeListener {
	
	abstract void onNetWorkConnect();
	
	abstract void onNetWorkDisConnect();

}
