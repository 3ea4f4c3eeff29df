/*
 * Runs the login screen against a CloudStandIn holding three accounts and checks the alert each
 * input gets, what an expired account may do, and the forgotten-password request. Each test starts
 * from a reset database and a new login screen, and tearDown stops the cloud so the next test can
 * start its own. submit is the common step: fill both fields, tap login, and wait until a new
 * dialog with text appears or a screen is started. The expired-account tests log in before the
 * account's expiry is set in the cloud, then set it and log in again to see the locks lifted.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.control.menu.DataActivity;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.await;
import static com.dallelin.pogowifi.TestApp.dialogText;
import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class LoginCloudTest {
    CloudStandIn cloud;
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        cloud = new CloudStandIn(80, Files.createTempDirectory("cloud").toFile());
        // The accounts differ only in role and the first two numbers; the tests expect a 0 in the
        // first to raise the company-disabled alert and a 0 in the second the user-disabled one.
        cloud.addAccount("ann@club.example", "pw", "Ann", "admin", 1, 1, 1);
        cloud.addAccount("co@club.example", "pw", "Co", "admin", 0, 1, 1);
        cloud.addAccount("off@club.example", "pw", "Off", "staff", 1, 0, 1);
        cloud.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private String submit(String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.ed_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_login_psw)).setText(password);
        // The dialog shown before the tap is kept so the wait ignores it and ends only on a new
        // dialog or on a started screen.
        final Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.tv_login).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && dialogText() != null
                || shadowOf(login).peekNextStartedActivity() != null);
        // Returns the latest dialog's text; if the login started a screen instead, the result may
        // not come from this submit.
        return dialogText();
    }

    @Test
    public void checksFieldsAndRefusesWrongOrDisabledAccounts() throws Exception {
        assertEquals(str(R.string.empty_user_name), submit("", "pw"));
        // The local checks run in field order: empty email, then email format, then empty
        // password, all before the cloud is asked.
        assertEquals(str(R.string.alert_pleasevalidemail), submit("ann", "pw"));
        assertEquals(str(R.string.empty_user_password), submit("ann@club.example", ""));
        assertEquals(str(R.string.alert_loginfailded), submit("ann@club.example", "wrong"));
        assertEquals(str(R.string.alert_login_company_disable), submit("co@club.example", "pw"));
        assertEquals(str(R.string.alert_login_user_disable), submit("off@club.example", "pw"));
    }

    @Test
    public void expiredAccountIsLockedUntilMadeCurrent() throws Exception {
        TestApp.course("Park");
        // No expiry has been set for Ann in the cloud yet, so the login is treated as expired and
        // reports no_clound before going on to home.
        assertEquals(str(R.string.no_clound), submit("ann@club.example", "pw"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_ok).performClick();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent intent = shadowOf(login).getNextStartedActivity();
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class, intent).setup().get();
        home.findViewById(R.id.tv_home_analysis).performClick();
        assertEquals(str(R.string.no_clound_click), dialogText());

        // made current by the test: the pending course is uploaded, then the tree comes back with cloud ids
        cloud.setExpiry("ann@club.example", "2999-01-01 00:00:00");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.CheckBox) login.findViewById(R.id.cb_remember_psw)).setChecked(true);
        submit("ann@club.example", "pw");
        intent = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePageAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("Park", cloud.getCourses("ann@club.example").get(0).getAsJsonObject().get("name").getAsString());
        // A cloud_id above 0 shows the local course was overwritten by the tree downloaded after
        // the upload.
        assertTrue(CourseDao.getInstance(login).findAllCourse().get(0).getCloud_id() > 0);
        assertEquals("pw", ShareprefrenceTool.getAccount(login).getUser_psw());
        assertEquals(1, AppCahe.getLoginInfo(login).getUserType());
        home = Robolectric.buildActivity(HomePageAct.class, intent).setup().get();
        // Both lock icons hidden confirm that the current login unlocked analysis and weather.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.im_home_analysis_lock).getVisibility());
        assertEquals(android.view.View.GONE, home.findViewById(R.id.im_home_weather_lock).getVisibility());
    }

    @Test
    public void anExpiredLoginIsTheUserThatMailsThePhotos() throws Exception {
        TestApp.course("Park");
        submit("ann@club.example", "pw");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_ok).performClick();
        HomePageAct home = TestApp.open(TestApp.started(login));
        TestApp.pendingUploads(PogoWifiApplication.getInstance().getCourse()); // the download kept no unsent reading
        home.findViewById(R.id.tv_home_setting).performClick();
        DataActivity data = TestApp.open(TestApp.started(home));
        // The data screen loads its list off the main thread, so the wait holds until its one row
        // appears.
        await(() -> ((ListView) data.findViewById(R.id.lv_datas)).getAdapter().getCount() == 1);
        data.findViewById(R.id.btn_email).performClick();
        // Feeds RESULT_OK back for the screen the email button started; only then does the data
        // screen start the share intent read below.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivity(), Activity.RESULT_OK, null);
        Uri photo = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("P1-1.jpg", photo.getLastPathSegment());
    }

    @Test
    public void aFailedSettingsUploadEndsTheLoading() throws Exception {
        TestApp.course("Park");
        cloud.setExpiry("ann@club.example", "2999-01-01 00:00:00");
        // The sync path is saved and setHost is called afterwards with the activity; the test
        // expects this order to make the settings upload fail.
        ShareprefrenceTool.savePre(login, ShareprefrenceTool.KEY_URL_SYNC, "/nosync/");
        PogoWifiApplication.setHost(login);
        assertEquals(str(R.string.alert_uploadfaildtry_data), submit("ann@club.example", "pw"));
        // Whatever the failure, no InverseDialog may be left showing, so the loading state has
        // ended.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof com.dallelin.pogowifi.dialog.InverseDialog && d.isShowing());
        }
    }

    @Test
    public void forgottenPasswordIsSentForAKnownAddressOnly() throws Exception {
        login.findViewById(R.id.tv_forget_psw).performClick();
        ForgetPswAct forget = Robolectric.buildActivity(ForgetPswAct.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText email = (EditText) forget.findViewById(R.id.ed_forget_psw);
        email.setText("nobody@club.example");
        forget.findViewById(R.id.tv_forget_psw_submit).performClick();
        // An unknown address is waited on until the latest dialog closes, and the message must
        // then be anything but forgetpsw.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(str(R.string.forgetpsw), dialogText());

        email.setText("ann@club.example");
        forget.findViewById(R.id.tv_forget_psw_submit).performClick();
        await(() -> str(R.string.forgetpsw).equals(dialogText()));
        assertEquals(str(R.string.forgetpsw), dialogText());
        // The cloud counts exactly one reset request, from the second submit only.
        assertEquals(1, cloud.getResetRequests("ann@club.example"));
    }
}
