/*
 * Timestamped GPS position of a cup, stored in the CupLocation table with front/back and
 * left/right pace offsets. toJson attaches the memos that MemoDao finds for this location, and
 * toObject fills the fields from the same keys except the memo list.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.model.Memo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "CupLocation")
public class CupLocation implements Serializable {
    private static final String CID = "cid";
    public static final String TIMESTAMP = "timestamp";
    public static final String LONG = "long";
    public static final String LAT = "lat";
    public static final String SIDE = "side";
    public static final String FRONT = "front";
    private static final String MLIST = "mlist";
    private static final long serialVersionUID = 1L;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String date;
    @DatabaseField
    private String altitude;
    /**
     * foreignAutoRefresh loads the owning Cup whenever a location row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Cup cup;
    /**
     * Defaults to 1 for new rows; toObject sets 0 for rows built from JSON.
     */
    @DatabaseField
    private int status = 1;

    @DatabaseField
    private int cloud_id;
    /**
     * Sent and read under the "front" key.
     */
    @DatabaseField
    private int FBPaces; // front or back
    /**
     * Sent and read under the "side" key.
     */
    @DatabaseField
    private int LRPaces; // left or right

    public CupLocation() {

    }

    public CupLocation(int id, String longitude, String latitude, String date, String alt) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.date = date;
        this.altitude = alt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(int cloud_id) {
        this.cloud_id = cloud_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public Cup getCup() {
        return cup;
    }

    public void setCup(Cup cup) {
        this.cup = cup;
    }

    public int getFBPaces() {
        return FBPaces;
    }

    public void setFBPaces(int fBPaces) {
        FBPaces = fBPaces;
    }

    public int getLRPaces() {
        return LRPaces;
    }

    public void setLRPaces(int lRPaces) {
        LRPaces = lRPaces;
    }

    /**
     * Needs a Context because it queries MemoDao for memos that have this row's local id and the
     * CUPLOCATION type ordinal, and puts them under "mlist". cid is put as a number here, and a
     * null latitude or longitude becomes "0.0".
     */
    public JSONObject toJson(Context context) {
        JSONObject cupLocationJson = new JSONObject();
        try {
            cupLocationJson.put(CID, cloud_id);
            cupLocationJson.put(TIMESTAMP, date);
            cupLocationJson.put(LONG, longitude != null ? longitude : "0.0");
            cupLocationJson.put(LAT, latitude != null ? latitude : "0.0");
            cupLocationJson.put(FRONT, FBPaces);
            cupLocationJson.put(SIDE, LRPaces);
            List<Memo> memoList = MemoDao.getInstance(context).findMemoList(id, Memo.MemoType.CUPLOCATION.ordinal());
            JSONArray memoArray = Memo.toJson(memoList);
            cupLocationJson.put(MLIST, memoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cupLocationJson;
    }

    /**
     * Reads cid, timestamp, lat, long, front and side in that order. A missing key stops the
     * reading and returns the object with the fields set so far. Memos and altitude are not read.
     */
    public static CupLocation toObject(JSONObject jsonObj) {
        CupLocation cupLocation = new CupLocation();
        try {
            cupLocation.setStatus(0);
            cupLocation.setCloud_id(jsonObj.getInt(CID));
            cupLocation.setDate(jsonObj.getString(TIMESTAMP));
            cupLocation.setLatitude(jsonObj.getString(LAT));
            cupLocation.setLongitude(jsonObj.getString(LONG));
            cupLocation.setFBPaces(jsonObj.getInt(FRONT));
            cupLocation.setLRPaces(jsonObj.getInt(SIDE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cupLocation;
    }
}
