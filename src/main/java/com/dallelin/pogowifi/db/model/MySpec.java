/*
 * Maps one spec record onto the ORMLite table MySpec, keeping course, user, zone and location as
 * foreign references rather than copied names. ORMLite stores only each referenced row's id in
 * this table. Because foreignAutoRefresh is set, it queries the full referenced object whenever a
 * MySpec is read. The export methods never read those objects; callers pass the course, zone and
 * user names in as arguments. Both the e-mail CSV and the upload row have 19 columns, and the
 * upload row is grouped by course and serial.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.util.UtilTool;

/**
 * One saved spec record (green speed, firmness, smoothness and so on) of a zone. The course,
 * user, zone and location rows are loaded with it. status turns true once it is uploaded.
 */
@DatabaseTable(tableName = "MySpec")
public class MySpec {

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The referenced course should already be saved, since its generated id is what gets written
     * here; a null reference leaves the column empty.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Course course;
    /**
     * Not read by any export; the upload row takes the user name as the loginUser argument
     * instead.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User user;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Zone zone;
    /**
     * Loaded with the record but used by none of the export arrays.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Location location;
    /**
     * Stored as text and placed first in both export rows.
     */
    @DatabaseField
    private String time;
    @DatabaseField
    private String serial;
    /**
     * All spec values are stored as text, so exports show them exactly as set, nulls included.
     */
    @DatabaseField
    private String speed;
    @DatabaseField
    private String firmness;
    @DatabaseField
    private String firmness2;
    @DatabaseField
    private String slope1;
    @DatabaseField
    private String slope2;
    @DatabaseField
    private String color;
    @DatabaseField
    private String smoothness;
    @DatabaseField
    private String uniformity;
    @DatabaseField
    private String trueness;
    @DatabaseField
    private String custom1;
    @DatabaseField
    private String custom2;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String altitude;
    @DatabaseField
    private String memo;
    /**
     * Starts false for a new record, so it counts as not uploaded until it is updated to true.
     */
    @DatabaseField
    private boolean status;

    /**
     * The first row of the data and spec upload texts.
     */
    public static String getVersion(Context context) {
        // Produces "Version " followed by whatever UtilTool.getVersion returns for the context.
        return "Version " + UtilTool.getVersion(context);
    }

    /**
     * Column titles of the e-mailed spec CSV, in the order of getEmailSpecArray.
     */
    public static String[] getEmailTitles(Context context) {
        // Index i labels getEmailSpecArray()[i]; Serial is last in both.
        return new String[]{"Time", "Course", "Zone", "Speed", "Firmness", "Firmness 2", "Slope 1", "Slope 2",
                "Color", "Smoothness", "Uniformity", "Trueness", "Custom 1", "Custom 2", "Latitude",
                "Longitude", "Altitude", "Memo", "Serial"};
    }

    public String[] getEmailSpecArray(String course, String zone) {
        // course and zone are the caller's arguments, not names read from the foreign fields, so
        // the exported text can differ from the linked rows.
        return new String[]{time, course, zone, speed, firmness, firmness2, slope1, slope2, color, smoothness,
                uniformity, trueness, custom1, custom2, latitude, longitude, altitude, memo, serial};
    }

    /**
     * The row that opens each course and serial group of the spec upload text.
     */
    public static String[] getFtpSpecSecondRow(String course, String serial) {
        // Two cells: course, then serial.
        return new String[]{course, serial};
    }

    public String[] getFtpSpecArray(String course, String loginUser, String zone) {
        // loginUser sits at index 2, between course and zone. Serial is left out because the
        // group's second row carries it, which gives 19 cells, the same as the e-mail row.
        return new String[]{time, course, loginUser, zone, speed, firmness, firmness2, slope1, slope2, color,
                smoothness, uniformity, trueness, custom1, custom2, latitude, longitude, altitude, memo};
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getFirmness() {
        return firmness;
    }

    public void setFirmness(String firmness) {
        this.firmness = firmness;
    }

    public String getFirmness2() {
        return firmness2;
    }

    public void setFirmness2(String firmness2) {
        this.firmness2 = firmness2;
    }

    public String getSlope1() {
        return slope1;
    }

    public void setSlope1(String slope1) {
        this.slope1 = slope1;
    }

    public String getSlope2() {
        return slope2;
    }

    public void setSlope2(String slope2) {
        this.slope2 = slope2;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(String smoothness) {
        this.smoothness = smoothness;
    }

    public String getUniformity() {
        return uniformity;
    }

    public void setUniformity(String uniformity) {
        this.uniformity = uniformity;
    }

    public String getTrueness() {
        return trueness;
    }

    public void setTrueness(String trueness) {
        this.trueness = trueness;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Only sets the field; the record must be updated in the database for the flag to persist.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }
}
