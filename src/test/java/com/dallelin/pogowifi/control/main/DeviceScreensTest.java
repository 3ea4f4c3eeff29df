/*
 * Runs the connect screen and the main sampling screen against a DeviceStandIn that serves fixed
 * readings and a fixed position. setUp clears the app-wide selected zone and connect flag, starts
 * the device, refreshes the sockets and saves an account and course "Park". tearDown stops the
 * device so each test starts its own. The connect test checks that the Pogo network is required
 * and what a connect reads. The main test samples, saves, adds a memo, opens the pickers and
 * finally switches to the phone's GPS.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.spec.SpecActivity;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSetAVG;
import com.dallelin.pogowifi.db.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import standin.DeviceStandIn;

import static com.dallelin.pogowifi.TestApp.await;
import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device screens with the side menu: ConnectActivity and MainActivity_New. */
@RunWith(PogoTestRunner.class)
public class DeviceScreensTest {
    DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        // selectZone and the connect flag are static app state, so a value left by an earlier test
        // would change which zone the screens use.
        PogoWifiApplication.selectZone = null;
        PogoWifiApplication.getInstance().setConnect(false);
        device = new DeviceStandIn();
        // The first value is the moisture; the tests expect 0.253 to be saved as "25.30", and
        // 0.453 and 0.153 give 45.3 and 15.3 the same way.
        device.setReading(0.253, 0.21, 21.5, 0.18, 20.4, 1.2, 20.1, 1.1);
        device.setPosition(47.51234, -122.25678, 12, 15.5);
        device.start();
        TestApp.freshSockets();
        TestApp.account("ann@club.example", "pw", "2999-01-01 00:00:00");
        TestApp.course("Park");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(device);
    }

    @Test
    public void connectNeedsThePogoNetworkThenReadsAddressSerialAndSoilType() throws Exception {
        device.setSoilMode("0001");
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.btn_connect).performClick();
        // With no Pogo network joined, connect stops at the not-Pogo alert and starts nothing.
        assertEquals(str(R.string.alert_notpogowifi), TestApp.dialogText());

        TestApp.wifi("POGO 123");
        final ConnectActivity pogo = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Draining screens started during setup makes the next started intent the one from the
        // connect tap.
        while (shadowOf(pogo).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        pogo.findViewById(R.id.btn_connect).performClick();
        assertTrue(await(() -> shadowOf(pogo).peekNextStartedActivity() != null));
        Intent next = shadowOf(pogo).getNextStartedActivity();
        assertEquals(MainActivity_New.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("BUNDLE_KEY_CONNECT_2_MAIN", false));
        // Soil mode "0001" set on the device is expected to be shown as "Sand".
        assertEquals("Sand", PogoWifiApplication.getInstance().getSoilType());
        assertTrue(PogoWifiApplication.getInstance().isConnect());
    }

    @Test
    public void mainScreenSamplesSavesWithMemoAndOpensItsPickers() throws Exception {
        User user = new User();
        user.setId(1);
        PogoWifiApplication.getInstance().setUser(user);
        TestApp.wifi("POGO 123");
        PogoWifiApplication.startLoadGps();
        // The wait ensures the device's position is loaded before the main screen samples, so
        // latitude 47.51234 is stored.
        assertTrue(await(() -> PogoWifiApplication.isHasGps));
        final MainActivity_New main = Robolectric.buildActivity(MainActivity_New.class).setup().get();
        DataSetDao.getInstance(main).deleteDataSet(PogoWifiApplication.selectZone.getId()); // as deleting a sample with its set does

        main.findViewById(R.id.plusImageView).performClick(); // sample and save
        assertTrue(await(() -> DataDao.getInstance(main).findAllData().size() == 1));
        Data d = DataDao.getInstance(main).findAllData().get(0);
        assertEquals("25.30", d.getMoisture());
        assertEquals(47.51234, Double.parseDouble(d.getLatitude()), 1e-5);
        // The serial "123" matches the number in the network name "POGO 123".
        assertEquals("123", d.getSerial());
        assertEquals("8.30", d.getSalinity()); // as shown: compensated EC 2.1 / moisture 25.3
        assertTrue(System.currentTimeMillis() - DataSetDao.getInstance(main).findDataSetById(d.getZoneId()).getDataSetTime() < 60000);

        device.setReading(0.453, 0.21, 21.5, 0.18, 20.4, 1.2, 20.1, 1.1);
        // This 45.3 reading is sampled but never saved, and the later average must leave it out.
        main.findViewById(R.id.btn_sample).performClick(); // a reading left unsaved
        final TextView sampleButton = (TextView) main.findViewById(R.id.btn_sample);
        assertTrue(await(() -> str(R.string.sample).contentEquals(sampleButton.getText())));
        // The reading is changed only after the button reads sample again, so the memo's sample
        // takes 15.3.
        device.setReading(0.153, 0.21, 21.5, 0.18, 20.4, 1.2, 20.1, 1.1);

        main.findViewById(R.id.btn_memo).performClick();
        ((EditText) main.findViewById(R.id.et_memo)).setText("dry spot");
        main.findViewById(R.id.btn_done).performClick();
        main.findViewById(R.id.btn_sample).performClick();
        assertTrue(await(() -> str(R.string.sample).contentEquals(sampleButton.getText())));
        main.findViewById(R.id.btn_save).performClick();
        List<Data> all = DataDao.getInstance(main).findAllData();
        assertEquals(2, all.size());
        assertEquals("dry spot", all.get(1).getMemo());
        DataSetAVG avg = DataSetAVGDao.getInstance(main).findDataSetAVGById(d.getZoneId(), 1);
        // Two saved rows give a mean of (25.3 + 15.3) / 2 = 20.3; the unsaved 45.3 would have made
        // it higher.
        assertEquals(2, avg.getCount());
        assertEquals((25.3 + 15.3) / 2, avg.getMoistureAvg(), 1e-4); // the saved readings only

        main.findViewById(R.id.btn_save).performClick(); // now the spec button
        assertEquals(SpecActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_set).performClick();
        Intent sets = shadowOf(main).getNextStartedActivity();
        // The sets screen is started with the zone of the saved rows as "zone_id".
        assertEquals(d.getZoneId(), sets.getIntExtra("zone_id", -1));
        main.findViewById(R.id.rly_zones).performClick();
        assertEquals(SelectZoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.loc_gps_but).performClick(); // the phone's GPS: no fix here
        main.findViewById(R.id.plusImageView).performClick();
        assertTrue(await(() -> DataDao.getInstance(main).findAllData().size() == 3));
        // With the phone's GPS picked and no fix, the third row is saved with latitude 0.
        assertEquals(0, Double.parseDouble(DataDao.getInstance(main).findAllData().get(2).getLatitude()), 0);
    }
}
