/*
 * Checks three behaviours: a GGA sentence from the device fills the app's static position fields
 * and sends the GPS broadcast; the uncaught-exception handler installed by onCreate saves the
 * trace and logs the exception; DateUtil.compareDate orders two dates.
 */
package com.dallelin.pogowifi;

import android.content.Intent;

import com.dallelin.pogowifi.device.EcoSocketGPS;
import com.dallelin.pogowifi.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.dallelin.pogowifi.util.FileUtil;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class AppTest {
    /**
     * Latitude 4717.1126 N is 47 + 17.1126/60 = 47.28521; longitude 12232.15406 W is −(122 +
     * 32.15406/60) = −122.535901; 12 satellites; altitude 15.5.
     */
    static final String GGA = "$GPGGA,000704.00,4717.1126,N,12232.15406,W,2,12,1.71,15.5,M,-21.0,M,,0138*56";

    @Test
    public void parsesTheDeviceGpsAnswer() throws Exception {
        PogoWifiApplication app = (PogoWifiApplication) RuntimeEnvironment.getApplication();
        app.onEcoSocketDidReceiveData(GGA, EcoSocketGPS.TAG_SEND_GPS);
        assertEquals(47.285210, PogoWifiApplication.latitude, 1e-6);
        assertEquals(-122.535901, PogoWifiApplication.longitude, 1e-6);
        assertEquals(15.5, PogoWifiApplication.shendu, 0);
        assertEquals(12, PogoWifiApplication.satelliteNum);
        assertEquals(47 + 10 / 60.0, PogoWifiApplication.getGpsFloat("4710.0000"), 1e-9);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the GPS action must be the last one sent.
        assertEquals(PogoWifiApplication.GPSAction, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void anUncaughtCrashIsReportedAndSaved() throws Exception {
        // the application starts once a process: here its handlers must not wrap an earlier test's
        Thread.setDefaultUncaughtExceptionHandler(null);
        RuntimeEnvironment.getApplication().onCreate();
        // The handler is called directly on the test thread, so no real crash happens and the
        // process keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(new String(Files.readAllBytes(Paths.get(FileUtil.errorFilePath)), "UTF-8").contains("boom"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PogoWifiApplication")) {
            reported |= item.msg.contains("IllegalStateException");
        }
        assertTrue(reported);
    }

    @Test
    public void accountExpiresAfterItsDate() {
        // A past timestamp gives 1 and a date-only value far ahead gives -1, so both formats are
        // accepted.
        assertEquals(1, DateUtil.compareDate(DateUtil.getLocalTime(), "2001-05-01 00:00:00"));
        assertEquals(-1, DateUtil.compareDate(DateUtil.getLocalTime(), "2999-12-31"));
        assertEquals(1, DateUtil.compareDate(DateUtil.getLocalTime(), ""));
    }
}
