/*
 * Robolectric tests of the photo editor, opened on a 200 by 100 picture from BitmapHolder whose
 * left half is grey and right half blue. The tests open a tool panel by clicking its tab, work its
 * seek bars, picture lists or text dialog, and read the photo view's drawing at quarter points
 * where one half's colour shows. Save runs through an AsyncTask whose executor is swapped for a
 * paused one, so the test decides when writing happens; the JPEG at savedPath and the save
 * screen's start are then checked.
 */
package com.zalbero.multiplephotoblender.activity;

import static com.zalbero.multiplephotoblender.activity.Flow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbero.multiplephotoblender.R;
import com.zalbero.multiplephotoblender.zalbero_SaveActivity;
import com.zalbero.multiplephotoblender.zalbero_view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import appdata.BitmapHolder;
import constants.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    private static final int GREY = 0xff808080;
    private static final int BLUE = 0xff3050a0;

    private zalbero_ImageEditActivity activity;
    private View photo;

    @Before
    public void setUp() {
        // Two flat halves, so a quarter point of either side reads one colour whatever the view's
        // scaling.
        BitmapHolder.bitmap = Flow.halves(200, 100, GREY, BLUE);
        activity = Flow.open(zalbero_ImageEditActivity.class, null);
        photo = activity.findViewById(R.id.iv_img);
    }

    /** A click on a view that the user can see. */
    private void click(int id) {
        View view = activity.findViewById(id);
        // Checking isShown first keeps a test from passing through a view the user could not
        // reach.
        assertTrue(view.isShown());
        view.performClick();
        Flow.idle();
    }

    private int leftOfPhoto() {
        // A quarter of the way across and halfway down lies in the grey half.
        return Flow.drawn(photo).getPixel(photo.getWidth() / 4, photo.getHeight() / 2);
    }

    private int rightOfPhoto() {
        return Flow.drawn(photo).getPixel(photo.getWidth() * 3 / 4, photo.getHeight() / 2);
    }

    private int colorOf(int drawable) {
        Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), drawable);
        // Sampled one row below the top in the middle, the same point that is read from the drawn
        // frame overlay.
        return picture.getPixel(picture.getWidth() / 2, 1);
    }

    /** A tap on the item at that position of a picture list whose cells are 60 px wide. */
    private void tapItem(int list, int position) {
        // Cells are 60 px wide, so position 4 is tapped at x 270, the middle of its cell.
        Flow.tap(activity.findViewById(list), position * 60 + 30, 30);
        Flow.idle();
    }

    @Test
    public void brightnessAndContrastChangeThePhotoAndCloseTakesTheChangeOff() {
        click(R.id.iv_bright);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_brightness).getVisibility());
        // setProgress calls the bar's change listener, so the photo updates without a touch.
        activity.<SeekBar>findViewById(R.id.seek_bright).setProgress(200);
        assertColor(0xffcbcbcb, leftOfPhoto());
        click(R.id.close_bright);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_brightness).getVisibility());
        assertColor(GREY, leftOfPhoto());

        click(R.id.iv_cont);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cont).getVisibility());
        activity.<SeekBar>findViewById(R.id.seek_cont).setProgress(25);
        assertColor(0xff0020c0, rightOfPhoto());
        click(R.id.done_cont);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cont).getVisibility());
        assertColor(0xff0020c0, rightOfPhoto());
        // After done the bar still works, and reopening the panel and closing it brings back the
        // original blue, not the result kept by done.
        activity.<SeekBar>findViewById(R.id.seek_cont).setProgress(12);
        assertColor(0xff0a39b0, rightOfPhoto());
        click(R.id.iv_cont);
        click(R.id.close_cont);
        assertColor(BLUE, rightOfPhoto());
    }

    @Test
    public void effectsEachColourThePhotoTheirOwnWay() {
        click(R.id.iv_effect);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_effect).getVisibility());

        // The effects list starts with the unaltered photo at position 0.
        tapItem(R.id.hlv_effect, 1);
        int grey = rightOfPhoto();
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        tapItem(R.id.hlv_effect, 3);
        assertColor(0xffcfaf5f, rightOfPhoto());
        // Effects differ from each other, not just from the original.
        assertNotEquals(grey, rightOfPhoto());

        tapItem(R.id.hlv_effect, 0);
        assertColor(BLUE, rightOfPhoto());
    }

    @Test
    public void lastEffectKeepsOnlyTheBlueChannel() {
        click(R.id.iv_effect);
        View list = activity.findViewById(R.id.hlv_effect);
        // A drag far past the start scrolls the list to its end, so the cell 30 px from the right
        // edge is the last effect.
        Flow.drag(list, 310, 30, -2000, 30);
        Flow.tap(list, list.getWidth() - 30, 30);

        // With only blue kept, grey 0x80 in every channel becomes 0x80 in blue alone.
        assertColor(0xff000080, leftOfPhoto());
    }

    @Test
    public void frameTapLaysThatFrameOverThePhotoAndBackClosesThePanel() {
        click(R.id.iv_frame);
        // Position 4 holds frame5.
        tapItem(R.id.hlv_frame, 4);

        Bitmap frame = Flow.drawn(activity.findViewById(R.id.iv_frm));
        assertEquals(photo.getWidth(), frame.getWidth());
        assertColor(colorOf(R.drawable.frame5), frame.getPixel(frame.getWidth() / 2, 1));
        // The frame's middle is transparent, so the photo shows through.
        assertEquals(0, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));

        // Back closes the frame panel before it would leave the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_frame).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stickerTapAddsThatSticker() {
        click(R.id.iv_sticker);
        // Position 2 holds sticker_03, which goes into fl_sticker.
        tapItem(R.id.hlv_sticker, 2);

        FrameLayout stickers = activity.findViewById(R.id.fl_sticker);
        assertEquals(1, stickers.getChildCount());
        Bitmap drawn = Flow.drawn(stickers.getChildAt(0));
        assertColor(colorOf(R.drawable.sticker_03), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    private Dialog openTextDialog() {
        click(R.id.iv_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void tapListItem(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.rvtext);
        // Idles first so the list has laid out the items that the holder lookup needs.
        Flow.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void textDialogMakesAStickerInTheChosenColourAndFont() {
        Dialog dialog = openTextDialog();
        dialog.<EditText>findViewById(R.id.edtext).setText("Hi");
        TextView preview = dialog.findViewById(R.id.afltext);
        Typeface before = preview.getTypeface();

        // Both the colour and the font choices are read from rvtext, the same RecyclerView, after
        // each button.
        dialog.findViewById(R.id.ivchangecolor).performClick();
        tapListItem(dialog, 2);
        assertEquals(Color.parseColor("#e60012"), preview.getCurrentTextColor());
        dialog.findViewById(R.id.ivchangefont).performClick();
        tapListItem(dialog, 0);
        // A different Typeface object is enough to show the font was applied.
        assertNotSame(before, preview.getTypeface());
        Flow.idle();

        dialog.findViewById(R.id.done).performClick();
        Flow.idle();
        assertFalse(dialog.isShowing());
        ViewGroup mainFrame = activity.findViewById(R.id.main_frm);
        // The text sticker is the last child added to main_frm.
        View sticker = mainFrame.getChildAt(mainFrame.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        Bitmap drawn = Flow.drawn(sticker);
        int red = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Exact matches only; more than 20 of them show the text was drawn in the chosen
                // colour, whatever its blended edges.
                if (drawn.getPixel(x, y) == Color.parseColor("#e60012")) {
                    red++;
                }
            }
        }
        assertTrue(red > 20);
    }

    @Test
    public void textDialogTogglesShadowAndAlignmentAndRefusesEmptyText() {
        Dialog dialog = openTextDialog();
        TextView preview = dialog.findViewById(R.id.afltext);
        View circle = dialog.findViewById(R.id.ivcircle);
        View align = dialog.findViewById(R.id.ivalign);

        circle.performClick();
        assertEquals(1.6f, preview.getShadowRadius(), 0.01f);
        circle.performClick();
        assertEquals(0f, preview.getShadowRadius(), 0.01f);
        align.performClick();
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        align.performClick();
        assertEquals(Gravity.RIGHT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        align.performClick();
        assertEquals(Gravity.CENTER_HORIZONTAL, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        // An empty text makes no sticker; the dialog stays for the user to type.
        assertTrue(dialog.isShowing());
    }

    /** Save, with its task run. */
    private void runSave() {
        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTask's executor is swapped for a paused one, so the save task runs only at runAll;
        // the idle after it delivers what the task posts back to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        click(R.id.iv_save);
        executor.runAll();
        Flow.idle();
    }

    /** Save, with its task run: the save screen that it opens. */
    private ShadowActivity.IntentForResult save() {
        runSave();
        return Flow.started(activity, zalbero_SaveActivity.class, 112);
    }

    @Test
    public void saveThatCannotWriteStaysAndSaysSo() throws IOException {
        // A plain file takes the app folder's path on external storage, so no folder can be made
        // there and the save has nowhere to write.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppPaths.appFolder).createNewFile());
        runSave();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsStayAfterTheTextDialogAndAfterBackFromTheSaveScreen() {
        Dialog dialog = openTextDialog();
        dialog.<EditText>findViewById(R.id.edtext).setText("Hi");
        dialog.findViewById(R.id.done).performClick();
        click(R.id.iv_sticker);
        assertTrue(activity.findViewById(R.id.hlv_sticker).isShown());

        // Cancelling the save screen returns here, where the sticker tab must still open.
        shadowOf(activity).receiveResult(save().intent, Activity.RESULT_CANCELED, null);
        click(R.id.iv_sticker);
        assertTrue(activity.findViewById(R.id.hlv_sticker).isShown());
    }

    @Test
    public void shortTextStaysAtItsSizeSoTheSavedPictureIsThePhotos() {
        Dialog dialog = openTextDialog();
        dialog.<EditText>findViewById(R.id.edtext).setText("Hi");
        dialog.findViewById(R.id.done).performClick();
        // A two-letter sticker at its own size leaves the picture as big as the photo, and its
        // corners keep the photo's colours.
        save();

        Bitmap saved = BitmapFactory.decodeFile(zalbero_ImageEditActivity.savedPath);
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        assertColor(GREY, saved.getPixel(1, 1));
        assertColor(BLUE, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
    }

    @Test
    public void saveWritesTheComposedJpegAndOpensTheSaveScreen() {
        ShadowActivity.IntentForResult save = save();
        Bitmap saved = BitmapFactory.decodeFile(zalbero_ImageEditActivity.savedPath);
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        // Quarter points keep away from the boundary between halves, where JPEG blurs the colours.
        assertColor(GREY, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertColor(BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));

        // An OK result from the save screen finishes this one with OK too.
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
