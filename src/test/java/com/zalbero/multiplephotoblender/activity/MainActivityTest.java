/*
 * Drives the main screen under Robolectric from a tap on the gallery or camera button, through the
 * crop screen, to the erase screen. Flow helpers open activities, feed results back and check
 * colours. Storage permission is granted first wherever a picture must be read; without it, a tap
 * may only lead to permission requests. The picture reaches the erase screen through the static
 * BitmapHolder.bitmap, which is null at the start of each test.
 */
package com.zalbero.multiplephotoblender.activity;

import static com.zalbero.multiplephotoblender.activity.Flow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalbero.multiplephotoblender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import appdata.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private zalbero_MainActivity activity;

    @Before
    public void setUp() {
        // BitmapHolder.bitmap is static and outlives each test's activity, so it is cleared here;
        // the crop-error test relies on it still being null at its end.
        BitmapHolder.bitmap = null;
        activity = Flow.open(zalbero_MainActivity.class, null);
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The picture reaches the erase screen scaled to the 320x470 screen's height (portrait). */
    private void assertErasing() {
        Flow.started(activity, zalbero_EraseActivity.class, -1);
        Bitmap scaled = BitmapHolder.bitmap;
        // The 40x80 picture, scaled to a height of 470, keeps its 1:2 ratio: 40 * 470 / 80 = 235
        // pixels wide.
        assertEquals(470, scaled.getHeight());
        assertEquals(40 * 470 / 80, scaled.getWidth());
        // At y = 200, x = 20 lies in the left (red) half and x = 235 - 20 = 215 in the right
        // (blue) half, so the halves kept their sides through pick, crop and scale.
        assertColor(Color.RED, scaled.getPixel(20, 200));
        assertColor(Color.BLUE, scaled.getPixel(scaled.getWidth() - 20, 200));
    }

    @Test
    public void galleryPickGoesThroughCropToEraseScreen() throws Exception {
        grantStorage();
        Uri picture = Flow.writeCache(Flow.halves(40, 80, Color.RED, Color.BLUE), "picked.png");
        // Both buttons are on screen, not pushed off it by the ad banner.
        assertTrue(activity.findViewById(R.id.ivAdd).getGlobalVisibleRect(new Rect()));
        assertTrue(activity.findViewById(R.id.ivCam).getGlobalVisibleRect(new Rect()));

        activity.findViewById(R.id.ivAdd).performClick();
        // 11 is the request code the gallery pick is expected to use; the picked Uri is returned
        // for it.
        Flow.pick(activity, 11, picture);
        Flow.crop(activity);

        assertErasing();
    }

    @Test
    public void cameraShotGoesThroughCropToEraseScreen() throws Exception {
        grantStorage();
        activity.findViewById(R.id.ivCam).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to Pic.jpg at the root of external storage, and the test
        // writes the shot there itself before replying.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pic.jpg").getPath(), output.getPath());
        Flow.write(Flow.halves(40, 80, Color.RED, Color.BLUE), new File(output.getPath()));
        // The reply carries no data Intent, so the activity must read the shot from the output
        // file it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Flow.crop(activity);

        assertErasing();
    }

    @Test
    public void tapWithoutPermissionOnlyAsksForIt() {
        activity.findViewById(R.id.ivAdd).performClick();
        activity.findViewById(R.id.ivCam).performClick();

        Intent started;
        // Every activity started so far must be a permission request, so neither the gallery nor
        // the camera opened without storage access.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
        // Read is asked for first (code 1), then write (code 2).
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cropErrorOrCancelStaysOnMainScreen() throws Exception {
        grantStorage();
        activity.findViewById(R.id.ivAdd).performClick();
        Flow.pick(activity, 11, Flow.writeCache(Flow.halves(4, 4, Color.RED, Color.BLUE), "picked.png"));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();

        // 204 is the crop error code; this Intent carries no error, and a cancel with no Intent at
        // all follows.
        shadowOf(activity).receiveResult(crop.intent, 204, new Intent());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        // Neither reply may open another screen or leave a picture for the erase screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(BitmapHolder.bitmap);
    }
}
