package com.zalbero.multiplephotoblender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the tests share: pictures they make, touches, and the hand-over between screens.
 */
final class Flow {

    private Flow() {
    }

    /** A picture whose left half is one colour and right half another. */
    static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        return bitmap;
    }

    static Uri write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Uri writeCache(Bitmap bitmap, String name) throws IOException {
        return write(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** The view as it draws itself. */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The started activity for result, checked to be of the given class and request code. */
    static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Hands the picture to the chooser that the activity opened, as a gallery app does. */
    static void pick(Activity activity, int requestCode, Uri picture) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(requestCode, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Runs the crop screen that the activity started and hands its result back. */
    static void crop(Activity activity) {
        ShadowActivity.IntentForResult request = started(activity, CropImageActivity.class, 203);
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ShadowActivity crop = shadowOf(cropScreen);
        shadowOf(activity).receiveResult(request.intent, crop.getResultCode(), crop.getResultIntent());
    }

    /** Runs a started screen as the system would: built from its Intent, then laid out. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** Equal within the rounding of scaling and JPEG. */
    static void assertColor(int expected, int actual) {
        int difference = Math.max(Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.abs(Color.green(expected) - Color.green(actual))),
                Math.max(Math.abs(Color.blue(expected) - Color.blue(actual)), Math.abs(Color.alpha(expected) - Color.alpha(actual))));
        assertTrue(Integer.toHexString(expected) + " expected, was " + Integer.toHexString(actual), difference <= 8);
    }
}
