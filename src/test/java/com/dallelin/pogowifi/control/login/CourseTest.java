/*
 * Drives the course screens through the home screen in Robolectric and checks what reaches the
 * course and zone DAOs and the app's selected course. setUp resets the app, runs background tasks
 * at once and logs in an active admin before every test. Tests open each started screen from the
 * previous screen's next started intent and return results with TestApp.back. That order matters,
 * because every screen is read from what the screen before it started. fill and zonesOfNewCourse
 * share one add-course path: enter a name and fixed coordinates, pick a type from the popup, save,
 * then read back the zones made for the new course id.
 */
package com.dallelin.pogowifi.control.login;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestApp;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.Gps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.dallelin.pogowifi.TestApp.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PogoTestRunner.class)
public class CourseTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.tasksAtOnce();
        account("admin", 1);
    }

    /**
     * Saves a login with a far-future expiry and the given role and userType; the course screen
     * reads these to decide whether adding is allowed.
     */
    private void account(String role, int userType) {
        UserModel m = TestApp.account("a@b.c", "pw", "2999-12-31");
        m.setUser_role(role);
        m.setUserType(userType);
        AppCahe.saveLoginInfo(RuntimeEnvironment.getApplication(), m);
    }

    private static String text(HomePageAct home) {
        return ((TextView) home.findViewById(R.id.tv_home_course)).getText().toString();
    }

    @Test
    public void listsSelectsEditsAndDeletesCourses() throws Exception {
        TestApp.course("Park");
        TestApp.course("Links");
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        home.findViewById(R.id.tv_home_course).performClick();
        CourseActivity courses = TestApp.open(shadowOf(home).getNextStartedActivity());
        final ListView list = (ListView) courses.findViewById(R.id.lv_course);
        // "Links" was added second yet is expected at row 0, so row 1 is "Park", and the edit
        // below renames that row.
        assertEquals("Links", ((com.dallelin.pogowifi.db.model.Course) list.getAdapter().getItem(0)).getCoursename());

        TestApp.tapRow(list, 1, R.id.edit_btn);
        AddCourseActivity edit = TestApp.open(shadowOf(courses).getNextStartedActivity());
        assertEquals("Park", ((EditText) edit.findViewById(R.id.ed_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_name)).setText("Park East");
        edit.findViewById(R.id.btn_add_course).performClick();
        // Returning the edit screen's result to the list screen is what lets the later row taps
        // see "Park East".
        TestApp.back(courses, edit);

        // Deleting row 0 removes "Links"; only the yes button of the confirm dialog deletes, and
        // the wait covers the list refreshing off the click.
        TestApp.tapRow(list, 0, R.id.delete_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_yesTextView).performClick();
        assertTrue(TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        assertEquals(1, CourseDao.getInstance(courses).findAllCourse().size());

        // Tapping the row's front selects it as the app-wide course, and home shows it once the
        // list screen returns to it.
        TestApp.tapRow(list, 0, R.id.front);
        assertEquals("Park East", PogoWifiApplication.getInstance().getCourse().getCoursename());
        TestApp.back(home, courses);
        assertEquals("Park East", text(home));
    }

    @Test
    public void onlyAnActiveAdminOrSuperMayAddCourses() {
        // Each row holds a role, a userType and the expected visibility of the add bar: only role
        // "super" with type 1 shows it, while "staff" is refused and "admin" with type -1 is
        // refused too.
        Object[][] cases = {{"super", 1, View.VISIBLE}, {"staff", 1, View.GONE}, {"admin", -1, View.GONE}};
        for (Object[] c : cases) {
            // The login is saved again for each case before a new course screen is built, so each
            // screen reads that case's account.
            account((String) c[0], (Integer) c[1]);
            CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
            assertEquals(c[2], courses.findViewById(R.id.ll_add).getVisibility());
        }
    }

    private AddCourseActivity fill(AddCourseActivity add, String name, int type) {
        ((EditText) add.findViewById(R.id.ed_name)).setText(name);
        ((EditText) add.findViewById(R.id.ed_latitude)).setText("47.28521");
        ((EditText) add.findViewById(R.id.ed_longitude)).setText("-122.535901");
        add.findViewById(R.id.tv_select_course_type).performClick();
        // The type is picked by the id of a view in the latest popup window, which
        // tv_select_course_type opened just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(type).performClick();
        add.findViewById(R.id.btn_add_course).performClick();
        return add;
    }

    private List<String> zonesOfNewCourse(HomePageAct home, int type, String name) throws Exception {
        // Assumes home has already started the add-course screen, either on launch or through
        // im_add_course.
        final AddCourseActivity add = fill(TestApp.<AddCourseActivity>open(shadowOf(home).getNextStartedActivity()), name, type);
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        TestApp.back(home, add);
        List<String> names = new ArrayList<String>();
        // The new course id comes from the "add_course_id" extra of the add screen's result; -1 if
        // the extra is missing, which finds no zones.
        int id = shadowOf(add).getResultIntent().getIntExtra("add_course_id", -1);
        for (Zone zone : ZoneDao.getInstance(home).findCourseAllZoneById(id)) {
            names.add(zone.getZonename());
        }
        return names;
    }

    @Test
    public void aGolfCourseGets18GreensAndANonGolfCourse5Fields() throws Exception {
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        // No tap comes first: with no course saved, the test expects the home screen to have
        // started the add screen on its own.
        List<String> golf = zonesOfNewCourse(home, R.id.tv_popup_golf_course, "Augusta");
        assertEquals("Augusta", text(home));
        // 21 zones are 18 numbered greens plus "Putting Green", "Practice Green" and "Others".
        assertEquals(21, golf.size());
        assertTrue(golf.containsAll(java.util.Arrays.asList("01 Green", "18 Green", "Putting Green", "Practice Green", "Others")));

        home.findViewById(R.id.im_add_course).performClick();
        assertEquals(java.util.Arrays.asList("Field 01", "Field 02", "Field 03", "Field 04", "Field 05", "Others"),
                zonesOfNewCourse(home, R.id.tv_popup_non_golf_course, "Park"));

        home.findViewById(R.id.im_add_course).performClick();
        AddCourseActivity same = fill(TestApp.<AddCourseActivity>open(shadowOf(home).getNextStartedActivity()), "Park",
                R.id.tv_popup_non_golf_course);
        // A second "Park" is refused by a dialog made from same_name_exist with its %s replaced by
        // the course_name text, so the screen stays open and the count stays at 2.
        assertEquals(str(R.string.same_name_exist).replace("%s", str(R.string.course_name)), TestApp.dialogText());
        assertFalse(same.isFinishing());
        assertEquals(2, CourseDao.getInstance(home).findAllCourse().size());
    }

    @Test
    public void aCourseIsAddedWhereThePhoneHasAFixWestOf90Degrees() throws Exception {
        HomePageAct home = Robolectric.buildActivity(HomePageAct.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // Gps is created before the location is simulated, so the fix at longitude -122.535901 is
        // the phone's current one when the course is saved.
        Gps.getInstance(app);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(47.28521);
        phone.setLongitude(-122.535901);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        // 6 zones means the five fields plus "Others", as for any non-golf course.
        assertEquals(6, zonesOfNewCourse(home, R.id.tv_popup_non_golf_course, "Park").size());
    }
}
