/*
 * Follows one sampling run end to end. A DeviceStandIn answers with a fixed reading and GPS
 * position, and the home Sample tile opens SampleAct. The test checks the saved Data row, its
 * colour band, the zone averages, manual saving, adding a data set and switching zone. setUp
 * resets the database and the selected zone, starts the device, and then refreshes the sockets and
 * GPS loading; tearDown stops the device. Before the screen opens, the zone's moisture low warning
 * is raised above the reading so the reading lands in a warning band. Results written from device
 * callbacks are waited for with await.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

import static com.dallelin.pogowifi.TestApp.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class SampleActTest {
    DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        // selectZone is static and outlives a test, so it is cleared to make the zone chosen in
        // this run the only one that counts.
        PogoWifiApplication.selectZone = null;
        device = new DeviceStandIn();
        // As the asserts trace, 0.253 is stored as moisture 25.30, 0.21 as EC 2.10 and 21.5 as the
        // °C temperature. The two position values become the row's latitude and longitude.
        device.setReading(0.253, 0.21, 21.5, 0.18, 20.4, 1.2, 20.1, 1.1);
        device.setPosition(47.51234, -122.25678, 12, 15.5);
        device.start();
        TestApp.freshSockets();
        PogoWifiApplication.startLoadGps();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(device);
    }

    @Test
    public void readingsAreShownByTheZonesWarningsAndSavedAutomaticallyOrByHand() throws Exception {
        TestApp.account("ann@club.example", "pw", "2999-01-01 00:00:00");
        Context app = RuntimeEnvironment.getApplication();
        final Zone zone = ZoneDao.getInstance(app).findCourseAllZoneById(TestApp.course("Park").getId()).get(0);
        for (Warnings w : zone.getWarnings()) {
            // Only warnings of type "1" are changed and saved back, so the other thresholds stay
            // as the course set them.
            if ("1".equals(w.getWarningtype())) {
                w.setWarninglow(26); // 25.3 % is below this zone's "low"
                WarningDao.getInstance(app).updateWarnings(w);
            }
        }
        TestApp.wifi("POGO 123");
        // Sampling waits for a GPS fix so that the saved row carries the device's latitude and
        // longitude.
        assertTrue(await(() -> PogoWifiApplication.isHasGps));

        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        home.findViewById(R.id.tv_home_sample).performClick();
        final Activity sample = Robolectric.buildActivity(SampleAct.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        sample.findViewById(R.id.btn_sample).performClick();
        // The first tap saves with no save button because auto save starts on.
        assertTrue(await(() -> DataDao.getInstance(sample).findAllData().size() == 1));
        Data d = DataDao.getInstance(sample).findAllData().get(0);
        assertEquals("25.30", d.getMoisture());
        assertEquals("2.10", d.getEctc());
        assertEquals(21.5, Double.parseDouble(d.getTempC()), 0);
        assertEquals("8.30", d.getSalinity()); // as shown: compensated EC 2.1 / moisture 25.3
        assertEquals(47.51234, Double.parseDouble(d.getLatitude()), 1e-5);
        assertEquals(-122.25678, Double.parseDouble(d.getLongitude()), 1e-5);
        assertEquals("POGO 123", d.getSerial());
        assertEquals(zone.getId(), d.getZoneId());
        View moisture = sample.findViewById(R.id.moisture_displaywarningview).findViewById(R.id.rela_sampling);
        assertEquals(0xFFC3AE95, ((ColorDrawable) moisture.getBackground()).getColor());
        // the warning line marks the same (second) band
        assertEquals(View.VISIBLE, moisture.findViewById(R.id.color2).getVisibility());
        // With one reading in set 1, its moisture average is that reading, 25.3.
        assertEquals(25.3, DataSetAVGDao.getInstance(sample).findDataSetAVGById(zone.getId(), 1).getMoistureAvg(), 1e-4);

        ((CheckBox) sample.findViewById(R.id.cb_auto_save)).setChecked(true);
        ((CheckBox) sample.findViewById(R.id.cb_auto_save)).setChecked(false);
        // Checking and then unchecking auto save leaves it off, so this reading waits for the save
        // button and the row count stays at 1.
        sample.findViewById(R.id.btn_sample).performClick();
        final View save = sample.findViewById(R.id.btn_save);
        assertTrue(await(() -> save.getVisibility() == View.VISIBLE));
        assertEquals(1, DataDao.getInstance(sample).findAllData().size());
        save.performClick();
        // The manual save joins set 1, which gives two rows and a count of 2 in that set's average
        // row.
        assertEquals(2, DataDao.getInstance(sample).findDataByid(zone.getId(), 1).size());
        assertEquals(2, DataSetAVGDao.getInstance(sample).findDataSetAVGById(zone.getId(), 1).getCount());

        sample.findViewById(R.id.tv_add_data_set).performClick();
        // Add set moves the set label on to 2.
        assertTrue(((TextView) sample.findViewById(R.id.tv_data_set)).getText().toString().endsWith("2"));

        sample.findViewById(R.id.tv_zone_name).performClick();
        ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_zone);
        // Row 1 of the zone popup is the course's second zone, and it becomes both the label and
        // the static selectZone.
        picker.performItemClick(null, 1, 1);
        assertEquals("Field 02", ((TextView) sample.findViewById(R.id.tv_zone_name)).getText().toString());
        assertEquals("Field 02", PogoWifiApplication.selectZone.getZonename());
    }
}
