/*
 * Gives ORMLite-backed access to Course rows through one shared instance that is created on first
 * use, with filtered reads, an upload-flag update and a cascading delete. The cascade runs by
 * hand. DataDao first removes the course's Data rows. Then the cups, sprinklers, locations,
 * warnings and data sets of each zone go through their own DAO instances, then the zone, and the
 * course row last. Every helper DAO is fetched with the context stored when this instance was
 * built.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class CourseDao {
    /**
     * The shared instance is made on the first getInstance call; later calls return it and ignore
     * the context they pass.
     */
    private static CourseDao courseDao;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<Course, Integer> simpleCourseDao;
    private Context context;

    public static CourseDao getInstance(Context context) {
        if (courseDao == null)
            courseDao = new CourseDao(context);
        return courseDao;
    }

    public CourseDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleCourseDao = getSimpleDao();
    }

    /**
     * Asks DatabaseHelper for a DAO only while the cached field is null. The constructor calls
     * this, so query methods can use the field directly.
     */
    public RuntimeExceptionDao<Course, Integer> getSimpleDao() {
        if (simpleCourseDao == null)
            simpleCourseDao = dbHelper.getRuntimeExceptionDao(Course.class);
        return simpleCourseDao;
    }

    public List<Course> findAllCourse() {
        return simpleCourseDao.queryForAll();
    }

    /**
     * Keeps only courses whose upload flag is set; a null result from the full query is passed on
     * as null rather than an empty list.
     */
    public List<Course> findAllUpCourse() {
        List<Course> retData = new ArrayList<Course>();
        List<Course> datas = findAllCourse();
        if (datas == null)
            retData = null;
        else {
            for (Course course : datas) {
                if (course.isUpload())
                    retData.add(course);
            }
        }
        return retData;
    }

    public int insertCourse(Course course) {
        return simpleCourseDao.create(course);
    }

    public void deleteAllCourse() {
        List<Course> datas = findAllCourse();
        if (datas != null) {
            for (Course data : datas) {
                deleteCourse(data);
            }
        }
    }

    /**
     * A null course, or one whose id is -1, returns quietly without reaching the table.
     */
    public void updateCourse(Course course) {
        if (course == null || course.getId() == -1)
            return;
        simpleCourseDao.update(course);
    }

    /**
     * Looks the course up by primary key and saves it with the upload flag set; an id with no row
     * changes nothing.
     */
    public void updateCourseStatus(int courseId) {
        Course course = simpleCourseDao.queryForId(courseId);
        if (course != null) {
            course.setUpload(true);
            simpleCourseDao.update(course);
        }
    }

    public void deleteCourse(Course course) {
        if (course != null) {
            int courseId = course.getId();
            // A course with id -1 is skipped entirely, so none of its dependents are touched.
            if (courseId != -1) {
                // type 1: delete the data belonging to this course
                DataDao.getInstance(context).deleteDatas(courseId, 1);
                // The loop below needs a non-null list from ZoneDao.
                List<Zone> zones = ZoneDao.getInstance(context).findCourseAllZoneById(courseId);
                for (Zone zone : zones) {
                    if (zone != null) {
                        // CupDao also deletes each cup's cup locations before the cup itself, so
                        // dependents go before their parents at every level.
                        CupDao.getInstance(context).deleteCups(zone.getCups());
                        SprinklerDao.getInstance(context).deleteSprinklers(zone.getSprinklers());
                        LocationDao.getInstance(context).deleteLocations(zone.getLocations());
                        WarningDao.getInstance(context).deleteWarnings(zone.getWarnings());
                        DataSetDao.getInstance(context).deleteDataSets(zone.getDataSets());
                        ZoneDao.getInstance(context).deleteZone(zone);
                    }
                }
                // The course row is removed only after all of its dependents are gone.
                simpleCourseDao.delete(course);

            }
        }
    }

}
