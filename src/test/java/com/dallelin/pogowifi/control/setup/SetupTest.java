/*
 * Robolectric tests that drive the setup screens through taps and check the screens they open, the
 * database rows they write and the CSV text they mail. setUp clears the stored state, seeds a
 * course named "Park" and puts a new User on the application singleton, so the zone list starts
 * with six zones in each test. Screens are chained by hand: each tap that starts an activity is
 * followed by next(...), which yields the started screen, and TestApp.back(...) returns to the
 * screen before it. The tests also read and set static application state, such as
 * PogoWifiApplication.selectZone and isHasGps.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.Gps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dallelin.pogowifi.TestApp.next;
import static com.dallelin.pogowifi.TestApp.tapRow;
import static com.dallelin.pogowifi.TestApp.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class SetupTest {
    /**
     * The Robolectric application context, used only to reach the DAO singletons for reading back
     * what the screens saved.
     */
    private Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // fresh() must run before course(), so the seeded course and the new User are the only
        // state the screens see.
        TestApp.fresh();
        TestApp.course("Park");
        PogoWifiApplication.getInstance().setUser(new User());
    }

    /** Taps cell pos of the setup grid (opened as Home's property tile opens it). */
    static <T extends Activity> T cell(int pos) throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((GridView) setup.findViewById(R.id.gv_setup)).performItemClick(null, pos, 0);
        return next(setup);
    }

    /**
     * Confirms the dialog most recently shown, so it must be called right after a tap on a row's
     * delete button.
     */
    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
    }

    @Test
    public void setupGridOpensEachList() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        GridView grid = (GridView) setup.findViewById(R.id.gv_setup);
        assertEquals(6, grid.getAdapter().getCount());
        // Cells 0, 2 and 4 all open ZoneActivity and differ only by the goto extra (0, 2 and 3);
        // the other cells open their own screens with goto 0.
        Class<?>[] screens = {ZoneActivity.class, WarningsActivity.class, ZoneActivity.class, LandMarkActivity.class,
                ZoneActivity.class, PathActivity.class};
        int[] gotos = {0, 0, 2, 0, 3, 0};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, 0);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own click.
            Intent next = shadowOf(setup).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // getIntExtra falls back to 0, so for the cells expected to give 0 a missing extra
            // passes as well.
            assertEquals(gotos[i], next.getIntExtra("goto", 0));
        }
    }

    @Test
    public void zonesAreFilteredAddedWithPointsAndMemosEditedDeletedAndMailed() throws Exception {
        ZoneActivity zones = cell(0);
        ListView list = (ListView) zones.findViewById(R.id.lv_zone);
        assertEquals(6, list.getAdapter().getCount());
        zones.findViewById(R.id.tv_select_zoneType).performClick();
        // Entry 8 of the type chooser is expected to leave only the "Others" zone in the list.
        TestApp.pick(R.id.lv_zone, 8);
        assertEquals("Others", ((Zone) list.getAdapter().getItem(0)).getZonename());
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0, R.id.front);
        AddZoneActivity others = next(zones);
        // Saving Others unchanged and coming back must keep the filter in place, so the list still
        // has one row.
        others.findViewById(R.id.btn_save).performClick();
        TestApp.back(zones, others);
        assertEquals(1, list.getAdapter().getCount());
        zones.findViewById(R.id.tv_select_zoneType).performClick();
        TestApp.pick(R.id.lv_zone, 0);
        assertEquals(6, list.getAdapter().getCount());

        // The device fix is given before the zone is added, so both GPS taps below record it; two
        // taps give two points, stored as "lat,lon,alt" triples joined by '#'.
        TestApp.deviceFix();
        zones.findViewById(R.id.lly_add).performClick();
        AddZoneActivity add = next(zones);
        type(add, R.id.tv_zone_name, "Tee 1");
        add.findViewById(R.id.tv_select_zone_type).performClick();
        // Position 3 in this chooser is expected to store type id 4, which is checked after the
        // save.
        TestApp.pick(R.id.lv_zone, 3);
        add.findViewById(R.id.btn_gps).performClick();
        add.findViewById(R.id.btn_gps).performClick();
        add.findViewById(R.id.btn_memo).performClick();
        MemoActivity memos = next(add);
        memos.findViewById(R.id.btn_add).performClick();
        AddMemoActivity memo = next(memos);
        ((EditText) memo.findViewById(R.id.memo)).setText("Soft ground");
        memo.findViewById(R.id.btn_save).performClick();
        TestApp.back(memos, memo);
        // The memo list's own back button is what returns to the zone editor; the memo is kept
        // under the zone's id with type ZONE.
        memos.findViewById(R.id.btn_base_back).performClick();
        TestApp.back(add, memos);
        add.findViewById(R.id.btn_save).performClick();
        TestApp.back(zones, add);
        assertEquals(7, list.getAdapter().getCount());
        // selectZone is expected to hold the zone just saved, so its id reads the new row back.
        Zone tee = ZoneDao.getInstance(app).findZoneForId(PogoWifiApplication.selectZone.getId());
        assertEquals("Tee 1", tee.getZonename());
        assertEquals(4, tee.getTid());
        assertEquals("47.285210,-122.535901,0.000000#47.285210,-122.535901,0.000000", tee.getPoints());
        assertEquals("Soft ground", MemoDao.getInstance(app).findMemoList(tee.getId(), Memo.MemoType.ZONE.ordinal()).get(0).getMemo());
        // Saving a new zone also creates one location and five warnings for it; the delete step
        // below expects those same counts to go away with a zone.
        assertEquals(1, tee.getLocations().size());
        assertEquals(5, tee.getWarnings().size());

        tapRow(list, 6, R.id.edit_btn);
        AddZoneActivity edit = next(zones);
        type(edit, R.id.tv_zone_name, "Field 01");
        edit.findViewById(R.id.btn_save).performClick();
        // "Field 01" is already the name of another zone, so this save is refused and the editor
        // stays open; a unique name then goes through.
        assertFalse(edit.isFinishing());
        type(edit, R.id.tv_zone_name, "Tee 2");
        edit.findViewById(R.id.btn_save).performClick();
        TestApp.back(zones, edit);
        assertEquals("Tee 2", ZoneDao.getInstance(app).findZoneForId(tee.getId()).getZonename());

        // Totals are taken before the delete so the rows removed with the zone show as
        // differences: one location and five warnings.
        int locations = LocationDao.getInstance(app).findAllLocation().size();
        int warnings = WarningDao.getInstance(app).findAllWarnings().size();
        Zone field1 = (Zone) list.getAdapter().getItem(0);
        tapRow(list, 0, R.id.delete_btn);
        yes();
        assertEquals(6, list.getAdapter().getCount());
        assertNull(ZoneDao.getInstance(app).findZoneForId(field1.getId()));
        assertEquals(locations - 1, LocationDao.getInstance(app).findAllLocation().size());
        assertEquals(warnings - 5, WarningDao.getInstance(app).findAllWarnings().size());

        zones.findViewById(R.id.btn_email).performClick();
        String csv = TestApp.mailed(zones);
        // The mailed text begins with the file name, then quoted CSV rows ending in CRLF; with
        // Field 01 deleted, Field 02 is the first row, and its points are empty.
        assertTrue(csv, csv.startsWith("Zones.csv\n\"ZoneName\",\"GPS Points\"\r\n\"Field 02\",\"\"\r\n"));
        assertTrue(csv, csv.contains("\"Tee 2\",\"47.285210,-122.535901,0.000000#47.285210,-122.535901,0.000000\""));
    }

    @Test
    public void locationsTakePogoOrPhoneGpsAndAreEditedDeletedAndMailed() throws Exception {
        // the setup's way to the locations: the zone list picks the zone
        ZoneActivity zones = Robolectric.buildActivity(ZoneActivity.class, new Intent(app, ZoneActivity.class)
                .putExtra("isGoToOther", true).putExtra("goto", 1)).setup().get();
        tapRow((ListView) zones.findViewById(R.id.lv_zone), 1, R.id.front);
        LocationActivity locations = next(zones);
        ListView list = (ListView) locations.findViewById(R.id.lv_location);
        // The only row is the zone's default location.
        assertEquals(1, list.getAdapter().getCount());

        TestApp.deviceFix();
        locations.findViewById(R.id.lly_add).performClick();
        AddLocationActivity add = next(locations);
        type(add, R.id.tv_location_name, "Pin A");
        // A lone "." as latitude is refused with the lat_format dialog; the GPS tap then fills the
        // fields from the device fix, and the save goes through.
        type(add, R.id.tv_latitude, ".");
        add.findViewById(R.id.btn_add_location).performClick();
        assertEquals(TestApp.str(R.string.lat_format), TestApp.dialogText());
        add.findViewById(R.id.btn_gps).performClick();
        add.findViewById(R.id.btn_add_location).performClick();
        TestApp.back(locations, add);
        assertEquals(2, list.getAdapter().getCount());
        Location pin = (Location) list.getAdapter().getItem(1);
        assertEquals("Field 02", pin.getZone().getZonename());
        // Coordinates and altitude are stored as strings with six decimals, e.g. 15.5 becomes
        // "15.500000".
        assertEquals("47.285210", pin.getLatitude());
        assertEquals("15.500000", pin.getAltitude());

        // the phone's own GPS when the device gives none
        PogoWifiApplication.isHasGps = false;
        // The Gps singleton is made before the fix is simulated so that it is already listening
        // when the fix arrives; with isHasGps false, the GPS tap takes the phone's location.
        Gps.getInstance(app);
        android.location.Location phone = new android.location.Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(40.5);
        phone.setLongitude(-120.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        tapRow(list, 1, R.id.front);
        AddLocationActivity edit = next(locations);
        type(edit, R.id.tv_location_name, "Pin B");
        edit.findViewById(R.id.btn_gps).performClick();
        // The GPS tap must not raise the invalid-GPS alert.
        assertNotEquals(TestApp.str(R.string.alert_gpsinvalid), TestApp.dialogText());
        edit.findViewById(R.id.btn_add_location).performClick();
        TestApp.back(locations, edit);
        // The edited pin keeps its row, which is still the last row of all locations.
        pin = LocationDao.getInstance(app).findAllLocation().get(LocationDao.getInstance(app).findAllLocation().size() - 1);
        assertEquals("Pin B", pin.getLocationname());
        assertEquals("40.500000", pin.getLatitude());
        assertEquals("-120.250000", pin.getLongitude());

        locations.findViewById(R.id.btn_email).performClick();
        String csv = TestApp.mailed(locations);
        // Longitude comes before latitude in each row, and the default "00" location is exported
        // with empty coordinates.
        assertEquals("Locations.csv\n\"Zone\",\"Location\",\"longitude\",\"lantitude\"\r\n"
                + "\"Field 02\",\"00\",\"\",\"\"\r\n\"Field 02\",\"Pin B\",\"-120.250000\",\"40.500000\"\r\n", csv);

        tapRow(list, 1, R.id.delete_btn);
        yes();
        assertEquals(1, list.getAdapter().getCount());
        // After the delete, the row is gone from the table itself, not only from the list.
        assertNull(LocationDao.getInstance(app).getSimpleDao().queryForId(pin.getId()));
    }
}
