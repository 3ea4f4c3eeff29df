/*
 * Clears, through reflection, every static field that is not final on the database helper, the
 * device DB and each DAO class, so the next getInstance call in a test builds a new object instead
 * of reusing one from an earlier test.
 */
package com.dallelin.pogowifi;

import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.dao.*;
import com.dallelin.pogowifi.device.DB;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The database helper, the DAOs and the device DB are process-wide singletons, while Robolectric
 * closes every database after each test: forget them so each test opens its own.
 */
public class TestDb {
    public static void reset() throws Exception {
        // A class left out of this list keeps whatever its static fields held from the previous
        // test.
        Class<?>[] classes = {DatabaseHelper.class, DB.class, CourseDao.class, CupDao.class, CupLocationDao.class,
                DataDao.class, DataSetAVGDao.class, DataSetDao.class, LandmarkDao.class, LocationDao.class,
                MemoDao.class, PathDao.class, SpecDao.class, SprinklerDao.class, UserDao.class, WarningDao.class,
                ZoneDao.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics are skipped because Field.set refuses to write a static final
                // field, even after setAccessible.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    // setAccessible lets the reflective write reach private fields.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
