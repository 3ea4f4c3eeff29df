/*
 * Keeps one lazily created PogoCrashHandler for the whole process; getInstance is synchronized, so
 * threads racing on the first call still receive the same object.
 */
package com.dallelin.pogowifi;

import com.dallelin.pogowifi.control.menu.CrashHandler;

/**
 * The application's single crash handler (see CrashHandler).
 */
public class PogoCrashHandler extends CrashHandler {

    private static PogoCrashHandler instance;

    public static synchronized PogoCrashHandler getInstance() {
        if (instance == null) {
            instance = new PogoCrashHandler();
        }
        return instance;
    }
}
