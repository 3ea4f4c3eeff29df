/*
 * Tests the help area reached from the side menu of ConnectActivity: the tiles for terminology,
 * FAQ and the about pages, a hidden password gate on the title that leads to the cloud address
 * settings, the FAQ question lists and the FAQ loading dialog. Navigation follows one pattern:
 * click a view, take the intent the current screen started with started(...), and build that
 * activity with open(...). The gate test also checks how ModifyUrlActivity resets, saves and
 * applies the host and sync paths to PogoWifiApplication's static addresses.
 */
package com.dallelin.pogowifi.control.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.main.ConnectActivity;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dallelin.pogowifi.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class HelpTest {
    private HelpActivity help;

    /** Help, opened from the side menu of the device screens. */
    @Before
    public void setUp() throws Exception {
        PogoWifiApplication.getInstance().setUser(new User());
        wifi("POGO-12");
        Activity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.menu_help).performClick();
        help = open(started(connect));
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_base_title)).getText().toString();
    }

    @Test
    public void tilesOpenTerminologyFaqAndAbout() throws Exception {
        assertEquals(str(R.string.help), title(help));
        int[] tiles = {R.id.help_terminology, R.id.help_faq, R.id.help_about_us, R.id.help_about_pogo};
        Activity[] pages = new Activity[tiles.length];
        // Each tile is clicked on the same help screen, and the activity it starts is opened
        // before the next click, so pages[i] matches tiles[i].
        for (int i = 0; i < tiles.length; i++) {
            help.findViewById(tiles[i]).performClick();
            pages[i] = open(started(help));
        }
        // The two web pages are recognised by the URL they loaded, the two about pages by their
        // title.
        assertTrue(shadowOf((WebView) pages[0].findViewById(R.id.webview)).getLastLoadedUrl().contains("Terminology"));
        assertTrue(shadowOf((WebView) pages[1].findViewById(R.id.webview)).getLastLoadedUrl().contains("FAQs"));
        assertEquals("About Us", title(pages[2]));
        assertEquals("About POGO", title(pages[3]));
    }

    @Test
    public void passwordGateOpensTheCloudAddressSettings() throws Exception {
        // Taps go on, at most ten and 100 ms apart, until the tap count opens the password dialog.
        // If none opens, gate below is null and the test fails there.
        for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == null; i++) {
            help.findViewById(R.id.tv_base_title).performClick(); // quick taps, each counted by its own thread
            Thread.sleep(100);
        }
        Dialog gate = ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.message)).setText("guess");
        gate.findViewById(R.id.btn_right).performClick();
        // A wrong password only shows a toast: no activity is started and the same dialog takes a
        // second try.
        assertEquals(str(R.string.invaild_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(help).getNextStartedActivity());
        ((EditText) gate.findViewById(R.id.message)).setText("PASSWORD_PLACEHOLDER");
        gate.findViewById(R.id.btn_right).performClick();
        ModifyUrlActivity urls = open(started(help));

        LoginEditText host = (LoginEditText) urls.findViewById(R.id.tv_host);
        host.setText("http://127.0.0.1:8080");
        ((LoginEditText) urls.findViewById(R.id.tv_sync)).setText("/s/");
        // btn_default writes the application's default host and sync path back into both fields,
        // replacing what was typed.
        urls.findViewById(R.id.btn_default).performClick();
        assertEquals(PogoWifiApplication.url, host.getText().toString());
        assertEquals(PogoWifiApplication.url_sync, ((LoginEditText) urls.findViewById(R.id.tv_sync)).getText().toString());

        // The host is typed again after the reset, so only the host differs from the default when
        // saved; the earlier /s/ sync entry was already replaced.
        host.setText("http://127.0.0.1:8080");
        urls.findViewById(R.id.btn_save).performClick();
        assertTrue(urls.isFinishing());
        assertEquals("http://127.0.0.1:8080", ShareprefrenceTool.getPre(urls, "url"));
        // Saving stores the host in the url preference and rebuilds the login and sync addresses
        // from it.
        assertEquals("http://127.0.0.1:8080/login", PogoWifiApplication.HOSTLOGIN);
        assertEquals("http://127.0.0.1:8080/sync/", PogoWifiApplication.HOSTSYNC);
    }

    @Test
    public void questionListsShowEachQuestionWithItsAnswer() throws Exception {
        // screens[i] and arrays[i] must stay in the same order, since each screen is checked
        // against the question and answer arrays at the same index.
        Class<?>[] screens = {CloudSystemActivity.class, CommunicationsActivity.class, DataAnalysisActivity.class,
                MeasurementProcessActivity.class, POGODesignActivity.class, PhysicalOperationsActivity.class,
                SetUpProcessActivity.class, UsageActivity.class};
        int[][] arrays = {{R.array.array_faq_cloud_qs, R.array.array_faq_cloud_as},
                {R.array.array_faq_comm_qs, R.array.array_faq_comm_as},
                {R.array.array_faq_dataanalysis_qs, R.array.array_faq_dataanalysis_as},
                {R.array.array_faq_measurement_qs, R.array.array_faq_measurement_as},
                {R.array.array_faq_pogodesign_qs, R.array.array_faq_pogodesign_as},
                {R.array.array_faq_physical_qs, R.array.array_faq_physical_as},
                {R.array.array_faq_setup_qs, R.array.array_faq_setup_as},
                {R.array.array_faq_usage_qs, R.array.array_faq_usage_as}};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(new Intent(help, screens[i]));
            ListView list = (ListView) screen.findViewById(R.id.lv_term);
            String[] q = screen.getResources().getStringArray(arrays[i][0]);
            String[] a = screen.getResources().getStringArray(arrays[i][1]);
            assertTrue(q.length > 0);
            assertEquals(q.length, list.getAdapter().getCount());
            // Only the last row is built, with a null convertView so a new view is inflated.
            // Matching it shows that questions and answers are paired by position up to the end of
            // the list.
            android.view.View row = list.getAdapter().getView(q.length - 1, null, list);
            assertEquals(q[q.length - 1], ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
            assertEquals(a[q.length - 1], ((TextView) row.findViewById(R.id.tv_answer)).getText().toString());
        }
    }

    @Test
    public void leavingTheFaqWhileItLoadsClosesItsProgress() throws Exception {
        help.findViewById(R.id.help_faq).performClick();
        // A controller is kept here instead of open(...) so the test can destroy the activity
        // itself.
        ActivityController<FAQActivity> faq = Robolectric.buildActivity(FAQActivity.class, started(help)).setup();
        WebView web = (WebView) faq.get().findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Reporting partial progress makes the page show its progress dialog.
        chrome.onProgressChanged(web, 40);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        faq.get().finish();
        faq.destroy();
        // A progress call that arrives after the activity is destroyed must leave the dialog
        // closed.
        chrome.onProgressChanged(web, 60);
        assertFalse(progress.isShowing());
    }
}
