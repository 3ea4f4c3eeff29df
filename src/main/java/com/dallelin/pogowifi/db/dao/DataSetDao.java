/*
 * Gives ORMLite-backed access to DataSet rows through one shared instance that is created on first
 * use. A data set is tied to a zone through getZones. The lookups load the whole table and match
 * on that zone's id, or on its cloud id when incrementing. deleteDataSets is called by CourseDao
 * on each zone's foreign collection during a cascading course delete.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class DataSetDao {
    private static DataSetDao dataSetDao;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<DataSet, Integer> simpleDataSetDao;
    private Context context;

    public static DataSetDao getInstance(Context context) {
        if (dataSetDao == null)
            dataSetDao = new DataSetDao(context);
        return dataSetDao;
    }

    public DataSetDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleDataSetDao = getSimpleDao();
    }

    public RuntimeExceptionDao<DataSet, Integer> getSimpleDao() {
        if (simpleDataSetDao == null)
            simpleDataSetDao = dbHelper.getRuntimeExceptionDao(DataSet.class);
        return simpleDataSetDao;
    }

    public List<DataSet> findAllDataSet() {
        return simpleDataSetDao.queryForAll();
    }

    /**
     * The argument is a zone id. Returns the first data set whose zone has that id; null zones are
     * skipped, and null is returned when nothing matches.
     */
    public DataSet findDataSetById(int zoneId) {
        List<DataSet> datas = findAllDataSet();
        for (DataSet dataSet : datas) {
            if (dataSet.getZones() != null && dataSet.getZones().getId() == zoneId) {
                return dataSet;
            }
        }
        return null;
    }

    /**
     * Same zone-id match as above, but it collects every match; the result is an empty list, not
     * null, when there are none.
     */
    public List<DataSet> findDataSetByZone(int zoneId) {
        List<DataSet> datas = findAllDataSet();
        List<DataSet> datasets = new ArrayList<DataSet>();
        for (DataSet dataSet : datas) {
            if (dataSet.getZones() != null && dataSet.getZones().getId() == zoneId) {
                datasets.add(dataSet);
            }
        }
        return datasets;
    }


    public void updateDataset(DataSet dataset) {
        simpleDataSetDao.update(dataset);
    }

    /**
     * Matches zones by cloud id rather than row id, and adds one to the data set counter of every
     * match. Example: a counter of 3 becomes 4 and is saved at once.
     */
    public void updateDataset(Zone zone) {
        List<DataSet> datas = findAllDataSet();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getZones() != null && datas.get(i).getZones().getCloud_id() == zone.getCloud_id()) {
                DataSet dataSet = datas.get(i);
                dataSet.setDataSet(dataSet.getDataSet() + 1);
                simpleDataSetDao.update(dataSet);
            }
        }
    }

    public void deleteDataSet(DataSet dataSet) {
        if (dataSet != null) {
            simpleDataSetDao.delete(dataSet);
        }
    }

    /**
     * Deletes only the first match found by findDataSetById, and reports whether one existed.
     */
    public boolean deleteDataSet(int zoneid) {
        boolean deleted = false;
        DataSet dataSet = findDataSetById(zoneid);
        if (dataSet != null) {
            deleted = true;
            simpleDataSetDao.delete(dataSet);
        }
        return deleted;
    }

    public int insertDataSets(DataSet dataset) {
        return simpleDataSetDao.create(dataset);
    }


    /**
     * Each element of the zone's foreign collection goes to deleteDataSet, which ignores nulls.
     */
    public void deleteDataSets(ForeignCollection<DataSet> dataSets) {
        if (dataSets != null && dataSets.size() > 0) {
            CloseableIterator<DataSet> dataSets_ = dataSets.closeableIterator();
            while (dataSets_.hasNext()) {
                deleteDataSet(dataSets_.next());
            }
        }
    }

}
