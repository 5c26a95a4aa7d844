/*
 * Shows the bitmap handed over through BitmapHolder in an editable EraseView, lets the user switch
 * between zoom, manual, auto and restore tools, and saves the trimmed result. onCreate copies
 * BitmapHolder.bitmap into sourceBitmap and wires the widgets. setupEditor runs only after
 * mainLayout has been laid out, because it sizes the image to that layout. Tool buttons in onClick
 * recolor the toolbar, open the matching seek bar and set the EraseView mode, while the seek bars
 * feed offset, radius and threshold to editView. Saving crops the EraseView output to its visible
 * pixels and, unless resultOnly is set, writes it as PNG to the cache, puts it back in
 * BitmapHolder and then either returns RESULT_OK or opens zalbero_EditActivity.
 */
package com.zalbero.multiplephotoblender.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.zalbero.multiplephotoblender.R;
import com.zalbero.multiplephotoblender.zalbero_view.BitmapScaler;
import com.zalbero.multiplephotoblender.zalbero_view.EraseView;
import appdata.BitmapHolder;
import touch.ZoomTouchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Erase screen: shows the image from BitmapHolder in an EraseView, switches between erase tools
 * and saves the result trimmed to its visible pixels. editView, overlayView and sourceBitmap are
 * static, so they are shared by every instance; onDestroy lets them go.
 */
