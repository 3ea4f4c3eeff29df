package com.dallelin.pogowifi.control.cloud;

import android.content.Context;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Location;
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
        ZoneDao.getInstance(context).initZoneForNewCourseNonGolf(course.getId());

        JSONObject json = new Cloud(context).getJson();
        assertEquals(6, json.getJSONArray(CloudConfig.COURSELIST).getJSONObject(0).getJSONArray("zlist").length());

        new Cloud(context).setJson(json.toString());
        List<Course> courses = CourseDao.getInstance(context).findAllCourse();
        assertEquals(1, courses.size());
        assertEquals("Park", courses.get(0).getCoursename());
        assertFalse(courses.get(0).isUpload());
        List<Zone> zones = ZoneDao.getInstance(context).findCourseAllZoneById(courses.get(0).getId());
        assertEquals(6, zones.size());
        assertEquals("Field 01", zones.get(0).getZonename());
        assertEquals("00", zones.get(0).getLocations().toArray(new Location[0])[0].getLocationname());
        // of the C and F temperature warnings, the download keeps one (Warnings.quCong)
        assertEquals(4, zones.get(0).getWarnings().size());
    }
}
