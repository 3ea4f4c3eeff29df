package com.dallelin.pogowifi;

import android.content.Intent;

import com.dallelin.pogowifi.device.EcoSocketGPS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class GpsPollingTest {

    @Test
    public void pollsTheDeviceAndBroadcastsEachPosition() throws Exception {
        DeviceStandIn device = new DeviceStandIn();
        // Arguments as the assertions read them: latitude, longitude, satellite count, altitude.
        device.setPosition(-33.51234, 151.25678, 10, 42.0);
        device.start();
        try {
            TestApp.freshSockets();
            PogoWifiApplication.startLoadGps();
            // At least three broadcasts show that the poll repeats rather than answering once.
            assertTrue(TestApp.await(() -> gpsBroadcasts().size() >= 3));
            assertTrue(gpsBroadcasts().get(0).getStringExtra("data").startsWith("$GPGGA"));
            assertEquals(-33.51234, PogoWifiApplication.latitude, 1e-5);
            assertEquals(151.25678, PogoWifiApplication.longitude, 1e-5);
            assertEquals(10, PogoWifiApplication.satelliteNum);
            assertEquals(42.0, PogoWifiApplication.shendu, 0);
        } finally {
            TestApp.stop(device);
        }
    }

    private static List<Intent> gpsBroadcasts() {
        List<Intent> gps = new ArrayList<Intent>();
        // The shadow keeps, in order, every broadcast the application has sent during this test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PogoWifiApplication.GPSAction.equals(i.getAction())) {
                gps.add(i);
            }
        }
        return gps;
    }

    @Test
    public void aFixWithoutAltitudeIsStillTaken() {
        PogoWifiApplication.getInstance().onEcoSocketDidReceiveData(
                "$GPGGA,000704.00,4717.1126,N,12232.15406,W,2,12,1.71,,M,-21.0,M,,0138*56", EcoSocketGPS.TAG_SEND_GPS);
        assertEquals(47.28521, PogoWifiApplication.latitude, 1e-5);
        assertEquals(12, PogoWifiApplication.satelliteNum);
        assertEquals(0, PogoWifiApplication.shendu, 0);
        // Clears the fix this test set, so later tests start without one.
        PogoWifiApplication.isHasGps = false;
    }
}
