// Stand-in for bugsnag-android's Bugsnag (served only as an AAR; its report service is not
// reachable here). Crash reports pass the BeforeNotify callbacks and are written to the log.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Bugsnag {

    private static final List<BeforeNotify> callbacks = new ArrayList<BeforeNotify>();

    /**
     * The context is not used here, while bugsnag-android reads its API key and settings from it;
     * this stub only installs the uncaught-exception handler.
     */
    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Bugsnag.notify(ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void beforeNotify(BeforeNotify beforeNotify) {
        callbacks.add(beforeNotify);
    }

    /**
     * Reports the throwable unless a callback returns false.
     */
    public static void notify(Throwable ex) {
        Error error = new Error(ex);
        for (BeforeNotify callback : callbacks) {
            if (!callback.run(error)) {
                return;
            }
        }
        Log.e("Bugsnag", "report: " + error.getExceptionName(), ex);
    }
}
