/*
 * Gives ORMLite-backed access to Cup rows through one shared instance that is created on first
 * use. Status changes chain upward: updateCupStatus sets a cup to status 2 and passes its zone to
 * ZoneDao, and CupLocationDao calls updateCupStatus in turn. Deletion chains downward: deleteCups
 * walks a zone's foreign collection and removes each cup's locations through CupLocationDao before
 * the cup row. findCourseApllCup builds a flat list from the cups of the zones that
 * ZoneDao.findCourseAllZone returns.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class CupDao {
    /**
     * The shared instance keeps the context from the first getInstance call; that context is used
     * for every helper DAO it fetches.
     */
    private static CupDao cupDao;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<Cup, Integer> simpleCupDao;
    private Context context;

    public static CupDao getInstance(Context context) {
        if (cupDao == null)
            cupDao = new CupDao(context);
        return cupDao;
    }

    public CupDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleCupDao = getSimpleDao();
    }

    public RuntimeExceptionDao<Cup, Integer> getSimpleDao() {
        if (simpleCupDao == null)
            simpleCupDao = dbHelper.getRuntimeExceptionDao(Cup.class);
        return simpleCupDao;
    }

    public List<Cup> findAllCup() {
        return simpleCupDao.queryForAll();
    }

    /**
     * Keeps cups whose status is anything but 0, so status 2 set by updateCupStatus counts. A null
     * query result is passed on as null.
     */
    public List<Cup> findAllUpCup() {
        List<Cup> retData = new ArrayList<Cup>();
        List<Cup> datas = findAllCup();
        if (datas == null)
            retData = null;
        else {
            for (Cup cup : datas) {
                if (cup.getStatus() != 0)
                    retData.add(cup);
            }
        }
        return retData;
    }

    /**
     * Primary-key lookup; ORMLite gives null when no row has this id.
     */
    public Cup findCupForId(int id) {
        return simpleCupDao.queryForId(id);
    }

    public void deleteCup(Cup cup) {
        if (cup != null) {
            simpleCupDao.delete(cup);
        }
    }

    public void deleteAllCup() {
        List<Cup> datas = findAllCup();
        if (datas != null) {
            for (Cup data : datas) {
                deleteCup(data);
            }
        }
    }

    public void updateCup(Cup cup) {
        if (cup != null) {
            simpleCupDao.update(cup);
        }
    }

    /**
     * The cup's status is set in memory and its zone is updated through ZoneDao before the cup row
     * itself is saved.
     */
    public void updateCupStatus(Cup cup) {
        if (cup != null) {
            cup.setStatus(2);
            ZoneDao.getInstance(context).updateZoneStatus(cup.getZone());
            simpleCupDao.update(cup);
        }
    }

    public int insertCup(Cup cup) {
        return simpleCupDao.create(cup);
    }

    /**
     * Skips null zones, empty collections and null entries. The result is an empty list, never
     * null, when no zone or cup is found.
     */
    public List<Cup> findCourseApllCup() {
        List<Cup> cups = new ArrayList<Cup>();
        List<Zone> zones = ZoneDao.getInstance(context).findCourseAllZone();
        if (zones != null && zones.size() > 0) {
            for (Zone zone : zones) {
                if (zone != null) {
                    ForeignCollection<Cup> cups_ = zone.getCups();
                    if (cups_ != null && cups_.size() > 0) {
                        // Walking the foreign collection reads this zone's cups from the database.
                        CloseableIterator<Cup> cupIterator = cups_.closeableIterator();
                        while (cupIterator.hasNext()) {
                            Cup cup = cupIterator.next();
                            if (cup != null) {
                                cups.add(cup);
                            }
                        }
                    }
                }
            }
        }
        return cups;
    }

    /**
     * Each cup's cup locations are deleted first, then the cup; a null or empty collection does
     * nothing.
     */
    public void deleteCups(ForeignCollection<Cup> cups) {
        if (cups != null && cups.size() > 0) {
            CloseableIterator<Cup> cups_ = cups.closeableIterator();
            while (cups_.hasNext()) {
                Cup cup = cups_.next();
                if (cup != null) {
                    CupLocationDao.getInstance(context).deleteCupLocations(cup.getCupLocations());
                    deleteCup(cup);
                }
            }
        }
    }

}
