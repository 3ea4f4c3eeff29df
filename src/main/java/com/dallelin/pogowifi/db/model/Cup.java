/*
 * Cup record stored in the Cup table. It belongs to a Zone through a foreign key and owns
 * CupLocation rows through a foreign collection. It converts to and from JSON with only the cid
 * and name keys, and it gives a row of display strings with matching column titles.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Cup")
public class Cup implements Serializable {
    private static final String CID = "cid";
    private static final String NAME = "name";
    private static final long serialVersionUID = 1L;
    public static final String CUP_LOCATION_LIST = "cllist";
    @DatabaseField
    private int cloud_id;
    /**
     * Defaults to 1 for new cups; toObject sets 0 for cups read from JSON.
     */
    @DatabaseField
    private int status = 1;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String cupname;
    /**
     * foreignAutoRefresh loads the full Zone when a cup is read, which getDataArray relies on.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Zone zone;
    @ForeignCollectionField
    private ForeignCollection<CupLocation> cupLocations;

    public Cup() {

    }

    public Cup(int id, String cupname) {
        super();
        this.id = id;
        this.cupname = cupname;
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

    public String getCupname() {
        return cupname;
    }

    public void setCupname(String cupname) {
        this.cupname = cupname;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public ForeignCollection<CupLocation> getCupLocations() {
        return cupLocations;
    }

    public void setCupLocations(ForeignCollection<CupLocation> cupLocations) {
        this.cupLocations = cupLocations;
    }

    /**
     * Values line up with getTitles: zone name, cup name, then the zone's points under
     * "Locations". The zone must be set.
     */
    public String[] getDataArray() {
        return new String[]{zone.getZonename(), this.cupname, this.zone.getPoints()};
    }

    public static String[] getTitles() {
        return new String[]{"ZoneName", "CupName", "Locations"};
    }

    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // cloud_id is sent as a string, so 7 becomes "7".
            jsonObj.put(CID, "" + cloud_id);
            jsonObj.put(NAME, cupname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * If a key is missing, the exception is printed and a cup with status 0 and only the fields
     * read so far is returned.
     */
    public static Cup toObject(JSONObject jsonObj) {
        Cup cup = new Cup();
        try {
            cup.setStatus(0);
            cup.setCloud_id(jsonObj.getInt(CID));
            cup.setCupname(jsonObj.getString(NAME));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cup;
    }

}
