package com.dallelin.pogowifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.device.EcoSocket;
import com.dallelin.pogowifi.device.EcoSocketGPS;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.UtilTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.DeviceStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.CloudStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the screen tests. */
public class TestApp {

    /** The phone joins the Wi-Fi network ssid (UtilTool.getWifiSSID reads it). */
    public static void wifi(String ssid) {
        Context c = RuntimeEnvironment.getApplication();
        // The Wi-Fi network is marked connected on the connectivity shadow, and the Wi-Fi manager
        // gets a connection info carrying ssid, so both kinds of check see the same network.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A course waiting for upload, with the zones of a non-golf course, selected in the app. */
    public static Course course(String name) {
        Context c = RuntimeEnvironment.getApplication();
        Course course = new Course();
        course.setCoursename(name);
        course.setAddress("1 Main St");
        course.setUpload(true);
        // The insert comes first, because the zones below and the caller need the id it gives the
        // course.
        CourseDao.getInstance(c).insertCourse(course);
        ZoneDao.getInstance(c).initZoneForNewCourseNonGolf(course.getId());
        PogoWifiApplication.getInstance().setCourse(course);
        return course;
    }

    /** The account as a login saves it (AppCahe), expiring at expiredAt. */
    public static UserModel account(String email, String password, String expiredAt) {
        UserModel m = new UserModel();
        // Fixed id 1, role admin and company status 1; only email, password and expiry vary.
        m.setUser_id(1);
        m.setUser_email(email);
        m.setUser_psw(password);
        m.setUser_role("admin");
        m.setCompany_status(1);
        m.setCompany_expired_at(expiredAt);
        AppCahe.saveLoginInfo(RuntimeEnvironment.getApplication(), m);
        return m;
    }

    /** A sample with a photo (on the SD card) and a spec reading, not yet uploaded, in the course's first zone. */
    public static void pendingUploads(Course course) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Needs a course made by course(), which has zones; get(0) fails on a course without any.
        Zone zone = ZoneDao.getInstance(c).findCourseAllZoneById(course.getId()).get(0);
        File photo = new File(UtilTool.getSDPath() + UtilTool.POGO_IMAGE + "P1-1.jpg");
        photo.getParentFile().mkdirs();
        // Three bytes are enough, since the file only has to exist under the name the Data row
        // records.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Data data = new Data();
        data.setTime("2020-05-01 10:00:00");
        data.setMoisture("25.30");
        data.setSerial("SN1");
        data.setCourseId(course.getId());
        data.setZoneId(zone.getId());
        data.setZone(zone.getZonename());
        data.setImageName("P1-1.jpg");
        DataDao.getInstance(c).insertData(data);
        MySpec spec = new MySpec();
        spec.setCourse(course);
        spec.setZone(zone);
        spec.setSerial("SN1");
        spec.setSpeed("9.5");
        SpecDao.getInstance(c).insertSpec(spec);
    }

