/*
 * Converts lengths between feet and meters and temperatures between Fahrenheit and Celsius,
 * rounding temperatures to two decimals.
 */
package com.dallelin.pogowifi.util;

import java.text.DecimalFormat;

public class UnitConverter {
	public static float feet2meter(float feet) {
		return feet * 3048f / 10000f;
	}

	public static float meter2feet(float meter) {
		return meter / 3048f * 10000f;
	}

	public static float f2c(float data) {
		float f,c,ret;
		f = data;
		ret = (f - 32) / 1.8f;
		
		// DecimalFormat follows the default locale, so a comma separator is swapped for a dot
		// before parsing; 212 gives "100.00" and then 100.0.
		DecimalFormat df= new DecimalFormat("#.00"); 
        String temperature= df.format(ret);
        temperature = StringUtil.isEmpty(temperature.replace(",", ".")) ? "0"
						: temperature.replace(",", ".");
		c = Float.valueOf(temperature);
		
		return c;
	}
	
	public static float c2f(float data) {
		float f,c;
		c = data;
		f = 1.8f * c + 32;
		
		DecimalFormat df= new DecimalFormat("#.00");  
        String temperature= df.format(f).replace(",", ".");
		float ret = Float.valueOf(temperature);
		
		return ret;
	}
}
