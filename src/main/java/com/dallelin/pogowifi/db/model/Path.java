/*
 * ORMLite entity for the path table. It stores a whole point sequence as one string that GpsCell
 * encodes and decodes. toJson expands that string into a pts array of lat/long text pairs and adds
 * the memos stored under this path's local id. toObject reverses this and re-encodes the points
 * with GpsCell.createPoints, but it does not read the memo list. A diameter of -1 means no
 * diameter was set, and the key is then left out of the export.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.control.setup.ui.GpsCell;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.model.Memo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "path")
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "name";

    private static final String DESC = "desc";
    private static final String TYPE = "type";
    private static final String PTS = "pts";
    private static final String LONG = "long";
    private static final String LAT = "lat";

    private static final String MLIST = "mlist";
    private static final String CID = "cid";
    private static final String DIAMETER = "diameter";


    @DatabaseField(generatedId = true)
    private int id;

    /**
     * -1 means no diameter was set; toJson leaves the key out in that case.
     */
    @DatabaseField
    private int diameter = -1;


    @DatabaseField
    private int cloudId;

    @DatabaseField
    private int type;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    /**
     * Encoded point list; the format belongs to GpsCell.str2list and GpsCell.createPoints, and
     * this class only passes it through.
     */
    @DatabaseField
    private String points;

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

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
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
    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public JSONObject toJson(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Same rule as Landmark: cloudId 0 goes out as "" and any other id as its decimal
            // text.
            jsonObj.put(CID, "" + (cloudId == 0 ? "" : cloudId));
            jsonObj.put(TYPE, "" + type);
            if (diameter != -1)jsonObj.put(DIAMETER, "" + diameter);
            jsonObj.put(NAME, name);
            jsonObj.put(DESC, description);
            JSONArray pointArray = new JSONArray();
            // Each point is exported as two decimal strings, for example a latitude of 52.5
            // becomes "52.5". The third GpsCell value is not exported, and toObject rebuilds it as
            // 0.0.
            List<GpsCell> gpsCells = GpsCell.str2list(points);
            for (GpsCell gpsCell : gpsCells) {
                JSONObject point = new JSONObject();
                point.put(LAT, "" + gpsCell.getLatitude());
                point.put(LONG, "" + gpsCell.getLongitude());
                pointArray.put(point);
            }

            jsonObj.put(PTS, pointArray);
            // Memos are found by local id and the PATH ordinal, so they only match once the path
            // has been saved.
            List<Memo> memoList = MemoDao.getInstance(context).findMemoList(id, Memo.MemoType.PATH.ordinal());
            JSONArray memoArray = Memo.toJson(memoList);
            jsonObj.put(MLIST, memoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public static Path toObject(JSONObject jsonObj) {
        Path path = new Path();
        path.setUpload(false);
        try {
            // An empty cid, as toJson writes for cloudId 0, gives 0.
            path.setCloudId(jsonObj.optInt(CID));
            path.setName(jsonObj.getString(NAME));
            path.setDescription(jsonObj.getString(DESC));
            path.setType(jsonObj.getInt(TYPE));
            // optInt gives 0 when diameter is absent, so a path exported with diameter -1, which
            // omits the key, comes back with diameter 0.
            path.setDiameter(jsonObj.optInt(DIAMETER));
            // Points are read from the "pts" key. A missing or non-array value leaves points as
            // "".
            JSONArray array = jsonObj.optJSONArray(PTS);
            path.setPoints("");

            if (array != null) {
                List<GpsCell> gpsCells = new ArrayList<GpsCell>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be an object with lat and long keys. A missing key throws
                    // JSONException and ends parsing, leaving points "". Non-numeric text makes
                    // Double.parseDouble throw NumberFormatException, which this catch does not
                    // handle.
                    JSONObject object = array.getJSONObject(i);
                    String lon = object.getString(LONG);
                    String lat = object.getString(LAT);
                    lat = lat != null ? lat : "0.0";
                    GpsCell gpsCell = new GpsCell(Double.parseDouble(lat), Double.parseDouble(lon != null ? lon : "0.0"), 0.0);
                    gpsCells.add(gpsCell);
                }
                // An empty pts array keeps points as "" rather than an encoding of an empty list.
                if (array.length() > 0) {
                    path.setPoints(GpsCell.createPoints(gpsCells));
                }
            }
        } catch (JSONException e) {
            // Fields set before a failure keep their values, and any later fields keep their
            // defaults.
            e.printStackTrace();
        }
        return path;
    }

}
