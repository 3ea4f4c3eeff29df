/*
 * Plain ORMLite row object mapped to the table named DataSetAVG, even though the class name ends
 * in Old. For each dataSet and zoneid it stores four averages, the latest value of the same four
 * readings, and a count. Each value has its own getter and setter. No method here computes,
 * validates or updates anything: callers fill every field before writing, and ORMLite fills them
 * when it reads rows.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DataSetAVG")
public class DataSetAVGOld {

    /**
     * The database assigns this on insert, so a new row should keep it at 0; setId is only for
     * changing an existing row's key.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int dataSet;

    @DatabaseField
    private float moistureAvg;

    @DatabaseField
    private float buikAvg;

    @DatabaseField
    private float tempcAvg;

    @DatabaseField
    private float tempfAvg;

    /**
     * The last* columns are independent of the matching *Avg columns, so setting one never changes
     * the other.
     */
    @DatabaseField
    private float lastmoisture;

    @DatabaseField
    private float lastbuik;

    @DatabaseField
    private float lasttempc;

    @DatabaseField
    private float lasttempf;

    /**
     * Stored as given; nothing in this class ties it to the averages, so a change to one is not
     * reflected in the other.
     */
    @DatabaseField
    private int count;

    /**
     * A plain int column rather than an ORMLite foreign field, so no Zone row is loaded or checked
     * through it.
     */
    @DatabaseField
    private int zoneid;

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
}
