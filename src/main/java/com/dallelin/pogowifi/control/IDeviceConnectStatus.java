/*
 * Callback reporting a device connection status change as a boolean.
 */
package com.dallelin.pogowifi.control;

public interface IDeviceConnectStatus {
    void onStatusChanged(boolean conn);
}
