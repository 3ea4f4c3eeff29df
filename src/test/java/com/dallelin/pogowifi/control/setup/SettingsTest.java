/*
 * Checks the settings screens: the unit switch, the e-mail file name and adding local users. Each
 * screen is built straight from its activity class after TestDb.reset empties the database, then
 * driven by clicks on its views and dialogs. Results are read back from the views, the shared
 * preferences, the user DAO, and a mailing-list server that runs for the length of the user test.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.login.AddUserActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.db.dao.UserDao;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.UtilTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.MailingListStandIn;

import static android.os.Looper.getMainLooper;
import static com.dallelin.pogowifi.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Units, the e-mail file name and the local users (each opened by its intent: nothing in the app opens them). */
@RunWith(PogoTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
    }

    @Test
    public void unitsSwitchBetweenMetricAndStandard() {
        Activity settings = Robolectric.buildActivity(AppSetttingsActivity.class).setup().get();
        TextView unit = (TextView) settings.findViewById(R.id.unit_selected);
        // Metric is the default on a fresh database. The dialog's f button switches to standard
        // and clears isSelectC; the c button restores both.
        assertEquals(str(R.string.unit_metric), unit.getText().toString());
        settings.findViewById(R.id.rly_change_unit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_f).performClick();
        assertEquals(str(R.string.unit_standard), unit.getText().toString());
        assertFalse(ShareprefrenceTool.isSelectC(settings));
        settings.findViewById(R.id.rly_change_unit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_c).performClick();
        assertEquals(str(R.string.unit_metric), unit.getText().toString());
        assertTrue(ShareprefrenceTool.isSelectC(settings));
    }

    @Test
    public void fileNameIsSavedAndTitlesTheEmails() {
        User user = new User();
        user.setUsername("Ann");
        PogoWifiApplication.getInstance().setUser(user);
        Activity screen = Robolectric.buildActivity(FileNameActivity.class).setup().get();
        LoginEditText name = (LoginEditText) screen.findViewById(R.id.tv_file_name);
        // The field starts out holding the current user's name.
        assertEquals("Ann", name.getText().toString());
        name.setText("");
        screen.findViewById(R.id.btn_save_filename).performClick();
        // An empty name is refused with input_is_null, its %s filled with the field title, and the
        // screen stays open.
        assertEquals(str(R.string.input_is_null).replace("%s", str(R.string.title_filename)), dialogText());
        assertFalse(screen.isFinishing());

        name.setText("North9");
        screen.findViewById(R.id.btn_save_filename).performClick();
        assertTrue(screen.isFinishing());
        // The saved name begins every e-mail title, followed by a space.
        assertTrue(UtilTool.getEmailTitle(screen, "Zones").startsWith("North9 "));
    }

    /**
     * Builds a fresh add-user screen, fills in name, e-mail and the subscribe box, then presses
     * add. The screen is returned so its result and finishing can be checked.
     */
    private static AddUserActivity addUser(String name, String email, boolean subscribe) {
        AddUserActivity screen = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ((LoginEditText) screen.findViewById(R.id.tv_username)).setText(name);
        ((LoginEditText) screen.findViewById(R.id.tv_email)).setText(email);
        ((CheckBox) screen.findViewById(R.id.subscribe)).setChecked(subscribe);
        screen.findViewById(R.id.btn_add_user).performClick();
        return screen;
    }

    @Test
    public void usersAreAddedWithOrWithoutTheMailingList() throws Exception {
        // Built with the app's own API key and list id constants and stopped in the finally block,
        // so it never outlives the test, even when an assertion fails.
        MailingListStandIn list = new MailingListStandIn(MailingListStandIn.PORT, Constants.MailChimpApiKey, Constants.MailChimpListId);
        list.start();
        try {
            // subscribed: stored at once, and joins the mailing list
            AddUserActivity screen = addUser("Ann", "ann@club.org", true);
            assertEquals("USER SUCCESSFULLY ADDED", ShadowToast.getTextOfLatestToast());
            // The main looper is idled for a second before the checks, since the screen finishes
            // only after that.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The subscription completes asynchronously, so the test waits for the member to
            // appear; it must be subscribed, with the name in FNAME.
            assertTrue(await(() -> list.getMember("ann@club.org") != null));
            assertEquals("subscribed", list.getMember("ann@club.org").get("status").getAsString());
            assertEquals("Ann", list.getMember("ann@club.org").getAsJsonObject("merge_fields").get("FNAME").getAsString());

            // A user name already taken is refused; a malformed address gets
            // alert_pleasevalidemail.
            addUser("Ann", "ann2@club.org", true);
            assertEquals(str(R.string.same_name_exist).replace("%s", str(R.string.user_name)), dialogText());
            addUser("Ann", "not-an-email", true);
            assertEquals(str(R.string.alert_pleasevalidemail), dialogText());

            // not subscribed: stored after the user confirms
            addUser("Bob", "bob@club.org", false);
            assertEquals(str(R.string.not_subcribe_rss), dialogText());
            // Without subscribing, the user is stored only after yes on the not_subcribe_rss
            // question, and nothing reaches the list.
            ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
            List<User> users = UserDao.getInstance(screen).findAllUser();
            // Two users exist, and the second is the one just confirmed.
            assertEquals(2, users.size());
            assertEquals("Bob", users.get(1).getUsername());
            assertEquals("bob@club.org", users.get(1).getEmail());
            assertNull(list.getMember("bob@club.org"));
        } finally {
            list.stop();
        }
    }
}
