/*
 * init saves the current default handler and then installs this object. Each crash is logged by
 * thread name, written to the file and passed on.
 */
package com.dallelin.pogowifi.control.menu;

import android.content.Context;

import com.dallelin.pogowifi.util.FileUtil;
import com.dallelin.pogowifi.util.Logger;

/**
 * Uncaught-exception handler: writes the crash's stack trace to FileUtil.errorFilePath, then lets
 * the handler that was in place before end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    protected Context context;

    public void init(Context context) {
        this.context = context;
        // Read before replacing it; otherwise the saved handler would be this object and the call
        // at the end would recurse.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e("CrashHandler", "uncaught exception in " + thread.getName());
        // An Error or other non-Exception is wrapped so that its trace still reaches the file, as
        // the cause.
        FileUtil.saveErrorFile(ex instanceof Exception ? (Exception) ex : new Exception(ex));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
