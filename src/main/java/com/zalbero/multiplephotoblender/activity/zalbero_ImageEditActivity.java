/*
 * Runs the photo editing screen. It shows the bitmap left in BitmapHolder and changes brightness
 * and contrast through colour-matrix filters on photoView. It also applies one of 19 effects, lays
 * a chosen frame image over the photo, and adds StickerViews made from drawables or from text
 * typed in a dialog. The tab icons and panel buttons are handled by one onClick switch that
 * toggles panels and recolours the tabs. Saving captures mainFrame on the UI thread, then crops
 * and writes it as a JPEG on an AsyncTask, and opens zalbero_SaveActivity. activeSticker marks the
 * one sticker in edit mode.
 */
package com.zalbero.multiplephotoblender.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import listener.DeselectListener;
import model.FrameItem;
import constants.AppPaths;
import adapter.ColorAdapter;
import adapter.EffectAdapter;
import adapter.FontAdapter;
import adapter.FrameAdapter;
import adapter.StickerAdapter;
import appdata.BitmapHolder;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.zalbero.multiplephotoblender.R;
import com.zalbero.multiplephotoblender.zalbero_SaveActivity;
import com.zalbero.multiplephotoblender.zalbero_view.EffectFilters;
import com.zalbero.multiplephotoblender.zalbero_view.HorizontalListView;
import com.zalbero.multiplephotoblender.zalbero_view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.grantland.widget.AutofitTextView;

/**
 * Implements View.OnClickListener so a single switch on the view id can serve the tab icons and
 * the Done and Close buttons of the brightness and contrast panels.
 */
