/*
 * Drives HomePageAct under Robolectric to check which screen or dialog each home tile leads to.
 * Each test starts from TestApp.fresh(). The home helper then stores a logged-in account with a
 * given role and expiry before building the activity. The tap helper clicks a tile and reports
 * either the started activity's short class name or the shown dialog's text, so one assertion
 * covers both outcomes. The first test varies the current Wi-Fi SSID, the role and the expiry, and
 * the second covers the missing-course prompt and the double-back exit.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.control.login.AddCourseActivity;
import com.dallelin.pogowifi.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() throws Exception {
        // Clears stored state so that courses, Wi-Fi and logins from an earlier test do not change
        // which tiles open.
        TestApp.fresh();
    }

    /**
     * The login is saved before setup() because the activity reads role and expiry while it is set
     * up. Each call builds a new HomePageAct over the same stored state.
     */
    private HomePageAct home(String role, String expiredAt) {
        UserModel m = TestApp.account("a@b.c", "pw", expiredAt);
        m.setUser_role(role);
        AppCahe.saveLoginInfo(RuntimeEnvironment.getApplication(), m);
        return Robolectric.buildActivity(HomePageAct.class).setup().get();
    }

    /** Taps a tile; returns the class of the screen it opened, or the text of the dialog it showed. */
    private String tap(HomePageAct home, int tile) {
        home.findViewById(tile).performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only what it started
        // itself. Null means the tap showed a dialog instead.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next != null ? next.getComponent().getShortClassName() : TestApp.dialogText();
    }

    @Test
    public void tilesFollowTheWifiTheRoleAndTheExpiry() {
        TestApp.course("Park");
        TestApp.wifi("POGO_12");
        // With a course, a POGO_ SSID and a far-future expiry, Sample opens but Analysis asks to
        // reset the network. Once the SSID is Office, Specs asks for the POGO network and Analysis
        // opens.
        HomePageAct home = home("admin", "2999-12-31");
        assertEquals(".control.main.SampleAct", tap(home, R.id.tv_home_sample));
        assertEquals(str(R.string.reset_network), tap(home, R.id.tv_home_analysis));
        TestApp.wifi("Office");
        assertEquals(str(R.string.reset_pogo), tap(home, R.id.tv_home_specs));
        assertEquals(".control.main.AnalysisAct", tap(home, R.id.tv_home_analysis));
        assertEquals(".control.setup.SetupActivity", tap(home, R.id.tv_home_property));

        // An expired staff account hides the add-course icon and shows the analysis lock.
        // Property, Analysis and Weather then give alerts instead of screens.
        home = home("staff", "2001-01-01");
        assertEquals(View.GONE, home.findViewById(R.id.im_add_course).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.im_home_analysis_lock).getVisibility());
        assertEquals(str(R.string.alert_property), tap(home, R.id.tv_home_property));
        assertEquals(str(R.string.no_clound_click), tap(home, R.id.tv_home_analysis));
        assertEquals(str(R.string.no_clound_click), tap(home, R.id.tv_home_weather));
        // a current account opens the property setup for staff too
        assertEquals(".control.setup.SetupActivity", tap(home("staff", "2999-12-31"), R.id.tv_home_property));
    }

    @Test
    public void withoutACourseAsksForOneAndBackTwiceExits() {
        HomePageAct home = home("admin", "2999-12-31");
        // With no course stored, setup itself starts AddCourseActivity, and the OK of the Sample
        // tile's dialog starts it a second time.
        assertEquals(AddCourseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(str(R.string.set_course), tap(home, R.id.tv_home_sample));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_ok).performClick();
        assertEquals(AddCourseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast and keeps the screen open, and the second back
        // finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertEquals("Press switch quit this app", ShadowToast.getTextOfLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
