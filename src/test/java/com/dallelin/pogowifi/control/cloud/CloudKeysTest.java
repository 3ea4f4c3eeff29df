/*
 * Checks a full round trip through the cloud: a path with two GPS points is stored locally, the
 * local data is posted as JSON through CloudHttpUtil, fetched back with get and applied with
 * setJson. The test then compares the path's points and requires every stored location to carry a
 * nonzero cloud id. The cloud from cloud() is always stopped in the finally block, so a failing
 * assertion does not leave it running.
 */
package com.dallelin.pogowifi.control.cloud;

import android.content.Context;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.TestDb;
import com.dallelin.pogowifi.control.setup.ui.GpsCell;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.util.CloudHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.CloudStandIn;

import static com.dallelin.pogowifi.TestApp.*;
import static org.junit.Assert.*;

@RunWith(PogoTestRunner.class)
public class CloudKeysTest {

    @Test
    public void syncedPathsKeepTheirPointsAndLocationsTheirCloudIds() throws Exception {
        TestDb.reset();
        Context context = RuntimeEnvironment.getApplication();
        CloudStandIn cloud = cloud();
        try {
            cloud.addAccount("a@b.example", "pw", "Ann", "admin", 1, 1, 0);
            Path path = new Path();
            path.setName("Cart path");
            path.setDescription("loop");
            path.setCourseId(course("Park").getId());
            path.setUpload(true);
            path.setPoints(GpsCell.createPoints(Arrays.asList(new GpsCell(47.25, -122.5, 0), new GpsCell(47.5, -122.75, 0))));
            PathDao.getInstance(context).insertPath(path);

            // A new Cloud is built for each direction: getJson serialises the local data for the
            // post, and setJson applies the fetched copy to the local database.
            assertFalse(CloudHttpUtil.isError(CloudHttpUtil.post("a@b.example", "pw", new Cloud(context).getJson())));
            new Cloud(context).setJson(CloudHttpUtil.get("a@b.example", "pw"));

            // Equal points show that the upload and the download keep the list that
            // GpsCell.createPoints built.
            assertEquals(path.getPoints(), PathDao.getInstance(context).findAllPath().get(0).getPoints());
            List<Location> locations = LocationDao.getInstance(context).findAllLocation();
            // The count is fixed at six, so any change to how many locations the course and the
            // path create must update it.
            assertEquals(6, locations.size());
            for (Location location : locations) {
                assertNotEquals(0, location.getCloud_id());
            }
        } finally {
            stop(cloud);
        }
    }
}
