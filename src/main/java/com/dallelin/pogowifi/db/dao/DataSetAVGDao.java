/*
 * Stores averages for each zone and data set number through one shared ORMLite-backed instance
 * that is created on first use. Lookups load the whole table and scan it, and insertDataSetAVG
 * uses that lookup to act as an upsert keyed on zone id plus data set number. onUpgrade adds the
 * salinity columns with raw SQL.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.DataSetAVG;

import java.util.List;

public class DataSetAVGDao {
    private static DataSetAVGDao dataSetAVGDao;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<DataSetAVG, Integer> simpleDataSetAVGDao;
    private Context context;

    public static DataSetAVGDao getInstance(Context context) {
        if (dataSetAVGDao == null)
            dataSetAVGDao = new DataSetAVGDao(context);
        return dataSetAVGDao;
    }

    public DataSetAVGDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleDataSetAVGDao = getSimpleDao();
    }

    public RuntimeExceptionDao<DataSetAVG, Integer> getSimpleDao() {
        if (simpleDataSetAVGDao == null)
            simpleDataSetAVGDao = dbHelper.getRuntimeExceptionDao(DataSetAVG.class);
        return simpleDataSetAVGDao;
    }

    public List<DataSetAVG> findAllDataSetAVG() {
        return simpleDataSetAVGDao.queryForAll();
    }

    /**
     * Returns the first row in the full table whose zone id and data set number both match, or
     * null when none does.
     */
    public DataSetAVG findDataSetAVGById(int zoneid, int dataSetid) {
        List<DataSetAVG> dataSets = findAllDataSetAVG();
        for (DataSetAVG avg : dataSets) {
            if (avg.getZoneid() == zoneid && avg.getDataSet() == dataSetid)
                return avg;
        }
        return null;
    }

    public void updateDatasetAVG(DataSetAVG dataset) {
        simpleDataSetAVGDao.update(dataset);
    }

    //deleting dataset averages by zoneid
    public void deleteDataSetAVG(int zoneId) {
        // Loads the whole table and deletes, through the object overload, every row with this zone
        // id; any number of data sets for that zone go.
        List<DataSetAVG> dataSets = findAllDataSetAVG();
        for (DataSetAVG dataSet : dataSets) {
            if (dataSet.getZoneid() == zoneId) {
                deleteDataSetAVG(dataSet);
            }
        }
    }

    public void deleteDataSetAVG(DataSetAVG dataSetAVG) {
        if (dataSetAVG != null) {
            simpleDataSetAVGDao.delete(dataSetAVG);
        }
    }

    /**
     * Upsert: if a row already has the same zone and data set, the new object takes over its id
     * and overwrites that row. Example: an existing row with id 5 for zone 3, set 1; inserting
     * another zone 3, set 1 object sets its id to 5, updates, and returns 1. Otherwise ORMLite's
     * create count is returned.
     */
    public int insertDataSetAVG(DataSetAVG datasetAVG) {
        int create;
        DataSetAVG datasetAVGold = findDataSetAVGById(datasetAVG.getZoneid(), datasetAVG.getDataSet());
        if (datasetAVGold == null)
            create = simpleDataSetAVGDao.create(datasetAVG);
        else {
            datasetAVG.setId(datasetAVGold.getId());
            updateDatasetAVG(datasetAVG);
            create = 1;
        }
        return create;
    }

    /**
     * Two raw ALTER TABLE statements run in order; SQLite rejects a column that already exists, so
     * this belongs only to an upgrade.
     */
    public void onUpgrade() {
        simpleDataSetAVGDao.executeRaw("ALTER TABLE DataSetAVG ADD COLUMN salinityAvg Float");
        simpleDataSetAVGDao.executeRaw("ALTER TABLE DataSetAVG ADD COLUMN lastSalinity Float");
    }
}
