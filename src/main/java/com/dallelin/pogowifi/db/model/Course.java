/*
 * Course record stored in the Course table and exchanged as JSON. toJson and toObject map the
 * fields to short keys such as "cid" and "name", and static helpers build the Active/Inactive
 * status pickers for the 'T'/'F' status char.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.model.Picker;
import com.dallelin.pogowifi.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Course")
public class Course implements Serializable {
    private static final String CID = "cid";
    private static final String NAME = "name";
    private static final String TEL = "tel";
    private static final String LONG = "long";
    private static final String LAT = "lat";
    private static final String ADDRESS = "address";
    private static final String STATUS = "status";
    /**
     * Key names shared with other code; this class itself does not read or write these list keys.
     */
    public static final String ZONE_LIST = "zlist";
    public static final String LANDMARK_LIST = "llist";
    public static final String PATH_LIST = "plist";
    private static final long serialVersionUID = 1L;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String coursename;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String address;
    @DatabaseField
    private String altitude;
    /**
     * Id of the course on the cloud side; it is sent as "cid" and kept apart from the local
     * generated id.
     */
    @DatabaseField
    private int cloud_id;
    /**
     * 'T' (Active) or 'F' (Inactive), matching getStatusPickers.
     */
    @DatabaseField
    private char status = 'T';
    /**
     * Defaults to true for courses created locally; toObject sets false for courses built from
     * JSON.
     */
    @DatabaseField
    private boolean isUpload = true;

    public Course() {

    }

    public Course(int id, String coursename, String tel, String longitude, String latitude, String address) {
        this.id = id;
        this.coursename = coursename;
        this.tel = tel;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public int getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(int cloud_id) {
        this.cloud_id = cloud_id;
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * Builds a new list on each call, with Active ('T') first and Inactive ('F') second.
     */
    public static List<Picker> getStatusPickers() {
        List<Picker> pickers = new ArrayList<Picker>();
        pickers.add(new Picker("Active", 'T'));
        pickers.add(new Picker("Inactive", 'F'));
        return pickers;
    }

    /**
     * Returns the picker whose code equals code, and falls back to the first picker, Active, when
     * none matches.
     */
    public static Picker findStatusPicker(int code) {
        Picker picker;
        List<Picker> statusPickers = getStatusPickers();
        for (Iterator iterator = statusPickers.iterator(); iterator.hasNext(); ) {
            picker = (Picker) iterator.next();
            if (picker.getCode() == code) {
                return picker;
            }
        }
        return statusPickers.get(0);
    }

    /**
     * cloud_id and status go out as strings, for example cloud_id 42 becomes "42". A null latitude
     * or longitude is sent as "0.0". Altitude and isUpload are not written, and a JSONException is
     * printed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CID, "" + cloud_id);
            jsonObj.put(NAME, coursename);
            jsonObj.put(ADDRESS, address);
            jsonObj.put(TEL, tel);
            jsonObj.put(LAT, latitude != null ? latitude : "0.0");
            jsonObj.put(LONG, longitude != null ? longitude : "0.0");
            jsonObj.put(STATUS, "" + status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;

    }

    /**
     * Reads cid, name, long, lat and address in that order. A missing key throws, and the course
     * is returned with only the fields set before that point. tel and altitude are not read.
     */
    public static Course toObject(JSONObject jsonObj) {
        Course course = new Course();
        try {
            course.setUpload(false);
            course.setCloud_id(jsonObj.getInt(CID));
            course.setCoursename(jsonObj.getString(NAME));
            course.setLongitude(jsonObj.getString(LONG));
            course.setLatitude(jsonObj.getString(LAT));
            course.setAddress(jsonObj.getString(ADDRESS));
            // The status starts as 'T' and is replaced by the first char of a non-empty "status"
            // string, so "F" gives 'F'.
            course.setStatus('T');
            if (!StringUtil.isEmpty(jsonObj.optString(STATUS)))
                course.setStatus(jsonObj.getString(STATUS).charAt(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;

    }
}
