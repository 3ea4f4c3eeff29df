package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Intent;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.util.EmailUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class CloundSynchActTest {
    static final String EMAIL = "ann@club.example";
    CloudStandIn cloud;
    GreenMail mail;
    int smtpPort = EmailUtil.SMTP_PORT;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        cloud = new CloudStandIn(80, Files.createTempDirectory("cloud").toFile());
        cloud.addAccount(EMAIL, "pw", "Ann", "admin", 1, 1, 1);
        cloud.start();
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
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
        final Activity sync = Robolectric.buildActivity(CloundSynchAct.class, intent).setup().get();
        await(() -> sync.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return sync;
    }

    @Test
    public void uploadsSettingsDataSpecsAndPhotosThenDownloadsTheTree() throws Exception {
        TestApp.account(EMAIL, "pw", "2016-01-01 00:00:00");
        cloud.setExpiry(EMAIL, "2999-01-01 00:00:00");
        Activity sync = sync();
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertTrue(cloud.getData(EMAIL).get(0).contains("Park,SN1"));
        assertTrue(cloud.getData(EMAIL).get(0).contains("25.30"));
        assertTrue(cloud.getSpecs(EMAIL).get(0).contains("9.5"));
        assertTrue(new File(cloud.getImageDir(EMAIL), "P1-1.jpg").exists());
        assertEquals(PogoWifiApplication.Email_title, mail.getReceivedMessages()[0].getSubject());
        assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("25.30"));
        Course course = CourseDao.getInstance(sync).findAllCourse().get(0);
        assertEquals("Park", course.getCoursename());
        assertEquals(cloud.getCourses(EMAIL).get(0).getAsJsonObject().get("cid").getAsInt(), course.getCloud_id());
    }

    @Test
    public void anExpiredAccountUploadsTheSettingsOnly() throws Exception {
        TestApp.account(EMAIL, "pw", "2999-01-01 00:00:00");
        Activity sync = sync();
        assertEquals(TestApp.str(R.string.no_clound_synch), TestApp.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
        assertTrue(await(sync::isFinishing));
        assertEquals(1, cloud.getCourses(EMAIL).size());
        assertTrue(cloud.getData(EMAIL).isEmpty());
    }
}
