/*
 * Database tests against a freshly reset store. They cover the zone sets seeded for golf and
 * non-golf courses, the type-0 ("All") zone query, and saving and reading Data and MySpec rows,
 * and they check that writing the CSV exports leaves the DAOs able to query. Course rows come from
 * newCourse, whose id the tests read after the insert.
 */
package com.dallelin.pogowifi.db;

import android.content.Context;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(PogoTestRunner.class)
public class DbTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Callers read getId() right after this, so insertCourse is expected to fill the id into the
     * object.
     */
    static Course newCourse(Context context, String name) {
        Course course = new Course();
        course.setCoursename(name);
        course.setAddress("1 Main St");
        CourseDao.getInstance(context).insertCourse(course);
        return course;
    }

    @Test
    public void seedsGolfAndNonGolfCourses() {
        ZoneDao zoneDao = ZoneDao.getInstance(context);
        int golf = newCourse(context, "Golf").getId();
        int park = newCourse(context, "Park").getId();
        assertTrue(zoneDao.initZoneForNewCourse(golf));
        assertTrue(zoneDao.initZoneForNewCourseNonGolf(park));

        List<Zone> golfZones = zoneDao.findCourseAllZoneById(golf);
        List<Zone> parkZones = zoneDao.findCourseAllZoneById(park);
        // A golf course gets 21 zones and a non-golf course gets 6, in a fixed order, e.g. index 6
        // is "07 Green" and index 4 of the park zones is "Field 05" with type id 2.
        assertEquals(21, golfZones.size());
        assertEquals("07 Green", golfZones.get(6).getZonename());
        assertEquals("Practice Green", golfZones.get(19).getZonename());
        assertEquals(6, parkZones.size());
        assertEquals("Field 05", parkZones.get(4).getZonename());
        assertEquals(2, parkZones.get(4).getTid());
        assertEquals("Others", parkZones.get(5).getZonename());
        assertEquals(zoneDao.queryTidFromName("Others"), parkZones.get(5).getTid());
        // "All" (type 0) lists each zone once, also one stored with type 0
        parkZones.get(0).setTid(0);
        zoneDao.updateZone(parkZones.get(0));
        PogoWifiApplication.getInstance().setCourse(CourseDao.getInstance(context).findAllCourse().get(1));
        assertEquals(6, zoneDao.finZoneByTid(0).size());

        List<Zone> all = new ArrayList<Zone>(golfZones);
        all.addAll(parkZones);
        for (Zone zone : all) {
            // Every seeded zone gets a single "00" location and one warning per entry of
            // Warnings.types.
            Location[] locations = zone.getLocations().toArray(new Location[0]);
            assertEquals(1, locations.length);
            assertEquals("00", locations[0].getLocationname());
            assertEquals(Warnings.types.length, zone.getWarnings().size());
        }
    }

    @Test
    public void savesDataAndSpecs() {
        Data data = new Data();
        data.setZoneId(5);
        data.setDataSet("2");
        data.setMoisture("21.5");
        DataDao.getInstance(context).insertData(data);
        // The lookup matches zone id 5 and data set 2 (stored as the string "2"); a new row's
        // status starts false, and set 3 finds nothing.
        Data found = DataDao.getInstance(context).findDataByid(5, 2).get(0);
        assertEquals("21.5", found.getMoisture());
        assertFalse(found.isStatus());
        found.setStatus(true);
        DataDao.getInstance(context).updateData(found);
        assertTrue(DataDao.getInstance(context).findAllData().get(0).isStatus());
        assertTrue(DataDao.getInstance(context).findDataByid(5, 3).isEmpty());

        Course course = newCourse(context, "Golf");
        ZoneDao.getInstance(context).initZoneForNewCourseNonGolf(course.getId());
        MySpec spec = new MySpec();
        spec.setCourse(course);
        // The spec refers to its course and zone, and the read-back resolves both names. The
        // course is seeded with the non-golf zones, so its first zone is "Field 01" despite the
        // name "Golf".
        spec.setZone(ZoneDao.getInstance(context).findCourseAllZoneById(course.getId()).get(0));
        spec.setSpeed("9.6");
        SpecDao.getInstance(context).insertSpec(spec);
        MySpec saved = SpecDao.getInstance(context).findAllSpec().get(0);
        assertEquals("9.6", saved.getSpeed());
        assertEquals("Golf", saved.getCourse().getCoursename());
        assertEquals("Field 01", saved.getZone().getZonename());

        // the exports leave the shared database open for the DAOs
        String dir = context.getCacheDir().getPath();
        DataDao.getInstance(context).createOriginalFile(dir + "/data.csv");
        assertTrue(DataDao.getInstance(context).findAllData().get(0).isStatus());
        SpecDao.getInstance(context).createOriginalFile(dir + "/spec.csv");
        assertEquals("9.6", SpecDao.getInstance(context).findAllSpec().get(0).getSpeed());
    }
}
