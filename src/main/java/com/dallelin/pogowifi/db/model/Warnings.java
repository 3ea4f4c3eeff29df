/*
 * Holds one zone's alarm limits for one sensor kind, stored by ORMLite in the Warnings_new table
 * with a foreign link to its Zone. Each record keeps four limits (very low, low, high, very high)
 * and a type code string. createBaseWarnings builds default records from parallel static tables,
 * and toJson and toObject move records to and from JSON objects keyed cid, type, vlow, low, high
 * and vhigh, with the salinity code S rewritten to 4 in both directions. quCong filters a JSON
 * array of such objects so that at most one temperature entry remains, and the two temperature
 * methods rescale the limits in place.
 */
package com.dallelin.pogowifi.db.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.util.UnitConverter;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Warnings_new")
public class Warnings implements Serializable {
    /**
     * The five static arrays are parallel and indexed by the INDEX_ constants below: position 2 is
     * Celsius with type code 8 and position 3 is Fahrenheit with type code 2, so the codes in
     * types are not in ascending order.
     */
    public static String[] titles = new String[]{"MOISTURE", "EC", "℃", "℉", "Salinity Index"};
    public static String[] types = new String[]{"1", "3", "8", "2", "4"};
    public static int[] warningTitles = new int[]{R.string.moisture, R.string.bulk_ec, R.string.temperaturec, R.string.temperaturef, R.string.salinity};
    /**
     * Each row holds default limits in the order very low, low, high, very high; the Celsius row
     * and the Fahrenheit row are separate literal values and are not derived from each other.
     */
    public static float[][] datas = new float[][]{ //vlow,low,high,vhigh
            {16, 22, 28, 34}
            , {0.15f, 0.2f, 0.28f, 0.33f},
            {16, 22, 28, 34},
            {55, 65, 78, 88},
            {0.6f, 0.8f, 1.2f, 1.5f}};


    @DatabaseField
    private int cloud_id;

    /**
     * Starts at 1 for records made locally; toObject sets it to 0 for records built from JSON.
     */
    @DatabaseField
    private int status = 1;


    private static final long serialVersionUID = 1196801543521180918L;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String warningname;
    @DatabaseField
    private String warningtype;
    @DatabaseField
    private float waningverylow;
    @DatabaseField
    private float warninglow;
    @DatabaseField
    private float warninghigh;
    @DatabaseField
    private float warningveryhigh;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Zone zone;

    public Warnings() {

    }

    /**
     * Sets every column except cloud_id, status and zone, which keep their defaults of 0, 1 and
     * null.
     */
    public Warnings(int id, String warningname, String warningtype, float waningverylow, float warninglow, float warninghigh, float warningveryhigh) {
        this.id = id;
        this.warningname = warningname;
        this.warningtype = warningtype;
        this.waningverylow = waningverylow;
        this.warninglow = warninglow;
        this.warninghigh = warninghigh;
        this.warningveryhigh = warningveryhigh;
    }

