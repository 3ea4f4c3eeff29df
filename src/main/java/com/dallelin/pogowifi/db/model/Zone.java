/*
 * Maps a zone row of the Zone table through ORMLite and converts a zone to and from a JSON object
 * keyed by cid. Warnings rows point back to a zone through their foreign field, and ORMLite
 * exposes such child rows here as foreign collections. The points column is a single string:
 * toJson expands it with GpsCell.str2list into a pts array of lat and long strings and adds the
 * zone's memos from MemoDao. toObject rebuilds that string with GpsCell.createPoints. Zones built
 * by toObject carry status 0 and no local id.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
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

@DatabaseTable(tableName = "Zone")
public class Zone implements Serializable {
    @DatabaseField
    private int courseId;

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    /**
     * Defaults to 1 and goes to and from JSON as an int under the key tid, while toJson writes cid
     * as a string.
     */
    @DatabaseField
    private int tid = 1;

    @DatabaseField
    private int cloud_id;

    /**
     * Set to 1 for zones created locally; toObject sets it to 0.
     */
    @DatabaseField
    private int status = 1;


    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String zonename;
    @DatabaseField
    private String points;
    /**
     * ORMLite fills these collections from child tables whose rows hold a foreign Zone field, such
     * as Warnings.zone; toJson does not serialise any of them.
     */
    @ForeignCollectionField
    private ForeignCollection<Location> locations;
    @ForeignCollectionField
    private ForeignCollection<Cup> cups;
    @ForeignCollectionField
    private ForeignCollection<Sprinkler> sprinklers;
    @ForeignCollectionField
    private ForeignCollection<Warnings> warnings;
    @ForeignCollectionField
    private ForeignCollection<DataSet> dataSets;

    public Zone() {
    }

    public Zone(int id, String zonename, String points) {
        this.id = id;
        this.zonename = zonename;
        this.points = points;
    }

    public int getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(int cloud_id) {
        this.cloud_id = cloud_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getZonename() {
        return zonename;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public ForeignCollection<Location> getLocations() {
        return locations;
    }

    public void setLocations(ForeignCollection<Location> locations) {
        this.locations = locations;
    }

    public ForeignCollection<Cup> getCups() {
        return cups;
    }

    public void setCups(ForeignCollection<Cup> cups) {
        this.cups = cups;
    }

    public ForeignCollection<Sprinkler> getSprinklers() {
        return sprinklers;
    }

    public void setSprinklers(ForeignCollection<Sprinkler> sprinklers) {
        this.sprinklers = sprinklers;
    }

    public ForeignCollection<Warnings> getWarnings() {
        return warnings;
    }

    public void setWarnings(ForeignCollection<Warnings> warnings) {
        this.warnings = warnings;
    }

    public ForeignCollection<DataSet> getDataSets() {
        return dataSets;
    }

    public void setDataSets(ForeignCollection<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * Returns an export row that matches getTitles column for column; points is passed through as
     * its stored string.
     */
    public String[] getDataArray() {
        return new String[]{this.zonename, this.points};
    }

    public static String[] getTitles() {
        return new String[]{"ZoneName", "GPS Points"};
    }

    private static final String TID = "tid";
    private static final String CID = "cid";
    private static final String NAME = "name";
    private static final String PTS = "pts";
    private static final String LAT = "lat";
    private static final String LONG = "long";

    /**
     * These are keys for nested child arrays; of them, toJson in this class writes only MEMO_LIST.
     */
    public static final String LOCATION_LIST = "llist";
    public static final String CUP_LIST = "clist";
    public static final String SPRINKLER_LIST = "slist";
    public static final String WRANING_LIST = "wlist";
    public static final String MEMO_LIST = "mlist";

    /**
     * Needs a Context because the memos are looked up through MemoDao by this zone's local id and
     * the ZONE memo type ordinal, not by cloud_id. A JSONException is printed and the partly built
     * object is returned.
     */
    public JSONObject toJson(Context context) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put(CID, "" + cloud_id);
            jsonObj.put(NAME, zonename);
            jsonObj.put(TID, tid);
            JSONArray gpsJsonArray = new JSONArray();
            // points must be in the string format that GpsCell.str2list reads; each cell becomes
            // one object with lat and long as strings.
            List<GpsCell> gpsCells = GpsCell.str2list(points);
            for (GpsCell gpsCell : gpsCells) {
                JSONObject temp = new JSONObject();
                temp.put(LAT, "" + gpsCell.getLatitude());
                temp.put(LONG, "" + gpsCell.getLongitude());
                gpsJsonArray.put(temp);
            }
            jsonObj.put(PTS, gpsJsonArray);
            List<Memo> memo_all_zone = MemoDao.getInstance(context).findMemoList(id, Memo.MemoType.ZONE.ordinal());
            JSONArray memoArray = Memo.toJson(memo_all_zone);
            jsonObj.put(MEMO_LIST, memoArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Reads cid and tid with getInt and name with getString. A missing key stops parsing and
     * returns what has been set so far, while a non-numeric coordinate throws
     * NumberFormatException out of the method.
     */
    public static Zone toObject(JSONObject jsonObj) {
        Zone zone = new Zone();

        zone.setStatus(0);
        try {
            zone.setCloud_id(jsonObj.getInt(CID));
            zone.setZonename(jsonObj.getString(NAME));
            zone.setTid(jsonObj.getInt(TID));
            JSONArray gpsJsonArray = jsonObj.optJSONArray(PTS);
            // points starts as an empty string, so a zone whose pts array is absent or empty still
            // gets a non-null value.
            zone.setPoints("");
            if (gpsJsonArray != null) {
                List<GpsCell> gpsCells = new ArrayList<GpsCell>();
                JSONObject temp;
                for (int i = 0; i < gpsJsonArray.length(); i++) {
                    temp = gpsJsonArray.getJSONObject(i);
                    String longtitudeStr = temp.getString(LONG);
                    String latitudeStr = temp.getString(LAT);
                    if (latitudeStr == null) {
                        latitudeStr = "0.0";
                    }
                    double latitude = Double.parseDouble(latitudeStr);
                    if (longtitudeStr == null) {
                        longtitudeStr = "0.0";
                    }
                    double longtitude = Double.parseDouble(longtitudeStr);
                    // The third constructor argument is fixed at 0.0 because the JSON carries only
                    // latitude and longitude.
                    GpsCell gpsCell = new GpsCell(latitude, longtitude, 0.0);
                    gpsCells.add(gpsCell);
                }
                String ptsStr = "";
                if (gpsJsonArray.length() > 0) {
                    ptsStr = GpsCell.createPoints(gpsCells);
                    zone.setPoints(ptsStr);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zone;
    }
}
