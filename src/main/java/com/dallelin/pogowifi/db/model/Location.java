/*
 * ORMLite entity for the Location table. Each location belongs to a Zone through a foreign column
 * that is auto-refreshed when rows are read. getInitialLocation returns the zone's location that
 * sorts first by name, or, when the zone has none, inserts a new location named "01" through
 * LocationDao. toJson and toObject convert name, coordinates and cloud id for cloud exchange; zone
 * and altitude are left out.
 */
package com.dallelin.pogowifi.db.model;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dallelin.pogowifi.db.dao.LocationDao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Location")
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String NAME = "name";
    public static final String LAT = "lat";
    public static final String LONG = "long";
    private static final String CID = "cid";

    /**
     * New objects start with status 1; toObject sets it to 0.
     */
    @DatabaseField
    private int status = 1;

    public int getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(int cloud_id) {
        this.cloud_id = cloud_id;
    }

    @DatabaseField
    private int cloud_id;

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String locationname;

    @DatabaseField
    private String longitude;

    @DatabaseField
    private String latitude;

    /**
     * ORMLite stores only the zone's id and, because of foreignAutoRefresh, reloads the Zone
     * whenever a Location is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Zone zone;

    @DatabaseField
    private String altitude;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Location() {
    }

    public Location(int id, String locationname, String longitude, String latitude) {
        this.id = id;
        this.locationname = locationname;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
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

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    /**
     * zone must be non-null here, and zone.getZonename() supplies the first column.
     */
    public String[] getDataArray(){
        return new String[]{zone.getZonename(), locationname, longitude, latitude};
    }

    /**
     * Column headers in the same order as getDataArray.
     */
    public static String[] getTitles(){
        return new String[]{"Zone","Location","longitude","lantitude"};
    }

    /**
     * Copies the zone's foreign collection into a list through a closeable iterator and closes it,
     * which releases the underlying database cursor. It then sorts the list by name and returns
     * the first element. When the list is empty it creates the first location and saves it.
     */
    public static Location getInitialLocation(final Context context,Zone zone){
        ForeignCollection<Location> locations = zone.getLocations();
        CloseableIterator<Location> iterator = locations.closeableIterator();
        List<Location> ls = new ArrayList<Location>();
        while(iterator.hasNext()){
            ls.add(iterator.next());
        }
        try {
            iterator.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Collections.sort(ls,new Comparator<Location>(){
            @Override
            public int compare(Location lhs, Location rhs) {
                // The comparison is case-sensitive and character by character, so "01" sorts
                // before "02" and "10", but "2" sorts after "10". Every name in the zone must be
                // non-null.
                return lhs.getLocationname().compareTo(rhs.locationname);
            }
        });
        if (ls.size()>0){
            return ls.get(0);
        }else{
            Location l = new Location();
            l.setLocationname("01");
            l.setZone(zone);
            // The new location is saved before it is returned, so a second call for the same zone
            // finds it instead of creating another "01".
            LocationDao.getInstance(context).insertLocation(l);
            return l;
        }
    }

    public JSONObject toJson(){
        JSONObject locationJson = new JSONObject();
        try {
            // Unlike Landmark and Path, cid is written as a number, so cloud id 0 goes out as 0.
            locationJson.put(CID, cloud_id);
            locationJson.put(NAME, locationname);
            // A null coordinate is written as "0.0", so the output always has lat and long keys.
            locationJson.put(LAT, latitude == null ? "0.0" : latitude);
            locationJson.put(LONG,longitude == null ? "0.0" : longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationJson;
    }

    /**
     * status is 0 even when parsing stops early.
     */
    public static Location toObject(JSONObject jsonObj){
        Location location = new Location();
        try {
            location.setStatus(0);
            // optInt gives 0 when cid is absent or not numeric.
            location.setCloud_id(jsonObj.optInt(CID));
            // getString throws on a missing key, so a missing name also leaves the latitude and
            // longitude null; zone is never set here.
            location.setLocationname(jsonObj.getString(NAME));
            location.setLatitude(jsonObj.getString(LAT));
            location.setLongitude(jsonObj.getString(LONG));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return location;
    }

}
