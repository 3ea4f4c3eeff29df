/*
 * Maps rows of the Warnings table, whose type column is an int, so that ORMLite can read them and
 * toWarnings can turn each one into a Warnings record for the Warnings_new table. It has the same
 * limit, cloud_id, status and zone columns as Warnings.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Warnings")
public class WarningsOld implements Serializable {
    @DatabaseField
    private int cloud_id;

    @DatabaseField
    private int status = 1;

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

    private static final long serialVersionUID = 1196801543521180918L;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String warningname;
    /**
     * This type is stored as an int, while Warnings keeps it as a string code; toWarnings converts
     * between the two.
     */
    @DatabaseField
    private int warningtype;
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

    public int getWarningtype() {
        return warningtype;
    }

    public void setWarningtype(int warningtype) {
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
     * Copies every column except id into a fresh Warnings and turns the int type into its decimal
     * string, e.g. 3 becomes "3". The result keeps id 0 and refers to the same Zone object, and
     * status is carried over unchanged.
     */
    public Warnings toWarnings() {
        Warnings warnings = new Warnings();
        warnings.setCloud_id(cloud_id);
        warnings.setStatus(status);
        warnings.setWaningverylow(waningverylow);
        warnings.setWarninghigh(warninghigh);
        warnings.setWarninglow(warninglow);
        warnings.setWarningname(warningname);
        warnings.setWarningtype("" + warningtype);
        warnings.setWarningveryhigh(warningveryhigh);
        warnings.setZone(zone);
        return warnings;
    }
}
