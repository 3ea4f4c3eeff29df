/*
 * Exercises the side menu through ConnectActivity: its labels, the intent each item starts, and
 * the connect, disconnect and turf controls that act on PogoWifiApplication state. setUp stores a
 * course and a user named Ann, and the logout label shows that name. The tap helper clicks a view
 * and returns the intent it started, and text reads a TextView's label. Connection and soil type
 * live on the application singleton. The test sets them directly and then pauses and resumes the
 * activity so the menu reads them again.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The side menu of the device screens (here in ConnectActivity, which nothing but the menu opens). */
@RunWith(PogoTestRunner.class)
public class MenuFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.course("Park");
        TestApp.user("Ann");
    }

    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensEachScreenSetsTheSoilAndTogglesTheConnection() {
        PogoWifiApplication app = PogoWifiApplication.getInstance();
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity connect = controller.get();
        assertEquals(str(R.string.title_logout) + "(Ann)", text(connect, R.id.menu_logout));
        assertEquals(str(R.string.connect), text(connect, R.id.menu_connect_statu));
        // Turf stays disabled while there is no connection.
        assertFalse(connect.findViewById(R.id.menu_turf).isEnabled());

        Intent data = tap(connect, R.id.menu_data);
        assertEquals("com.dallelin.pogowifi.control.menu.DataActivity", data.getComponent().getClassName());
        // From the menu, DataActivity gets an empty set name and zone id -1. Because getIntExtra's
        // default is 0 here, the -1 must really be in the intent.
        assertEquals("", data.getStringExtra("dataset2data_setname"));
        assertEquals(-1, data.getIntExtra("dataset2data_zoneid", 0));
        assertEquals(".control.setup.SetupActivity", tap(connect, R.id.menu_setup).getComponent().getShortClassName());
        assertEquals(".control.help.HelpActivity", tap(connect, R.id.menu_help).getComponent().getShortClassName());
        assertEquals(".control.spec.SpecActivity", tap(connect, R.id.menu_spec).getComponent().getShortClassName());
        Intent logout = tap(connect, R.id.menu_logout);
        assertEquals(".control.login.LoginActivity", logout.getComponent().getShortClassName());
        // Logout must carry FLAG_ACTIVITY_CLEAR_TOP so the screens above LoginActivity are
        // cleared.
        assertTrue((logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // not connected, off the POGO network: connecting stops at the SSID check
        tap(connect, R.id.menu_connect_statu);
        assertEquals(str(R.string.alert_notpogowifi), TestApp.dialogText());

        // connected: the menu offers turf and disconnect; Sand turns to turf
        app.setConnect(true);
        app.setSoilType("Sand");
        // The state set above reaches the menu only through this pause and resume. Only after it
        // does the label read disconnect and the soil type change.
        controller.pause().resume();
        assertEquals("turf", app.getSoilType());
        assertEquals(str(R.string.disconnect), text(connect, R.id.menu_connect_statu));
        app.setSoilType("Sand");
        // While connected, tapping turf turns a Sand soil type back into turf.
        tap(connect, R.id.menu_turf);
        assertEquals("turf", app.getSoilType());
        tap(connect, R.id.menu_connect_statu);
        // Tapping the status item while connected clears the connection, and the label goes back
        // to connect.
        assertFalse(app.isConnect());
        assertEquals(str(R.string.connect), text(connect, R.id.menu_connect_statu));
    }
}
