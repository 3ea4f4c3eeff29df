/*
 * Gives ORMLite-backed access to CupLocation rows through one shared instance that is created on
 * first use. updateCupLocationStatus is the start of a status chain: it marks the cup location,
 * then asks CupDao to mark the parent cup, which in turn updates that cup's zone.
 * deleteCupLocations is called by CupDao while a cup is being deleted, so a cup's locations go
 * before the cup.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.CupLocation;

import java.util.ArrayList;
import java.util.List;

public class CupLocationDao {
    private static CupLocationDao cupLocationDao;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<CupLocation, Integer> simpleCupLocationDao;
    private Context context;

    public static CupLocationDao getInstance(Context context) {
        if (cupLocationDao == null)
            cupLocationDao = new CupLocationDao(context);
        return cupLocationDao;
    }

    public CupLocationDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleCupLocationDao = getSimpleDao();
    }

    public RuntimeExceptionDao<CupLocation, Integer> getSimpleDao() {
        if (simpleCupLocationDao == null)
            simpleCupLocationDao = dbHelper.getRuntimeExceptionDao(CupLocation.class);
        return simpleCupLocationDao;
    }

    public List<CupLocation> findAllCupLocation() {
        return simpleCupLocationDao.queryForAll();
    }

    /**
     * Keeps entries whose status is not 0; a null full query is passed on as null rather than an
     * empty list.
     */
    public List<CupLocation> findAllUpCupLocation() {
        List<CupLocation> retData = new ArrayList<CupLocation>();
        List<CupLocation> datas = findAllCupLocation();
        if (datas == null)
            retData = null;
        else {
            for (CupLocation cupLocation : datas) {
                if (cupLocation.getStatus() != 0)
                    retData.add(cupLocation);
            }
        }
        return retData;
    }

    /**
     * Primary-key lookup; ORMLite gives null for an id with no row.
     */
    public CupLocation findCupLocationForId(int id) {
        return simpleCupLocationDao.queryForId(id);
    }

    public int insertCupLocation(CupLocation cupLocation) {
        return simpleCupLocationDao.create(cupLocation);
    }

    public void deleteCupLocation(CupLocation cupLocation) {
        if (cupLocation != null) {
            simpleCupLocationDao.delete(cupLocation);
        }
    }

    public void updateCupLocation(CupLocation cupLocation) {
        if (cupLocation != null) {
            simpleCupLocationDao.update(cupLocation);
        }
    }

    /**
     * Sets status 2 in memory. CupDao then sets the parent cup to 2 and updates its zone, and this
     * row is saved last. Example: one call on a cup location changes three levels, the cup
     * location, its cup and that cup's zone.
     */
    public void updateCupLocationStatus(CupLocation cuplocation) {
        if (cuplocation != null) {
            cuplocation.setStatus(2);
            CupDao.getInstance(context).updateCupStatus(cuplocation.getCup());
            simpleCupLocationDao.update(cuplocation);
        }
    }

    /**
     * Each element of the foreign collection is passed to deleteCupLocation, which ignores null
     * entries; a null or empty collection does nothing.
     */
    public void deleteCupLocations(ForeignCollection<CupLocation> cupLocations) {
        if (cupLocations != null && cupLocations.size() > 0) {
            CloseableIterator<CupLocation> cupLocations_ = cupLocations.closeableIterator();
            while (cupLocations_.hasNext()) {
                deleteCupLocation(cupLocations_.next());
            }
        }
    }

}