    /** New device sockets (no request of an earlier test still pending), GPS answers to the app. */
    public static void freshSockets() throws Exception {
        // an earlier test's request may still wait for its answer: let it end, unheard
        EcoSocket.getInstance().lisener = null;
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this no-op counts down only after
        // every task queued before it has ended; the wait gives up after 20 s.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, java.util.concurrent.TimeUnit.SECONDS);
        // Delivers the finished tasks' posts to the main thread before the sockets are replaced.
        shadowOf(getMainLooper()).idle();
        for (Class<?> c : new Class<?>[]{EcoSocket.class, EcoSocketGPS.class}) {
            // Clearing the private singleton fields makes the next getInstance build new sockets.
            java.lang.reflect.Field f = c.getDeclaredField("singleton");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Called after the reset, so it acts on the new instances.
        PogoWifiApplication.getInstance().setEcosListion();
    }

    /** Stops the GPS polling and the device stand-in and forgets its GPS fix, so later tests start without one. */
    public static void stop(DeviceStandIn device) throws Exception {
        PogoWifiApplication.isLoadGps = false;
        device.stop();
        PogoWifiApplication.isHasGps = false;
        PogoWifiApplication.isHasGpsDir = false;
    }

    /** Runs the main looper (and its clock) until done holds, for at most 20 s. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds; each sleeps 100 ms so other threads progress and moves the looper
        // clock 100 ms so due posts run, about 20 s in all.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so the result is false only if done still fails at the
        // end.
        return done.call();
    }

    /** The text of the latest dialog (a message or a yes/no dialog), null for any other. */
    public static String dialogText() {
        // isShowing is not checked, so a latest dialog that was dismissed still gives its text.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.dialog_message_context);
        if (t == null && d != null) {
            t = (TextView) d.findViewById(R.id.user_delete_titleTextView);
        }
        return t == null ? null : t.getText().toString();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** No network at all. */
    public static void offline() {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // forgets every network, the Wi-Fi one too
        // Wi-Fi is then added back as disconnected, so lookups by type find it down rather than
        // missing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** The intent of the screen that from starts next (waiting for its threads and delays), or null. */
    public static Intent started(final Activity from) throws Exception {
        // One-element array, because the anonymous Callable can capture only final variables yet
        // must store the intent.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Once found, the intent is kept, and getNextStartedActivity, which removes what
                // it returns, is not called again.
                return next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        // Null when nothing started within await's 20 s.
        return next[0];
    }

    /** Creates, starts and resumes the screen that the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name an explicit
        // activity.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Passing the intent lets the screen read its extras.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** A running cloud stand-in on a free port; the app's host setting and token address point at it. */
    public static CloudStandIn cloud() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0, Files.createTempDirectory("cloud").toFile());
        cloud.start();
        Context c = RuntimeEnvironment.getApplication();
        com.dallelin.pogowifi.util.ShareprefrenceTool.savePre(c, "url", cloud.getUrl());
        PogoWifiApplication.setHost(c);
        // HOSTTOKEN is set on its own, so pair this with stop(CloudStandIn), which rebuilds it
        // from url and url_token.
        PogoWifiApplication.HOSTTOKEN = cloud.getUrl() + PogoWifiApplication.url_token;
        return cloud;
    }

    /** Stops the stand-in and gives the token address back its own value. */
    public static void stop(CloudStandIn cloud) {
        cloud.stop();
        PogoWifiApplication.HOSTTOKEN = PogoWifiApplication.url + PogoWifiApplication.url_token;
    }

    /** A fresh database, and none of the app-wide picks (zone, zone type, GPS fixes) of an earlier test. */
    public static void fresh() throws Exception {
        // TestDb.reset gives an empty database; the Gps singleton is dropped by reflection so the
        // next getInstance starts over.
        TestDb.reset();
        java.lang.reflect.Field gps = com.dallelin.pogowifi.util.Gps.class.getDeclaredField("singleton");
        gps.setAccessible(true);
        gps.set(null, null);
        PogoWifiApplication.selectZone = null;
        PogoWifiApplication.zoneTypeName = "All";
        PogoWifiApplication.isHasGps = PogoWifiApplication.isHasGpsDir = false;
    }

    /** The screens' tasks run at once, not queued behind the GPS poll's 5-second device requests. */
    public static void tasksAtOnce() {
        // Each task runs on the calling thread before execute returns.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    /** The device answers the GPS poll with a fix at 47.285210, -122.535901 (12 satellites). */
    public static void deviceFix() {
        PogoWifiApplication.getInstance().onEcoSocketDidReceiveData(
                "$GPGGA,000704.00,4717.1126,N,12232.15406,W,2,12,1.71,15.5,M,-21.0,M,,0138*56", EcoSocketGPS.TAG_SEND_GPS);
    }

    /** Taps the view id (R.id.front, edit_btn, delete_btn) in row pos of a list, laid out first. */
    public static void tapRow(android.widget.ListView list, int pos, int id) {
        // Measured and laid out at exactly 1080 by 4000 pixels, so the ListView creates row views
        // that can be clicked.
        int w = android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY);
        list.measure(w, android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child views exist only for laid-out rows and are indexed from the first visible
        // position, hence the shift; a row beyond the 4000-pixel area has no view.
        list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(id).performClick();
    }

    /** Picks row pos of the list listId in the popup window shown last. */
    public static void pick(int listId, int pos) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) popup.getContentView().findViewById(listId);
        // The view argument is null and the id 0, so the item listener gets only a meaningful
        // position.
        list.performItemClick(null, pos, 0);
    }

    /** The finished child's result goes back to the screen that started it. */
    public static void back(Activity from, Activity child) {
        if (!child.isFinishing()) {
            throw new AssertionError(child + " did not finish");
        }
        // The child's own intent is passed as the request, so it must be the intent from started,
        // by which the shadow finds the request code.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The e-mail that from hands to a mail app: the attached file's name, a new line, its text. */
    public static String mailed(Activity from) throws Exception {
        // getNextStartedActivity removes the intent, so a sent mail can be read only once.
        Intent mail = shadowOf(from).getNextStartedActivity();
        if (mail == null || !Intent.ACTION_SEND.equals(mail.getAction())) {
            throw new AssertionError("no e-mail: " + mail);
        }
        android.net.Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri's path is read as a local file, so the attachment must be a file uri;
        // error.txt holding a trace gives "error.txt", a new line, then the trace.
        return file.getLastPathSegment() + "\n" + new String(Files.readAllBytes(new java.io.File(file.getPath()).toPath()), "UTF-8");
    }

    /** A local user, made the app's current one (as Login and Splash do). */
    public static com.dallelin.pogowifi.db.model.User user(String name) {
        com.dallelin.pogowifi.db.model.User u = new com.dallelin.pogowifi.db.model.User();
        u.setUsername(name);
        // Stored first, so the user has its database row when it becomes the current one.
        com.dallelin.pogowifi.db.dao.UserDao.getInstance(RuntimeEnvironment.getApplication()).insertUser(u);
        PogoWifiApplication.getInstance().setUser(u);
        return u;
    }

    /** Opens the screen that from started last (nothing waited for). */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // from must already have started a screen; a null intent fails in open.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Types text into the field id of a (an EditText or the app's LoginEditText). */
    public static void type(Activity a, int id, String text) {
        android.view.View field = a.findViewById(id);
        // LoginEditText is checked first and uses its own setText; any other field is handled as a
        // TextView, which EditText is.
        if (field instanceof com.dallelin.pogowifi.control.login.ui.LoginEditText) {
            ((com.dallelin.pogowifi.control.login.ui.LoginEditText) field).setText(text);
        } else {
            ((TextView) field).setText(text);
        }
    }

    /** The phone's media store: a camera intent's file output is scanned into it (targetSdk 22). */
    public static void mediaStore() {
        // Registers Media under the media store's authority, so the app's calls there reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, android.provider.MediaStore.AUTHORITY);
    }

    public static class Media extends android.content.ContentProvider {
        /**
         * Every call, whatever the method, answers with a bundle holding one fixed content uri
         * under EXTRA_STREAM.
         */
        public android.os.Bundle call(String method, String arg, android.os.Bundle in) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/file/1"));
            return out;
        }
        public boolean onCreate() { return true; }
        /**
         * Queries find nothing and writes change nothing; only call gives an answer.
         */
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