    public Warnings(String warningtype, float waningverylow, float warninglow, float warninghigh, float warningveryhigh) {
        this.warningtype = warningtype;
        this.waningverylow = waningverylow;
        this.warninglow = warninglow;
        this.warninghigh = warninghigh;
        this.warningveryhigh = warningveryhigh;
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

    /**
     * Copies the name, type, four limits and cloud_id, but leaves id, status and zone as they are
     * on this object, so an existing row can take new values without changing its identity or its
     * parent zone.
     */
    public void copyFrom(Warnings input) {
        warningname = input.getWarningname();
        warningtype = input.getWarningtype();
        waningverylow = input.getWaningverylow();
        warninglow = input.getWarninglow();
        warninghigh = input.getWarninghigh();
        warningveryhigh = input.getWarningveryhigh();
        cloud_id = input.getCloud_id();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWarningname() {
        return warningname;
    }

    public void setWarningname(String warningname) {
        this.warningname = warningname;
    }

    public String getWarningtype() {
        return warningtype;
    }

    public void setWarningtype(String warningtype) {
        this.warningtype = warningtype;
    }

    public float getWaningverylow() {
        return waningverylow;
    }

    public void setWaningverylow(float waningverylow) {
        this.waningverylow = waningverylow;
    }

    public float getWarninglow() {
        return warninglow;
    }

    public void setWarninglow(float warninglow) {
        this.warninglow = warninglow;
    }

    public float getWarninghigh() {
        return warninghigh;
    }

    public void setWarninghigh(float warninghigh) {
        this.warninghigh = warninghigh;
    }

    public float getWarningveryhigh() {
        return warningveryhigh;
    }

    public void setWarningveryhigh(float warningveryhigh) {
        this.warningveryhigh = warningveryhigh;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    /**
     * Builds an export row in the column order of getTitles; zone must be set or this throws
     * NullPointerException, and the floats become text by concatenation, e.g. 0.15f gives "0.15".
     */
    public String[] getDataArray() {
        return new String[]{zone.getZonename(), this.warningname, "" + this.waningverylow, "" + this.warninglow, "" + this.warninghigh, "" + this.warningveryhigh};
    }

    public static String[] getTitles() {
        return new String[]{"ZoneName", "type", "numberA", "numberB", "numberC", "numberD"};
    }


    /**
     * Converts the four limits in place only when the type is TYPE_TEMPF; warningtype is left
     * unchanged, so a second call converts the values again.
     */
    public void Fahrenheit2DegreeCelsius() {
        if (!TextUtils.isEmpty(warningtype) && warningtype.equals(TYPE_TEMPF)) {
            waningverylow = UnitConverter.f2c(waningverylow);
            warninghigh = UnitConverter.f2c(warninghigh);
            warninglow = UnitConverter.f2c(warninglow);
            warningveryhigh = UnitConverter.f2c(warningveryhigh);
        }
    }

    /**
     * Converts when the type is TYPE_TEMPC or is null or empty, so a record with no type is
     * treated as Celsius; like the reverse method, it leaves warningtype unchanged.
     */
    public void DegreeCelsius2Fahrenheit() {
        if (TextUtils.isEmpty(warningtype) || warningtype.equals(TYPE_TEMPC)) {
            waningverylow = UnitConverter.c2f(waningverylow);
            warninghigh = UnitConverter.c2f(warninghigh);
            warninglow = UnitConverter.c2f(warninglow);
            warningveryhigh = UnitConverter.c2f(warningveryhigh);
        }
    }

    private static final String CID = "cid";
    public static final String TYPE = "type";
    public static final String LOW = "low";
    public static final String HIGH = "high";
    public static final String V_HIGH = "vhigh";
    public static final String V_LOW = "vlow";


    public static final String TYPE_ILLEGAL = "0";
    public static final String TYPE_MOISTURE = "1";
    public static final String TYPE_EC = "3";
    public static final String TYPE_TEMPF = "2";
    public static final String TYPE_TEMPC = "8";
    /**
     * Both JSON methods replace TYPE_SALINITY_OLD with TYPE_SALINITY.
     */
    public static final String TYPE_SALINITY_OLD = "S";
    public static final String TYPE_SALINITY = "4";

    /**
     * These are row positions into titles, types, warningTitles and datas, and the argument that
     * createBaseWarnings expects.
     */
    public static final int INDEX_MOISTURE = 0;
    public static final int INDEX_EC = 1;
    public static final int INDEX_TEMPC = 2;
    public static final int INDEX_TEMPF = 3;
    public static final int INDEX_SALINITY = 4;


    /**
     * Writes every value, cid and the float limits included, as a string; a failed put is printed
     * and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject warningJson = new JSONObject();
        try {
            warningJson.put(CID, "" + cloud_id);
            warningJson.put(TYPE, TYPE_SALINITY_OLD.equals(warningtype) ? TYPE_SALINITY : warningtype);
            warningJson.put(V_LOW, "" + waningverylow);
            warningJson.put(LOW, "" + warninglow);
            warningJson.put(HIGH, "" + warninghigh);
            warningJson.put(V_HIGH, "" + warningveryhigh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return warningJson;
    }

    /**
     * Reads the keys that toJson writes and parses the limit strings with Float.parseFloat. A
     * missing key stops reading and returns the warning with only the earlier fields set. A
     * non-numeric limit throws NumberFormatException out of the method, because only JSONException
     * is caught. Name and zone are never set here.
     */
    public static Warnings toObject(JSONObject jsonObj) {
        Warnings warning = new Warnings();
        try {
            warning.setStatus(0);

            warning.setCloud_id(jsonObj.getInt(CID));
            warning.setWarningtype(TYPE_SALINITY_OLD.equals(jsonObj.getString(TYPE)) ? TYPE_SALINITY : jsonObj.getString(TYPE));
            warning.setWaningverylow(Float.parseFloat(jsonObj.getString(V_LOW)));
            warning.setWarninglow(Float.parseFloat(jsonObj.getString(LOW)));
            warning.setWarninghigh(Float.parseFloat(jsonObj.getString(HIGH)));
            warning.setWarningveryhigh(Float.parseFloat(jsonObj.getString(V_HIGH)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return warning;
    }

    /**
     * Returns a new array with every non-temperature entry in input order, then at most one
     * temperature entry: the last Fahrenheit entry if there is one, otherwise the last Celsius
     * entry. Example: types 1, 8, 2, 3, 2 give 1, 3, then the entry at index 4. If any element
     * lacks a type key, the input array is returned unchanged.
     */
    public static JSONArray quCong(JSONArray warningssJson) {
        JSONArray newJeson = new JSONArray();
        boolean hasF = false;
        int fIndex = 0;
        boolean hasC = false;
        int cIndex = 0;
        try {
            for (int i = 0; i < warningssJson.length(); i++) {
                JSONObject jo = (JSONObject) warningssJson.get(i);
                if (TYPE_TEMPF.equals(jo.getString(TYPE))) {
                    hasF = true;
                    fIndex = i;
                } else if (TYPE_TEMPC.equals(jo.getString(TYPE))) {
                    hasC = true;
                    cIndex = i;
                } else {
                    newJeson.put(warningssJson.get(i));
                }
            }
            if (hasF) {
                newJeson.put(warningssJson.get(fIndex));
            } else if (hasC) {
                newJeson.put(warningssJson.get(cIndex));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return warningssJson;
        }
        return newJeson;
    }

    /**
     * type is a row index from the INDEX_ constants, not a type code; INDEX_TEMPF (3) yields code
     * "2" with limits 55, 65, 78 and 88, and an index outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Warnings createBaseWarnings(int type) {
        return new Warnings(types[type], datas[type][0], datas[type][1], datas[type][2], datas[type][3]);
    }
}
