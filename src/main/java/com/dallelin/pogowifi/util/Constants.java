/*
 * Holds app-wide constants and a few mutable statics: database and shared-preference names, soil
 * type values, string keys, screen metrics filled in at runtime, and three builders that pair icon
 * resources with localized labels. Each builder returns a new list of HashMaps in array order,
 * keyed image (an int resource id) and text (a String), so any code reading these lists must use
 * those two keys.
 */
package com.dallelin.pogowifi.util;

import android.content.Context;

import com.dallelin.pogowifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    public static final String DB_NAME = "pogowifi";
    public static final boolean DB_DEBUGGER = false;
    /**
     * These flags are not final, so other code may switch them at runtime; both start as false.
     */
    public static boolean isDebug = false;
    /**
     * The screen metrics are plain statics that stay 0 until some code assigns them.
     */
    public static float screen_density;
    public static boolean isUseFalseData = false;

    public static final String SHARED_PRE = "shared_pre";
    public static final String isEdit = "isEdit";
    public static final String SOIL_TYPE = "soil_type";
    public static final String SOIL_TYPE_SAND = "Sand";
    public static final String SOIL_TYPE_TURF = "turf";
    public static int screen_width;
    public static int screen_height;

    /**
     * Pairs six icons with six labels by index: zone, warning, cup, landmark, sprinkler, path. The
     * two arrays must keep the same length and order. The loop runs over the label array, so a
     * missing icon throws ArrayIndexOutOfBoundsException and an extra icon is ignored.
     */
    public static List<Map<String, Object>> setupListData(Context context) {
        int[] moreIcon = new int[]{
                R.mipmap.property_zone, R.mipmap.property_warning, R.mipmap.property_cup, R.mipmap.property_landmark, R.mipmap.property_sprinkler,
                R.mipmap.property_path
        };

        String[] moreTextName = new String[]{
                context.getResources().getString(R.string.zone),
                context.getResources().getString(R.string.warning),
                context.getResources().getString(R.string.cup),
                context.getResources().getString(R.string.LandMark),
                context.getResources().getString(R.string.sprinkler),
                context.getResources().getString(R.string.Path)
        };
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < moreTextName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", moreIcon[i]);
            map.put("text", moreTextName[i]);
            list.add(map);
        }
        return list;
    }
    /**
     * Has five entries and no zone, in an order that differs from setupListData: cup, sprinkler,
     * landmark, warning, path. Code that works by position must not assume the two lists line up.
     */
    public static List<Map<String, Object>> setupNoPogoListData(Context context) {
        int[] moreIcon = new int[]{
                 R.mipmap.property_cup,R.mipmap.property_sprinkler, R.mipmap.property_landmark,R.mipmap.property_warning,
                R.mipmap.property_path
        };

        String[] moreTextName = new String[]{

                context.getResources().getString(R.string.cup),
                context.getResources().getString(R.string.sprinkler),
                context.getResources().getString(R.string.LandMark),
                context.getResources().getString(R.string.warning),
                context.getResources().getString(R.string.Path)
        };
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < moreTextName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", moreIcon[i]);
            map.put("text", moreTextName[i]);
            list.add(map);
        }
        return list;
    }
    /**
     * Builds five report entries the same way: visual insight, trends, tpi, critical alerts and
     * pin, with icons and labels matched by index.
     */
    public static List<Map<String, Object>> analysisListData(Context context) {
        int[] moreIcon = new int[]{
                R.mipmap.reports_visualinsight, R.mipmap.reports_trends, R.mipmap.reports_tpi,
                R.mipmap.reports_critical_alerts, R.mipmap.reports_pinsheet
        };

        String[] moreTextName = new String[]{
                context.getResources().getString(R.string.visual_insight),
                context.getResources().getString(R.string.trends),
                context.getResources().getString(R.string.tpi),
                context.getResources().getString(R.string.critical_alerts),
                context.getResources().getString(R.string.pin)
        };
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < moreTextName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", moreIcon[i]);
            map.put("text", moreTextName[i]);
            list.add(map);
        }
        return list;
    }

    public static final String MailChimpApiKey = "YOUR_MAILCHIMP_API_KEY";
    public static final String MailChimpListId = "YOUR_MAILCHIMP_LIST_ID";

    /**
     * These are key strings whose names differ from their values, for example Landmark holds
     * landmark_object, so look up usages by constant rather than by text.
     */
    public static final String memoParent = "memoParent";
    public static final String memoType = "memoType";

    public static final String Position = "position";
    public static final String Memo = "memo";
    public static final String MemoList = "memoList";
    public static final String Landmark = "landmark_object";
    public static final String Path = "path_object";
}
