/*
 * Runs the cloud sync screen, opened from home's sync tile, against a CloudStandIn and a GreenMail
 * SMTP server and checks what is uploaded, mailed and kept pending. setUp saves one course "Park"
 * with pending readings, specs and a photo. It also points EmailUtil.SMTP_PORT at the mail server,
 * and tearDown restores the old port and stops both servers. Each test saves a local account, sets
 * or leaves the cloud expiry, then calls sync and checks the dialog, the result code, the cloud's
 * stores and the local rows. Which path sync takes follows the expiry held by the cloud, not the
 * local one.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class CloundSynchActTest {
    static final String EMAIL = "ann@club.example";
    CloudStandIn cloud;
    GreenMail mail;
    /**
     * The static port is remembered here, before setUp changes it, so tearDown can put it back for
     * other tests.
     */
    int smtpPort = EmailUtil.SMTP_PORT;
    ActivityController<CloundSynchAct> controller;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        cloud = new CloudStandIn(80, Files.createTempDirectory("cloud").toFile());
        cloud.addAccount(EMAIL, "pw", "Ann", "admin", 1, 1, 1);
        cloud.start();
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        // EmailUtil.SMTP_PORT is static and app-wide, so mail goes to this test's server only
        // while the field holds its port.
        EmailUtil.SMTP_PORT = mail.getSmtp().getPort();
        TestApp.pendingUploads(TestApp.course("Park"));
    }

    @After
    public void tearDown() {
        EmailUtil.SMTP_PORT = smtpPort;
        mail.stop();
        cloud.stop();
    }

    /** Home's sync tile opens the sync screen; returns it once it has finished. */
    private Activity sync() throws Exception {
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        home.findViewById(R.id.tv_cloud_sync).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The controller is kept so a test can destroy the screen and check that its threads end.
        controller = Robolectric.buildActivity(CloundSynchAct.class, intent);
        final Activity sync = controller.setup().get();
        // Returns when the screen finishes or when any dialog is shown, so callers must check
        // which of the two happened.
        await(() -> sync.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return sync;
    }

    /** The threads running code of the sync screen. */
    private static Set<Thread> syncThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) {
                // The prefix also matches CloundSynchAct's nested classes and this test class, so
                // the test's own thread is in both the before and after sets.
                if (e.getClassName().startsWith(CloundSynchAct.class.getName())) {
                    threads.add(t);
                }
            }
        });
        return threads;
    }

    /** No pending data or spec row was marked uploaded. */
    private static void rowsStayPending(Activity sync) {
        for (Data d : DataDao.getInstance(sync).findAllData()) {
            assertFalse(d.isStatus());
        }
        for (MySpec s : SpecDao.getInstance(sync).findAllSpec()) {
            assertFalse(s.isStatus());
        }
    }

    @Test
    public void uploadsSettingsDataSpecsAndPhotosThenDownloadsTheTree() throws Exception {
        // The local expiry is past but the cloud's is far ahead, and the full sync runs, so the
        // cloud's expiry decides.
        TestApp.account(EMAIL, "pw", "2016-01-01 00:00:00");
        cloud.setExpiry(EMAIL, "2999-01-01 00:00:00");
        Set<Thread> before = syncThreads();
        Activity sync = sync();
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        // The uploaded data is expected as text holding the course name with "SN1" and the
        // moisture "25.30".
        assertTrue(cloud.getData(EMAIL).get(0).contains("Park,SN1"));
        assertTrue(cloud.getData(EMAIL).get(0).contains("25.30"));
        assertTrue(cloud.getSpecs(EMAIL).get(0).contains("9.5"));
        assertTrue(new File(cloud.getImageDir(EMAIL), "P1-1.jpg").exists());
        assertEquals(PogoWifiApplication.Email_title, mail.getReceivedMessages()[0].getSubject());
        assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("25.30"));
        Course course = CourseDao.getInstance(sync).findAllCourse().get(0);
        assertEquals("Park", course.getCoursename());
        // After uploading, the downloaded tree replaces the local course, so its cloud_id equals
        // the cid the cloud gave it.
        assertEquals(cloud.getCourses(EMAIL).get(0).getAsJsonObject().get("cid").getAsInt(), course.getCloud_id());
        // the closed screen leaves no thread behind
        controller.destroy();
        // Waits until every thread running sync code was already there before the sync, so none is
        // left after destroy.
        assertTrue(await(() -> before.containsAll(syncThreads())));
    }

    @Test
    public void aRefusedLoginEndsInTheUploadFailureWithTheRowsPending() throws Exception {
        // The local password "changed" differs from the cloud's "pw", so the sync's login is
        // refused.
        TestApp.account(EMAIL, "changed", "2016-01-01 00:00:00");
        Activity sync = sync();
        assertEquals("Upload failed. Please try again.", TestApp.dialogText());
        rowsStayPending(sync);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_ok).performClick();
        assertTrue(await(sync::isFinishing));
    }

    @Test
    public void aDataReplyThatIsNotJsonIsAFailure() throws Exception {
        // Port 0 takes any free port; the server answers every path with status 200 and an HTML
        // page instead of JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", x -> {
            byte[] page = "<html>Service busy</html>".getBytes("UTF-8");
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        busy.start();
        // Only the data host is redirected; settings still go to the cloud, so the failure comes
        // from the data reply.
        PogoWifiApplication.HOSTDATA = "http://127.0.0.1:" + busy.getAddress().getPort() + "/senddata/";
        TestApp.account(EMAIL, "pw", "2016-01-01 00:00:00");
        cloud.setExpiry(EMAIL, "2999-01-01 00:00:00");
        Activity sync = sync();
        busy.stop(0);
        assertEquals("Upload failed. Please try again.", TestApp.dialogText());
        rowsStayPending(sync);
    }

    @Test
    public void memoPicturesAloneUploadAsASuccess() throws Exception {
        TestApp.account(EMAIL, "pw", "2016-01-01 00:00:00");
        cloud.setExpiry(EMAIL, "2999-01-01 00:00:00");
        Context c = RuntimeEnvironment.getApplication();
        // All data and spec rows are marked uploaded so that the memo picture is the only thing
        // left to send.
        for (Data d : DataDao.getInstance(c).findAllData()) {
            d.setStatus(true);
            DataDao.getInstance(c).updateData(d);
        }
        for (MySpec s : SpecDao.getInstance(c).findAllSpec()) {
            s.setStatus(true);
            SpecDao.getInstance(c).updateSpec(s);
        }
        Files.write(new File(UtilTool.getSDPath() + UtilTool.POGO_IMAGE + "M1.jpg").toPath(), new byte[]{4, 5, 6});
        Memo memo = new Memo();
        memo.setMemo("Roots");
        memo.setPicture("M1.jpg");
        memo.setParentId(ZoneDao.getInstance(c).findAllZone().get(0).getId());
        // The memo hangs on the first zone, typed by the ordinal of MemoType.ZONE, which the
        // upload is expected to pick up.
        memo.setType(Memo.MemoType.ZONE.ordinal());
        MemoDao.getInstance(c).insertMemo(memo);
        Activity sync = sync();
        // No dialog at all: a sync with only pictures to send still counts as a success.
        assertNull(TestApp.dialogText());
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertTrue(new File(cloud.getImageDir(EMAIL), "M1.jpg").exists());
    }

    @Test
    public void anExpiredAccountUploadsTheSettingsOnly() throws Exception {
        // The local expiry is far ahead, but the cloud has none set, so the sync is refused as
        // expired.
        TestApp.account(EMAIL, "pw", "2999-01-01 00:00:00");
        Activity sync = sync();
        assertEquals(TestApp.str(R.string.no_clound_synch), TestApp.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
        assertTrue(await(sync::isFinishing));
        // After the yes button, one course has reached the cloud while the data store stays empty:
        // only settings were sent.
        assertEquals(1, cloud.getCourses(EMAIL).size());
        assertTrue(cloud.getData(EMAIL).isEmpty());
    }
}
