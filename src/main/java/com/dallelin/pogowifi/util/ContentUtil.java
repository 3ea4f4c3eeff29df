/*
 * Validates latitude and longitude text typed by a user. Each check normalizes the text, passes
 * the number to Gps, and returns null when the value is accepted or a localized format message
 * when it is not.
 */
package com.dallelin.pogowifi.util;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;

public class ContentUtil {
    public static String checkLatGps(String lats) {
        String result = null;
        try {
            // lats must be non-null. Each comma becomes a dot, so 12,5 parses as 12.5, but 1,2,3
            // becomes 1.2.3 and returns the message. Blank text is checked as 0.
            String lat = lats.trim().replace(",", ".");
            if (StringUtil.isEmpty(lat)) {
                lat = "0";
            }
            boolean islat = Gps.isCorrectLat(Double.valueOf(lat));
            if (!islat) {
                result = PogoWifiApplication.getInstance().getBaseContext().getResources().getString(R.string.lat_format);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = PogoWifiApplication.getInstance().getBaseContext().getResources().getString(R.string.lat_format);
        }
        return result;
    }

    public static String checkLonGps(String lons) {
        String result = null;
        try {
            String lon = lons.trim().replace(",", ".");
            if (StringUtil.isEmpty(lon)) {
                lon = "0";
            }
            boolean islon = Gps.isCorrectLong(Double.valueOf(lon));
            if (!islon) {
                result = PogoWifiApplication.getInstance().getBaseContext().getResources().getString(R.string.lon_format);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = PogoWifiApplication.getInstance().getBaseContext().getResources().getString(R.string.lon_format);
        }
        return result;
    }
}
