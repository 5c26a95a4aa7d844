/*
 * Walks the editing chain from the erase screen through the blend and image-edit screens to the
 * save screen, checking each hop's target and request code. The save screen must show exactly the
 * file the editor wrote. Its home button must close every screen before it: each one finishes once
 * it gets the result of the screen it started, and the test passes those results back by hand in
 * reverse order.
 */
package com.zalbero.multiplephotoblender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zalbero.multiplephotoblender.R;
import com.zalbero.multiplephotoblender.zalbero_SaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import appdata.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Test
    public void saveScreenShowsTheSavedPictureAndHomeClosesTheChain() {
        // A 100x100 red-and-blue picture goes straight into the shared holder, so the erase screen
        // opens with it and the main screen is skipped.
        BitmapHolder.bitmap = Flow.halves(100, 100, Color.RED, Color.BLUE);
        // imagePicked is static, so it is set here rather than left at whatever an earlier test
        // set.
        zalbero_EditActivity.imagePicked = false;
        zalbero_EraseActivity erase = Flow.open(zalbero_EraseActivity.class, null);
        erase.findViewById(R.id.iv_save).performClick();
        // Moves the main looper's clock on by seven seconds, so delayed work posted by the save
        // tap has run before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        ShadowActivity.IntentForResult toBlend = Flow.started(erase, zalbero_EditActivity.class, 1025);

        zalbero_EditActivity blend = Flow.open(zalbero_EditActivity.class, toBlend.intent);
        blend.findViewById(R.id.iv_done).performClick();
        ShadowActivity.IntentForResult toEditor = Flow.started(blend, zalbero_ImageEditActivity.class, 1111);

        zalbero_ImageEditActivity editor = Flow.open(zalbero_ImageEditActivity.class, toEditor.intent);
        // With a paused executor, the editor's AsyncTask runs its background part only at runAll;
        // Flow.idle then lets the main thread finish it.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        editor.findViewById(R.id.iv_save).performClick();
        executor.runAll();
        Flow.idle();
        ShadowActivity.IntentForResult toSave = Flow.started(editor, zalbero_SaveActivity.class, 112);

        zalbero_SaveActivity save = Flow.open(zalbero_SaveActivity.class, toSave.intent);
        Bitmap shown = ((BitmapDrawable) save.<ImageView>findViewById(R.id.iv_saved).getDrawable()).getBitmap();
        // The picture on the save screen must match, pixel for pixel, the file decoded from
        // savedPath.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(zalbero_ImageEditActivity.savedPath)));
        // A quarter of the way across, at mid-height, lies in the left half, which began red.
        Flow.assertColor(Color.RED, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));

        // Back leaves the editor without a result.
        zalbero_SaveActivity other = Flow.open(zalbero_SaveActivity.class, toSave.intent);
        other.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());

        // Home must finish the save screen with RESULT_OK; the editor stays open until that result
        // reaches it.
        save.findViewById(R.id.btn_home).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertFalse(editor.isFinishing());
        shadowOf(editor).receiveResult(toSave.intent, shadowOf(save).getResultCode(), null);
        assertTrue(editor.isFinishing());
        // Each earlier screen gets the result code of the screen it started, and the finishing
        // must pass all the way up to the erase screen.
        shadowOf(blend).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), null);
        assertTrue(blend.isFinishing());
        shadowOf(erase).receiveResult(toBlend.intent, shadowOf(blend).getResultCode(), null);
        assertTrue(erase.isFinishing());
    }
}
