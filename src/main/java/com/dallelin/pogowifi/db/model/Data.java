/*
 * Maps one saved reading onto the ORMLite table Data and turns it into rows of text for export.
 * Every reading, coordinate and label is stored as a String, so values reach the exports exactly
 * as they were saved, nulls included. The ids are plain int columns, not foreign references, so
 * nothing is loaded with the row; the course, zone and location names are copies kept beside them.
 * There are two export shapes: an 18-column e-mail CSV, and an upload text whose groups are opened
 * by getFtpSecondRow and filled with 20-column rows.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.R;

/**
 * One saved reading of the device. The ids point at the course, user, zone and location it was
 * taken in; course, zone and location also keep their names as text. status turns true once the
 * row is uploaded to the cloud.
 */
@DatabaseTable(tableName = "Data")
public class Data {

    /**
     * Assigned by ORMLite when the row is first created; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Set by the caller; nothing here checks that a course with this id exists.
     */
    @DatabaseField
    private int courseId;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int zoneId;
    @DatabaseField
    private int locationId;
    /**
     * Nothing here refreshes these name copies from the ids, so they keep the text they were saved
     * with.
     */
    @DatabaseField
    private String course;
    @DatabaseField
    private String zone;
    @DatabaseField
    private String location;
    /**
     * The data set number as text.
     */
    @DatabaseField
    private String dataSet;
    @DatabaseField
    private String time;
    /**
     * No numeric parsing or units are applied here; whatever text was set is stored and exported.
     */
    @DatabaseField
    private String moisture;
    @DatabaseField
    private String ectc;
    @DatabaseField
    private String ec;
    @DatabaseField
    private String tempC;
    @DatabaseField
    private String tempF;
    @DatabaseField
    private String salinity;
    /**
     * The four dielectric columns appear only in the upload row, never in the e-mail CSV.
     */
    @DatabaseField
    private String realdielectric;
    @DatabaseField
    private String realdielectrictc;
    @DatabaseField
    private String imaginarydielectric;
    @DatabaseField
    private String imaginarydielectrictc;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String altitude;
    @DatabaseField
    private String memo;
    @DatabaseField
    private String imageName;
    /**
     * In the e-mail CSV, serial is a column of every row; in the upload text it appears only in
     * the group's opening row.
     */
    @DatabaseField
    private String serial;
    @DatabaseField
    private String soiltype;
    /**
     * A new Data starts with status false, so it counts as not uploaded until status is set to
     * true and saved.
     */
    @DatabaseField
    private boolean status;

    /**
     * Column titles of the e-mailed CSV, in the order of getEmailDataArray.
     */
    public static String[] getEmailTitles(Context context) {
        // Five titles come from string resources and the rest are literal. Index i labels
        // getEmailDataArray()[i], so bulk EC comes before EC (TC) to match ec before ectc.
        return new String[]{"Time", "Course", "Zone", "Location", "Data Set",
                context.getString(R.string.moisture), context.getString(R.string.bulk_ec), "EC (TC)",
                context.getString(R.string.temperaturec), context.getString(R.string.temperaturef),
                context.getString(R.string.salinity), "Latitude", "Longitude", "Altitude", "Memo",
                "Image", "Serial", "Soil Type"};
    }

    public String[] getEmailDataArray(String zone) {
        // The zone here is the parameter, which shadows the field, so the caller's text fills
        // column 2 whatever zone name is stored; passing "North" puts "North" under "Zone".
        return new String[]{time, course, zone, location, dataSet, moisture, ec, ectc, tempC, tempF,
                salinity, latitude, longitude, altitude, memo, imageName, serial, soiltype};
    }

    /**
     * The row that opens each course and serial group of the upload text.
     */
    public static String[] getFtpSecondRow(String course, String serial) {
        // Two cells: course first, then serial.
        return new String[]{course, serial};
    }

    /**
     * One row of the upload text: the raw readings, dielectrics included.
     */
    public String[] getFtpDataArray(String zone) {
        // The zone argument again replaces the field. Course and serial are left out because the
        // group's second row carries them, and soiltype comes before memo and imageName here,
        // unlike the e-mail order.
        return new String[]{time, zone, location, dataSet, moisture, ec, ectc, tempC, tempF, salinity,
                realdielectric, realdielectrictc, imaginarydielectric, imaginarydielectrictc, latitude,
                longitude, altitude, soiltype, memo, imageName};
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDataSet() {
        return dataSet;
    }

    public void setDataSet(String dataSet) {
        this.dataSet = dataSet;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoisture() {
        return moisture;
    }

    public void setMoisture(String moisture) {
        this.moisture = moisture;
    }

    public String getEctc() {
        return ectc;
    }

    public void setEctc(String ectc) {
        this.ectc = ectc;
    }

    public String getEc() {
        return ec;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public String getTempC() {
        return tempC;
    }

    public void setTempC(String tempC) {
        this.tempC = tempC;
    }

    public String getTempF() {
        return tempF;
    }

    public void setTempF(String tempF) {
        this.tempF = tempF;
    }

    public String getSalinity() {
        return salinity;
    }

    public void setSalinity(String salinity) {
        this.salinity = salinity;
    }

    public String getRealdielectric() {
        return realdielectric;
    }

    public void setRealdielectric(String realdielectric) {
        this.realdielectric = realdielectric;
    }

    public String getRealdielectrictc() {
        return realdielectrictc;
    }

    public void setRealdielectrictc(String realdielectrictc) {
        this.realdielectrictc = realdielectrictc;
    }

    public String getImaginarydielectric() {
        return imaginarydielectric;
    }

    public void setImaginarydielectric(String imaginarydielectric) {
        this.imaginarydielectric = imaginarydielectric;
    }

    public String getImaginarydielectrictc() {
        return imaginarydielectrictc;
    }

    public void setImaginarydielectrictc(String imaginarydielectrictc) {
        this.imaginarydielectrictc = imaginarydielectrictc;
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

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSoiltype() {
        return soiltype;
    }

    public void setSoiltype(String soiltype) {
        this.soiltype = soiltype;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Only stores the flag; the row must be updated in the database for the change to persist.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }
}
