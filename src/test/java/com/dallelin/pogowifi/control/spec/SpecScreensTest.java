/*
 * Robolectric tests that go from a start screen to a saved MySpec row and check every stored
 * field. One path goes from HomePageAct's specs tile to SpecAct's typed fields and a phone GPS
 * fix; the other goes from ConnectActivity's side menu to the keypad, where digits are entered key
 * by key. Location fixes are simulated on the shadow LocationManager, and the main looper is idled
 * so that they are delivered before the save. Each test expects exactly one spec to be saved.
 */
package com.dallelin.pogowifi.control.spec;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.control.main.ConnectActivity;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.control.main.SelectZoneActivity;
import com.dallelin.pogowifi.control.main.SpecsFragment;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.Gps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The spec tab (SpecAct/SpecsFragment) and the keypad screen SpecActivity: values saved as MySpec. */
@RunWith(PogoTestRunner.class)
public class SpecScreensTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.course("Park");
        TestApp.user("Ann");
    }

    /**
     * Clicks the views in the order given, which for the keypad is the sequence of keys entered.
     */
    static void tap(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /**
     * Fails unless exactly one spec is stored, so a save that writes twice, or not at all, is
     * caught here.
     */
    static MySpec onlySpec() {
        List<MySpec> specs = SpecDao.getInstance(RuntimeEnvironment.getApplication()).findAllSpec();
        assertEquals(1, specs.size());
        return specs.get(0);
    }

    @Test
    public void specsTabSavesTheTypedValuesForThePickedZone() throws Exception {
        // The wifi name and an account with a far expiry date are set before HomePageAct is built,
        // so the home screen starts with a device network and a valid login.
        TestApp.wifi("POGO_12");
        UserModel m = TestApp.account("a@b.c", "pw", "2999-12-31");
        AppCahe.saveLoginInfo(RuntimeEnvironment.getApplication(), m);
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        home.findViewById(R.id.tv_home_specs).performClick();
        // Robolectric does not launch started activities, so the intent is built into its own
        // controller; it is kept so the screen can be destroyed at the end.
        ActivityController<SpecAct> screen = Robolectric.buildActivity(SpecAct.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity specs = screen.get();
        // The first zone is shown by default; picking position 1 switches to "Field 02", which is
        // what gets saved.
        assertEquals("Field 01", ((TextView) specs.findViewById(R.id.tv_zone_name)).getText().toString());
        tap(specs, R.id.tv_zone_name);
        TestApp.pick(R.id.lv_zone, 1);
        int[] ids = {R.id.ed_speed_ft, R.id.ed_speed_in, R.id.ed_firmness, R.id.ed_firmness2, R.id.ed_smoothness,
                R.id.ed_uniformity, R.id.ed_color, R.id.ed_custom1, R.id.ed_custom2, R.id.et_memo};
        ((EditText) specs.findViewById(R.id.ed_color)).setText(".");
        String[] values = {"9", "6", "0.25", "300", "80", "90", "70", "5", "6", "wet edge"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) specs.findViewById(ids[i])).setText(values[i]);
        }
        // no fix from the device: the phone's own location is saved
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(47.28521);
        phone.setLongitude(-122.535901);
        shadowOf((LocationManager) specs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        // Idling the main looper delivers the simulated fix before the save, so the saved
        // coordinates are the phone's ("47.28521", as given, without padding).
        shadowOf(getMainLooper()).idle();
        tap(specs, R.id.btn_save);

        MySpec spec = onlySpec();
        assertEquals("Field 02", spec.getZone().getZonename());
        assertEquals("47.28521", spec.getLatitude());
        assertEquals("-122.535901", spec.getLongitude());
        // The feet and inches fields are saved together as one speed: 9 and 6 give "9.6".
        assertEquals("9.6", spec.getSpeed());
        assertEquals("0.25", spec.getFirmness());
        assertEquals("300", spec.getFirmness2());
        assertEquals("80", spec.getSmoothness());
        assertEquals("90", spec.getUniformity());
        assertEquals("70", spec.getColor());
        assertEquals("5", spec.getCustom1());
        assertEquals("6", spec.getCustom2());
        assertEquals("wet edge", spec.getMemo());
        assertEquals(str(R.string.data_save_success), ShadowToast.getTextOfLatestToast());
        // After a save, the speed field is reset to "0".
        assertEquals("0", ((EditText) specs.findViewById(R.id.ed_speed_ft)).getText().toString());

        // the closed screen's tab no longer listens to the phone's GPS
        screen.destroy();
        // The private field is read by its name "listeners", so renaming that field in Gps breaks
        // this check.
        java.lang.reflect.Field listeners = Gps.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object l : (List<?>) listeners.get(Gps.getInstance(specs))) {
            assertFalse(l instanceof SpecsFragment);
        }
    }

    @Test
    public void keypadScreenOpensFromTheSideMenuAndSavesEveryField() throws Exception {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        tap(connect, R.id.menu_spec);
        SpecActivity keypad = TestApp.open(shadowOf(connect).getNextStartedActivity());
        // speed 9 . 11, firmness 0.12, slopes +5 and 0, custom 7 and 0
        tap(keypad, R.id.tv_num9, R.id.tv_right, R.id.tv_num1, R.id.tv_num1, R.id.tv_right, R.id.tv_num1,
                R.id.tv_num2, R.id.tv_right, R.id.tv_num5, R.id.tv_right, R.id.tv_num0, R.id.tv_right, R.id.tv_num7);
        assertEquals("+5", ((TextView) keypad.findViewById(R.id.tv_3)).getText().toString());
        // the phone's GPS picked while the device has a fix
        TestApp.deviceFix();
        com.dallelin.pogowifi.util.Gps.getInstance(keypad);
        android.location.Location phone = new android.location.Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(40.5);
        phone.setLongitude(-75.25);
        shadowOf((LocationManager) keypad.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(keypad, R.id.loc_gps_but, R.id.tv_save);

        MySpec spec = onlySpec();
        assertEquals("Field 01", spec.getZone().getZonename());
        assertEquals("9.11", spec.getSpeed());
        assertEquals("0.12", spec.getFirmness());
        assertEquals("+5", spec.getSlope1());
        assertEquals("0", spec.getSlope2());
        assertEquals("7", spec.getCustom1());
        assertEquals("0", spec.getCustom2());
        assertEquals("40.5", spec.getLatitude());
        // Saving on the keypad keeps the screen open for further entries.
        assertFalse(keypad.isFinishing());

        // the zone picker lists the course's zones (each has its "00" location without coordinates)
        tap(keypad, R.id.rly_zones);
        SelectZoneActivity zones = TestApp.open(shadowOf(keypad).getNextStartedActivity());
        ListView list = (ListView) zones.findViewById(R.id.lv_zone);
        assertEquals(6, list.getAdapter().getCount());
        // A child count above zero shows that the rows were laid out, not just counted by the
        // adapter.
        assertTrue(list.getChildCount() > 0);
        list.performItemClick(null, 2, 2);
        assertEquals(".control.main.SelectLocationActivity",
                shadowOf(zones).getNextStartedActivity().getComponent().getShortClassName());
    }
}
