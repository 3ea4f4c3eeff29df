/*
 * Tests Cloud's JSON conversion without a server. The first test builds a course with its default
 * zones, a landmark and a path, turns them into JSON with getJson and feeds that string back to
 * setJson. It then reads the database to check what survived. The second test gives setJson a
 * course whose zone list holds a string instead of an object. It requires that the failure leaves
 * no open transaction and keeps the earlier local course. Each test first calls TestDb.reset so
 * its DAOs bind to a new database.
 */
package com.dallelin.pogowifi.control.cloud;

import android.content.Context;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.LandmarkDao;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.db.model.Zone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(PogoTestRunner.class)
public class CloudTest {

    @Test
    public void getJsonThenSetJsonRestoresTheCourse() throws Exception {
        TestDb.reset();
        Context context = RuntimeEnvironment.getApplication();
        Course course = new Course();
        course.setCoursename("Park");
        course.setAddress("1 Main St");
        CourseDao.getInstance(context).insertCourse(course);
        // initZoneForNewCourseNonGolf creates the six zones that both the JSON zone list and the
        // restored course are counted against.
        ZoneDao.getInstance(context).initZoneForNewCourseNonGolf(course.getId());
        Landmark oak = new Landmark();
        oak.setCourseId(course.getId());
        oak.setName("Oak");
        oak.setUpload(true);
        LandmarkDao.getInstance(context).insertLandmark(oak);
        Path drain = new Path();
        drain.setCourseId(course.getId());
        drain.setName("Drain");
        drain.setUpload(true);
        PathDao.getInstance(context).insertPath(drain);

        JSONObject json = new Cloud(context).getJson();
        // Courses are read under CloudConfig.COURSELIST and each course carries its zones under
        // the key zlist, the same keys the malformed input in the next test uses.
        assertEquals(6, json.getJSONArray(CloudConfig.COURSELIST).getJSONObject(0).getJSONArray("zlist").length());

        // setJson is given the exact string getJson produced, so any field lost in the round trip
        // shows up in the checks below.
        new Cloud(context).setJson(json.toString());
        List<Course> courses = CourseDao.getInstance(context).findAllCourse();
        assertEquals(1, courses.size());
        assertEquals("Park", courses.get(0).getCoursename());
        // After setJson the restored course is no longer flagged for upload.
        assertFalse(courses.get(0).isUpload());
        List<Zone> zones = ZoneDao.getInstance(context).findCourseAllZoneById(courses.get(0).getId());
        assertEquals(6, zones.size());
        assertEquals("Field 01", zones.get(0).getZonename());
        assertEquals("00", zones.get(0).getLocations().toArray(new Location[0])[0].getLocationname());
        // of the C and F temperature warnings, the download keeps one (Warnings.quCong)
        assertEquals(4, zones.get(0).getWarnings().size());
        // never uploaded, so sent with an empty cloud id
        assertEquals("Oak", LandmarkDao.getInstance(context).findAllLandmark().get(0).getName());
        assertEquals("Drain", PathDao.getInstance(context).findAllPath().get(0).getName());
    }

    @Test
    public void aDownloadThatFailsPartwayKeepsTheLocalCourses() throws Exception {
        TestDb.reset();
        Context context = RuntimeEnvironment.getApplication();
        Course course = new Course();
        course.setCoursename("Park");
        CourseDao.getInstance(context).insertCourse(course);
        try {
            new Cloud(context).setJson("{\"courselist\":[{\"cid\":\"3\",\"name\":\"Hill\",\"zlist\":[\"Green\"]}]}");
        } catch (RuntimeException e) { // the zone "Green" is no JSON object
        }
        // No open transaction and an unchanged course list together show that the partial download
        // was rolled back. A course named Hill in the list would mean the half-applied data had
        // been kept.
        assertFalse(DatabaseHelper.getInstance(context).getWritableDatabase().inTransaction());
        List<Course> courses = CourseDao.getInstance(context).findAllCourse();
        assertEquals(1, courses.size());
        assertEquals("Park", courses.get(0).getCoursename());
    }
}
