/*
 * ORMLite entity for the Landmark table, with conversion to and from the JSON used for cloud
 * exchange. toJson writes the descriptive fields plus the memos that MemoDao finds for this row's
 * local id. toObject builds an unsaved Landmark from such JSON but ignores the memo list. Local
 * id, courseId and isUpload never travel in the JSON.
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

@DatabaseTable(tableName = "Landmark")
public class Landmark implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "name";
    private static final String DESC = "desc";
    private static final String TYPE = "type";
    private static final String LAT = "lat";
    private static final String LONG = "long";
    private static final String MLIST = "mlist";
    private static final String CID = "cid";

    /**
     * Local key the database assigns; toJson uses it to find memos, so it only matches memos once
     * the row is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int cloudId;

    @DatabaseField
    private int type;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private String latitude;

    @DatabaseField
    private String longitude;

    /**
     * Not exported; toObject always starts it at false.
     */
    @DatabaseField
    private boolean isUpload;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public JSONObject toJson(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            // cloudId 0 is written as an empty string and any other id as its decimal text, for
            // example 42 becomes "42"; toObject's optInt reads both back, so 0 stays 0.
            jsonObj.put(CID, "" + (cloudId == 0 ? "" : cloudId));
            // The type goes out as text, for example 3 becomes "3"; toObject's getInt accepts a
            // numeric string and reads it back as 3.
            jsonObj.put(TYPE, "" + type);
            // In org.json, put with a null value removes the key, so a null name or description
            // leaves its key out of the output.
            jsonObj.put(NAME, name);
            jsonObj.put(DESC, description);
            jsonObj.put(LAT, latitude);
            jsonObj.put(LONG, longitude);

            // Memos are looked up by this object's local id together with the LANDMARK ordinal, so
            // an unsaved Landmark queries with id 0.
            List<Memo> memoList = MemoDao.getInstance(context).findMemoList(id, Memo.MemoType.LANDMARK.ordinal());
            JSONArray memoArray = Memo.toJson(memoList);
            jsonObj.put(MLIST, memoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public static Landmark toObject(JSONObject jsonObj) {
        Landmark landmark = new Landmark();
        // id and courseId are not in the JSON and stay 0 until the caller sets them.
        landmark.setUpload(false);
        try {
            // An empty cid, as toJson writes for cloudId 0, gives 0.
            landmark.setCloudId(jsonObj.optInt(CID));
            // getString and getInt throw when a key is absent, which jumps to the catch, so any
            // field after a missing key keeps its default of null or 0.
            landmark.setName(jsonObj.getString(NAME));
            landmark.setDescription(jsonObj.getString(DESC));
            landmark.setType(jsonObj.getInt(TYPE));
            landmark.setLatitude(jsonObj.getString(LAT) != null ? jsonObj.getString(LAT) : "0.0");
            landmark.setLongitude(jsonObj.getString(LONG) != null ? jsonObj.getString(LONG) : "0.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return landmark;
    }

}
