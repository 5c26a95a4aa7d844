/*
 * Robolectric tests of the erase screen, opened on a green 200 px picture with a red square that
 * setUp leaves in BitmapHolder. Each test drives a tool through clicks and Flow's touches on the
 * EraseView and compares its final bitmap with the copy taken before any change. Touches are
 * placed offset px below the point they should act on. The save tests check the trimmed picture
 * and which screen follows, depending on the static imagePicked flag.
 */
package com.zalbero.multiplephotoblender.activity;

import static com.zalbero.multiplephotoblender.activity.Flow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalbero.multiplephotoblender.R;
import com.zalbero.multiplephotoblender.zalbero_view.EraseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import appdata.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class EraseActivityTest {

    private static final int GREEN = 0xff00aa00;

    private zalbero_EraseActivity activity;
    private EraseView editView;
    /** The picture as the erase view was given it: green, with a red square in its middle fifth. */
    private Bitmap shown;
    /**
     * Distance between the finger and the point that erasing acts on; tests add it to every y they
     * touch.
     */
    private int offset;

    @Before
    public void setUp() {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(60, 60, 140, 140, red);
        BitmapHolder.bitmap = picture;
        zalbero_EditActivity.imagePicked = false;

        activity = Flow.open(zalbero_EraseActivity.class, null);
        editView = zalbero_EraseActivity.editView;
        // Copied, so later erasing of the live bitmap leaves this reference unchanged.
        shown = editView.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
        offset = editView.getOffset();
    }

    private int pixel(int x, int y) {
        return editView.getFinalBitmap().getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the undo and redo buttons, which work through a thread of their own. */
    private void waitForPixel(int x, int y, int expected) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds, each running the main looper so that
        // anything the worker thread posts to it is applied.
        for (int i = 0; i < 200 && pixel(x, y) != expected; i++) {
            Thread.sleep(10);
            Flow.idle();
        }
        assertEquals(expected, pixel(x, y));
    }

    @Test
    public void showsThePictureFittedToTheScreen() {
        View mainLayout = activity.findViewById(R.id.main_rel);
        assertTrue(shown.getWidth() == mainLayout.getWidth() || shown.getHeight() == mainLayout.getHeight());
        assertEquals(shown.getWidth(), shown.getHeight());
        assertEquals(200, offset);
    }

    @Test
    public void manualErasesOnlyTheCircleAboveTheFinger() {
        click(R.id.iv_Manual);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_offset_seek).getVisibility());
        int x = shown.getWidth() / 2;
        int y = 40;

        // The finger is offset px below the point that should vanish.
        Flow.tap(editView, x, y + offset);

        assertEquals(0, pixel(x, y));
        // 27 px away is still inside the erased circle and 31 px is outside, so its radius lies
        // between the two.
        assertEquals(0, pixel(x + 27, y));
        assertEquals(shown.getPixel(x + 31, y), pixel(x + 31, y));
        // The point under the finger itself keeps its colour.
        assertEquals(shown.getPixel(x, y + offset), pixel(x, y + offset));
    }

    @Test
    public void autoErasesTheLikeColouredRegionOnly() {
        click(R.id.iv_Auto);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_threshold_seek).getVisibility());
        int middle = shown.getWidth() / 2;

        Flow.tap(editView, middle, middle + offset);

        // Pixel 62 of the 200 px source, scaled to the shown width, lies just inside the red
        // square's corner at 60; a 400 px wide view gives 124.
        int edge = shown.getWidth() * 62 / 200;
        assertEquals(0, pixel(middle, middle));
        assertEquals(0, pixel(edge, edge));
        assertColor(GREEN, pixel(5, 5));
        assertColor(GREEN, pixel(middle, 5));
    }

    @Test
    public void restorePaintsTheOriginalBack() {
        click(R.id.iv_Manual);
        int x = shown.getWidth() / 2;
        Flow.tap(editView, x, 40 + offset);
        assertEquals(0, pixel(x, 40));

        click(R.id.iv_Restore);
        assertEquals(View.VISIBLE, zalbero_EraseActivity.overlayView.getVisibility());
        // The drag crosses the erased point at the same offset used to erase it.
        Flow.drag(editView, x - 10, 40 + offset, x + 10, 40 + offset);

        assertEquals(shown.getPixel(x, 40), pixel(x, 40));
    }

    @Test
    public void undoAndRedoStepThroughStrokes() throws InterruptedException {
        click(R.id.iv_Manual);
        int x = shown.getWidth() / 2;
        Flow.tap(editView, x, 40 + offset);

        click(R.id.iv_Undo);
        waitForPixel(x, 40, shown.getPixel(x, 40));
        click(R.id.iv_Redo);
        waitForPixel(x, 40, 0);

        // A new stroke drops what was undone.
        click(R.id.iv_Undo);
        waitForPixel(x, 40, shown.getPixel(x, 40));
        // A stroke elsewhere, at (40, 40), after the undo must empty the redo list, so redo then
        // brings nothing back.
        Flow.tap(editView, 40, 40 + offset);
        editView.redo();
        assertEquals(shown.getPixel(x, 40), pixel(x, 40));
        assertEquals(0, pixel(40, 40));
    }

    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Two pointers on the line y 150, twice the spread apart around x 150.
            coords[i].x = 150 + (i == 0 ? -spread : spread);
            coords[i].y = 150;
        }
        long now = SystemClock.uptimeMillis();
        // xPrecision and yPrecision are 1 and every other field 0; only the pointer positions
        // matter.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomLeavesThePictureAndScalesAndMovesTheLayout() {
        click(R.id.iv_Zoom);
        View mainLayout = activity.findViewById(R.id.main_rel);

        // In zoom mode the erase view turns the touch down and leaves its picture unchanged.
        assertFalse(Flow.touch(editView, MotionEvent.ACTION_DOWN, 100, 100 + offset));
        assertTrue(editView.getFinalBitmap().sameAs(shown));

        // The second pointer's index goes into the action's pointer-index bits, as for a real
        // second finger landing.
        mainLayout.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        // Spread 20 to 40 widens the gap from 40 to 80 px, a ratio of 2.
        mainLayout.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 40));
        mainLayout.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40));
        assertEquals(2f, mainLayout.getScaleX(), 0.01f);

        // After the pinch ends, one finger moved by (30, -10) moves the layout by the same amount.
        Flow.drag(mainLayout, 100, 100, 130, 90);
        assertEquals(30f, mainLayout.getTranslationX(), 0.01f);
        assertEquals(-10f, mainLayout.getTranslationY(), 0.01f);
    }

    private void eraseGreenAndSave() {
        click(R.id.iv_Auto);
        // A tap in the green corner with Auto on erases the green around the red square.
        Flow.tap(editView, 3, 3 + offset);
        click(R.id.iv_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    @Test
    public void saveWritesTheTrimmedPngAndOpensTheBlendScreen() {
        eraseGreenAndSave();

        Flow.started(activity, zalbero_EditActivity.class, 1025);
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), BitmapHolder.fileName).getPath());
        assertTrue(saved.sameAs(BitmapHolder.bitmap));
        // The red square, with at most the blended pixels of its border around it.
        int square = shown.getWidth() * 80 / 200;
        assertEquals(square, saved.getWidth(), 3);
        assertEquals(square, saved.getHeight(), 3);
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void saveWithThePictureWhollyErasedStillOpensTheBlendScreen() {
        // An all-green picture, so the auto tap below erases everything.
        BitmapHolder.bitmap.eraseColor(GREEN);
        activity = Flow.open(zalbero_EraseActivity.class, null);
        editView = zalbero_EraseActivity.editView;
        eraseGreenAndSave();

        Flow.started(activity, zalbero_EditActivity.class, 1025);
        assertEquals(0, BitmapHolder.bitmap.getPixel(0, 0));
    }

    @Test
    public void saveForTheBlendScreenReturnsToIt() {
        // With the flag set, save finishes with a result instead of starting a new blend screen,
        // and clears the flag.
        zalbero_EditActivity.imagePicked = true;
        eraseGreenAndSave();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(zalbero_EditActivity.imagePicked);
        assertColor(Color.RED, BitmapHolder.bitmap.getPixel(BitmapHolder.bitmap.getWidth() / 2, BitmapHolder.bitmap.getHeight() / 2));
    }

    @Test
    public void backLeavesAndDropsThePicture() {
        click(R.id.iv_Back);

        assertTrue(activity.isFinishing());
        assertNull(BitmapHolder.bitmap);
    }

    @Test
    public void cropToContentKeepsExactlyTheVisiblePixels() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(10, 5, 90, 20, paint);

        // The blue rectangle spans x 10 to 90 and y 5 to 20, so the exact crop is 80 by 15 and
        // both corner pixels are blue.
        Bitmap cropped = zalbero_EraseActivity.cropToContent(bitmap);

        assertEquals(80, cropped.getWidth());
        assertEquals(15, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(79, 14));
    }
}
