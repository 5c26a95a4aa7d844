/*
 * Builds a composite of photo stickers over a background inside frm_main. The first sticker comes
 * from the static BitmapHolder.bitmap. Later stickers arrive through a chain of activity results
 * that passes each bitmap along in that same static slot: gallery pick (111), cropping, scaling to
 * the display, then the erase screen (12). A frame strip, or a separate gallery pick (11),
 * replaces the background image, and the bottom tabs toggle the strip and the opacity panel.
 * selectedView and selectedId track the sticker in edit mode, and Done captures frm_main into
 * BitmapHolder.bitmap before opening the next editor (1111).
 */
package com.zalbero.multiplephotoblender.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import model.FrameItem;
import adapter.FrameAdapter;
import appdata.BitmapHolder;
import listener.DeselectListener;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.zalbero.multiplephotoblender.R;
import com.zalbero.multiplephotoblender.zalbero_view.HorizontalListView;
import com.zalbero.multiplephotoblender.zalbero_view.StickerView;

import java.io.IOException;
import java.util.ArrayList;

public class zalbero_EditActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_done;
    private RelativeLayout frm_main,rel_img;
    private ImageView iv_backgroundimage;
    private Bitmap backgroundBitmap;
    private HorizontalListView hlv_frame;
    private ArrayList<FrameItem> frames;
    private LinearLayout ll_seekbar;
    private SeekBar seek_opacity;
    private SeekBar seek_sideblur;
    private LinearLayout ll_background;
    private ImageView iv1;
    private TextView txt1;
    private LinearLayout ll_gallery;
    private ImageView iv2;
    private TextView txt2;
    private LinearLayout ll_adjust;
    private ImageView iv3;
    private TextView txt3;
    /**
     * Set true when a photo for a new sticker comes back and again when the erase screen opens.
     * Cleared when the crop screen returns and when the erase screen returns without RESULT_OK.
     * Being static, the value is shared by every instance of this activity.
     */
    public static boolean imagePicked = false;
    private ImageView iv_delete;
    /**
     * Id of the sticker in edit mode, kept equal to selectedView's id by setCurrentEdit and
     * onSelect; the delete button matches stickers against it.
     */
    public static int selectedId = 0;
    /**
     * View ids of the stickers on the canvas in the order added; its size is what the delete
     * button checks before removing one.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<Integer>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Last blur slider value, with 0 stored as 1; it is 150 until the slider is moved.
     */
    private int blurval = 150;
    private ArrayList<View> stickerViews = new ArrayList<>();
    //sticker
    StickerView selectedView;
    /**
     * Container that StickerViews are added to and removed from.
     */
    FrameLayout flContent;
    private FrameAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalbero_activity_edit);
        init();
    }

    private void init() {

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_done = findViewById(R.id.iv_done);
        iv_done.setOnClickListener(this);

        frm_main = findViewById(R.id.frm_main);

        iv_backgroundimage = findViewById(R.id.iv_backgroundimg);

        flContent = findViewById(R.id.fl_sticker);

        ll_background = findViewById(R.id.ll_background);
        ll_background.setOnClickListener(this);

        ll_gallery = findViewById(R.id.ll_gallery);
        ll_gallery.setOnClickListener(this);

        ll_adjust = findViewById(R.id.ll_adjust);
        ll_adjust.setOnClickListener(this);

        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);

        hlv_frame = findViewById(R.id.hlv_frame);

        // Tapping the canvas outside a sticker takes the current sticker out of edit mode through
        // deselectListener.
        frm_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //deselect the current sticker
                deselectListener.onDeselect();
            }
        });

        // The background tab starts highlighted to match the frame strip being shown just below.
        iv1.setColorFilter(getResources().getColor(R.color.colorAccent));
        txt1.setTextColor(getResources().getColor(R.color.colorAccent));

        //frame
        hlv_frame.setVisibility(View.VISIBLE);

        // frames must be filled before the adapter is built, since the adapter and the click
        // handler below both index into this same list.
        initFrames();
        adapter = new FrameAdapter(this, frames);
        hlv_frame.setAdapter(adapter);
        hlv_frame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // Entry 0 is the gallery tile, so it opens the picker with request 11; any other
                // position shows that frame's background resource.
                if (position == 0) {
                    openGallery();
                } else
                    iv_backgroundimage.setImageDrawable(getResources().getDrawable(frames.get(position).getBackgroundRes()));
            }
        });

        rel_img = findViewById(R.id.rel_img);
        // Seeds the canvas with the bitmap left in BitmapHolder by the screen that opened this
        // one, and makes it the selected sticker; flContent must already be found above.
        addSticker(BitmapHolder.bitmap);

        //opacity
        ll_seekbar = findViewById(R.id.ll_seekbar);
        seek_opacity = findViewById(R.id.seek_opacity);
        seek_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Maps the slider to an alpha starting at 0.3: progress 0 gives 0.3 and progress
                // 70 gives 1.0. Only the selected sticker changes, and only when it is an
                // ImageView.
                float a = progress + 30;
                a = a / 100;
                if (selectedView instanceof ImageView) {
                    selectedView.setAlpha(a);
                    Log.e("op", "" + a);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //blur
        seek_sideblur = findViewById(R.id.seek_sideblur);
        // The blur slider starts hidden; when moved, it records its value as text in the selected
        // sticker's content description.
        seek_sideblur.setVisibility(View.GONE);
        seek_sideblur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (selectedView instanceof ImageView) {
                    // Progress 0 is recorded as "1"; any other value is recorded as is, so
                    // progress 40 gives "40".
                    if (progress == 0) {
                        selectedView.setContentDescription("1");
                        blurval = 1;
                    } else {
                        selectedView.setContentDescription("" + progress);
                        blurval = progress;
                        Log.e("bo", "" + progress);
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        iv_delete = findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);

    }

    /**
     * Every sticker is tracked in both flContent and stickerViews, and removal takes it out of both.
     * A duplicate is a new sticker built from the same source bitmap, and it becomes the selected
     * one.
     */
    private void addSticker(final Bitmap bitmap) {


        // A generated id lets the delete button find this sticker again with findViewById and
        // compare it with selectedId.
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setId(View.generateViewId());
        stickerIds.add(stickerView.getId());

        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                stickerIds.remove((Integer) stickerView.getId());
                flContent.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView a) {

                // Moves edit mode from the current sticker to the tapped one. selectedView was set
                // when the first sticker was added, so it is present whenever a sticker can report
                // a tap.
                selectedView.setInEdit(false);
                selectedView = a;
                selectedId = a.getId();
                selectedView.setInEdit(true);
            }

            @Override
            public void onDuplicate(StickerView a) {

                addSticker(bitmap);

            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frm_main.getWidth(), frm_main.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        flContent.addView(stickerView);
        stickerViews.add(stickerView);
        // Each new sticker, duplicates included, takes edit mode from the previously selected one.
        setCurrentEdit(stickerView);

    }

    private void setCurrentEdit(StickerView stickerView) {

        // Null only while the first sticker is being added.
        if (selectedView != null) {
            selectedView.setInEdit(false);
        }

        selectedView = stickerView;
        selectedId = stickerView.getId();
        stickerView.setInEdit(true);

    }

    /**
     * Request 11 tells onActivityResult that the pick is a new background.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 11);
    }

    /**
     * Request 111 tells onActivityResult that the pick is a new sticker photo, which then goes to
     * cropping.
     */
    private void openPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 111);
    }

    /**
     * Each entry pairs a thumbnail with the background shown when it is tapped. The first is the
     * gallery tile, whose background is not used by the click handler because position 0 opens the
     * picker.
     */
    private void initFrames() {
        frames = new ArrayList<>();
        frames.add(new FrameItem(R.drawable.ic_galleryim, R.drawable.ic_galleryim));
        frames.add(new FrameItem(R.drawable.bs2, R.drawable.bg2));
        frames.add(new FrameItem(R.drawable.bs1, R.drawable.bg1));
        frames.add(new FrameItem(R.drawable.bs3, R.drawable.bg3));
        frames.add(new FrameItem(R.drawable.bs4, R.drawable.bg4));
        frames.add(new FrameItem(R.drawable.bs5, R.drawable.bg5));
        frames.add(new FrameItem(R.drawable.bs6, R.drawable.bg6));
        frames.add(new FrameItem(R.drawable.bs7, R.drawable.bg7));
        frames.add(new FrameItem(R.drawable.bs8, R.drawable.bg8));
        frames.add(new FrameItem(R.drawable.bs9, R.drawable.bg9));
        frames.add(new FrameItem(R.drawable.bs10, R.drawable.bg10));
        frames.add(new FrameItem(R.drawable.bs11, R.drawable.bg11));
        frames.add(new FrameItem(R.drawable.bs12, R.drawable.bg12));
        frames.add(new FrameItem(R.drawable.bs13, R.drawable.bg13));
        frames.add(new FrameItem(R.drawable.bs14, R.drawable.bg14));
        frames.add(new FrameItem(R.drawable.bs15, R.drawable.bg15));
        frames.add(new FrameItem(R.drawable.bs16, R.drawable.bg16));
        frames.add(new FrameItem(R.drawable.bs17, R.drawable.bg17));
        frames.add(new FrameItem(R.drawable.bs18, R.drawable.bg18));
        frames.add(new FrameItem(R.drawable.bs19, R.drawable.bg19));
        frames.add(new FrameItem(R.drawable.bs20, R.drawable.bg20));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_done:
                // Edit mode is cleared first so the capture shows the sticker out of edit mode.
                // The composite then reaches the next editor through BitmapHolder, and that
                // editor's return (1111) finishes this screen.
                deselectListener.onDeselect();
                BitmapHolder.bitmap = captureView(frm_main);
                startActivityForResult(new Intent(this, zalbero_ImageEditActivity.class), 1111);
                StartAppAd.showAd(this);
                break;

            case R.id.ll_background:
                // Each tab colors its own icon and label with the accent color and resets the
                // other two to white.
                iv1.setColorFilter(getResources().getColor(R.color.colorAccent));
                iv2.setColorFilter(getResources().getColor(R.color.white));
                iv3.setColorFilter(getResources().getColor(R.color.white));
                txt1.setTextColor(getResources().getColor(R.color.colorAccent));
                txt2.setTextColor(getResources().getColor(R.color.white));
                txt3.setTextColor(getResources().getColor(R.color.white));

                // Toggles the frame strip; opening it also closes the opacity panel.
                if (hlv_frame.getVisibility() == View.VISIBLE) {
                    hlv_frame.setVisibility(View.GONE);
                } else {
                    hlv_frame.setVisibility(View.VISIBLE);

                    ll_seekbar.setVisibility(View.GONE);
                }

                break;
            case R.id.ll_gallery:

                iv1.setColorFilter(getResources().getColor(R.color.white));
                iv2.setColorFilter(getResources().getColor(R.color.colorAccent));
                iv3.setColorFilter(getResources().getColor(R.color.white));
                txt1.setTextColor(getResources().getColor(R.color.white));
                txt2.setTextColor(getResources().getColor(R.color.colorAccent));
                txt3.setTextColor(getResources().getColor(R.color.white));
                // Closes both panels and starts a sticker pick with request 111.
                hlv_frame.setVisibility(View.GONE);
                ll_seekbar.setVisibility(View.GONE);
                openPicker();

                break;

            case R.id.ll_adjust:
                iv1.setColorFilter(getResources().getColor(R.color.white));
                iv2.setColorFilter(getResources().getColor(R.color.white));
                iv3.setColorFilter(getResources().getColor(R.color.colorAccent));
                txt1.setTextColor(getResources().getColor(R.color.white));
                txt2.setTextColor(getResources().getColor(R.color.white));
                txt3.setTextColor(getResources().getColor(R.color.colorAccent));

                // Toggles the opacity panel; opening it also closes the frame strip.
                if (ll_seekbar.getVisibility() == View.VISIBLE) {
                    ll_seekbar.setVisibility(View.GONE);
                } else {
                    ll_seekbar.setVisibility(View.VISIBLE);
                    hlv_frame.setVisibility(View.GONE);
                }

                break;

            case R.id.iv_delete:

                // Deletion is refused while one sticker or none is tracked, so the last sticker
                // cannot be removed from this button.
                if (stickerIds.size() > 1) {
                    for (int i = 0; i < stickerIds.size(); i++) {
                        Log.e("rr", "onClick: " + stickerIds.size());

                        View v = rel_img.findViewById(stickerIds.get(i));
                        // stickerIds.get(i) unboxes to int here, so ids compare by value.
                        // stickerIds.remove(i) removes by index, and the loop stops right after it
                        // because the removal shifts later entries down.
                        if (stickerIds.get(i) == selectedId && v instanceof ImageView) {
                            flContent.removeView(v);
                            stickerViews.remove(v);
                            stickerIds.remove(i);
                            Log.e("iidr", "" + selectedId);
                            break;
                        }

                    }
                } else {
                    Toast.makeText(this, "Keep At Least one image", Toast.LENGTH_SHORT).show();
                }

                break;


        }
    }

    private Bitmap captureView(View v) {
        // Allocates an ARGB_8888 bitmap of the view's current size and draws the view into it, so
        // the view must already be laid out with a nonzero width and height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * The field initializer runs before onCreate, so the listener exists when init wires the
     * canvas click. It only clears edit mode and leaves selectedView set, so the opacity slider
     * still acts on that sticker.
     */
    DeselectListener deselectListener = new DeselectListener() {
        @Override
        public void onDeselect() {
            if (selectedView != null) {
                selectedView.setInEdit(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request-11 result without RESULT_OK and a data URI, as after a cancel, changes nothing.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                backgroundBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                iv_backgroundimage.setImageDrawable(null);
                iv_backgroundimage.setImageBitmap(backgroundBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Try Again!", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 111 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();

            try {
                // The full picked bitmap goes into BitmapHolder before cropping; a successful crop
                // later replaces it.
                BitmapHolder.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                startCrop(uri);
                imagePicked = true;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Try Again!", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The add-photo run ends here unless the erase screen opens.
            imagePicked = false;
            // On success the cropped image is scaled to the display and handed to the erase screen
            // through BitmapHolder, and the add-photo run is marked active again.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                try {
                    BitmapHolder.bitmap = scaleToScreen(MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri));
                    startActivityForResult(new Intent(this, zalbero_EraseActivity.class), 12);
                    imagePicked = true;
                    StartAppAd.showAd(this);
                } catch (Exception e) {
                    Toast.makeText(this, "Try Again!", Toast.LENGTH_SHORT).show();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e("crop", "Crop failed", result.getError());
                Toast.makeText(this, "Try Again!", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 12) {

            // Only a saved erase (RESULT_OK) adds the sticker from BitmapHolder; any other result
            // ends the add-photo run.
            if (resultCode == RESULT_OK) {
                addSticker(BitmapHolder.bitmap);
            } else {
                imagePicked = false;
            }


        } else if (requestCode == 1111) {

            // The next editor's return closes this screen with RESULT_OK, whatever result code it
            // sent.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void startCrop(Uri uri) {
        CropImage
                .activity(uri)
                .start(this);

    }

    private Bitmap scaleToScreen(Bitmap bitmap) {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Images taller than wide are fitted to the display height; others, squares included, are
        // fitted to the width. With a 1080x1920 display, 1000x2000 becomes 960x1920
        // (1000*1920/2000) and 2000x1000 becomes 1080x540, with integer division rounding the
        // other side down.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            int scaledWidth = (bitmap.getWidth() * height) / bitmap.getHeight();
            return Bitmap.createScaledBitmap(bitmap, scaledWidth, height, false);
        } else {
            int scaledHeight = (bitmap.getHeight() * width) / bitmap.getWidth();
            return Bitmap.createScaledBitmap(bitmap, width, scaledHeight, false);
        }

    }


    @Override
    public void onBackPressed() {

        // A first back closes any open panel. Only when both panels are hidden does back leave the
        // screen, returning RESULT_OK.
        if (hlv_frame.getVisibility() == View.VISIBLE || ll_seekbar.getVisibility() == View.VISIBLE) {
            hlv_frame.setVisibility(View.GONE);
            ll_seekbar.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
