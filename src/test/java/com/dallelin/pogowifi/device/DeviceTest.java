/*
 * Checks device registration by serial number and verify code, key-value settings and sample
 * storage, on a reset database.
 */
package com.dallelin.pogowifi.device;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.TestDb;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Vector;

import static org.junit.Assert.*;

@RunWith(PogoTestRunner.class)
public class DeviceTest {

    @Test
    public void registersDevicesKeepsSettingsAndSavesSamples() throws Exception {
        TestDb.reset();
        // A wrong verify code registers nothing, and add returns false for a serial already
        // stored.
        assertFalse(Device.registerDevice("SN1", "x"));
        assertFalse(Device.isSnExist("SN1"));
        assertTrue(Device.registerDevice("SN1", EcoUtils.makeVerifyCode("SN1")));
        assertTrue(Device.isSnExist("SN1"));
        assertFalse(Device.add("SN1"));
        assertEquals("SN1", Device.getDevices().get(0));

        Setting.set("deviceIp", "10.0.0.2");
        // A second set on the same key replaces the value, and a missing key gives the default
        // passed in.
        Setting.set("deviceIp", "10.0.0.3");
        assertEquals("10.0.0.3", Setting.get("deviceIp"));
        assertEquals("none", Setting.get("devicePort", "none"));

        Sample sample = new Sample();
        sample.sn = "SN1";
        sample.sampleTime = 100;
        sample.moisture = "20.5";
        sample.status = "ready";
        // save assigns a positive sampleId and sets status to "saved".
        sample.save();
        assertTrue(sample.sampleId > 0);
        assertEquals("saved", sample.status);
        Vector<Sample> samples = Sample.getSamples();
        assertEquals(sample.sampleId, samples.get(0).sampleId);
        assertEquals("20.5", samples.get(0).moisture);
    }
}
