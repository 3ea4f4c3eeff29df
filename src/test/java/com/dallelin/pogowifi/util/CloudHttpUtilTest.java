/*
 * Runs CloudHttpUtil against a local cloud server on port 80 with one account. It checks that
 * postUpgrade with the right password is recorded, and that every call with a wrong password gives
 * null or "" without recording anything.
 */
package com.dallelin.pogowifi.util;

import com.dallelin.pogowifi.PogoTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.util.Collections;

import standin.CloudStandIn;

import static org.junit.Assert.*;

/** The calls that no screen of this app makes (postUpgrade), and the refusal of a wrong password. */
@RunWith(PogoTestRunner.class)
public class CloudHttpUtilTest {

    @Test
    public void upgradeIsRequestedAndAWrongPasswordIsRefused() throws Exception {
        CloudStandIn cloud = new CloudStandIn(80, Files.createTempDirectory("cloud").toFile());
        cloud.addAccount("ann@club.example", "pw", "Ann", "admin", 1, 1, 1);
        cloud.start();
        try {
            // The right password gives a reply that is not an error, and the server counts one
            // upgrade request.
            assertFalse(CloudHttpUtil.isError(CloudHttpUtil.postUpgrade("ann@club.example", "pw")));
            assertEquals(1, cloud.getUpgradeRequests("ann@club.example"));

            // With a wrong password, the calls that return objects give null and the calls that
            // return text give "".
            assertNull(CloudHttpUtil.login("ann@club.example", "x"));
            assertNull(CloudHttpUtil.get("ann@club.example", "x"));
            assertNull(CloudHttpUtil.getToken("ann@club.example", "x"));
            assertNull(CloudHttpUtil.weather("ann@club.example", "x"));
            assertEquals("", CloudHttpUtil.post("ann@club.example", "x", new JSONObject("{\"courselist\":[]}")));
            assertEquals("", CloudHttpUtil.postText("ann@club.example", "x", "t", true));
            assertEquals("", CloudHttpUtil.postUpgrade("ann@club.example", "x"));
            assertEquals("", CloudHttpUtil.formUpload("ann@club.example", "x", Collections.<String, String>emptyMap()));
            // The count is still 1, so the refused upgrade never reached the server. The finally
            // block stops the server so that port 80 is released for other tests.
            assertEquals(1, cloud.getUpgradeRequests("ann@club.example"));
        } finally {
            cloud.stop();
        }
    }
}
