/*
 * Runs the full start from SplashActivity into HomePageAct against a CloudStandIn account, then
 * checks the help, analysis report and weather web pages. setUp resets the database and adds a
 * cloud account with a far-future expiry. It gives the course cloud id 42, stores a login and an
 * SSID outside the POGO network, and opens the home screen that the splash starts. tearDown stops
 * the cloud. Report and weather URLs must be PogoWifiApplication.webUrl, then the cloud id and
 * page path, then a 32-hex-digit token. Work that completes later is waited for with await.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.help.HelpWebViewAct;
import com.dallelin.pogowifi.control.login.SplashActivity;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.model.Course;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's web pages: the help page, and the report and weather pages of a current cloud account. */
@RunWith(PogoTestRunner.class)
public class ReportsTest {
    private CloudStandIn cloud;
    private HomePageAct home;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        cloud = cloud();
        cloud.addAccount("a@b.example", "pw", "Ann", "admin", 1, 1, 0);
        // A far-future cloud expiry makes this a current account, which the report and weather
        // tiles require.
        cloud.setExpiry("a@b.example", "2999-01-01 00:00:00");
        Course course = course("Park");
        // Cloud id 42 is the path segment that every report and weather URL must contain.
        course.setCloud_id(42);
        CourseDao.getInstance(PogoWifiApplication.getInstance()).updateCourse(course);
        account("a@b.example", "pw", "");
        wifi("Clubhouse");
        // The splash screen is set up first, and the home screen it starts is opened from its
        // intent.
        home = open(started(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @After
    public void tearDown() {
        stop(cloud);
    }

    @Test
    public void helpIconOpensTheHelpPage() throws Exception {
        home.findViewById(R.id.im_home_help).performClick();
        HelpWebViewAct page = open(started(home));
        assertEquals(str(R.string.help), ((TextView) page.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals("http://support.example", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void analysisOpensEachReportWithTheToken() throws Exception {
        home.findViewById(R.id.tv_home_analysis).performClick();
        final AnalysisAct analysis = open(started(home));
        final GridView grid = (GridView) analysis.findViewById(R.id.gv_abalysis);
        // Taps made before the token arrives start nothing, so item 0 is tapped again until an
        // activity starts. peekNextStartedActivity leaves that intent in place for the loop to
        // read.
        assertTrue(await(new Callable<Boolean>() { // taps before the token has come do nothing
            public Boolean call() {
                grid.performItemClick(null, 0, 0);
                return shadowOf(analysis).peekNextStartedActivity() != null;
            }
        }));
        String[] paths = {"visual-insight", "trends", "tpi", "critical-alerts", "pin-sheet"};
        int[] titles = {R.string.visual_insight, R.string.trends, R.string.tpi, R.string.critical_alerts, R.string.pin};
        for (int i = 0; i < paths.length; i++) {
            // Item 0 was already clicked inside await, so only the later items are clicked here.
            if (i > 0) {
                grid.performItemClick(null, i, i);
            }
            Intent report = shadowOf(analysis).getNextStartedActivity();
            assertEquals(HelpWebViewAct.class.getName(), report.getComponent().getClassName());
            // Dots in webUrl are escaped so they match literally, for example webUrl +
            // "42/trends?token=" followed by 32 hex digits.
            assertTrue(report.getStringExtra("url"), report.getStringExtra("url")
                    .matches(PogoWifiApplication.webUrl.replace(".", "\\.") + "42/" + paths[i] + "\\?token=[0-9a-f]{32}"));
            assertEquals(str(titles[i]), report.getStringExtra("titlename"));
        }
        assertTrue("the loading dialog is dismissed", await(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
    }

    @Test
    public void weatherShowsTheCourseWeatherPage() throws Exception {
        home.findViewById(R.id.tv_home_weather).performClick();
        WeatherAct weather = open(started(home));
        final WebView web = (WebView) weather.findViewById(R.id.webview_weather);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        }));
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(
                PogoWifiApplication.webUrl.replace(".", "\\.") + "42/weather\\?token=[0-9a-f]{32}"));
        // once the page is left, progress from its load shows no loading dialog again
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        weather.finish();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
