/*
 * Drives the data screen end to end under Robolectric. Each test seeds the database through the
 * DAOs and reaches DataActivity the way a user would, either from the home settings button or by
 * long-pressing a set. It then checks the list adapter, the confirm dialogs and the started e-mail
 * intents against what the DAOs return. setUp resets the app and builds one course with a user and
 * an account. Every sample and spec is tied to that course's first zone.
 */
package com.dallelin.pogowifi.control.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.control.main.DataSetActivity;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.control.main.MainActivity_New;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.util.UtilTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The data list: samples or specs, one set, delete, clear, e-mail. */
@RunWith(PogoTestRunner.class)
public class DataActivityTest {
    private Context c;
    private Course course;
    private Zone zone;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        c = RuntimeEnvironment.getApplication();
        course = TestApp.course("Park");
        TestApp.user("Ann");
        TestApp.account("a@b.c", "pw", "2999-12-31");
        // The first zone the course was created with; every reading and spec below is attached to
        // it, so the data screen lists them under one zone.
        zone = ZoneDao.getInstance(c).findCourseAllZoneById(course.getId()).get(0);
    }

    /**
     * Inserts one sample into set `set`. The set label also feeds the time and moisture, so set
     * "1" gives minute 01 and moisture "21.00", and a higher set is written as a later time. With
     * an image name, it writes a three-byte file under the SD image folder so the photo step of
     * the e-mail finds a real file.
     */
    private Data reading(String set, String image) throws Exception {
        Data d = new Data();
        d.setTime("2020-05-01 10:0" + set + ":00");
        d.setCourse(course.getCoursename());
        d.setCourseId(course.getId());
        d.setZone(zone.getZonename());
        d.setZoneId(zone.getId());
        d.setDataSet(set);
        d.setSerial("SN1");
        d.setMoisture("2" + set + ".00");
        if (image != null) {
            File photo = new File(UtilTool.getSDPath() + UtilTool.POGO_IMAGE + image);
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            d.setImageName(image);
        }
        DataDao.getInstance(c).insertData(d);
        return d;
    }

    /**
     * Polls through TestApp.await until the adapter holds exactly `rows` items, since the list may
     * fill after the activity opens; it returns await's answer rather than failing on its own.
     */
    private static boolean shows(final ListView list, final int rows) throws Exception {
        return TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * Joins the last path segments of the first two attachment URIs of a multi-file send, for
     * example "data.csv,spec.csv"; the intent must carry at least two streams.
     */
    private static String names(Intent mail) {
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        return files.get(0).getLastPathSegment() + "," + files.get(1).getLastPathSegment();
    }

    /**
     * Clicks the yes view of the most recent dialog; every delete and clear here waits for this
     * confirmation.
     */
    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
    }

    @Test
    public void listsDeletesMailsFromTheSpecsViewAndClears() throws Exception {
        // Only set 1 has a photo; set 2 is written with a later time, so it is the row shown
        // first.
        reading("1", "P1-1.jpg");
        reading("2", null);
        MySpec spec = new MySpec();
        spec.setCourse(course);
        spec.setZone(zone);
        spec.setSpeed("9.5");
        SpecDao.getInstance(c).insertSpec(spec);
        // The settings button starts the next screen; TestApp.started picks up that intent and
        // TestApp.open builds the data activity from it.
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        home.findViewById(R.id.tv_home_setting).performClick();
        DataActivity screen = TestApp.open(TestApp.started(home));
        ListView list = (ListView) screen.findViewById(R.id.lv_datas);
        assertTrue(shows(list, 2));

        // delete one: the newest row comes first
        TestApp.tapRow(list, 0, R.id.delete_btn);
        assertEquals(str(R.string.delete_specific_data), TestApp.dialogText());
        yes();
        assertEquals(1, list.getAdapter().getCount());
        // The delete reaches the table too: the one sample left is set 1.
        assertEquals("1", DataDao.getInstance(c).findAllData().get(0).getDataSet());

        // the specs view mails both files, then the samples' photos
        screen.findViewById(R.id.cb_spec).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0) instanceof MySpec);
        screen.findViewById(R.id.btn_email).performClick();
        // The first send carries both CSV files. Only after it returns RESULT_OK does the screen
        // start a second send with the photos, so the result must be fed back before the next
        // intent is read.
        Intent csv = shadowOf(screen).getNextStartedActivity();
        assertEquals("data.csv,spec.csv", names(csv));
        shadowOf(screen).receiveResult(csv, android.app.Activity.RESULT_OK, null);
        Intent photos = shadowOf(screen).getNextStartedActivity();
        assertEquals("P1-1.jpg", ((Uri) photos.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // back to the samples, clear all
        screen.findViewById(R.id.cb_spec).performClick();
        // Switching back first makes the clear act on the samples, not on the specs.
        screen.findViewById(R.id.btn_clear).performClick();
        assertEquals(str(R.string.delete_all_data), TestApp.dialogText());
        yes();
        assertTrue(DataDao.getInstance(c).findAllData().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void longPressOnASetListsThatSetsSamples() throws Exception {
        reading("1", null);
        reading("2", null);
        reading("2", null);
        MainActivity_New main = Robolectric.buildActivity(MainActivity_New.class).setup().get();
        // The set record is found by the zone id; raising its number to 2 makes the set list show
        // sets 1 and 2.
        DataSet set = DataSetDao.getInstance(c).findDataSetById(zone.getId());
        set.setDataSet(2);
        DataSetDao.getInstance(c).updateDataset(set);
        main.findViewById(R.id.btn_set).performClick();
        DataSetActivity sets = TestApp.open(shadowOf(main).getNextStartedActivity());
        ListView setList = (ListView) sets.findViewById(R.id.lv_dataset);
        assertEquals(2, setList.getAdapter().getCount());
        // A long press on position 1, the second row, must report itself handled and start the
        // data screen for set 2.
        assertTrue(setList.getOnItemLongClickListener().onItemLongClick(setList, null, 1, 1)); // no tap after it
        DataActivity screen = TestApp.open(shadowOf(sets).getNextStartedActivity());
        ListView list = (ListView) screen.findViewById(R.id.lv_datas);
        // Only the two samples of set 2 are listed; the set 1 sample is left out.
        assertTrue(shows(list, 2));
        assertEquals("2", ((Data) list.getAdapter().getItem(0)).getDataSet());

        DataSetDao.getInstance(c).deleteDataSet(zone.getId()); // as deleting a sample with its set does
        main.findViewById(R.id.btn_set).performClick();
        DataSetActivity noRow = TestApp.open(shadowOf(main).getNextStartedActivity());
        // With the zone's set record gone, the add tap must rebuild it; both the list and the
        // stored set number come back as 2.
        noRow.findViewById(R.id.lly_add).performClick();
        assertEquals(2, ((ListView) noRow.findViewById(R.id.lv_dataset)).getAdapter().getCount());
        assertEquals(2, DataSetDao.getInstance(c).findDataSetById(zone.getId()).getDataSet());
    }
}
