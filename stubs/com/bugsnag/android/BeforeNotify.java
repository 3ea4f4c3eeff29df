// Stand-in for bugsnag-android's BeforeNotify: a callback run before each report; false drops it.
package com.bugsnag.android;

public interface BeforeNotify {
    boolean run(Error error);
}
