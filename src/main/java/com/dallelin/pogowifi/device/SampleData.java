/*
 * Single shared holder for the current sample, the lists shown to the user, the chosen soil and
 * the device's address. getInstance creates it lazily with double-checked locking.
 */
package com.dallelin.pogowifi.device;

import android.util.Log;

import java.util.Vector;

public class SampleData {
	private final String TAG = getClass().getSimpleName();

	public Sample sample;
	public Vector<Sample> samples;
	public Vector<Position> positions;
	public Vector<Soil> soils;
	public Soil soil;
	public Vector<String> sns;
	public String deviceIp;
	public int devicePort;
	
	private static SampleData singleton = null;

	public static SampleData getInstance() {
		if (singleton == null) {
			synchronized (SampleData.class) {
				if (singleton == null) {
					singleton = new SampleData();
				}
			}
		}
		return singleton;
	}

	public SampleData() {
		Log.d(TAG, "SampleData");

	}
	
	// get the position index of current sample of all positions
	public int samplePositionIndex() {
		// Matches by name and returns the first match, or -1 when none matches; positions and
		// sample must both be set first.
		for (int i=0; i<positions.size(); i++) {
			Position p = positions.get(i);
			if (p.name.equals(sample.posName)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Stores the port as its decimal string under "devicePort".
	 */
	public void save() {
		Setting.set("deviceIp", deviceIp);
		Setting.set("devicePort", String.valueOf(devicePort));
	}

}
