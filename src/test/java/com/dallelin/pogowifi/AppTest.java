package com.dallelin.pogowifi;

import android.content.Intent;

import com.dallelin.pogowifi.device.EcoSocketGPS;
import com.dallelin.pogowifi.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class AppTest {
    static final String GGA = "$GPGGA,000704.00,4717.1126,N,12232.15406,W,2,12,1.71,15.5,M,-21.0,M,,0138*56";

    @Test
    public void parsesTheDeviceGpsAnswer() throws Exception {
        PogoWifiApplication app = (PogoWifiApplication) RuntimeEnvironment.getApplication();
        // the device: answers every GPS request on 127.0.0.1 (the pogo.device.ip of the tests)
        final DatagramSocket device = new DatagramSocket(55554, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[64], 64);
                        device.receive(p);
                        device.send(new DatagramPacket(GGA.getBytes(), GGA.length(), p.getSocketAddress()));
                    }
                } catch (Exception closed) {
                }
            }
        }.start();
        EcoSocketGPS.Result result = EcoSocketGPS.getInstance().send("///GPS\r\n", EcoSocketGPS.TAG_SEND_GPS);
        device.close();
        assertEquals(GGA, result.data);

        app.onEcoSocketDidReceiveData(result.data, EcoSocketGPS.TAG_SEND_GPS);
        assertEquals(47.285210, PogoWifiApplication.latitude, 1e-6);
        assertEquals(-122.535901, PogoWifiApplication.longitude, 1e-6);
        assertEquals(15.5, PogoWifiApplication.shendu, 0);
        assertEquals(12, PogoWifiApplication.satelliteNum);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PogoWifiApplication.GPSAction, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void accountExpiresAfterItsDate() {
        assertEquals(1, DateUtil.compareDate(DateUtil.getLocalTime(), "2001-05-01 00:00:00"));
        assertEquals(-1, DateUtil.compareDate(DateUtil.getLocalTime(), "2999-12-31"));
        assertEquals(1, DateUtil.compareDate(DateUtil.getLocalTime(), ""));
    }
}
