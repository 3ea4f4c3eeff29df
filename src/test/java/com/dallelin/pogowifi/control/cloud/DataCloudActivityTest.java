/*
 * Drives DataCloudActivity against a local cloud that setUp starts with one account, then runs the
 * CloudTransfActivity that a successful login starts and inspects what reached the cloud. login
 * types the account's e-mail and a password, taps the login button and waits until a dialog shows
 * or an activity was started. transfer() also runs the started transfer until it finishes. The
 * tests cover a refused password, a full upload of settings, data and photos, and a cancelled
 * transfer. They also cover a memo photo sent alone, an error page from the server, a missing SD
 * card and a spec with no zone. tearDown stops the cloud and clears the static Cloud.picNames,
 * which would otherwise carry photo names into the next test.
 */
package com.dallelin.pogowifi.control.cloud;

import android.app.Activity;
import android.content.Intent;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.menu.CloudTransfActivity;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.UtilTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.await;
import static com.dallelin.pogowifi.TestApp.dialogText;
import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class DataCloudActivityTest {
    static final String EMAIL = "ann@club.example";
    CloudStandIn cloud;
    DataCloudActivity screen;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        // The cloud keeps its files in a new temporary directory for each test, so images from one
        // test cannot satisfy another's file checks.
        cloud = new CloudStandIn(80, Files.createTempDirectory("cloud").toFile());
        cloud.addAccount(EMAIL, "pw", "Ann", "admin", 1, 1, 1);
        cloud.start();
        screen = Robolectric.buildActivity(DataCloudActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
        Cloud.picNames.clear();
    }

    private void login(String password) throws Exception {
        ((LoginEditText) screen.findViewById(R.id.userEditTextLayout)).setText(EMAIL);
        ((LoginEditText) screen.findViewById(R.id.pswEditTextLayout)).setText(password);
        screen.findViewById(R.id.btn_cloud_login).performClick();
        // Either outcome ends the wait, so the same helper serves a refused login (dialog) and an
        // accepted one (started activity).
        await(() -> dialogText() != null || shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        login("wrong");
        assertEquals(str(R.string.alert_loginfailded), dialogText());
    }

    @Test
    public void typedCredentialsUploadTheSettingsAndTheDataThenTheTreeIsKept() throws Exception {
        // The assertions below expect the data line Park,SN1, the speed 9.5 and the image
        // P1-1.jpg, so they depend on what pendingUploads stores for this course.
        TestApp.pendingUploads(TestApp.course("Park"));
        User user = new User();
        user.setUsername("Ann");
        PogoWifiApplication.getInstance().setUser(user);
        login("pw");
        // The cloud already holds the course before the transfer screen runs, so the login step
        // itself sends the course settings.
        assertEquals(1, cloud.getCourses(EMAIL).size());
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The password reaches the transfer screen as the pwd extra.
        assertEquals("pw", intent.getStringExtra("pwd"));
        final Activity transfer = Robolectric.buildActivity(CloudTransfActivity.class, intent).setup().get();
        // The transfer activity finishes itself when done; await reports whether that happened
        // within its wait.
        assertTrue(await(transfer::isFinishing));
        assertEquals(CloudTransfActivity.resultSuccess, shadowOf(transfer).getResultCode());
        assertTrue(cloud.getData(EMAIL).get(0).contains("Park,SN1"));
        assertTrue(cloud.getSpecs(EMAIL).get(0).contains("9.5"));
        assertTrue(new File(cloud.getImageDir(EMAIL), "P1-1.jpg").exists());

        // Passing the success result back to the login screen makes it show the upload-ok message
        // and, as the last check shows, store the cloud id the course received.
        shadowOf(screen).receiveResult(intent, CloudTransfActivity.resultSuccess, null);
        await(() -> str(R.string.msg_uploadok).equals(dialogText()));
        assertEquals(str(R.string.msg_uploadok), dialogText());
        assertTrue(CourseDao.getInstance(screen).findAllCourse().get(0).getCloud_id() > 0);
    }

    @Test
    public void aCancelledTransferReportsNoSuccess() throws Exception {
        TestApp.pendingUploads(TestApp.course("Park"));
        TestApp.user("Ann");
        login("pw");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Everything in this block runs while the test holds the lock on cloud; once the block
        // exits, the blocked upload continues.
        synchronized (cloud) { // the upload waits at the cloud until the cancel is done
            Activity transfer = Robolectric.buildActivity(CloudTransfActivity.class, intent).setup().get();
            transfer.findViewById(R.id.btn_cloud_cancel).performClick();
            // Idling the main looper runs the work the cancel click posted, so the result code is
            // set before it is read.
            shadowOf(getMainLooper()).idle();
            assertEquals(CloudTransfActivity.resultCancel, shadowOf(transfer).getResultCode());
            shadowOf(screen).receiveResult(intent, CloudTransfActivity.resultCancel, null);
            shadowOf(getMainLooper()).idle();
            // A cancel must not produce the upload-ok message, even though the upload goes on in
            // the background.
            assertNotEquals(str(R.string.msg_uploadok), dialogText());
        }
        await(() -> !cloud.getSpecs(EMAIL).isEmpty()); // the upload's thread ends before the cloud stops
    }

    /** Logs in, then runs the transfer that the login opens until it finishes. */
    private Activity transfer() throws Exception {
        login("pw");
        Activity transfer = Robolectric.buildActivity(CloudTransfActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(await(transfer::isFinishing));
        return transfer;
    }

    @Test
    public void aZonesMemoPhotoAloneIsUploadedAndTheTransferEnds() throws Exception {
        Course course = TestApp.course("Park");
        TestApp.user("Ann");
        // The photo goes under the app's image folder on the SD path, and the memo refers to it
        // only by file name.
        File photo = new File(UtilTool.getSDPath() + UtilTool.POGO_IMAGE + "M1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Memo memo = new Memo();
        memo.setParentId(ZoneDao.getInstance(screen).findCourseAllZoneById(course.getId()).get(0).getId());
        // The memo is tied to the course's first zone through its parent id and the ZONE type, and
        // no data or spec is pending, so the photo is the only upload.
        memo.setType(Memo.MemoType.ZONE.ordinal());
        memo.setPicture("M1.jpg");
        MemoDao.getInstance(screen).insertMemo(memo);
        assertEquals(CloudTransfActivity.resultSuccess, shadowOf(transfer()).getResultCode());
        assertTrue(new File(cloud.getImageDir(EMAIL), "M1.jpg").exists());
    }

    @Test
    public void aDataPostAnsweredByAnErrorPageFails() throws Exception {
        TestApp.pendingUploads(TestApp.course("Park"));
        TestApp.user("Ann");
        // setHost is called after each preference change so the application rebuilds its addresses
        // from the saved value.
        ShareprefrenceTool.savePre(screen, "send_data_url", "/missing/"); // the cloud answers 404
        PogoWifiApplication.setHost(screen);
        try {
            assertEquals(CloudTransfActivity.resultDataFailed, shadowOf(transfer()).getResultCode());
            assertFalse(DataDao.getInstance(screen).findAllData().get(0).isStatus());
        } finally {
            // The saved URL is cleared and the host rebuilt in finally, so later tests do not
            // inherit the broken path.
            ShareprefrenceTool.savePre(screen, "send_data_url", "");
            PogoWifiApplication.setHost(screen);
        }
    }

    @Test
    public void withoutAnSdCardTheTransferSaysSoAndStillUploads() throws Exception {
        TestApp.pendingUploads(TestApp.course("Park"));
        TestApp.user("Ann");
        // With external storage unmounted, the transfer must show the no_sdcard dialog yet still
        // report success and send the data.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        Activity transfer = transfer();
        assertEquals(str(R.string.no_sdcard), dialogText());
        assertEquals(CloudTransfActivity.resultSuccess, shadowOf(transfer).getResultCode());
        assertTrue(cloud.getData(EMAIL).get(0).contains("Park,SN1"));
    }

    @Test
    public void aSpecWithoutAZoneIsUploaded() throws Exception {
        // The spec gets a course, a serial and a speed but no zone.
        MySpec spec = new MySpec();
        spec.setCourse(TestApp.course("Park"));
        spec.setSerial("SN1");
        spec.setSpeed("9.5");
        SpecDao.getInstance(screen).insertSpec(spec);
        TestApp.user("Ann");
        assertEquals(CloudTransfActivity.resultSuccess, shadowOf(transfer()).getResultCode());
        assertTrue(cloud.getSpecs(EMAIL).get(0).contains("9.5"));
    }
}
