/*
 * Drives SampleAct and MainActivity_New by feeding readings straight into EcoSocket's listener and
 * idling the main looper, then checks what is stored and shown. setUp stores a course, a user, a
 * current account and a POGO SSID, and sampling() reaches SampleAct through the home tile. The
 * tests cover the per-row popup (memo, photo through the crop screen, delete) and when a save
 * stamps or starts a data set. They also cover which set's averages a save updates, the save
 * button, resuming with no zones, and colour bands for °F readings under °C thresholds. The rest
 * check that the pulsing views stop once detached and that the main screen shows a live
 * DeviceStandIn reading. shown and colour read a display view's text and background colour.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.control.main.ui.AlphaLineTextView;
import com.dallelin.pogowifi.control.main.ui.AlphaLineView;
import com.dallelin.pogowifi.control.main.ui.AlphaTextView;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.device.EcoSocket;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import eu.janmuller.android.simplecropimage.CropImage;
import standin.DeviceStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A reading's photo, memo and delete, and the rules of the sampling screens: colours, data sets. */
@RunWith(PogoTestRunner.class)
public class SamplingRulesTest {
    /**
     * Compared as a whole ARGB value against a display view's background ColorDrawable.
     */
    static final int GREEN = 0xFF2D882D;
    private Context c;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        c = RuntimeEnvironment.getApplication();
        TestApp.course("Park");
        TestApp.user("Ann");
        TestApp.account("a@b.c", "pw", "2999-12-31");
        TestApp.wifi("POGO_12");
    }

    /** Home's Sample tile opens SampleAct on its sampling tab. */
    private Activity sampling() throws Exception {
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        home.findViewById(R.id.tv_home_sample).performClick();
        return TestApp.open(shadowOf(home).getNextStartedActivity());
    }

    /** A T0 answer, delivered as EcoSocket's listener gets it. */
    private static void read(String tempC, String tempF) {
        // Only the two temperature fields vary between calls, so moisture and EC are the same in
        // every reading. The second argument is passed through unchanged.
        EcoSocket.getInstance().lisener.onEcoSocketDidReceiveData(
                "000+0.253,+0.210," + tempC + "," + tempF + ",+0.180,+20.4,+1.2,+20.1,+1.1", "107");
        // Runs the queued main-thread work so the screen has handled the reading before the test
        // checks it.
        shadowOf(getMainLooper()).idle();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.tv_alphatextview)).getText().toString();
    }

    private static int colour(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).findViewById(R.id.rela_sampling).getBackground()).getColor();
    }

    private List<Data> rows() {
        return DataDao.getInstance(c).findAllData();
    }

    /** Taps row 0 of the readings and then the popup's icon. */
    private static void menu(Activity a, int icon) {
        ((ListView) a.findViewById(R.id.lv_datas)).performItemClick(null, 0, 0);
        // An item click on row 0 opens a popup, and the icon is looked up inside that popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(icon).performClick();
    }

    @Test
    public void aReadingGetsAMemoAndAPhotoAndIsDeleted() throws Exception {
        Activity s = sampling();
        read("+21.5", "+70.7"); // saved at once: auto save is on
        assertEquals(1, rows().size());

        menu(s, R.id.im_popup_memo);
        ((EditText) s.findViewById(R.id.et_memo)).setText("dry\tspot");
        // The tab typed into the memo is stored as a space, so dry\tspot becomes dry spot.
        s.findViewById(R.id.btn_memo_done).performClick();
        assertEquals("dry spot", rows().get(0).getMemo());

        TestApp.mediaStore();
        menu(s, R.id.im_popup_photo);
        Intent cropIntent = shadowOf(s).getNextStartedActivity();
        // The photo item opens the crop screen in camera mode, and the crop screen itself starts
        // the capture.
        assertTrue(cropIntent.getBooleanExtra("camera", false));
        CropImage crop = TestApp.open(cropIntent);
        String path = cropIntent.getStringExtra("image-path");
        // A real 50 by 80 JPEG must be at image-path before the camera result is delivered, or the
        // crop screen has nothing to load.
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent camera = shadowOf(crop).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
        // The buttons are reached by position, as in MakePhotoTest: the root's second child, then
        // its second button.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        TestApp.back(s, crop);
        // Only the file name, taken after the last slash, is stored on the row.
        assertEquals(path.substring(path.lastIndexOf('/') + 1), rows().get(0).getImageName());

        menu(s, R.id.im_popup_delete);
        // The row is removed only after the confirm dialog's yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
        assertTrue(rows().isEmpty());
    }

    @Test
    public void aSaveStampsTheSetAndAfterFifteenMinutesYesStartsANewOne() throws Exception {
        Activity s = sampling();
        read("+21.5", "+70.7");
        DataSet set = DataSetDao.getInstance(c).findDataSetById(rows().get(0).getZoneId());
        // A save stamps the zone's set with the current time, so the stamp is less than a minute
        // old.
        assertTrue(System.currentTimeMillis() - set.getDataSetTime() < 60000);

        // Moving the stamp back 20 minutes takes the set past the fifteen-minute limit, so the
        // next save asks whether to start a new set.
        set.setDataSetTime(set.getDataSetTime() - 20 * 60 * 1000);
        DataSetDao.getInstance(c).updateDataset(set);
        ((ListView) s.findViewById(R.id.lv_datas)).performItemClick(null, 0, 0);
        read("+22.5", "+72.5");
        // The reading is held while the question is open, so there is still one row.
        assertEquals(1, rows().size());
        // Yes saves the reading into set 2 and moves the zone's set counter to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
        assertEquals(2, rows().size());
        assertEquals("1", rows().get(0).getDataSet());
        assertEquals("2", rows().get(1).getDataSet());
        assertEquals(2, DataSetDao.getInstance(c).findDataSetById(set.getZones().getId()).getDataSet());
    }

    @Test
    public void aZoneWithoutItsSetRowGetsOneOnASaveAndOnAddSet() throws Exception {
        Activity s = sampling();
        int zone = PogoWifiApplication.selectZone.getId();
        DataSetDao.getInstance(c).deleteDataSet(zone); // as deleting a sample with its set does
        read("+21.5", "+70.7");
        // The save recreates the missing set row and stamps it with the current time.
        assertTrue(System.currentTimeMillis() - DataSetDao.getInstance(c).findDataSetById(zone).getDataSetTime() < 60000);

        DataSetDao.getInstance(c).deleteDataSet(zone);
        s.findViewById(R.id.tv_add_data_set).performClick();
        // Add set also recreates the deleted row, and the new row already counts set 2.
        assertEquals(2, DataSetDao.getInstance(c).findDataSetById(zone).getDataSet());
    }

    @Test
    public void aSavePickedIntoAnEarlierSetStoresThatSetsAverages() throws Exception {
        Activity s = sampling();
        read("+21.5", "+70.7");
        s.findViewById(R.id.tv_add_data_set).performClick();
        read("+30.0", "+86.0"); // set 2
        s.findViewById(R.id.tv_data_set).performClick();
        TestApp.pick(R.id.lv_dataset, 0); // back to set 1
        read("+25.0", "+77.0");
        int zone = PogoWifiApplication.selectZone.getId();
        // Set 1's average covers only its two readings, (21.5 + 25.0) / 2 = 23.25, and leaves out
        // set 2's 30.0.
        assertEquals((21.5 + 25.0) / 2, DataSetAVGDao.getInstance(c).findDataSetAVGById(zone, 1).getTempcAvg(), 1e-4);
    }

    @Test
    public void storedReadingsAloneDoNotBringBackTheSaveButton() throws Exception {
        sampling();
        read("+21.5", "+70.7");
        Activity s = sampling(); // no reading yet
        s.findViewById(R.id.tv_zone_name).performClick();
        TestApp.pick(R.id.lv_zone, 0); // the zone of the stored reading
        ((CheckBox) s.findViewById(R.id.cb_auto_save)).setChecked(false);
        // The save button appears only for a reading that arrived on this screen, not for rows
        // already in the database.
        assertNotEquals(View.VISIBLE, s.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void withoutZonesBothSamplingScreensResumeAgain() throws Exception {
        // With no course there are no zones; the test passes if both screens get through setup,
        // pause and resume without throwing.
        PogoWifiApplication.getInstance().setCourse(null);
        Robolectric.buildActivity(SampleAct.class).setup().pause().resume();
        Robolectric.buildActivity(MainActivity_New.class).setup().pause().resume();
    }

    @Test
    public void aCelsiusRowColoursFahrenheitReadingsConverted() throws Exception {
        // With the °F warning rows deleted, only the °C rows are left to colour the temperature.
        for (Warnings w : WarningDao.getInstance(c).findAllWarnings()) {
            if (Warnings.TYPE_TEMPF.equals(w.getWarningtype())) {
                WarningDao.getInstance(c).deleteWarning(w);
            }
        }
        // Choosing °F makes the screen show the tempF field as it came, 77.0.
        ShareprefrenceTool.saveIsSelectC(c, false);
        Activity s = sampling();
        read("+25.0", "+77.0");
        assertEquals("77.0", shown(s, R.id.temp_displaywarningview));
        // 16..34 °C is 60.8..93.2 °F: 77 °F lies in the middle band
        assertEquals(GREEN, colour(s, R.id.temp_displaywarningview));
    }

    @Test
    public void theGlowingViewsStopPulsingWhenTheyLeaveTheWindow() throws Exception {
        // A plain Activity gives the views a window to attach to and leave.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AlphaTextView text = new AlphaTextView(a);
        AlphaLineView line = new AlphaLineView(a);
        AlphaLineTextView underline = new AlphaLineTextView(a);
        View[] views = {text, line, underline};
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        for (View v : views) {
            content.addView(v);
        }
        text.startDiyAnimation(true);
        line.show(true);
        underline.show(true);
        // Removing the views detaches them while their animations are still running.
        content.removeAllViews();
        for (View v : views) {
            // The invalidation flags are cleared after detaching, so only redraw requests made
            // afterwards count.
            shadowOf(v).clearWasInvalidated();
        }
        // Half a second of looper time gives a running pulse enough time to request a redraw.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        for (View v : views) {
            assertFalse(shadowOf(v).wasInvalidated());
        }
    }

    @Test
    public void mainScreenShowsTheReadingColouredByTheZonesThresholds() throws Exception {
        // This test reads from a DeviceStandIn over sockets instead of the listener, so the device
        // is stopped in finally even when an assertion fails.
        DeviceStandIn device = new DeviceStandIn();
        device.start();
        try {
            TestApp.freshSockets();
            final MainActivity_New main = Robolectric.buildActivity(MainActivity_New.class).setup().get();
            main.findViewById(R.id.btn_sample).performClick();
            assertTrue(TestApp.await(new Callable<Boolean>() {
                public Boolean call() {
                    // The reading arrives asynchronously, so the moisture text is polled until it
                    // reads 25.3.
                    return "25.3".equals(shown(main, R.id.moisture_displaywarningview));
                }
            }));
            // EC is shown with two decimals, while moisture and temperature are shown with one.
            assertEquals("2.10", shown(main, R.id.ec_displaywarningview));
            assertEquals("21.5", shown(main, R.id.temp_displaywarningview));
            // the zone's 55..88 °F row is 12.8..31.1 °C: 21.5 °C lies in the middle band
            assertEquals(GREEN, colour(main, R.id.temp_displaywarningview));
        } finally {
            device.stop();
        }
    }
}
