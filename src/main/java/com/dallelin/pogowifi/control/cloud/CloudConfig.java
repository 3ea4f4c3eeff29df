package com.dallelin.pogowifi.control.cloud;

/**
 * JSON and cache key names. Keys are case-sensitive, and renaming one breaks reading data written
 * with the old name. Cloud's nested list keys ("zlist", "clist", "cllist", "llist", "wlist",
 * "slist", "plist") are not here but in Course, Zone and Cup.
 */
public class CloudConfig {

	public static final String CLOUD_ID = "cloud_id";

	/* 高尔夫球场属性 */
	public static final String COURSELIST = "courselist";
	public static final String COURSEID = "courseid";
	public static final String COURSENAME = "coursename";
	public static final String ADDRESS = "address";
	public static final String ALTITUDE = "altitude";
	public static final String TEL = "tel";
	public static final String POINTS = "points";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String DATE = "date";
	public static final String RADIUS = "radius";
	public static final String COVERAGE = "coverage";
	public static final String SIDEPACE = "side_pace";
	public static final String FRONTPACE = "front_pace";

	/* 区属性 */
	public static final String ZONELIST = "zonelist";
	public static final String ZONEID = "zoneid";
	public static final String ZONENAME = "zonename";

	/* 杯属性 */
	public static final String CUPLIST = "cuplist";
	public static final String CUPID = "cupid";
	public static final String CUPNAME = "cupname";

	/* 杯位属性 */
	public static final String CUPLOCATIONID = "cuplocationid";
	/**
	 * The value is mixed case, unlike most keys here, and must be matched exactly.
	 */
	public static final String CUPLOCATIONIDLIST = "cupLocationlist";

	/* 地属性 */
	public static final String LOCATIONLIST = "locationlist";
	public static final String LOCATIONID = "locationid";
	public static final String LOCATIONNAME = "locationname";

	/* 喷头属性 */
	public static final String SPRINKLERLIST = "sprinklerlist";
	public static final String SPRINKLERID = "sprinklerid";
	public static final String SPRINKLERNAME = "sprinklername";

	/* 警报属性 */
	public static final String WARNINGLIST = "warninglist";
	public static final String WARNINGCOUNT = "warningCount";
	public static final String WARNINGID = "warningid";
	public static final String WARNINGNAME = "warningname";
	public static final String WANINGVERYLOW = "warningverylow";
	public static final String WARNINGLOW = "warninglow";
	public static final String WARNINGHIGH = "warninghigh";
	public static final String WARNINGVERYHIGH = "warningveryhigh";
	public static final String WARNINGTYPE = "warningtype";

	/* DataSet属性 */
	public static final String dataSetCount = "datasetCount";
	/**
	 * Cloud.getDataSetJson writes this key into its cache, but Cloud.setJson never reads it when
	 * restoring.
	 */
	public static final String dataSetTime = "datasetTime";

}
