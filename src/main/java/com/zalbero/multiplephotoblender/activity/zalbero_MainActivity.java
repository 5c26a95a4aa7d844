/*
 * Lets the user pick an image from the gallery or take one with the camera, crops it with the
 * CropImage library and opens zalbero_EraseActivity on the result. Both buttons first pass the
 * storage permission check and then start an activity for result; onActivityResult sends the
 * gallery Uri (code 11) or the camera file Uri (code 1) to startCrop. When the crop returns, the
 * image is loaded, scaled to the screen by scaleToScreen and placed in the static
 * BitmapHolder.bitmap, which the erase screen reads. StartApp ads appear as an Mrec banner and
 * after screen launches.
 */
package com.zalbero.multiplephotoblender.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.zalbero.multiplephotoblender.R;
import appdata.BitmapHolder;

import java.io.File;

public class zalbero_MainActivity extends AppCompatActivity {

    ImageView addButton;

    ImageView cameraButton;

    LinearLayout adContainer;

    /**
     * Image Uri kept while waiting for the read-permission reply with code 201, then cropped in
     * onRequestPermissionsResult.
     */
    private Uri pendingUri;
    /**
     * File Uri the camera was told to write to; it is read back when the camera returns with code
     * 1.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalbero_activity_main);


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        adContainer = findViewById(R.id.native_ad_container);
        addMrecAd(this,adContainer);

        addButton = findViewById(R.id.ivAdd);
        cameraButton = findViewById(R.id.ivCam);

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Because || short-circuits, write permission is only checked and requested when
                // read permission is missing; when a request starts, this tap does nothing more.
                if (hasReadPermission() || hasWritePermission()) {
                    captureImage();

                }
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hasReadPermission() || hasWritePermission()) {
                    pickImage();
                }

            }
        });

    }

    /**
     * Adds a StartApp Mrec banner to the given container.
     */
    private void addMrecAd(Context context, LinearLayout linearLayout) {

        Mrec mrecAdView = new Mrec(context);

        RelativeLayout.LayoutParams mrecViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mrecViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mrecViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        linearLayout.addView(mrecAdView, mrecViewParams);

    }

    /**
     * Returns true at once below API 23, where storage permissions are granted at install;
     * otherwise, when not granted, it starts a request with code 1 and returns false, and the
     * answer arrives later in onRequestPermissionsResult.
     */
    public boolean hasReadPermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted1");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted1");
            return true;
        }


    }

    /**
     * Same pattern as hasReadPermission, for WRITE_EXTERNAL_STORAGE with request code 2.
     */
    public boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted2");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked2");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted2");
            return true;
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 11 routes the chosen image to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 11);
    }

    public void captureImage() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to Pic.jpg in the external storage root, replacing any
        // earlier file of that name; the result intent is not read, so cameraUri is how the file
        // is found again.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        cameraUri = Uri.fromFile(photo);

        startActivityForResult(takePicture, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 201 resumes the crop for pendingUri once read access is granted; codes 1 and 2 only
        // log, so after granting, the user has to tap the button again.
        if (requestCode == 201) {
            if (pendingUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCrop(pendingUri);
                StartAppAd.showAd(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == 1) {
            Log.d("TAG", "External storage1");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Log.v("TAG", "Permission: " + permissions[0] + "was " + grantResults[0]);
            }

        }
        if (requestCode == 2) {
            Log.d("TAG", "External storage2");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Log.v("TAG", "Permission: " + permissions[0] + "was " + grantResults[0]);
            }

        }


    }

    private void startCrop(Uri imageuri) {

        CropImage.activity(imageuri)
                .start(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {

        // Code 200 is the CropImage picker flow: if reading the chosen Uri needs a permission, the
        // Uri is kept in pendingUri and the method returns until the permission reply comes.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, intentData);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                //Request permissions simply below
                pendingUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                return;
            } else {
                //Crop image simply below
                startCrop(imageUri);
            }
        }

        // Gallery result: the picked Uri goes straight to the cropper, and a missing intent or
        // missing data is ignored.
        if (requestCode == 11 && resultCode == RESULT_OK && intentData != null && intentData.getData() != null) {

            try {
                startCrop(intentData.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1) {

            // Camera result: crops the file at cameraUri; any other result code, such as a
            // cancelled capture, does nothing.
            if (resultCode == RESULT_OK) {
                try {

                    startCrop(cameraUri);

                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();

                }

            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // On success the cropped file is loaded, scaled and stored in BitmapHolder before
            // zalbero_EraseActivity starts, since that screen reads it in onCreate; a crop error
            // is logged and shown as a toast.
            CropImage.ActivityResult result = CropImage.getActivityResult(intentData);
            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();

                try {

                    // A failed load leaves the user on this screen with a message.
                    BitmapHolder.bitmap = scaleToScreen(MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri));
                    Intent intent = new Intent(this, zalbero_EraseActivity.class);
                    startActivity(intent);
                    StartAppAd.showAd(this);

                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e("TAG", "Crop failed", result.getError());
                Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Scales so the longer side fills the matching screen side, keeping the aspect ratio with
     * integer division and no filtering, which also enlarges small images. A 1000x2000 portrait on
     * a 1080x1920 screen gets width 1000*1920/2000 = 960, so 960x1920; a 2000x1000 landscape gets
     * height 1000*1080/2000 = 540, so 1080x540. Square images take the width branch.
     */
    private Bitmap scaleToScreen(Bitmap b) {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (b.getHeight() > b.getWidth()) {
            int newWidth = (b.getWidth() * height) / b.getHeight();
            return Bitmap.createScaledBitmap(b, newWidth, height, false);
        }
        int newHeight = (b.getHeight() * width) / b.getWidth();
        return Bitmap.createScaledBitmap(b, width, newHeight, false);
    }
}
