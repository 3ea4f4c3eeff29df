/*
 * Checks MakePhotoActivity's path from camera to crop to a result that carries the saved file
 * name. The activity is built from an intent with zone and course extras and starts an image
 * capture, and after a recreate it must not start a second one. The test then writes a real JPEG
 * into the one file made under /mnt/sdcard/POGO and hands back the camera result. It completes the
 * crop screen and reads the file name from the finished activity's result. The card fields and
 * tearDown keep that fixed directory tidy around the run.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.dallelin.pogowifi.PogoTestRunner;
import com.dallelin.pogowifi.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MakePhotoActivity (nothing in the app opens it: started by its intent). */
@RunWith(PogoTestRunner.class)
public class MakePhotoTest {
    // the screen writes to the fixed path /mnt/sdcard/POGO/; made here if absent, removed after
    private final File card = new File("/mnt/sdcard");
    /**
     * mkdir returns true only when this instance created the directory, so tearDown removes the
     * card directories only in that case.
     */
    private final boolean madeCard = card.mkdir();

    @After
    public void tearDown() {
        File dir = new File(card, "POGO");
        // Only files named after this test's course and zone are deleted, and listFiles runs only
        // when the directory exists.
        for (File f : dir.exists() ? dir.listFiles((d, n) -> n.startsWith("Park_Field 01_")) : new File[0]) {
            f.delete();
        }
        if (madeCard) {
            dir.delete();
            card.delete();
        }
    }

    @Test
    public void takesCropsAndReturnsTheFileName() throws Exception {
        TestApp.mediaStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakePhotoActivity.class)
                .putExtra("zone_name", "Field 01").putExtra("course_name", "Park");
        ActivityController<MakePhotoActivity> controller = Robolectric.buildActivity(MakePhotoActivity.class, intent).setup();
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // turned while the camera is open: no second camera, the same file
        MakePhotoActivity screen = controller.recreate().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The name is built from course, zone and digits, for example Park_Field 01_<digits>.jpg.
        // Exactly one such file shows that the recreated screen kept the first file.
        File[] taken = new File(card, "POGO").listFiles((d, n) -> n.matches("Park_Field 01_\\d+\\.jpg"));
        assertEquals(1, taken.length);
        FileOutputStream out = new FileOutputStream(taken[0]);
        // A 600 by 800 JPEG is written so the crop screen gets a decodable image at that path.
        Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(taken[0].getPath(), cropIntent.getStringExtra("image-path"));
        CropImage crop = TestApp.open(cropIntent);
        // The crop layout is walked by position: the root's second child holds the buttons, and
        // its second child is the one pressed.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        TestApp.back(screen, crop);

        // After the crop result comes back, the screen must finish with RESULT_OK and report the
        // bare file name, not the full path.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(taken[0].getName(), shadowOf(screen).getResultIntent().getStringExtra("makephotos_filename"));
    }
}
