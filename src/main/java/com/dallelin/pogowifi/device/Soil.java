/*
 * A fixed table of four soil codes and names, with a lookup from code to name.
 */
package com.dallelin.pogowifi.device;

import java.util.Vector;

public class Soil {
	public String code;
	public String name;
	
	public Soil(String code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public static Vector<Soil> getSoils() {
		// A new Vector is built on every call, so callers can change it without affecting others.
		Vector<Soil> l = new Vector<Soil>();
		l.add(new Soil("1", "Sand"));
		l.add(new Soil("4", "Loam"));
		l.add(new Soil("C", "Custom 1"));
		l.add(new Soil("D", "Custom 2"));
		return l;
	}
	
	public static String getSoilName(String code) {
		Vector<Soil> l = getSoils();
		for (int i=0; i<l.size(); i++) {
			Soil s = l.get(i);
			if (s.code.equals(code)) {
				return s.name;
			}
		}
		// An unknown or null code gives null, not an empty name.
		return null;
	}
	
}
