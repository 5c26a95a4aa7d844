/*
 * Robolectric tests of the blend screen, which opens with the picture in BitmapHolder as its
 * single selected sticker over a chosen background. setUp works out where that sticker must be
 * drawn; the tests then act through clicks, Flow's touches and results handed over by hand, and
 * read what frm_main draws pixel by pixel. The gallery, crop, erase and editor hand-overs are
 * checked by request code.
 */
package com.zalbero.multiplephotoblender.activity;

import static com.zalbero.multiplephotoblender.activity.Flow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zalbero.multiplephotoblender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appdata.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * The erased photo's only colour, so any pixel of it marks where the sticker lies.
     */
    private static final int STICKER = 0xff3366cc;

    private zalbero_EditActivity activity;
    private View frame;
    /** The first sticker's place on screen: a 2:1 picture centred in fl_sticker, shrunk only to fit. */
    private int left, top, width, height;

    @Before
    public void setUp() {
        Bitmap erased = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        erased.eraseColor(STICKER);
        BitmapHolder.bitmap = erased;
        // A static flag outlives one activity, so it is set before each test opens the screen.
        zalbero_EditActivity.imagePicked = false;
        activity = Flow.open(zalbero_EditActivity.class, null);
        frame = activity.findViewById(R.id.frm_main);
        // Scale is capped at 1: a 60 by 30 picture in a 480 by 400 area stays 60 by 30 at left
        // 210, top 185, while an area 30 px wide halves it to 30 by 15.
        float scale = Math.min(1, Math.min(activity.flContent.getWidth() / 60f, activity.flContent.getHeight() / 30f));
        width = Math.round(60 * scale);
        height = Math.round(30 * scale);
        left = (activity.flContent.getWidth() - width) / 2;
        top = (activity.flContent.getHeight() - height) / 2;
    }

    private Bitmap drawn() {
        return Flow.drawn(frame);
    }

    private int colorOf(int drawable) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    /** A tap on the background list's item at that position. */
    private void chooseBackground(int position) {
        // Cells are taken as 60 px wide, so position 3 is tapped at x 210, the middle of its cell.
        Flow.tap(activity.findViewById(R.id.hlv_frame), position * 60 + 30, 30);
    }

    @Test
    public void erasedPhotoArrivesAsTheSelectedSticker() {
        assertEquals(1, activity.flContent.getChildCount());
        assertSame(activity.flContent.getChildAt(0), activity.selectedView);

        Bitmap drawn = drawn();
        assertColor(STICKER, drawn.getPixel(left + width / 2, top + height / 2));
        assertColor(STICKER, drawn.getPixel(left + width / 2, top + height - 2));
        assertEquals(0, drawn.getPixel(left + width / 2, top - 2));
        // In edit mode the handles show: duplicate (green) at the top right corner.
        assertColor(Color.GREEN, drawn.getPixel(left + width - 3, top + 3));
    }

    @Test
    public void backgroundListSetsTheBackgroundOrOpensTheGallery() throws Exception {
        chooseBackground(3);
        // Pixel (2, 2) lies in a corner away from the sticker, where only the background shows.
        assertColor(colorOf(R.drawable.bg3), drawn().getPixel(2, 2));
        chooseBackground(1);
        assertColor(colorOf(R.drawable.bg2), drawn().getPixel(2, 2));

        chooseBackground(0);
        // Item 0 opened the chooser under request code 11; a yellow PNG comes back as the picked
        // background.
        Flow.pick(activity, 11, Flow.writeCache(Flow.halves(40, 40, Color.YELLOW, Color.YELLOW), "bg.png"));
        Flow.idle();
        assertColor(Color.YELLOW, drawn().getPixel(2, 2));
        assertFalse(activity.isFinishing());

        // Dragged two cells to the left, the list has item 2 (bg1) first.
        View list = activity.findViewById(R.id.hlv_frame);
        Flow.drag(list, 200, 30, 80, 30);
        Flow.idle();
        Flow.tap(list, 30, 30);
        assertColor(colorOf(R.drawable.bg1), drawn().getPixel(2, 2));
    }

    /** Gallery, a red photo picked and cropped: the erase screen that this opens. */
    private ShadowActivity.IntentForResult addPhoto() throws Exception {
        // The chooser uses request code 111, then the crop screen (203) runs before the erase
        // screen is started with 12.
        activity.findViewById(R.id.ll_gallery).performClick();
        Flow.pick(activity, 111, Flow.writeCache(Flow.halves(40, 80, Color.RED, Color.RED), "second.png"));
        Flow.crop(activity);
        return Flow.started(activity, zalbero_EraseActivity.class, 12);
    }

    @Test
    public void anotherPhotoComesBackFromTheEraseScreenAsTheSelectedSticker() throws Exception {
        ShadowActivity.IntentForResult erase = addPhoto();

        zalbero_EraseActivity eraseScreen = Flow.open(zalbero_EraseActivity.class, erase.intent);
        eraseScreen.findViewById(R.id.iv_save).performClick();
        // Runs the main looper through seven seconds of clock time, so anything the save schedules
        // within that time has happened before its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(Activity.RESULT_OK, shadowOf(eraseScreen).getResultCode());
        // The two screens are built apart, so the erase screen's result is delivered to the blend
        // screen by hand.
        shadowOf(activity).receiveResult(erase.intent, Activity.RESULT_OK, null);
        Flow.idle();

        assertEquals(2, activity.flContent.getChildCount());
        assertSame(activity.flContent.getChildAt(1), activity.selectedView);
        assertColor(Color.RED, drawn().getPixel(activity.flContent.getWidth() / 2, activity.flContent.getHeight() / 2));
    }

    @Test
    public void photoLeftWithBackOnTheEraseScreenAddsNoStickerAndTheNextPhotoOpensTheBlendScreen() throws Exception {
        ShadowActivity.IntentForResult toErase = addPhoto();
        zalbero_EraseActivity erase = Flow.open(zalbero_EraseActivity.class, toErase.intent);
        erase.findViewById(R.id.iv_Back).performClick();
        // Whatever result code the back press set is passed on, and no sticker may come of it.
        shadowOf(activity).receiveResult(toErase.intent, shadowOf(erase).getResultCode(), null);
        Flow.idle();
        assertEquals(1, activity.flContent.getChildCount());

        // The main screen's next photo, saved on the erase screen, opens the blend screen.
        BitmapHolder.bitmap = Flow.halves(40, 40, Color.RED, Color.RED);
        // Opened with no Intent, this erase screen's save starts the blend screen with 1025 rather
        // than finishing with a result, so the earlier back press left nothing set that would make
        // it return.
        zalbero_EraseActivity next = Flow.open(zalbero_EraseActivity.class, null);
        next.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Flow.started(next, zalbero_EditActivity.class, 1025);
    }

    @Test
    public void cancelledBackgroundPickLeavesTheScreenAsItWas() {
        chooseBackground(0);
        // Item 0 starts the chooser; cancelling it must neither close the screen nor touch the
        // stickers.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        assertFalse(activity.isFinishing());
        assertEquals(1, activity.flContent.getChildCount());
    }

    @Test
    public void deleteRemovesTheSelectedOfTwoStickersAndKeepsTheLast() {
        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals("Keep At Least one image", ShadowToast.getTextOfLatestToast());
        // The duplicate handle at the top right corner makes a copy, which becomes the selected
        // one, so the delete below removes the copy and leaves the first sticker.
        Flow.tap(activity.flContent, left + width - 2, top + 2);
        View first = activity.flContent.getChildAt(0);

        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals(1, activity.flContent.getChildCount());
        assertSame(first, activity.flContent.getChildAt(0));
        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals(1, activity.flContent.getChildCount());
    }

    @Test
    public void opacityBarDimsTheSelectedSticker() {
        activity.findViewById(R.id.ll_adjust).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seekbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hlv_frame).getVisibility());

        activity.<android.widget.SeekBar>findViewById(R.id.seek_opacity).setProgress(20);

        assertEquals(0.5f, activity.selectedView.getAlpha(), 0.001f);
    }

    @Test
    public void handlesDuplicateAndDeleteTheSticker() {
        Flow.tap(activity.flContent, left + width - 2, top + 2);
        Flow.idle();
        assertEquals(2, activity.flContent.getChildCount());
        assertSame(activity.flContent.getChildAt(1), activity.selectedView);

        Flow.tap(activity.flContent, left + 2, top + 2);
        assertEquals(1, activity.flContent.getChildCount());
    }

    @Test
    public void stickerMovesScalesAndATapBesideItDeselects() {
        int centreX = left + width / 2;
        int centreY = top + height / 2;
        // Dragging from the centre moves the sticker 10 px down, so a pixel 5 px below its old
        // bottom edge is now covered.
        Flow.drag(activity.flContent, centreX, centreY, centreX, centreY + 10);
        assertColor(STICKER, drawn().getPixel(centreX, top + height + 5));

        // A touch beside the sticker is not taken by fl_content, so the tap below reaches
        // frm_main, which deselects.
        assertFalse(Flow.touch(activity.flContent, MotionEvent.ACTION_DOWN, centreX, 1));
        Flow.tap(frame, centreX, 1);
        Flow.idle();
        // The moved sticker's top right corner, 10 px lower, shows sticker colour instead of the
        // green handle once deselected.
        assertColor(STICKER, drawn().getPixel(left + width - 3, top + 13));

        // Selected again, the corner handle scales by 1.5 about the centre when dragged outwards.
        Flow.tap(activity.flContent, centreX, centreY + 10);
        // The bottom right handle, now 10 px lower, is dragged out by a quarter of the size, from
        // half to three quarters of the size away from the centre: scale 1.5.
        Flow.drag(activity.flContent, left + width - 2, top + height + 8, left + width - 2 + width / 4, top + height + 8 + height / 4);
        // Scaled about the centre at top + 10 + height / 2, the top edge rises to top + 10 -
        // height / 4: for height 30 that is top + 2.5, checked with the integer quarter 7, so 3 px
        // inside is sticker and 3 px outside is transparent.
        assertColor(STICKER, drawn().getPixel(centreX, top + 10 - height / 4 + 3));
        assertEquals(0, drawn().getPixel(centreX, top + 10 - height / 4 - 3));
    }

    @Test
    public void doneHandsTheCompositionToTheEditor() {
        // Position 2 of the background list is bg1, as the drag in the background test shows.
        chooseBackground(2);
        activity.findViewById(R.id.iv_done).performClick();

        Flow.started(activity, zalbero_ImageEditActivity.class, 1111);
        // Done leaves the capture of frm_main in BitmapHolder for the editor.
        Bitmap capture = BitmapHolder.bitmap;
        assertEquals(frame.getWidth(), capture.getWidth());
        assertEquals(frame.getHeight(), capture.getHeight());
        assertColor(colorOf(R.drawable.bg1), capture.getPixel(2, 2));
        assertColor(STICKER, capture.getPixel(left + width / 2, top + height / 2));
        // Out of edit mode: no handle at the top right corner.
        assertColor(STICKER, capture.getPixel(left + width - 3, top + 3));
    }

    @Test
    public void backClosesTheOpenPanelFirst() {
        // The background list starts open, so the first back only hides it.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.hlv_frame).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