public class zalbero_ImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The photo being edited. onCreate takes it from BitmapHolder.bitmap, and a gallery pick in
     * onActivityResult replaces it. addSticker reads its pixel width to size the sticker layer.
     */
    Bitmap sourceBitmap;
    /**
     * Static holder of the save capture. onPreExecute sets it from mainFrame, and composeImage
     * then replaces it with its cropped form, which is what gets written. Being static and public,
     * it can be read from other classes after the save.
     */
    public static Bitmap composedBitmap;
    /**
     * Hex colour strings handed to ColorAdapter in the text dialog. A pick passes the string to
     * applyTextStyle, which runs it through Color.parseColor, so every entry must stay in a form
     * that method accepts.
     */
    private String[] textColors =
            {
                    "#ffffff", "#000000", "#e60012", "#499157", "#f44444", "#d38f23", "#0099cc",
                    "#f9d1fa", "#c3e2cc", "#50e3c2", "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7",
                    "#e3ac55", "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00",
            };

    /**
     * Image of the dialog's text preview, cropped to its visible pixels, that becomes the bitmap
     * of a new text StickerView when Done is tapped.
     */
    private Bitmap textBitmap;
    private RelativeLayout mainFrame;

    /**
     * Frame entries built by loadFrames. A tap in the frame list reads getFrameRes from the entry
     * at the tapped position.
     */
    private ArrayList<FrameItem> frameItems;
    private RecyclerView textRecycler;
    private HorizontalListView stickerList, frameList;
    private FrameAdapter frameAdapter;
    private StickerAdapter stickerAdapter;
    private SeekBar brightnessSeekBar, contrastSeekBar;
    private int selectedEffect = -1;
    /**
     * bottomPanel is the tab bar. The other panels are option panels that the tab cases in onClick
     * open and close. effectButton and frameButton are the click targets of the effect and frame
     * tabs.
     */
    private LinearLayout bottomPanel, brightnessPanel, contrastPanel, effectPanel,effectButton, framePanel, frameButton, stickerPanel;

    /**
     * A 4x5 ColorMatrix array that starts as the identity. applyBrightness writes its offset into
     * the translate slots of the red, green and blue rows, indexes 4, 9 and 14, and builds every
     * brightness filter from this one shared array.
     */
    public float[] colorMatrix =          {1, 0, 0, 0, 0,   //Change r
            0, 1, 0, 0, 0,   //Change g
            0, 0, 1, 0, 0,   //Change b
            0, 0, 0, 1, 0};

    /**
     * One thumbnail id per effect entry, filled by initEffects. Its size sets how many positions
     * the effect list shows.
     */
    private ArrayList<Integer> effectThumbs = new ArrayList<Integer>();
    /**
     * Drawable ids of the stickers, filled by loadStickers. A tap at position N adds a sticker
     * built from the Nth id.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<Integer>();
    /**
     * Every sticker added, both drawable stickers in stickerContainer and text stickers in
     * mainFrame. New stickers are appended, and onBringToFront moves an entry to the end of this
     * list.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
        private ArrayList<View> overlayViews = new ArrayList<View>();
        /**
         * Asset paths of the fonts. loadFontList fills it with the names under assets/fonts, each
         * prefixed with fonts/, which is the form Typeface.createFromAsset takes.
         */
        private String[] fontFiles;
        private EffectAdapter effectAdapter;
        private HorizontalListView effectList;
        /**
         * Layer that holds the drawable stickers over the photo. addSticker gives it the photo's
         * pixel width and photoView's height each time a sticker is added.
         */
        private FrameLayout stickerContainer;
        /**
         * photoView shows the photo and receives the brightness, contrast and effect filters.
         * frameImage shows the chosen frame over it. The remaining views are the panel buttons,
         * the tab icons and the text dialog's controls.
         */
        private ImageView photoView, frameImage, contrastDoneButton, contrastCancelButton, brightnessDoneButton, brightnessCancelButton, dialogCloseButton, dialogDoneButton,
                    brightnessIcon, stickerIcon, frameIcon, contrastIcon, effectIcon,textIcon,changeTextButton,changeColorButton,changeFontButton,circleButton,alignButton;
    private TextView brightnessLabel, stickerLabel, frameLabel, contrastLabel, effectLabel,textLabel;

    /**
     * showTextDialog creates this dialog anew on each call, so the dialog view fields below are
     * rebound every time the Text tab is used.
     */
    private Dialog textDialog;
    private EditText textInput;
    private AutofitTextView textPreview;
        /**
         * Last text, colour string and font asset path applied to the preview. Only applyTextStyle
         * writes them.
         */
        private String textContent, textColor, fontPath;
    /**
     * Absolute path of the JPEG last written by saveBitmap. composeImage hands it to onImageSaved
     * only when the write succeeded. It is public and static, so other classes can read it.
     */
    public static String savedPath;
    /**
     * Takes the current sticker out of edit mode but leaves activeSticker set. It runs on a tap on
     * mainFrame, before each tab switch and before saving, so the save capture is taken with no
     * sticker in edit mode.
     */
    DeselectListener editStateListener = new DeselectListener() {
        @Override
        public void onDeselect() {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
        }
    };
        /**
         * The sticker most recently put in edit mode by selectSticker, focusSticker or an onSelect
         * callback. It stays null until the first sticker is added and is never reset to null.
         */
        private StickerView activeSticker;

    /**
     * The File that saveBitmap writes to, kept static alongside savedPath.
     */
    public static File savedFile;
    /**
     * Static scratch fields that captureViewBitmap overwrites on every call. The bitmap it returns
     * is the same object as viewBitmap.
     */
    public static Bitmap viewBitmap;
    public static Canvas viewCanvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalbero_activity_image_edit);

        // This must run before initViews: initMainViews hands sourceBitmap to photoView straight
        // away, and addSticker later reads its width.
        sourceBitmap = BitmapHolder.bitmap;
        initViews();

    }

        /**
         * Binds the screen in two stages, first the photo area and then the bottom panels. It then
         * registers this activity as click listener on the frame and effect tabs and on the Done
         * and Close buttons of both adjustment panels.
         */
        private void initViews() {

        initMainViews();

        initBottomViews();

            frameButton=findViewById(R.id.iv_frame);
            frameButton.setOnClickListener(this);
            contrastCancelButton = findViewById(R.id.close_cont);
            contrastCancelButton.setOnClickListener(this);
            contrastDoneButton = findViewById(R.id.done_cont);
            contrastDoneButton.setOnClickListener(this);
            brightnessCancelButton = findViewById(R.id.close_bright);
            brightnessCancelButton.setOnClickListener(this);
            brightnessDoneButton = findViewById(R.id.done_bright);
            brightnessDoneButton.setOnClickListener(this);
            effectButton=findViewById(R.id.iv_effect);
            effectButton.setOnClickListener(this);


    }

        private void initMainViews() {

            mainFrame = findViewById(R.id.main_frm);
            // A tap on bare space in the main frame takes the active sticker out of edit mode
            // without choosing a new one.
            mainFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editStateListener.onDeselect();
                }
            });
            photoView = findViewById(R.id.iv_img);
            stickerContainer = findViewById(R.id.fl_sticker);
            photoView.setImageBitmap(sourceBitmap);
        }

        /**
         * Binds each option panel and fills its list. Frames and stickers come from the fixed
         * lists built here: a frame tap replaces frameImage's drawable, and a sticker tap adds a
         * new StickerView. The tab icons and labels bound at the end are the views that onClick,
         * highlightTab and onBackPressed recolour.
         */
        private void initBottomViews() {

            brightnessSeekBar = findViewById(R.id.seek_bright);
            setupBrightnessSeekBar();
            bottomPanel = findViewById(R.id.ll_bottom);
            brightnessPanel = findViewById(R.id.ll_brightness);
            frameImage = findViewById(R.id.iv_frm);
            framePanel = findViewById(R.id.ll_frame);
            // loadFrames creates frameItems, so it must run before FrameAdapter is built;
            // otherwise the adapter gets null.
            loadFrames();
            frameList = findViewById(R.id.hlv_frame);
            frameAdapter = new FrameAdapter(this, frameItems);
            frameList.setAdapter(frameAdapter);
            frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position indexes frameItems directly, so the adapter must show the
                    // entries in list order.
                    int frameRes = frameItems.get(position).getFrameRes();
                    frameImage.setImageDrawable(getResources().getDrawable(frameRes));
                    // FIT_XY stretches the frame to the view's bounds without keeping its aspect
                    // ratio.
                    frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
            stickerPanel = findViewById(R.id.ll_sticker);
            stickerList = findViewById(R.id.hlv_sticker);
            loadStickers();
            stickerAdapter = new StickerAdapter(this, stickerIds);
            stickerList.setAdapter(stickerAdapter);
            stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tapped position indexes stickerIds, the same list the adapter was built
                    // from.
                    addSticker(stickerIds.get(position));
                }
            });
            effectPanel = findViewById(R.id.ll_effect);
            effectList = findViewById(R.id.hlv_effect);
            initEffects();

            contrastPanel = findViewById(R.id.ll_cont);
            contrastSeekBar = findViewById(R.id.seek_cont);
            setupContrastSeekBar();
            brightnessIcon = findViewById(R.id.iv2);
            textIcon = findViewById(R.id.iv3);
            stickerIcon = findViewById(R.id.iv4);
            contrastIcon = findViewById(R.id.iv5);
            frameIcon = findViewById(R.id.iv6);
            effectIcon=findViewById(R.id.iv7);
            brightnessLabel = findViewById(R.id.tv2);
            textLabel =findViewById(R.id.tv3);
            stickerLabel = findViewById(R.id.tv4);
            contrastLabel = findViewById(R.id.tv5);
            frameLabel = findViewById(R.id.tv6);
            effectLabel=findViewById(R.id.tv7);


        }
    /**
     * Acts only on RESULT_OK, so any other result leaves the screen as it is. Request codes 1 and
     * 112 pass RESULT_OK on to this screen's caller and close it. Code 2 replaces the photo with
     * the picked image. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2:
                    // The old bitmap is dropped first. If loading throws, sourceBitmap stays null
                    // and setImageBitmap(null) clears photoView. data must carry a Uri here.
                    sourceBitmap=null;
                    Uri imageUri = data.getData();
                    try {
                        sourceBitmap = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView.setImageBitmap(sourceBitmap);
                    break;
                // 112 is the code onImageSaved uses to start zalbero_SaveActivity.
                case 112:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }


        /**
         * Builds 19 list entries (0 to 18) with the same thumbnail drawable. A tap at position N
         * applies EffectFilters.applyEffectN to photoView.
         */
        private void initEffects() {

        for (int i = 0; i <= 18; i++) {
            effectThumbs.add(R.drawable.effect_thumb);
        }

        effectAdapter = new EffectAdapter(this, effectThumbs);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public
            void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told the tapped position and redrawn, so the list marks the
                // chosen entry before the filter runs.
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();
                // Each branch calls the EffectFilters method whose number equals the position. A
                // position above 18 matches no branch and does nothing.
                if (position == 0) {

                    EffectFilters.applyEffect0(photoView);
                } else if (position == 1) {

                    EffectFilters.applyEffect1(photoView);
                } else if (position == 2) {

                    EffectFilters.applyEffect2(photoView);
                } else if (position == 3) {

                    EffectFilters.applyEffect3(photoView);
                } else if (position == 4) {

                    EffectFilters.applyEffect4(photoView);
                } else if (position == 5) {

                    EffectFilters.applyEffect5(photoView);
                } else if (position == 6) {

                    EffectFilters.applyEffect6(photoView);
                } else if (position == 7) {

                    EffectFilters.applyEffect7(photoView);
                } else if (position == 8) {

                    EffectFilters.applyEffect8(photoView);
                } else if (position == 9) {

                    EffectFilters.applyEffect9(photoView);
                } else if (position == 10) {

                    EffectFilters.applyEffect10(photoView);
                } else if (position == 11) {

                    EffectFilters.applyEffect11(photoView);
                } else if (position == 12) {

                    EffectFilters.applyEffect12(photoView);
                } else if (position == 13) {

                    EffectFilters.applyEffect13(photoView);
                } else if (position == 14) {

                    EffectFilters.applyEffect14(photoView);
                } else if (position == 15) {

                    EffectFilters.applyEffect15(photoView);
                } else if (position == 16) {

                    EffectFilters.applyEffect16(photoView);
                } else if (position == 17) {

                    EffectFilters.applyEffect17(photoView);
                } else if (position == 18) {

                    EffectFilters.applyEffect18(photoView);
                }
            }
        });
    }

        /**
         * Scales red, green and blue by contrast = value + 1 and adds the same offset o to each,
         * leaving alpha unchanged. Example: value 2 gives contrast 3 and o = (-1.5 + 0.5) * 255 =
         * -255, so a channel of 128 becomes 3*128 - 255 = 129 and 200 becomes 345, which the
         * matrix clamps to 255. Value 0 gives contrast 1 and o 0, the identity.
         */
        void applyContrast(ImageView iv, float value) {
        float contrast = value + 1;
        // Offset keeps mid-grey fixed while scaling the channels
        float o = (-.5f * contrast + .5f) * 255.0f;
        float[] array = new float[]{contrast, 0, 0, 0, o, 0, contrast, 0, 0, o, 0, 0, contrast,
                0, o, 0, 0, 0, 1, 0};
        ColorMatrix colorMatrix = new ColorMatrix(array);

        iv.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

        private void setupContrastSeekBar() {

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Dividing by 25 turns each step of the bar into 0.04 of contrast. For example,
                // progress 25 gives value 1, so contrast becomes 2.
                float contrastVal = progress / 25f;
                applyContrast(photoView, contrastVal);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

        /**
         * Clears first, so a second call rebuilds the list rather than doubling it. The order here
         * is the order the sticker list shows.
         */
        private void loadStickers() {
        stickerIds.clear();
        stickerIds.add(R.drawable.sticker_01);
        stickerIds.add(R.drawable.sticker_02);
        stickerIds.add(R.drawable.sticker_03);
        stickerIds.add(R.drawable.sticker_04);
        stickerIds.add(R.drawable.sticker_05);
        stickerIds.add(R.drawable.sticker_06);
        stickerIds.add(R.drawable.sticker_07);
        stickerIds.add(R.drawable.sticker_08);
        stickerIds.add(R.drawable.sticker_09);
        stickerIds.add(R.drawable.sticker_10);
        stickerIds.add(R.drawable.sticker_11);
        stickerIds.add(R.drawable.sticker_12);
        stickerIds.add(R.drawable.sticker_13);
        stickerIds.add(R.drawable.sticker_14);
        stickerIds.add(R.drawable.sticker_15);
        stickerIds.add(R.drawable.sticker_16);
        stickerIds.add(R.drawable.sticker_17);
        stickerIds.add(R.drawable.sticker_18);
        stickerIds.add(R.drawable.sticker_19);
        stickerIds.add(R.drawable.sticker_20);
    }

    /**
     * Keeps one sticker in edit mode: the previous one is switched off before the new one is
     * stored and switched on.
     */
    private void selectSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }

        activeSticker = sticker;
        sticker.setInEdit(true);
    }



        /**
         * Replaces frameItems with a new list of 20 entries. Each entry passes the same drawable
         * for both FrameItem arguments.
         */
        private void loadFrames() {

        frameItems = new ArrayList<FrameItem>();
        frameItems.add(new FrameItem(R.drawable.frame1,R.drawable.frame1));
        frameItems.add(new FrameItem(R.drawable.frame2,R.drawable.frame2));
        frameItems.add(new FrameItem(R.drawable.frame3,R.drawable.frame3));
        frameItems.add(new FrameItem(R.drawable.frame4,R.drawable.frame4));
        frameItems.add(new FrameItem(R.drawable.frame5,R.drawable.frame5));
        frameItems.add(new FrameItem(R.drawable.frame6,R.drawable.frame6));
        frameItems.add(new FrameItem(R.drawable.frame7,R.drawable.frame7));
        frameItems.add(new FrameItem(R.drawable.frame8,R.drawable.frame8));
        frameItems.add(new FrameItem(R.drawable.frame9,R.drawable.frame9));
        frameItems.add(new FrameItem(R.drawable.frame10,R.drawable.frame10));
        frameItems.add(new FrameItem(R.drawable.frame11,R.drawable.frame11));
        frameItems.add(new FrameItem(R.drawable.frame12,R.drawable.frame12));
        frameItems.add(new FrameItem(R.drawable.frame13,R.drawable.frame13));
        frameItems.add(new FrameItem(R.drawable.frame14,R.drawable.frame14));
        frameItems.add(new FrameItem(R.drawable.frame15,R.drawable.frame15));
        frameItems.add(new FrameItem(R.drawable.frame16,R.drawable.frame16));
        frameItems.add(new FrameItem(R.drawable.frame17,R.drawable.frame17));
        frameItems.add(new FrameItem(R.drawable.frame18,R.drawable.frame18));
        frameItems.add(new FrameItem(R.drawable.frame19,R.drawable.frame19));
        frameItems.add(new FrameItem(R.drawable.frame20,R.drawable.frame20));
    }

        private void setupBrightnessSeekBar() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Adding 130 makes applyBrightness's offset, brightness - 255, equal to progress -
                // 125. So progress 0 darkens each channel by 125 and progress 250 brightens it by
                // 125.
                applyBrightness(photoView, progress + 130);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

        /**
         * Puts the offset into the translate column of the red, green and blue rows of the shared
         * colorMatrix and builds a new filter from it, leaving the alpha row as it is. Example:
         * brightness 200 gives offset -55, so a channel of 100 becomes 45 and one of 30 clamps to
         * 0.
         */
        private void applyBrightness(ImageView imgView, int brightness) {

        float offset = brightness - 255;

        colorMatrix[4] = offset;
        colorMatrix[9] = offset;
        colorMatrix[14] = offset;

        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(colorMatrix);

        photoView.setColorFilter(cmcf);
    }

        /**
         * Dispatches on the clicked view's id. The tab cases light their own tab, take the active
         * sticker out of edit mode and toggle their panel. A tap on a panel that is already open
         * closes it; otherwise hidePanels shows the tab bar and closes the listed panels before
         * the chosen one opens.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                // The sticker leaves edit mode and the panels are hidden before saveImage, because
                // onPreExecute draws mainFrame exactly as it looks at that moment.
                case R.id.iv_save:
                    editStateListener.onDeselect();
                    bottomPanel.clearAnimation();
                    bottomPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);
                    brightnessPanel.setVisibility(View.GONE);
                    saveImage();
                    break;
                // The tab bar is hidden while the text dialog is open. The dialog's dismiss
                // listener shows it again.
                case R.id.iv_text:
                    brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
                    brightnessLabel.setTextColor(getResources().getColor(R.color.white));
                    textIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    textLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    stickerIcon.setColorFilter(getResources().getColor(R.color.white));
                    stickerLabel.setTextColor(getResources().getColor(R.color.white));
                    contrastIcon.setColorFilter(getResources().getColor(R.color.white));
                    contrastLabel.setTextColor(getResources().getColor(R.color.white));
                    frameIcon.setColorFilter(getResources().getColor(R.color.white));
                    frameLabel.setTextColor(getResources().getColor(R.color.white));
                    effectIcon.setColorFilter(getResources().getColor(R.color.white));
                    effectLabel.setTextColor(getResources().getColor(R.color.white));
                    editStateListener.onDeselect();
                    bottomPanel.setVisibility(View.GONE);
                    showTextDialog();
                    break;
                case R.id.iv_sticker:
                    brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
                    brightnessLabel.setTextColor(getResources().getColor(R.color.white));
                    textIcon.setColorFilter(getResources().getColor(R.color.white));
                    textLabel.setTextColor(getResources().getColor(R.color.white));
                    stickerIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    stickerLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    contrastIcon.setColorFilter(getResources().getColor(R.color.white));
                    contrastLabel.setTextColor(getResources().getColor(R.color.white));
                    frameIcon.setColorFilter(getResources().getColor(R.color.white));
                    frameLabel.setTextColor(getResources().getColor(R.color.white));
                    effectIcon.setColorFilter(getResources().getColor(R.color.white));
                    effectLabel.setTextColor(getResources().getColor(R.color.white));
                    editStateListener.onDeselect();
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        stickerPanel.setVisibility(View.GONE);
                    } else {
                        hidePanels();
                        stickerPanel.setVisibility(View.VISIBLE);
                    }

                    // hidePanels leaves contrastPanel alone, so this case hides it itself. These
                    // three lines run whether the sticker panel was just opened or closed.
                    contrastPanel.setVisibility(View.GONE);
                    brightnessPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);
                    break;

                case R.id.iv_frame:
                    brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
                    brightnessLabel.setTextColor(getResources().getColor(R.color.white));
                    textIcon.setColorFilter(getResources().getColor(R.color.white));
                    textLabel.setTextColor(getResources().getColor(R.color.white));
                    stickerIcon.setColorFilter(getResources().getColor(R.color.white));
                    stickerLabel.setTextColor(getResources().getColor(R.color.white));
                    contrastIcon.setColorFilter(getResources().getColor(R.color.white));
                    contrastLabel.setTextColor(getResources().getColor(R.color.white));
                    frameIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    frameLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    effectIcon.setColorFilter(getResources().getColor(R.color.white));
                    effectLabel.setTextColor(getResources().getColor(R.color.white));
                    editStateListener.onDeselect();
                    if (framePanel.getVisibility() == View.VISIBLE) {
                        framePanel.setVisibility(View.GONE);
                    } else {
                        hidePanels();
                        framePanel.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_bright:
                    // highlightTab produces the same colours as the hand-written recolouring in
                    // the other tab cases.
                    highlightTab(brightnessIcon, brightnessLabel);
                    editStateListener.onDeselect();
                    if (brightnessPanel.getVisibility() == View.VISIBLE) {
                        brightnessPanel.setVisibility(View.GONE);
                    } else {
                        hidePanels();
                        // hidePanels does not cover contrastPanel, so it is closed here to keep
                        // the two adjustment bars from showing together.
                        contrastPanel.setVisibility(View.GONE);
                        brightnessPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_cont:
                    highlightTab(contrastIcon, contrastLabel);
                    editStateListener.onDeselect();
                    if (contrastPanel.getVisibility() == View.VISIBLE) {
                        contrastPanel.setVisibility(View.GONE);
                    } else {
                        // hidePanels closes the brightness panel before contrast opens, so the two
                        // bars are not shown at once.
                        hidePanels();
                        contrastPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                // Done keeps the change. Close puts the bar back to its neutral value (125 is an
                // offset of 0, contrast 0 leaves colours as they are), which takes the change off.
                case R.id.done_bright:
                    brightnessPanel.setVisibility(View.GONE);
                    break;
                case R.id.close_bright:
                    brightnessSeekBar.setProgress(125);
                    brightnessPanel.setVisibility(View.GONE);
                    break;
                case R.id.done_cont:
                    contrastPanel.setVisibility(View.GONE);
                    break;
                case R.id.close_cont:
                    contrastSeekBar.setProgress(0);
                    contrastPanel.setVisibility(View.GONE);
                    break;
                case R.id.iv_effect:
                    brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
                    brightnessLabel.setTextColor(getResources().getColor(R.color.white));
                    textIcon.setColorFilter(getResources().getColor(R.color.white));
                    textLabel.setTextColor(getResources().getColor(R.color.white));
                    stickerIcon.setColorFilter(getResources().getColor(R.color.white));
                    stickerLabel.setTextColor(getResources().getColor(R.color.white));
                    contrastIcon.setColorFilter(getResources().getColor(R.color.white));
                    contrastLabel.setTextColor(getResources().getColor(R.color.white));
                    frameIcon.setColorFilter(getResources().getColor(R.color.white));
                    frameLabel.setTextColor(getResources().getColor(R.color.white));
                    effectIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    effectLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    editStateListener.onDeselect();
                    if (effectPanel.getVisibility() == View.VISIBLE) {
                        effectPanel.setVisibility(View.GONE);
                    } else {
                        hidePanels();
                        effectPanel.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    /**
     * Paints one tab's icon and label in colorAccent and every other tab white.
     */
    private void highlightTab(ImageView icon, TextView label) {
        // Both arrays list the tabs in the same order, so index i pairs an icon with its label.
        // The lit tab is picked by reference (==), so the caller must pass the field objects
        // themselves.
        ImageView[] icons = {brightnessIcon, textIcon, stickerIcon, contrastIcon, frameIcon, effectIcon};
        TextView[] labels = {brightnessLabel, textLabel, stickerLabel, contrastLabel, frameLabel, effectLabel};
        for (int i = 0; i < icons.length; i++) {
            int color = getResources().getColor(icons[i] == icon ? R.color.colorAccent : R.color.white);
            icons[i].setColorFilter(color);
            labels[i].setTextColor(color);
        }
    }

    /**
     * Creates a StickerView from a drawable id and wires its delete, select and bring-to-front
     * callbacks to stickerViews and activeSticker. It then sizes stickerContainer to the photo,
     * adds the sticker there and puts it in edit mode through selectSticker.
     */
    private void addSticker(int stickerResId) {

        final StickerView sticker = new StickerView(this);

        sticker.setImageResource(stickerResId);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                stickerContainer.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView sticker) {
                // addSticker ends with selectSticker, so by the time the user can tap a sticker
                // activeSticker has been set.
                activeSticker.setInEdit(false);
                activeSticker = sticker;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                // Moves the sticker to the end of stickerViews unless it is already last. indexOf
                // and remove match by view reference. Example: with A, B, C in the list, bringing
                // A forward leaves B, C, A.
                int position = stickerViews.indexOf(sticker);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView oldSticker = (StickerView) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), oldSticker);
            }
        });

        // The width is the bitmap's pixel width and the height is photoView's laid-out height,
        // centred in the parent. This is applied again for every sticker. The params type requires
        // stickerContainer's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), photoView.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        stickerContainer.setLayoutParams(lp);

        stickerContainer.addView(sticker);
        stickerViews.add(sticker);

        selectSticker(sticker);
    }

    /**
     * Shows the tab bar and hides the brightness, frame, sticker and effect panels. contrastPanel
     * is not touched, so callers close it themselves where needed.
     */
    private void hidePanels() {

        bottomPanel.setVisibility(View.VISIBLE);
        brightnessPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        effectPanel.setVisibility(View.GONE);

    }

    /**
     * The save is split across threads: onPreExecute captures on the UI thread, composeImage crops
     * and writes off it, and onImageSaved reacts back on it.
     */
    private void saveImage() {

        new SaveImageTask().execute(new String[0]);
    }

    /**
     * Declared with a raw AsyncTask type, so parameters and result travel as Object and are cast.
     * doInBackground casts the argument array to String[], and onPostExecute casts the result to
     * String, which may be null.
     */
    private class SaveImageTask extends AsyncTask {
        /**
         * Shown in onPreExecute and dismissed in onImageSaved on both the success and the failure
         * path.
         */
        ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Object[] params) {
            return composeImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object data)
        {
            // onPostExecute runs on the UI thread, where the dialog can be dismissed and the next
            // activity started.
            onImageSaved((String)data);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(zalbero_ImageEditActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // The capture draws the views, so it is taken here on the UI thread.
            composedBitmap = captureView(mainFrame);
        }
        /**
         * Returns the saved path, or null when nothing was written.
         */
        protected String composeImage(String[] params) {

            publishProgress("Sleeping...");

            // Crops the capture of mainFrame to its non-transparent bounds before writing.
            // cropToContent returns null when every pixel has alpha 0, and the save then fails.
            composedBitmap = cropToContent(composedBitmap);
            return saveBitmap(composedBitmap) ? savedPath : null;
        }

        /**
         * The progress dialog is dismissed before SaveActivity starts. The result comes back to
         * onActivityResult as request code 112. A failed save stays here and says so.
         */
        protected void onImageSaved(String data) {
            super.onPostExecute(data);
            progressDialog.dismiss();
            if (data == null) {
                Toast.makeText(zalbero_ImageEditActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(zalbero_ImageEditActivity.this, zalbero_SaveActivity.class);
            startActivityForResult(intent, 112);
            StartAppAd.showAd(zalbero_ImageEditActivity.this);
        }
    }

        // Crops the bitmap to the bounds of its non-transparent pixels; null if there are none
        Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each bound starts one step beyond the far side of the bitmap (top = height, bottom = -1,
        // and likewise left and right), so the first visible pixel sets all four. If no visible
        // pixel is found they stay crossed, and the check below returns null.
        int top = height;
        int bottom = -1;
        int left = width;
        int right = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bits 24 to 31 of the ARGB int hold alpha. Any alpha above 0 counts, so even a
                // faint pixel widens the bounds. Reading pixel by pixel costs width times height
                // getPixel calls.
                if (((bitmap.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        if (right < left || bottom < top) {
            return null;
        }
        // Example: if the only visible pixels are at (3,5) and (10,8), then left is 3, right 10,
        // top 5 and bottom 8. The crop starts at (3,5) and is 10-3+1 = 8 wide and 8-5+1 = 4 high.
        return Bitmap.createBitmap(bitmap, left, top,
                right - left + 1,
                bottom - top + 1);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws when the width or height is 0.
     */
    private Bitmap captureView(View v) {

        Bitmap b = Bitmap.createBitmap(
                v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }


    /**
     * Writes the bitmap as a JPEG named from the current time into the app folder on external
     * storage, records the file in savedFile and savedPath, and asks the media scanner to index
     * it. Returns true only when compress succeeds and nothing throws.
     */
    private boolean saveBitmap(Bitmap b) {
        File externalStorageDirectory=	    Environment.getExternalStorageDirectory();
        File externalAppDir = new File(externalStorageDirectory.getAbsolutePath() + "/"+AppPaths.appFolder);
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // below throws and the method returns false.
        externalAppDir.mkdirs();

        // Names have one-second resolution, so a second save within the same second opens the same
        // file name and the stream replaces the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateToStr = dateFormat.format(new Date());

        savedFile = new File(externalAppDir, dateToStr + ".jpeg");
        savedFile.renameTo(savedFile);

        String filePath = "file://"+externalStorageDirectory.getAbsolutePath() + "/"+AppPaths.appFolder+"/"+ dateToStr + ".jpeg";
        savedPath=externalStorageDirectory.getAbsolutePath() + "/"+AppPaths.appFolder+"/"+dateToStr + ".jpeg";
        Log.d("cache uri=",filePath);

        // try-with-resources closes the stream whether the write succeeds, returns early or
        // throws. JPEG stores no alpha channel.
        try (FileOutputStream fos = new FileOutputStream(savedFile)) {

            // Quality 100 is the highest JPEG setting. compress answers false when the write fails.
            if (!b.compress(Bitmap.CompressFormat.JPEG,100,fos)) {
                return false;
            }
            fos.flush();

            // ACTION_MEDIA_SCANNER_SCAN_FILE with the file's Uri asks the system to add the new
            // image to the media store, so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(savedFile));

            sendBroadcast(mediaScanIntent);
            return true;

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }


    }


    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view it does nothing.
     */
    private void hideKeyboard(){
        View view=getCurrentFocus();
        if(view!=null){
            InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
    /**
     * Lists assets/fonts, prefixes each name with fonts/ so it can go straight to
     * Typeface.createFromAsset, and shows the names in textRecycler. A font tap changes only the
     * preview's font. If the listing throws on the first call, fontFiles stays null and the
     * recycler gets no adapter.
     */
    private void loadFontList() {

        try {


            fontFiles = getAssets().list("fonts");
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        if(fontFiles!=null) {

            for(int i=0;i<fontFiles.length;i++)
                fontFiles[i] = "fonts/" + fontFiles[i];

            FontAdapter adapter = new FontAdapter(fontFiles, this);
            textRecycler.setAdapter(adapter);
            adapter.setOnFontClickListener(new FontAdapter.FontClickListener() {
                @Override
                public void onFontClick(View v,  String name) {
                    applyTextStyle("", name, "");
                }
            });
        }


    }

    /**
     * Applies only the arguments that are not empty, so callers pass "" for the parts they leave
     * alone: a colour pick passes only the colour, and a font pick only the font. None of the
     * arguments may be null, since equals is called on each. Each applied part is also stored in
     * textContent, textColor or fontPath.
     */
    private void applyTextStyle(String color, String font, String text) {

        if (!text.equals("")) {

            textPreview.setText(text);
            textInput.setText(text);
            textContent = text;
        }

        if (!color.equals("")) {

            // Color.parseColor throws IllegalArgumentException for a string it cannot read.
            textPreview.setTextColor(Color.parseColor(color));
            textColor = color;
        }

        if (!font.equals("")) {

            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }
    /**
     * Builds a fresh full-screen dialog for entering text and wires its controls to the
     * AutofitTextView preview. On Done it turns the preview into a bitmap that becomes a new
     * StickerView in mainFrame. The keyboard, font, colour, shadow and alignment buttons change
     * only the preview; nothing reaches the photo until Done.
     */
    private void showTextDialog() {

        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.text_dialog);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The bottom bar that the Text tab hid comes back when the dialog closes.
        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
        });

        textInput=textDialog.findViewById(R.id.edtext);
        textPreview=textDialog.findViewById(R.id.afltext);
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change copies the full input into the preview, so Done renders what was
                // typed.
                textPreview.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        textRecycler =textDialog.findViewById(R.id.rvtext);
        changeTextButton=textDialog.findViewById(R.id.ivchangetext);
        changeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is a request that the system may decline.
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        changeFontButton=textDialog.findViewById(R.id.ivchangefont);
        changeFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                textRecycler.setVisibility(View.VISIBLE);
                // The font and colour buttons share textRecycler. Each tap sets a new horizontal
                // layout manager and then replaces the adapter.
                textRecycler.setLayoutManager(new LinearLayoutManager(zalbero_ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFontList();
            }
        });
        changeColorButton=textDialog.findViewById(R.id.ivchangecolor);
        changeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                textRecycler.setLayoutManager(new LinearLayoutManager(zalbero_ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                ColorAdapter adapter = new ColorAdapter(textColors, zalbero_ImageEditActivity.this);
                textRecycler.setAdapter(adapter);
                adapter.setOnColorClickListener(new ColorAdapter.ColorClickListener() {
                    @Override
                    public void onColorClick(View v,  String color) {

                        applyTextStyle(color, "", "");
                    }
                });
            }
        });
        circleButton=textDialog.findViewById(R.id.ivcircle);
        // The tag holds the shadow toggle as an Integer, 0 for off and 1 for on. equals compares
        // it against boxed Integers, so the tag must stay an Integer.
        circleButton.setTag(0);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(circleButton.getTag().equals(0))
                {
                    circleButton.setImageResource(R.drawable.iccirclepressed);
                    circleButton.setTag(1);
                    // On adds a white shadow of radius 1.6 offset 4 px right and down. Off sets
                    // radius 0, which removes the shadow layer.
                    textPreview.setShadowLayer(1.6f, 4, 4,Color.WHITE);

                }
                else if(circleButton.getTag().equals(1))
                {
                    circleButton.setTag(0);
                    circleButton.setImageResource(R.drawable.iccircle);
                    textPreview.setShadowLayer(0, 0, 0, Color.WHITE);
                }
            }
        });
        alignButton=textDialog.findViewById(R.id.ivalign);
        // The tag cycles 1, 2, 3, 1. At tag 1 the next tap sets left alignment, at 2 right, and at
        // 3 back to centre. Each icon shows the alignment just applied.
        alignButton.setTag(1);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(alignButton.getTag().equals(1))
                {
                    textPreview.setGravity(Gravity.LEFT);
                    alignButton.setImageResource(R.drawable.icalignleft);
                    alignButton.setTag(2);

                }
                else if(alignButton.getTag().equals(2))
                {
                    textPreview.setGravity(Gravity.RIGHT);
                    alignButton.setImageResource(R.drawable.icalignright);
                    alignButton.setTag(3);
                }
                else if(alignButton.getTag().equals(3))
                {
                    textPreview.setGravity(Gravity.CENTER);
                    alignButton.setImageResource(R.drawable.iccentertextalignment);
                    alignButton.setTag(1);
                }
            }
        });
        dialogCloseButton=textDialog.findViewById(R.id.close);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textDialog.dismiss();
            }
        });
        dialogDoneButton=textDialog.findViewById(R.id.done);

        // The drawing cache must be on for buildDrawingCache to give a bitmap of the preview. It
        // is turned off again after the capture in Done.
        textPreview.setDrawingCacheEnabled(true);
        dialogDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Empty text only shows a toast and leaves the dialog open.
                if(!textPreview.getText().toString().isEmpty())
                {
                    // The cached preview bitmap goes into a fresh, unattached ImageView, which
                    // captureViewBitmap measures and lays out itself because it was never laid
                    // out. cropToContent then trims the transparent margins. If the text has no
                    // visible pixels, such as only spaces, textBitmap is null.
                    ImageView img=new ImageView(zalbero_ImageEditActivity.this);
                    textPreview.buildDrawingCache();
                    img.setImageBitmap(textPreview.getDrawingCache());
                    textBitmap=captureViewBitmap(img);
                    textBitmap=cropToContent(textBitmap);
                    textPreview.setDrawingCacheEnabled(false);
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    setResult(Activity.RESULT_OK);
                    textDialog.dismiss();
                    final StickerView sticker = new StickerView(zalbero_ImageEditActivity.this);
                    sticker.setBitmap(textBitmap);
                    // The text sticker goes into mainFrame rather than stickerContainer and fills
                    // it. Its delete callback below removes it from mainFrame to match.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    mainFrame.addView(sticker, layoutParams);
                    // Added to the shared stickerViews, so bring-to-front ordering treats drawable
                    // and text stickers as one list.
                    stickerViews.add(sticker);
                    sticker.setInEdit(true);
                    focusSticker(sticker);
                    sticker.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDelete() {
                            stickerViews.remove(sticker);
                            mainFrame.removeView(sticker);
                        }

                        @Override
                        public void onSelect(StickerView sticker) {
                            activeSticker.setInEdit(false);
                            activeSticker = sticker;
                            activeSticker.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(StickerView sticker) {
                            int position = stickerViews.indexOf(sticker);
                            if (position == stickerViews.size() - 1) {
                                return;
                            }
                            StickerView oldSticker = (StickerView) stickerViews.remove(position);
                            stickerViews.add(stickerViews.size(), oldSticker);
                        }
                    });
                }
                else
                    Toast.makeText(zalbero_ImageEditActivity.this,"Please Add Text...",Toast.LENGTH_SHORT).show();
            }
        });
        textDialog.show();
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        Window window=textDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }
    /**
     * Switches off the sticker now in edit mode, if any, then stores the given one as
     * activeSticker and puts it in edit mode.
     */
    private void focusSticker(StickerView sticker)
    {
        if (activeSticker != null)
        {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        sticker.setInEdit(true);
    }


    /**
     * Renders a view into a new ARGB_8888 bitmap. A view whose measured height is 0 or less is
     * measured, laid out at the origin and drawn at its measured size. A view already measured is
     * drawn at its current width and height after a layout at its current bounds. The result is
     * also left in the static viewBitmap and viewCanvas.
     */
    public static Bitmap captureViewBitmap(View view) {

        if(view.getMeasuredHeight()<=0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(viewCanvas);

            return viewBitmap;
        }
        else
        {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
            view.draw(viewCanvas);

            return viewBitmap;
        }
    }

    /**
     * Back first closes any open option panel and resets every tab to white. Only when no option
     * panel is open does it leave the screen through the default handling.
     */
    @Override
    public void onBackPressed() {
        if(framePanel.getVisibility()==View.VISIBLE||
                brightnessPanel.getVisibility()==View.VISIBLE||
                contrastPanel.getVisibility()==View.VISIBLE||
                stickerPanel.getVisibility()==View.VISIBLE||
                effectPanel.getVisibility()==View.VISIBLE)
        {
            brightnessPanel.setVisibility(View.GONE);
            contrastPanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
            brightnessLabel.setTextColor(getResources().getColor(R.color.white));
            textIcon.setColorFilter(getResources().getColor(R.color.white));
            textLabel.setTextColor(getResources().getColor(R.color.white));
            stickerIcon.setColorFilter(getResources().getColor(R.color.white));
            stickerLabel.setTextColor(getResources().getColor(R.color.white));
            contrastIcon.setColorFilter(getResources().getColor(R.color.white));
            contrastLabel.setTextColor(getResources().getColor(R.color.white));
            frameIcon.setColorFilter(getResources().getColor(R.color.white));
            frameLabel.setTextColor(getResources().getColor(R.color.white));
            effectIcon.setColorFilter(getResources().getColor(R.color.white));
            effectLabel.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            super.onBackPressed();
        }
    }

}
