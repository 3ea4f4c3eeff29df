/*
 * Tests how the app picks its first screen and handles the saved account. SplashActivity is built
 * and the activity it starts is read, with the account set by account(...) and the network by
 * offline() or wifi(...). Without an account the start goes to LoginActivity. With one it goes to
 * HomePageAct as the saved user, and on an ordinary wifi it also logs in to the cloud, whether
 * that login succeeds, finds the account expired or fails. Further tests cover logout, a wifi
 * change while Home is paused, and the register and forgot-password links of the login screen.
 * setUp resets the database singletons, so every saved account and course belongs to one test
 * alone.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.help.HelpWebViewAct;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.util.UtilTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class AccountTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static Intent start() throws Exception {
        // Builds SplashActivity through its full lifecycle and returns the intent it started,
        // which the tests compare by component class name.
        return started(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void startWithoutAccountOpensLogin() throws Exception {
        offline();
        assertEquals(LoginActivity.class.getName(), component(start()));
    }

    @Test
    public void startOfflineOrOnPogoWifiOpensHomeAsTheSavedUser() throws Exception {
        account("a@b.example", "pw", "2001-01-01 00:00:00");
        offline();
        assertEquals(HomePageAct.class.getName(), component(start()));
        assertEquals(1, PogoWifiApplication.getInstance().getCurrentUser().getId());
        // the CSV e-mails of the setup screens take their title from the app's user
        assertTrue(UtilTool.getEmailTitle(context, "Zones").endsWith(" Zones"));

        // Clearing the user makes the second start prove that it loads the saved user again rather
        // than keeping the one from the first start.
        PogoWifiApplication.getInstance().setUser(null);
        wifi("POGO-12");
        assertEquals(HomePageAct.class.getName(), component(start()));
        assertEquals(1, PogoWifiApplication.getInstance().getCurrentUser().getId());
    }

    @Test
    public void startLogsTheSavedAccountInThenOpensHome() throws Exception {
        CloudStandIn cloud = cloud();
        wifi("Clubhouse");
        try {
            cloud.addAccount("a@b.example", "pw", "Ann", "admin", 1, 1, 1);
            account("a@b.example", "pw", "");
            assertEquals(HomePageAct.class.getName(), component(start()));
            assertEquals(-1, AppCahe.getLoginInfo(context).getUserType()); // expired: no cloud features
            assertEquals(1, PogoWifiApplication.getInstance().getCurrentUser().getId());

            // After the cloud's expiry for the account is moved ahead, the same start yields user
            // type 1 instead of -1.
            cloud.setExpiry("a@b.example", "2999-01-01 00:00:00");
            assertEquals(HomePageAct.class.getName(), component(start()));
            assertEquals(1, AppCahe.getLoginInfo(context).getUserType());
            assertEquals(1, PogoWifiApplication.getInstance().getCurrentUser().getId());

            // a failed login (wrong saved password) opens Home as the saved user too
            PogoWifiApplication.getInstance().setUser(null);
            account("a@b.example", "old", "");
            assertEquals(HomePageAct.class.getName(), component(start()));
            assertEquals(1, PogoWifiApplication.getInstance().getCurrentUser().getId());
        } finally {
            // The cloud is stopped in finally so it does not stay up after a failed assertion.
            stop(cloud);
        }
    }

    /**
     * Prepares an offline start with a saved account and a course, then builds Home from the
     * intent SplashActivity starts. The controller is returned so tests can drive Home's
     * lifecycle.
     */
    private ActivityController<HomePageAct> home() throws Exception {
        account("a@b.example", "pw", "2001-01-01 00:00:00");
        course("Park");
        offline();
        return Robolectric.buildActivity(HomePageAct.class, start()).setup();
    }

    @Test
    public void logoutClearsTheLoginAndDataThenOpensLogin() throws Exception {
        HomePageAct home = home().get();
        home.findViewById(R.id.tv_home_logout).performClick();
        assertEquals(str(R.string.logout), dialogText());
        // Confirming with the dialog's yes button is what performs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();

        // The checks after the redirect require logout to clear the cached login, the course table
        // and the application's current user and course.
        assertEquals(LoginActivity.class.getName(), component(started(home)));
        assertEquals(0, AppCahe.getLoginInfo(context).getUser_id());
        assertTrue(CourseDao.getInstance(context).findAllCourse().isEmpty());
        assertNull(PogoWifiApplication.getInstance().getCurrentUser());
        assertNull(PogoWifiApplication.getInstance().getCourse());
    }

    @Test
    public void wifiChangeSendsTheUserToLogin() throws Exception {
        ActivityController<HomePageAct> controller = home();
        HomePageAct home = controller.get();
        // The saved SSID now differs from the network that offline() set, and pausing then
        // resuming Home makes it notice the change.
        PogoWifiApplication.getInstance().setSSID("POGO-12");
        controller.pause().resume();
        Intent next = started(home);
        assertEquals(LoginActivity.class.getName(), component(next));
        // Masking the flags checks that the FLAG_ACTIVITY_CLEAR_TOP bit alone is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // After the redirect, the application's saved SSID matches the wifi name the device
        // reports.
        assertEquals(UtilTool.getWifiSSID(home), PogoWifiApplication.getInstance().getSSID());
    }

    @Test
    public void registerLinkOpensTheRegisterPage() throws Exception {
        offline();
        Activity login = open(start());
        login.findViewById(R.id.tv_login_register).performClick();
        HelpWebViewAct page = open(started(login));
        assertEquals(str(R.string.login_register), ((TextView) page.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals(PogoWifiApplication.RegisterUrl,
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordFieldChecksKeepTheScreenOpen() throws Exception {
        offline();
        Activity login = open(start());
        login.findViewById(R.id.tv_forget_psw).performClick();
        ForgetPswAct forget = open(started(login));
        TextView submit = (TextView) forget.findViewById(R.id.tv_forget_psw_submit);
        // An empty entry and a malformed one are tried in turn. Each must show its own message and
        // leave the screen open with submit still clickable for another try.
        for (String typed : new String[]{"", "not-an-email"}) {
            ((EditText) forget.findViewById(R.id.ed_forget_psw)).setText(typed);
            submit.performClick();
            assertEquals(str(typed.isEmpty() ? R.string.empty_user_name : R.string.alert_pleasevalidemail), dialogText());
            Dialog message = ShadowDialog.getLatestDialog();
            message.findViewById(R.id.dialog_message_ok).performClick();
            // Idling the main looper lets the dismissal from the OK click finish before the dialog
            // is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(message.isShowing());
            assertFalse(forget.isFinishing());
            assertTrue(submit.isClickable());
        }
        ((EditText) forget.findViewById(R.id.ed_forget_psw)).setText("a@b.example");
        submit.performClick();
        assertTrue(await(() -> str(R.string.alert_connect_gps).equals(dialogText())));
        assertTrue(submit.isClickable());
    }
}
