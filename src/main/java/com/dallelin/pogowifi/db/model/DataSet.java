/*
 * Row of the DataSet table that links a data set number and its time to one Zone through a foreign
 * key.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DataSet")
public class DataSet {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int dataSet = 0;
    /**
     * Starts at 0 until it is set.
     */
    @DatabaseField
    private long dataSetTime = 0;

    /**
     * foreignAutoRefresh loads the full Zone whenever a DataSet row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Zone zones;

    public DataSet() {

    }

    public DataSet(int dataSet) {
        super();
        this.dataSet = dataSet;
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

    public Zone getZones() {
        return zones;
    }

    public void setZones(Zone zones) {
        this.zones = zones;
    }

    public long getDataSetTime() {
        return dataSetTime;
    }

    public void setDataSetTime(long dataSetTime) {
        this.dataSetTime = dataSetTime;
    }

}
