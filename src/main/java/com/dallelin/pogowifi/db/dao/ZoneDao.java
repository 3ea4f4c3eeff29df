/*
 * Stores, queries and deletes the Zone rows of the ORMLite database and seeds the default zones of
 * a new course. A single shared instance wraps the DatabaseHelper and one cached
 * RuntimeExceptionDao for Zone. Several queries depend on the course held by PogoWifiApplication.
 * Seeding and deletion also call the Location, Warning, Data, Cup, Sprinkler, DataSet and Course
 * DAOs for each zone, and seeding runs in one SQLite transaction.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneDao {
    /**
     * Shared instance; it is created by the first getInstance call and keeps that call's context.
     */
    private static ZoneDao zoneDao = null;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<Zone, Integer> simpleZoneDao;
    private Context context;

    /**
     * Later calls return the cached instance and ignore their context argument; the public
     * constructor can still create separate instances.
     */
    public static ZoneDao getInstance(Context context) {
        if (zoneDao == null) {
            zoneDao = new ZoneDao(context);
        }
        return zoneDao;
    }

    public ZoneDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleZoneDao = getSimpleDao();
    }

    /**
     * The constructor calls this once, so simpleZoneDao is set before any query method reads the
     * field directly.
     */
    public RuntimeExceptionDao<Zone, Integer> getSimpleDao() {
        if (simpleZoneDao == null) {
            simpleZoneDao = dbHelper.getRuntimeExceptionDao(Zone.class);
        }
        return simpleZoneDao;
    }

    public List<Zone> findAllZone() {
        return simpleZoneDao.queryForAll();
    }

    /**
     * Keeps every zone whose status is nonzero, for example status 2 set by updateZoneStatus.
     * Returns null rather than an empty list when the query gives null.
     */
    public List<Zone> findAllUpZone() {
        List<Zone> retData = new ArrayList<Zone>();
        List<Zone> datas = findAllZone();
        if (datas == null) {
            retData = null;
        } else {
            for (Zone zone : datas) {
                if (zone.getStatus() != 0) {
                    retData.add(zone);
                }
            }
        }
        return retData;
    }

    /**
     * Returns null when the application holds no current course; otherwise returns all zones whose
     * courseId matches that course's id.
     */
    public List<Zone> findCourseAllZone() {
        if (PogoWifiApplication.getInstance().getCourse() == null) {
            return null;
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("courseId", PogoWifiApplication.getInstance().getCourse().getId());
            return simpleZoneDao.queryForFieldValues(map);
        }
    }

    /**
     * tid 0 returns every zone of the current course; any other tid keeps only zones with that
     * tid. Returns null when there is no current course, and an empty list when nothing matches.
     */
    public List<Zone> finZoneByTid(int tid) {
        List<Zone> typeZones = null;
        if (PogoWifiApplication.getInstance().getCourse() == null) {
            typeZones = null;
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("courseId", PogoWifiApplication.getInstance().getCourse().getId());
            List<Zone> allZoneList = simpleZoneDao.queryForFieldValues(map);
            typeZones = new ArrayList<Zone>();
            for (Zone zone : allZoneList) {
                if (tid == 0) {
                    typeZones.add(zone);
                } else if (zone.getTid() == tid) {
                    typeZones.add(zone);
                }
            }
        }
        return typeZones;

    }

    /**
     * Finds the array index of typeName in R.array.array_zonetype. It returns 0 both when the name
     * is the first entry and when no entry matches.
     */
    public int queryTidFromName(String typeName) {
        int tid = 0;
        String[] zoneTypes = context.getResources().getStringArray(R.array.array_zonetype);
        for (int i = 0; i < zoneTypes.length; i++) {
            if (zoneTypes[i].equals(typeName)) {
                tid = i;
                break;
            }
        }
        return tid;
    }

    /**
     * Goes through deleteZone for each zone so that each zone's dependent rows are removed too.
     */
    public void deleteAllZone() {
        List<Zone> datas = findAllZone();
        if (datas != null) {
            for (Zone data : datas) {
                deleteZone(data);
            }
        }
    }

    /**
     * -1 means no course and returns null without querying.
     */
    public List<Zone> findCourseAllZoneById(int courseId) {
        if (courseId == -1) {
            return null;
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("courseId", courseId);
            return simpleZoneDao.queryForFieldValues(map);
        }
    }

    public Zone findZoneForId(int id) {
        return simpleZoneDao.queryForId(id);
    }

    public int insertZone(Zone zone) {
        return simpleZoneDao.create(zone);
    }

    /**
     * Ignores null zones and zones carrying the id -1.
     */
    public void updateZone(Zone zone) {
        if (zone == null || zone.getId() == -1) {
            return;
        }
        simpleZoneDao.update(zone);
    }

    /**
     * Sets status 2 and asks CourseDao to update the owning course before saving the zone itself.
     */
    public void updateZoneStatus(Zone zone) {
        if (zone == null || zone.getId() == -1) {
            return;
        }
        zone.setStatus(2);
        CourseDao.getInstance(context).updateCourseStatus(zone.getCourseId());
        simpleZoneDao.update(zone);
    }

    /**
     * Returns false only for courseId -1. Otherwise it inserts 21 zones, seeds locations and
     * warnings, commits and returns true.
     */
    public boolean initZoneForNewCourse(int courseId) {
        if (courseId == -1) {
            return false;
        }
        Zone zone = new Zone();
        // setTransactionSuccessful is reached only when no exception occurs, so endTransaction in
        // finally commits everything or rolls back every insert made here.
        dbHelper.getWritableDatabase().beginTransaction();
        try {
            // i runs from 1 to 20 and gives 20 green zones, all with tid 1.
            for (int i = 1; i < 21; i++) {
                String zoneName = "";
                if (i == 19) {
                    zoneName = "Putting Green";
                } else if (i == 20) {
                    zoneName = "Practice Green";
                } else {
                    // Pads to two digits: i=3 gives "03 Green" and i=12 gives "12 Green".
                    zoneName = (i > 9 ? "" : "0") + String.valueOf(i) + " Green";
                }
                zone.setPoints("");
                zone.setTid(1);
                zone.setZonename(zoneName);
                zone.setCourseId(courseId);
                insertZone(zone);
            }
            // One extra zone with tid 8 follows the greens.
            String zoneName = "Others";
            zone.setPoints("");
            zone.setTid(8);
            zone.setZonename(zoneName);
            zone.setCourseId(courseId);
            insertZone(zone);
            // The query returns every zone of the course, including any that existed before this
            // call, and each one gets location and warning seeding.
            List<Zone> zones = findCourseAllZoneById(courseId);
            if (zones != null && zones.size() > 0) {
                for (Zone tempZone : zones) {
                    LocationDao.getInstance(context).initLocationsForZone(tempZone);
                    WarningDao.getInstance(context).initWarningsForZone(tempZone);
                }
            }
            dbHelper.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbHelper.getWritableDatabase().endTransaction();
        }
        return true;
    }

    /**
     * Same flow as initZoneForNewCourse, but it seeds five fields with tid 2 plus "Others", which
     * makes 6 zones.
     */
    public boolean initZoneForNewCourseNonGolf(int courseId) {
        if (courseId == -1) {
            return false;
        }
        Zone zone = new Zone();
        dbHelper.getWritableDatabase().beginTransaction();
        try {
            for (int i = 1; i < 6; i++) {
                // %02d pads the number, so i=1 gives "Field 01" and i=5 gives "Field 05".
                String zoneName = "Field " +String.format("%02d",i);
                zone.setPoints("");
                zone.setZonename(zoneName);
                zone.setCourseId(courseId);
                zone.setTid(2);
                insertZone(zone);
            }
            String zoneName = "Others";
            zone.setPoints("");
            zone.setTid(8);
            zone.setZonename(zoneName);
            zone.setCourseId(courseId);
            insertZone(zone);
            List<Zone> zones = findCourseAllZoneById(courseId);
            if (zones != null && zones.size() > 0) {
                for (Zone tempZone : zones) {
                    LocationDao.getInstance(context).initLocationsForZone(tempZone);
                    WarningDao.getInstance(context).initWarningsForZone(tempZone);
                }
            }
            dbHelper.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbHelper.getWritableDatabase().endTransaction();
        }
        return true;
    }

    /**
     * Removes the zone's data, cups, sprinklers, locations, warnings and data sets before the zone
     * row itself; null is ignored.
     */
    public void deleteZone(Zone zone) {
        if (zone == null) {
            return;
        }
        DataDao.getInstance(context).deleteDatas(zone.getId(), 2);
        CupDao.getInstance(context).deleteCups(zone.getCups());
        SprinklerDao.getInstance(context).deleteSprinklers(zone.getSprinklers());
        LocationDao.getInstance(context).deleteLocations(zone.getLocations());
        WarningDao.getInstance(context).deleteWarnings(zone.getWarnings());
        DataSetDao.getInstance(context).deleteDataSets(zone.getDataSets());
        simpleZoneDao.delete(zone);
    }

    /**
     * Adds the tid column. SQLite rejects adding a column that already exists, so this must run
     * only on a schema that lacks tid.
     */
    public void onUpgrade() {
        simpleZoneDao.executeRaw("ALTER TABLE Zone ADD COLUMN tid Integer");
    }
}
