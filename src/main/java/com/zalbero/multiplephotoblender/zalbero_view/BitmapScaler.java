package com.zalbero.multiplephotoblender.zalbero_view;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * The bitmap scaled to fit inside width x height with its aspect ratio kept.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