public class zalbero_EraseActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static flag set to true when Back is tapped and reset to false when a save finishes; being
     * static, it keeps its value across instances of this screen.
     */
    static boolean exitRequested = false;

    private FrameLayout bootLayer;
    /**
     * Dialog shown for the length of a save; the delayed save runnable dismisses it before it
     * leaves the screen.
     */
    public ProgressDialog progressDialog;
    private ImageView backButton, saveButton;
    private LinearLayout offsetSeekLayout, thresholdSeekLayout;
    private RelativeLayout mainLayout;
    private SeekBar radiusSeekBar, offsetSeekBar, thresholdSeekBar, autoOffsetSeekBar;
    private ImageView redoButton, undoButton;
    public LinearLayout manualButton;
    private ImageView manualIcon, restoreIcon, zoomIcon, autoIcon;
    private TextView manualLabel, restoreLabel, zoomLabel, autoLabel;
    public LinearLayout zoomButton;
    public LinearLayout restoreButton;
    public LinearLayout autoButton;

    /**
     * Main editor, stacked on top of overlayView; every seek bar and tool button talks to this
     * view, so it has to exist before they are used, which setupEditor ensures once layout has
     * run.
     */
    public static EraseView editView;
    public static Bitmap sourceBitmap;
    /**
     * Second EraseView placed under editView in mode 5; it stays GONE except while the Restore
     * tool is active.
     */
    public static EraseView overlayView;
    /**
     * Picks the save branch: false writes the PNG to the cache and goes on to the edit screen,
     * true only returns RESULT_OK.
     */
    private boolean resultOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalbero_activity_erase);
        // Takes the bitmap prepared by the launching screen; it is drawn only later, in
        // setupEditor.
        sourceBitmap = BitmapHolder.bitmap;

        initViews();
    }

    private void initViews() {

        backButton = findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);
        zoomButton = findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);

        restoreButton = findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        autoButton = findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);

        manualButton = findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);
        undoButton = findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);

        offsetSeekLayout = findViewById(R.id.lay_offset_seek);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        offsetSeekBar = findViewById(R.id.offset_seekbar);

        thresholdSeekLayout = findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);

        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);
        // Offset bar for the Auto tool: progress p becomes offset p - 300, so progress 300 means
        // offset 0 and progress 500 means 200.
        autoOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editView.setOffset(progress - 300);
                editView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mapping as the auto bar, offset = progress - 300, so the default progress of 500
        // set in setupEditor gives offset 200.
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                editView.setOffset(progress - 300);
                editView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mainLayout = findViewById(R.id.main_rel);
        // Posting defers setupEditor until mainLayout has been measured; called straight from
        // onCreate, getWidth and getHeight would still read 0.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                setupEditor(sourceBitmap);

            }
        });

        // Radius is progress + 10, so the bar's minimum gives a radius of 10 and the default
        // progress of 18 gives 28.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editView.setRadius(progress + 10);

                editView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Threshold is progress + 10, so the default of 20 gives 30; unlike the other bars this
        // listener does not call invalidate.
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editView.setThreshold(thresholdSeekBar.getProgress() + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        restoreIcon = findViewById(R.id.image_restore);
        restoreLabel = findViewById(R.id.ttrestore);
        zoomIcon = findViewById(R.id.image_zoom);
        zoomLabel = findViewById(R.id.ttzoom);
        autoIcon = findViewById(R.id.image_auto);
        autoLabel = findViewById(R.id.ttauto);
        manualIcon = findViewById(R.id.image_manual);
        manualLabel = findViewById(R.id.tt_manual);
        bootLayer = findViewById(R.id.bootmlayer);

        // Starts with every tool icon and label white, so no tool is highlighted until one is
        // tapped.
        resetToolColors();
    }

    /**
     * Builds fresh editor views on each call and replaces whatever mainLayout held; the image is
     * scaled to mainLayout's current size, so this must run after layout.
     */
    private void setupEditor(Bitmap bitmap) {
        editView = new EraseView(this);
        overlayView = new EraseView(this);
        editView.setImageBitmap(BitmapScaler.scaleToFit(bitmap, mainLayout.getWidth(), mainLayout.getHeight()));

        editView.setAutoDetect(false);
        editView.setMODE(0);
        editView.invalidate();
        // When a value differs from the bar's current one, setProgress fires the listeners above,
        // pushing offset 200, radius 28 and threshold 30 into editView, which exists by now.
        offsetSeekBar.setProgress(500);

        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        RelativeLayout parentLayout = findViewById(R.id.main_rel_parent);
        // Captures parentLayout's laid-out size as fixed layout params, which are applied after
        // the views are added.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentLayout.getWidth(), parentLayout.getHeight());

        mainLayout.removeAllViews();

        // Clears any earlier scale on mainLayout so the new editor starts at 1:1.
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);

        // Add order sets stacking: overlayView, added first, is drawn beneath editView.
        mainLayout.addView(overlayView);
        mainLayout.addView(editView);

        parentLayout.setLayoutParams(params);

        overlayView.setMODE(5);
        overlayView.setAutoDetect(false);
        editView.invalidate();
        overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Each tool case first calls resetToolColors and hideSeekLayouts and then tints itself, so
        // the tapped tool is the only one highlighted.
        switch (view.getId()) {

            case R.id.iv_Redo: {
                // The redo itself runs on the UI thread through runOnUiThread because it changes a
                // view; the worker thread only keeps the non-cancelable dialog up for about 500
                // ms.
                final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).start();
            }
            break;

            case R.id.iv_Undo: {
                // Mirrors the redo case, calling editView.undo with the same dialog and 500 ms
                // wait.
                final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).start();
            }
            break;

            case R.id.iv_Auto: {
                resetToolColors();
                hideSeekLayouts();
                autoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                autoLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                overlayView.setVisibility(View.GONE);

                // Seeds the bar from the current offset with the inverse mapping, so offset 200
                // gives progress 500 and the listener writes the same offset back.
                autoOffsetSeekBar.setProgress(300 + editView.getOffset());
                // hideSeekLayouts has just hidden this layout, so the check finds GONE and the
                // threshold bar is shown on every tap.
                if (thresholdSeekLayout.getVisibility() == View.GONE) {
                    thresholdSeekLayout.setVisibility(View.VISIBLE);
                } else {
                    thresholdSeekLayout.setVisibility(View.GONE);
                }

                editView.setAutoDetect(true);
                // Removes any ZoomTouchListener the Zoom tool installed, so mainLayout no longer
                // routes its touches there.
                mainLayout.setOnTouchListener(null);
                editView.setMODE(2);
                editView.invalidate();

            }
            break;

            case R.id.iv_Manual: {
                resetToolColors();
                hideSeekLayouts();
                manualIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                manualLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                overlayView.setVisibility(View.GONE);

                // Same inverse mapping as the Auto case, applied to the manual offset bar; as
                // there, the layout below was just hidden and so is shown.
                offsetSeekBar.setProgress(300 + editView.getOffset());
                editView.setAutoDetect(true);
                mainLayout.setOnTouchListener(null);
                editView.setMODE(1);
                editView.invalidate();

                if (offsetSeekLayout.getVisibility() == View.GONE) {
                    offsetSeekLayout.setVisibility(View.VISIBLE);
                } else {
                    offsetSeekLayout.setVisibility(View.GONE);
                }

            }
            break;

            case R.id.iv_Restore: {
                resetToolColors();
                hideSeekLayouts();
                restoreIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                restoreLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                // Restore is the only tool that shows overlayView; every other tool, Back and the
                // save path hide it again.
                overlayView.setVisibility(View.VISIBLE);

                offsetSeekBar.setProgress(300 + editView.getOffset());
                if (offsetSeekLayout.getVisibility() == View.GONE) {
                    offsetSeekLayout.setVisibility(View.VISIBLE);
                } else {
                    offsetSeekLayout.setVisibility(View.GONE);
                }

                editView.setAutoDetect(true);
                mainLayout.setOnTouchListener(null);
                editView.setMODE(4);
                editView.invalidate();
            }
            break;

            case R.id.iv_Zoom: {
                resetToolColors();
                hideSeekLayouts();
                zoomIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                zoomLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                overlayView.setVisibility(View.GONE);

                editView.setAutoDetect(false);
                // Zoom turns auto-detect off and gives touches on mainLayout to a new
                // ZoomTouchListener; the other tools remove it again.
                mainLayout.setOnTouchListener(new ZoomTouchListener());
                editView.setMODE(0);
                editView.invalidate();
            }
            break;

            case R.id.iv_Back:
                resetToolColors();
                hideSeekLayouts();
                overlayView.setVisibility(View.GONE);
                // Marks the exit before onBackPressed finishes the screen and clears
                // BitmapHolder.bitmap.
                exitRequested =true;
                onBackPressed();
                break;

            case R.id.iv_save:

                // The dialog is not cancelable, so the user waits out the whole 7000 ms delay
                // before the save work runs.
                progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
                progressDialog.setCancelable(false);

                // A Handler built with no arguments binds to this thread's looper, so the runnable
                // runs on the UI thread after 7 seconds, where touching views and editView is
                // allowed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        resetToolColors();
                        hideSeekLayouts();

                        // getFinalBitmap and then cropToContent shrink the result to the bounding
                        // box of non-zero pixels, and the result replaces the static sourceBitmap.
                        sourceBitmap = editView.getFinalBitmap();

                        sourceBitmap = cropToContent(sourceBitmap);

                        if (!resultOnly) {
                            // Written to the app cache under BitmapHolder.fileName as PNG, where
                            // the quality value 100 has no effect because PNG is lossless; a
                            // failure is only logged and the flow continues with the in-memory
                            // bitmap.
                            File file = new File(getCacheDir(), BitmapHolder.fileName);
                            try {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bitmapdata = bos.toByteArray();
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    fos.write(bitmapdata);
                                    fos.flush();
                                }
                            } catch (Exception e) {
                                Log.i("Photos to Collage", e.getMessage());
                            }

                            overlayView.setVisibility(View.GONE);
                            exitRequested = false;
                            progressDialog.dismiss();
                            // The cropped bitmap is handed on through BitmapHolder for the next
                            // screen.
                            BitmapHolder.bitmap = sourceBitmap;

                            // When zalbero_EditActivity's static flag is set, this screen returns
                            // RESULT_OK to its caller and clears the flag; otherwise it opens
                            // zalbero_EditActivity with request code 1025 and shows a StartApp ad.
                            if (zalbero_EditActivity.imagePicked) {
                                setResult(RESULT_OK);
                                finish();
                                zalbero_EditActivity.imagePicked = false;
                            } else {

                                try {

                                    startActivityForResult(new Intent(zalbero_EraseActivity.this,
                                            zalbero_EditActivity.class), 1025);

                                    StartAppAd.showAd(zalbero_EraseActivity.this);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // This branch skips the file and BitmapHolder, so the caller only gets
                            // RESULT_OK with no data, and the cropped bitmap stays in the static
                            // sourceBitmap.
                            overlayView.setVisibility(View.GONE);
                            exitRequested = false;
                            progressDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();

                        }
                    }
                }, 7000);


                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 1025 from zalbero_EditActivity makes this screen
        // finish with RESULT_OK too, passing success back along the chain; any other result leaves
        // it open.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1025) {

                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Scans every pixel with getPixel, so cost grows with width × height. Only the exact value 0
     * (transparent black) counts as empty. The margins end as left = smallest x, top = smallest y,
     * right = width minus 1 minus largest x and bottom = height minus 1 minus largest y. For
     * example, in a 100-wide bitmap with content in columns 10..89, left is 10 and right is 10.
     * A bitmap with no visible pixel is returned as it is.
     */
    public static Bitmap cropToContent(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // Margins start at the full size, so the first non-zero pixel lowers each of them;
        // left_margin can only stay equal to width when no such pixel exists.
        int left_margin = width;
        int right_margin = width;
        int top_margin = height;
        int bottom_margin = height;

        // Find the margins around the non-transparent pixels:
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (bitmap.getPixel(x, y) != 0) {

                    int temp = x;
                    if (left_margin > temp) {
                        left_margin = temp;
                    }
                    temp = width - 1 - x;
                    if (temp < right_margin) {
                        right_margin = temp;
                    }
                    temp = y;
                    if (top_margin > temp) {
                        top_margin = temp;
                    }
                    temp = height - 1 - y;
                    if (temp < bottom_margin) {
                        bottom_margin = temp;
                    }

                }
            }
        }

        Log.d("gfg", "left:" + left_margin + " right:" + right_margin + " top:" + top_margin + " bottom:" +bottom_margin);
        
        // If no pixel is non-zero, the margins keep full width and there is nothing to trim.
        if (left_margin == width) {
            return bitmap;
        }
        // The crop width, width - left - right, equals the largest x minus the smallest x plus 1;
        // in the 100-wide example with content in columns 10..89 that is 100 - 10 - 10 = 80.
        return Bitmap.createBitmap(bitmap, left_margin, top_margin, width - left_margin - right_margin, height - top_margin - bottom_margin);  //Create a new bitmap without the cropped area

    }

    /**
     * Hides both seek layouts so each tool tap starts with them closed.
     */
    private void hideSeekLayouts() {
        offsetSeekLayout.setVisibility(View.GONE);
        thresholdSeekLayout.setVisibility(View.GONE);
    }

    /**
     * Resets every tool icon and label to white; the tool cases then tint their own pair with
     * colorAccent.
     */
    private void resetToolColors() {
        manualIcon.setColorFilter(getResources().getColor(R.color.white));
        manualLabel.setTextColor(getResources().getColor(R.color.white));
        autoIcon.setColorFilter(getResources().getColor(R.color.white));
        autoLabel.setTextColor(getResources().getColor(R.color.white));
        restoreIcon.setColorFilter(getResources().getColor(R.color.white));
        restoreLabel.setTextColor(getResources().getColor(R.color.white));
        zoomIcon.setColorFilter(getResources().getColor(R.color.white));
        zoomLabel.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static references lets the views, which hold this Activity as their
        // context, and the bitmap be freed once the screen is gone.
        editView = null;
        overlayView = null;
        sourceBitmap = null;
    }

    @Override
    public void onBackPressed() {
        // Also empties the shared BitmapHolder bitmap, so no image is left there after leaving
        // this screen.
        finish();
        BitmapHolder.bitmap =null;

    }
}
