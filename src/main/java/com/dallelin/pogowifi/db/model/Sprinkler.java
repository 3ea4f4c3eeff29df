/*
 * ORMLite entity for the Sprinkler table, linked to a Zone through an auto-refreshed foreign
 * column. The radius is stored as text in feet. getRadiusInMeters and setRadiusInMeters convert it
 * to and from meters with UnitConverter, formatting to one decimal place. toJson exports the
 * stored strings and the memos found for this sprinkler's local id, and toObject rebuilds an
 * unsaved sprinkler without zone or memos.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UnitConverter;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Sprinkler")
public class Sprinkler implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "name";
    private static final String LAT = "lat";
    private static final String LONG = "long";
    private static final String ANGLE = "angle";
    private static final String RADIUS = "radius";
    private static final String MLIST = "mlist";
    private static final String CID = "cid";

    /**
     * New objects start with status 1; toObject sets it to 0.
     */
    @DatabaseField
    private int status = 1;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String sprinklername;

    @DatabaseField
    private String longitude;

    @DatabaseField
    private String latitude;

    /**
     * Angle and radius are kept as free text, so they are parsed only when a conversion needs a
     * number.
     */
    @DatabaseField
    private String angle;

    @DatabaseField
    private String radius;

    public int getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(int cloud_id) {
        this.cloud_id = cloud_id;
    }

    @DatabaseField
    private int cloud_id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Zone zone;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Sprinkler() {
    }

    public Sprinkler(int id, String sprinklername, String longitude, String latitude, String angle, String radius) {
        this.id = id;
        this.sprinklername = sprinklername;
        this.longitude = longitude;
        this.latitude = latitude;
        this.angle = angle;
        this.radius = radius;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSprinklername() {
        return sprinklername;
    }

    public void setSprinklername(String sprinklername) {
        this.sprinklername = sprinklername;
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

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    /**
     * Besides returning the value, this rewrites the radius field with commas turned into dots, so
     * calling it changes stored state. For example, "12,5" becomes "12.5" and is read as 12.5
     * feet. Text that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public String getRadiusInMeters() {
        if (StringUtil.isEmpty(radius)){
            return "";
        }else{
            // the stored value may use a comma as decimal separator
            radius = radius.replaceAll(",",".");
            float meters = UnitConverter.feet2meter(Float.parseFloat(radius));
            // String.format uses the default locale, so the result may itself use a comma as the
            // decimal separator.
            return String.format("%.1f", meters);
        }
    }

    public void setRadiusInMeters(String radiusInMeters) {
        if(StringUtil.isEmpty(radiusInMeters)){
            radius = "";
        }else{
            // The input must use a dot, because Float.parseFloat does not accept "2,5". The feet
            // value is formatted in the default locale, which may write a comma; getRadiusInMeters
            // turns that back into a dot.
            this.radius = String.format("%.1f", UnitConverter.meter2feet( Float.parseFloat(radiusInMeters)));
        }
    }

    public String[] getDataArray(){
        // zone must be non-null; the values follow the order of getTitles.
        return new String[]{zone.getZonename(), sprinklername, longitude, latitude, ""+angle, radius};
    }

    /**
     * The last header names feet because getDataArray returns the raw stored radius, not the meter
     * value.
     */
    public static String[] getTitles(){
        return new String[]{"ZoneName", "SprinklerName","Longitude", "Lantitude", "Angle", "Radiusinft"};
    }

    public JSONObject toJson(final Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Unlike Landmark and Path, cloud id 0 is written as "0" rather than "".
            jsonObj.put(CID, ""+cloud_id);
            // A null angle or radius leaves that key out, because org.json's put removes the key
            // for a null value; toObject then stops at the missing key.
            jsonObj.put(ANGLE, angle);
            jsonObj.put(NAME, sprinklername);
            jsonObj.put(RADIUS, radius);
            jsonObj.put(LAT, latitude == null ? "0.0" : latitude);
            jsonObj.put(LONG, longitude == null ? "0.0" : longitude);
            List<Memo> memoList = MemoDao.getInstance(context).findMemoList(id, Memo.MemoType.SPRINKLER.ordinal());
            JSONArray memoArray = Memo.toJson(memoList);
            jsonObj.put(MLIST, memoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public static Sprinkler toObject(JSONObject jsonObj) {
        Sprinkler sprinkler = new Sprinkler();
        try {
            // Set before any parsing, so even JSON that fails at its first key yields status 0.
            sprinkler.setStatus(0);
            // Unlike Location, cid is required here: a missing or non-numeric cid throws and
            // leaves every other field unset.
            sprinkler.setCloud_id(jsonObj.getInt(CID));
            sprinkler.setSprinklername(jsonObj.getString(NAME));
            // Angle and radius are read as strings, so numeric JSON values are kept as their text.
            sprinkler.setAngle(jsonObj.getString(ANGLE));
            sprinkler.setRadius(jsonObj.getString(RADIUS));
            sprinkler.setLatitude(jsonObj.getString(LAT));
            sprinkler.setLongitude(jsonObj.getString(LONG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sprinkler;
    }

}
