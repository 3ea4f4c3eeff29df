/*
 * Exercises the property screens reached from the setup cells: cups and their dated positions,
 * sprinklers, moisture warnings, landmarks, paths and landmark memos. Each test opens a list
 * screen through SetupTest.cell and moves between screens with TestApp.next and TestApp.back. It
 * types into fields, then checks both the adapter counts and the rows the DAOs return, including
 * the CSV text each list mails. setUp resets the app, lets tasks run at once, creates the course
 * "Park" with its zones and sets an empty user, so every test starts from the same database.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.db.dao.CupDao;
import com.dallelin.pogowifi.db.dao.CupLocationDao;
import com.dallelin.pogowifi.db.dao.LandmarkDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.dao.SprinklerDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.CupLocation;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static com.dallelin.pogowifi.TestApp.dialogText;
import static com.dallelin.pogowifi.TestApp.next;
import static com.dallelin.pogowifi.TestApp.str;
import static com.dallelin.pogowifi.TestApp.tapRow;
import static com.dallelin.pogowifi.TestApp.type;
import static com.dallelin.pogowifi.control.setup.SetupTest.cell;
import static com.dallelin.pogowifi.control.setup.SetupTest.yes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class PropertyTest {
    /**
     * The application context every DAO lookup in these tests goes through.
     */
    private Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.tasksAtOnce();
        TestApp.course("Park");
        PogoWifiApplication.getInstance().setUser(new User());
    }

    /** The list of the zone "Field 02", reached through the setup cell (cups 2, sprinklers 4). */
    private <T extends Activity> T field2(int cell) throws Exception {
        ZoneActivity zones = cell(cell);
        // Row 1 is the second zone, "Field 02". Tapping its front view starts that zone's own
        // list, which next() returns as whatever activity type the caller expects.
        tapRow((ListView) zones.findViewById(R.id.lv_zone), 1, R.id.front);
        return next(zones);
    }

    private static int count(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    /**
     * Adds a cup through the add screen and returns the last cup the DAO lists, which relies on
     * the new cup coming last. TestApp.back returns to the cup list after the save, so the next
     * call starts from there.
     */
    private Cup addCup(CupActivity cups, String name) throws Exception {
        cups.findViewById(R.id.lly_add).performClick();
        AddCupActivity add = next(cups);
        type(add, R.id.tv_cup_name, name);
        add.findViewById(R.id.btn_save).performClick();
        TestApp.back(cups, add);
        List<Cup> all = CupDao.getInstance(app).findAllCup();
        return all.get(all.size() - 1);
    }

    @Test
    public void cupsAndTheirDatedPositions() throws Exception {
        // with no zone picked (the cup list of all zones) the save is refused and stays tappable
        CupActivity all = Robolectric.buildActivity(CupActivity.class).setup().get();
        all.findViewById(R.id.lly_add).performClick();
        AddCupActivity none = next(all);
        none.findViewById(R.id.btn_save).performClick();
        assertFalse(none.isFinishing());
        // The refused save must not leave the button disabled, so the user can try again.
        assertTrue(none.findViewById(R.id.btn_save).isClickable());

        CupActivity cups = field2(2);
        ListView list = (ListView) cups.findViewById(R.id.lv_cup);
        // Both cups are created under Field 02, the zone of the list they were added from.
        Cup cup1 = addCup(cups, "Cup 1");
        Cup cup2 = addCup(cups, "Cup 2");
        assertEquals("Field 02", cup1.getZone().getZonename());
        assertEquals(2, list.getAdapter().getCount());

        // an edit that keeps the name is saved; one onto another cup's name is refused
        tapRow(list, 0, R.id.edit_btn);
        AddCupActivity edit = next(cups);
        // Saving with the name unchanged must pass the duplicate-name check against the cup
        // itself; the cup's status must then read 2.
        edit.findViewById(R.id.btn_save).performClick();
        TestApp.back(cups, edit);
        assertEquals(2, CupDao.getInstance(app).findCupForId(cup1.getId()).getStatus());
        tapRow(list, 0, R.id.edit_btn);
        edit = next(cups);
        // Renaming onto the other cup's name shows same_name_exist filled with the cup-name label,
        // keeps the screen open and leaves the stored name unchanged.
        type(edit, R.id.tv_cup_name, "Cup 2");
        edit.findViewById(R.id.btn_save).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(app.getString(R.string.same_name_exist, str(R.string.cup_name)), dialogText());
        assertEquals("Cup 1", CupDao.getInstance(app).findCupForId(cup1.getId()).getCupname());
        // and so is a move into a zone that has a cup of its name
        Cup other = new Cup();
        other.setCupname("Cup 1");
        // The clash cup goes into the course's first zone; picker row 0 below must be that same
        // zone for the move to collide.
        other.setZone(ZoneDao.getInstance(app).findCourseAllZone().get(0));
        CupDao.getInstance(app).insertCup(other);
        edit.findViewById(R.id.btn_zone).performClick();
        TestApp.pick(R.id.lv_zones, 0);
        type(edit, R.id.tv_cup_name, "Cup 1");
        edit.findViewById(R.id.btn_save).performClick();
        assertFalse(edit.isFinishing());
        // The refused move leaves cup 1 in Field 02.
        assertEquals("Field 02", CupDao.getInstance(app).findCupForId(cup1.getId()).getZone().getZonename());

        tapRow(list, 0, R.id.front);
        CupLocationActivity positions = next(cups);
        positions.findViewById(R.id.ll_add).performClick();
        AddCupLocationActivity at = next(positions);
        type(at, R.id.tv_datatime, "2024/05/01");
        type(at, R.id.tv_latitude, "47.1");
        type(at, R.id.tv_longitude, "-122.2");
        at.findViewById(R.id.btn_save).performClick();
        TestApp.back(positions, at);
        CupLocation position = CupLocationDao.getInstance(app).findAllCupLocation().get(0);
        // The date is kept as typed, while latitude is stored with six decimals, so "47.1" reads
        // back as "47.100000".
        assertEquals("2024/05/01", position.getDate());
        assertEquals("47.100000", position.getLatitude());
        assertEquals(cup1.getId(), position.getCup().getId());
        // Deleting the only position empties both the list and the table once confirmed.
        tapRow((ListView) positions.findViewById(R.id.lv_cuplocation), 0, R.id.delete_btn);
        yes();
        assertEquals(0, count(positions, R.id.lv_cuplocation));
        assertTrue(CupLocationDao.getInstance(app).findAllCupLocation().isEmpty());

        // The expected text is the file name, a newline, then one CRLF-terminated row per cup with
        // zone, name and locations. The locations column is empty because the only position was
        // deleted.
        cups.findViewById(R.id.btn_email).performClick();
        assertEquals("Cups.csv\n\"ZoneName\",\"CupName\",\"Locations\"\r\n\"Field 02\",\"Cup 1\",\"\"\r\n"
                + "\"Field 02\",\"Cup 2\",\"\"\r\n", TestApp.mailed(cups));

        // Row 1 is cup 2; after the delete the DAO no longer finds it by id.
        tapRow(list, 1, R.id.delete_btn);
        yes();
        assertEquals(1, list.getAdapter().getCount());
        assertNull(CupDao.getInstance(app).findCupForId(cup2.getId()));
    }

    @Test
    public void sprinklersKeepAngleAndRadiusInMetresOrFeet() throws Exception {
        SprinklerActivity sprinklers = field2(4);
        ListView list = (ListView) sprinklers.findViewById(R.id.lv_sprinkler);
        // Metric units are set before the add screen opens, so the radius is typed in metres.
        ShareprefrenceTool.saveIsSelectC(app, true);
        sprinklers.findViewById(R.id.lly_add).performClick();
        AddSprinklerActivity add = next(sprinklers);
        type(add, R.id.et_sprinkler_name, "S1");
        // An angle of 400 lies outside 0 to 360 and is refused with between_0_360.
        type(add, R.id.tv_angle, "400");
        type(add, R.id.tv_radius, "10");
        type(add, R.id.tv_latitude, "47.1");
        type(add, R.id.tv_longitude, "-122.2");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.between_0_360), dialogText());
        type(add, R.id.tv_angle, "90");
        // A radius of "." is not a number and is refused with radiu_is_null.
        type(add, R.id.tv_radius, ".");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.radiu_is_null), dialogText());
        type(add, R.id.tv_radius, "10");
        // Once valid, the radius is stored in feet: 10 m × 3.28 ≈ 32.8, kept as "32.8". The angle
        // is stored unchanged as "90".
        add.findViewById(R.id.btn_save).performClick();
        TestApp.back(sprinklers, add);
        Sprinkler s = SprinklerDao.getInstance(app).findAllSprinkler().get(0);
        assertEquals("Field 02", s.getZone().getZonename());
        assertEquals("90", s.getAngle());
        assertEquals("32.8", s.getRadius());

        // With standard units the edit screen shows the stored feet value as it is, and a typed 50
        // is saved without conversion.
        ShareprefrenceTool.saveIsSelectC(app, false);
        tapRow(list, 0, R.id.edit_btn);
        AddSprinklerActivity edit = next(sprinklers);
        assertEquals("32.8", ((com.dallelin.pogowifi.control.login.ui.LoginEditText) edit.findViewById(R.id.tv_radius)).getText().toString());
        type(edit, R.id.tv_radius, "50");
        edit.findViewById(R.id.btn_save).performClick();
        TestApp.back(sprinklers, edit);
        assertEquals("50", SprinklerDao.getInstance(app).findSprinklerById(s.getId()).getRadius());

        // The CSV writes coordinates with six decimals and the radius in feet.
        sprinklers.findViewById(R.id.btn_email).performClick();
        assertEquals("Sprinklers.csv\n\"ZoneName\",\"SprinklerName\",\"Longitude\",\"Lantitude\",\"Angle\",\"Radiusinft\"\r\n"
                + "\"Field 02\",\"S1\",\"-122.200000\",\"47.100000\",\"90\",\"50\"\r\n", TestApp.mailed(sprinklers));

        tapRow(list, 0, R.id.delete_btn);
        yes();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(SprinklerDao.getInstance(app).findAllSprinkler().isEmpty());
    }

    /**
     * Finds the moisture warning of the named zone by scanning every zone of the current course
     * and its warnings; it returns null when the zone or its moisture warning is absent.
     */
    private Warnings moisture(String zone) {
        for (Zone z : ZoneDao.getInstance(app).findCourseAllZone()) {
            for (Warnings w : z.getWarnings()) {
                if (z.getZonename().equals(zone) && w.getWarningtype().equals(Warnings.TYPE_MOISTURE)) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void warningsAreSetAppliedToOtherZonesResetAndMailed() throws Exception {
        // Field 02's default very-low value is kept, so the reset at the end can be checked
        // against it.
        float defaultLow = moisture("Field 02").getWaningverylow();
        WarningsActivity warnings = cell(1);
        tapRow((ListView) warnings.findViewById(R.id.lv_warnings), 0, R.id.front);
        // The controller is kept so the set screen can be paused and resumed later, after the
        // detail screen has saved.
        ActivityController<SetWarningActivity> setting = Robolectric.buildActivity(SetWarningActivity.class,
                shadowOf(warnings).getNextStartedActivity()).setup();
        SetWarningActivity set = setting.get();
        set.findViewById(R.id.setWarningView1).findViewById(R.id.set_warning_title).performClick();
        SetWarningDetailActivity detail = next(set);
        int[] inputs = {R.id.inputview1, R.id.inputview2, R.id.inputview3, R.id.inputview4};
        ((EditText) detail.findViewById(inputs[0]).findViewById(R.id.setwarning_EditText)).setText(".");
        // A lone "." in the first input is not a number, so the save is refused with
        // alert_noenternumbers.
        detail.findViewById(R.id.btn_save_warnings).performClick();
        assertEquals(str(R.string.alert_noenternumbers), dialogText());
        // Input i gets (i + 1) * 10, which gives 10, 20, 30 and 40. The checks below find 10 as
        // very low, 30 as high and 40 as very high.
        for (int i = 0; i < 4; i++) {
            ((EditText) detail.findViewById(inputs[i]).findViewById(R.id.setwarning_EditText)).setText("" + (i + 1) * 10);
        }
        detail.findViewById(R.id.btn_save_warnings).performClick();
        // The save lands on the zone of warnings row 0, Field 01, whose high value now reads 30.
        assertTrue(detail.isFinishing());
        assertEquals(30f, moisture("Field 01").getWarninghigh(), 0);

        setting.pause().resume();
        ListView zones = (ListView) set.findViewById(R.id.list);
        // Positions 1 and 2 pick Field 02 and Field 03, and right_but copies the values to both.
        zones.performItemClick(null, 1, 0);
        zones.performItemClick(null, 2, 0);
        set.findViewById(R.id.right_but).performClick();
        // The copy is awaited on Field 03 before Field 02 is checked directly.
        assertTrue(TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return moisture("Field 03").getWaningverylow() == 10f;
            }
        }));
        assertEquals(40f, moisture("Field 02").getWarningveryhigh(), 0);

        // Deleting row 1, Field 02, resets its warning, so very low returns to the value read at
        // the start.
        tapRow((ListView) warnings.findViewById(R.id.lv_warnings), 1, R.id.delete_btn);
        yes();
        assertEquals(defaultLow, moisture("Field 02").getWaningverylow(), 0);

        warnings.findViewById(R.id.btn_email_warnings).performClick();
        String csv = TestApp.mailed(warnings);
        // Field 03 holds the copied values, written as floats, with an empty type column.
        assertTrue(csv, csv.startsWith("Warnings.csv\n\"ZoneName\",\"type\",\"numberA\",\"numberB\",\"numberC\",\"numberD\"\r\n"));
        assertTrue(csv, csv.contains("\"Field 03\",\"\",\"10.0\",\"20.0\",\"30.0\",\"40.0\""));
    }

    @Test
    public void landmarksAreAddedEditedAndDeleted() throws Exception {
        // deviceFix supplies the position the GPS button records, which reads back as latitude
        // "47.285210".
        TestApp.deviceFix();
        LandMarkActivity marks = cell(3);
        marks.findViewById(R.id.btn_add).performClick();
        AddLandmarkActivity add = next(marks);
        type(add, R.id.etLmName, "Oak");
        add.findViewById(R.id.lmType).findViewById(R.id.select_edit_button).performClick();
        // Picker row 2 is stored as landmark type 3.
        TestApp.pick(R.id.lv_zones, 2);
        add.findViewById(R.id.btn_gps).performClick();
        add.findViewById(R.id.btn_save).performClick();
        TestApp.back(marks, add);
        assertEquals(1, count(marks, R.id.myListView));
        Landmark oak = LandmarkDao.getInstance(app).findAllLandmark().get(0);
        assertEquals(3, oak.getType());
        assertEquals("47.285210", oak.getLatitude());
        // The landmark is tied to the application's current course.
        assertEquals(PogoWifiApplication.getInstance().getCourse().getId(), oak.getCourseId());

        marks.findViewById(R.id.btn_add).performClick();
        AddLandmarkActivity same = next(marks);
        // A second landmark with the first one's name is refused, and its screen stays open.
        type(same, R.id.etLmName, "Oak");
        same.findViewById(R.id.btn_save).performClick();
        assertFalse(same.isFinishing());

        // Tapping the row's front view reopens the add screen as an editor for that landmark.
        tapRow((ListView) marks.findViewById(R.id.myListView), 0, R.id.front);
        AddLandmarkActivity edit = next(marks);
        ((EditText) edit.findViewById(R.id.etLmDesc)).setText("Big tree");
        edit.findViewById(R.id.btn_save).performClick();
        TestApp.back(marks, edit);
        assertEquals("Big tree", LandmarkDao.getInstance(app).findLandmarkById(oak.getId()).getDescription());

        tapRow((ListView) marks.findViewById(R.id.myListView), 0, R.id.delete_btn);
        yes();
        assertEquals(0, count(marks, R.id.myListView));
        assertTrue(LandmarkDao.getInstance(app).findAllLandmark().isEmpty());
    }

    /**
     * Opens the picker of a select field by clicking the button nested inside it; the choices then
     * appear in a popup list.
     */
    private static void tapPicker(Activity a, int field) {
        a.findViewById(field).findViewById(R.id.select_edit_button).performClick();
    }

    @Test
    public void pathsTakeTypeDiameterAndPoints() throws Exception {
        TestApp.deviceFix();
        PathActivity paths = cell(5);
        paths.findViewById(R.id.btn_add).performClick();
        AddPathActivity add = next(paths);
        type(add, R.id.etPathName, "Drain 1");
        tapPicker(add, R.id.pathDiameter);
        // The diameter list is read from the latest popup window; it offers 12 entries before a
        // type is chosen.
        ListView diameters = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_zones);
        assertEquals(12, diameters.getAdapter().getCount());
        TestApp.pick(R.id.lv_zones, 5);
        // Choosing type row 5 narrows the diameter choices to 8, so the diameter list depends on
        // the chosen type.
        tapPicker(add, R.id.pathType);
        TestApp.pick(R.id.lv_zones, 5);
        tapPicker(add, R.id.pathDiameter);
        assertEquals(8, diameters.getAdapter().getCount());
        TestApp.pick(R.id.lv_zones, 3);
        // Two GPS taps add two points, stored as one string joined by "#".
        add.findViewById(R.id.btn_gps).performClick();
        add.findViewById(R.id.btn_gps).performClick();
        add.findViewById(R.id.btn_save).performClick();
        TestApp.back(paths, add);
        Path drain = PathDao.getInstance(app).findAllPath().get(0);
        // Type row 5 is stored as 6 and diameter row 3 as 8.
        assertEquals(6, drain.getType());
        assertEquals(8, drain.getDiameter());
        assertEquals(2, drain.getPoints().split("#").length);

        tapRow((ListView) paths.findViewById(R.id.myListView), 0, R.id.front);
        AddPathActivity edit = next(paths);
        type(edit, R.id.etPathName, "Main drain");
        // Renaming keeps the diameter chosen earlier.
        edit.findViewById(R.id.btn_save).performClick();
        TestApp.back(paths, edit);
        drain = PathDao.getInstance(app).findPathById(drain.getId());
        assertEquals("Main drain", drain.getName());
        assertEquals(8, drain.getDiameter());

        tapRow((ListView) paths.findViewById(R.id.myListView), 0, R.id.delete_btn);
        yes();
        assertEquals(0, count(paths, R.id.myListView));
        assertTrue(PathDao.getInstance(app).findAllPath().isEmpty());
    }

    @Test
    public void memosOfASavedLandmarkKeepTextAndPhoto() throws Exception {
        // The landmark is inserted directly, so the memo screens have a saved parent to attach to.
        Landmark oak = new Landmark();
        oak.setName("Oak");
        oak.setType(1);
        oak.setCourseId(PogoWifiApplication.getInstance().getCourse().getId());
        LandmarkDao.getInstance(app).insertLandmark(oak);
        LandMarkActivity marks = cell(3);
        tapRow((ListView) marks.findViewById(R.id.myListView), 0, R.id.front);
        AddLandmarkActivity edit = next(marks);
        edit.findViewById(R.id.btn_memo).performClick();
        MemoActivity memos = next(edit);
        memos.findViewById(R.id.btn_add).performClick();
        AddMemoActivity add = next(memos);
        ((EditText) add.findViewById(R.id.memo)).setText("Roots");
        add.findViewById(R.id.pic).performClick();
        // The photo button starts a crop screen whose image-path extra names the file to fill. The
        // test writes a small JPEG there and returns RESULT_OK with the same path.
        Intent crop = shadowOf(add).getNextStartedActivity();
        String photo = crop.getStringExtra("image-path");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", photo));
        add.findViewById(R.id.btn_save).performClick();
        TestApp.back(memos, add);
        // Memos are found by the landmark id and the LANDMARK memo type; only the photo's file
        // name is stored, not its full path.
        Memo memo = MemoDao.getInstance(app).findMemoList(oak.getId(), Memo.MemoType.LANDMARK.ordinal()).get(0);
        assertEquals("Roots", memo.getMemo());
        assertEquals(new java.io.File(photo).getName(), memo.getPicture());

        tapRow((ListView) memos.findViewById(R.id.myListView), 0, R.id.front);
        AddMemoActivity change = next(memos);
        ((EditText) change.findViewById(R.id.memo)).setText("Roots and rocks");
        change.findViewById(R.id.btn_save).performClick();
        TestApp.back(memos, change);
        assertEquals("Roots and rocks", MemoDao.getInstance(app).findAllMemo().get(0).getMemo());

        // The landmark is reloaded and its upload flag cleared, so the delete's effect on it can
        // be seen.
        oak = LandmarkDao.getInstance(app).findLandmarkById(oak.getId());
        oak.setUpload(false); // as after a cloud sync
        LandmarkDao.getInstance(app).updateLandmark(oak);
        tapRow((ListView) memos.findViewById(R.id.myListView), 0, R.id.delete_btn);
        yes();
        assertTrue(MemoDao.getInstance(app).findAllMemo().isEmpty());
        // Deleting the memo sets the landmark's upload flag back to true.
        assertTrue(LandmarkDao.getInstance(app).findLandmarkById(oak.getId()).isUpload());
    }

    @Test
    public void savingWithNoSatelliteClosesTheQuestionOnYes() throws Exception {
        // These two settings lead the save to the no-satellite question checked below.
        TestApp.wifi("POGO-12");
        PogoWifiApplication.isHasGpsDir = true;
        LandMarkActivity marks = cell(3);
        marks.findViewById(R.id.btn_add).performClick();
        AddLandmarkActivity add = next(marks);
        type(add, R.id.etLmName, "Oak");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.property_gps_zero_toast), dialogText());
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.user_delete_yesTextView).performClick();
        // Yes both closes the question and stores the landmark once.
        assertFalse(ask.isShowing());
        assertEquals(1, LandmarkDao.getInstance(app).findAllLandmark().size());
    }
}
