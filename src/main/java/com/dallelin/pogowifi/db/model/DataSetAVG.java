/*
 * Plain ORMLite row in the DataSetAVG table that holds, for one data set number and zone id, an
 * average value and a last value for moisture, salinity, buik, Celsius and Fahrenheit temperature,
 * plus a count. The class only stores these values and does no averaging itself.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DataSetAVG")
public class DataSetAVG {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int dataSet = 0;
    /**
     * A plain int column, not a foreign Zone reference, so reading a row does not load a Zone.
     */
    @DatabaseField
    private int zoneid = 0;
    /**
     * Every numeric field starts at 0, so a row saved before any setter is called stores zeros.
     */
    @DatabaseField
    private float moistureAvg = 0;
    @DatabaseField
    private float lastmoisture = 0;
    @DatabaseField
    private float salinityAvg = 0;
    @DatabaseField
    private float lastSalinity = 0;
    @DatabaseField
    private float buikAvg = 0;
    @DatabaseField
    private float lastbuik = 0;
    /**
     * The Celsius and Fahrenheit fields are independent, and nothing in this class converts one
     * into the other.
     */
    @DatabaseField
    private float tempcAvg = 0;
    @DatabaseField
    private float lasttempc = 0;
    @DatabaseField
    private float tempfAvg = 0;
    @DatabaseField
    private float lasttempf = 0;
    /**
     * Stored next to the averages; this class never changes it apart from setCount.
     */
    @DatabaseField
    private int count = 0;


    public float getLastmoisture() {
        return lastmoisture;
    }

    public void setLastmoisture(float lastmoisture) {
        this.lastmoisture = lastmoisture;
    }

    public float getLastbuik() {
        return lastbuik;
    }

    public void setLastbuik(float lastbuik) {
        this.lastbuik = lastbuik;
    }

    public float getLasttempc() {
        return lasttempc;
    }

    public void setLasttempc(float lasttempc) {
        this.lasttempc = lasttempc;
    }

    public float getLasttempf() {
        return lasttempf;
    }

    public void setLasttempf(float lasttempf) {
        this.lasttempf = lasttempf;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataSet() {
        return dataSet;
    }

    public void setDataSet(int dataSet) {
        this.dataSet = dataSet;
    }

    public float getMoistureAvg() {
        return moistureAvg;
    }

    public void setMoistureAvg(float moistureAvg) {
        this.moistureAvg = moistureAvg;
    }

    public float getBuikAvg() {
        return buikAvg;
    }

    public void setBuikAvg(float buikAvg) {
        this.buikAvg = buikAvg;
    }

    public float getTempcAvg() {
        return tempcAvg;
    }

    public void setTempcAvg(float tempcAvg) {
        this.tempcAvg = tempcAvg;
    }

    public float getTempfAvg() {
        return tempfAvg;
    }

    public void setTempfAvg(float tempfAvg) {
        this.tempfAvg = tempfAvg;
    }

    public int getZoneid() {
        return zoneid;
    }

    public void setZoneid(int zoneid) {
        this.zoneid = zoneid;
    }

    public float getSalinityAvg() {
        return salinityAvg;
    }

    public void setSalinityAvg(float salinityAvg) {
        this.salinityAvg = salinityAvg;
    }

    public float getLastSalinity() {
        return lastSalinity;
    }

    public void setLastSalinity(float lastSalinity) {
        this.lastSalinity = lastSalinity;
    }
}
