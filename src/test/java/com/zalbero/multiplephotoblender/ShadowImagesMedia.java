/*
 * Robolectric shadow that makes MediaStore.Images.Media.getBitmap decode the resolver's stream, so
 * tests see the picture's real pixels.
 */
package com.zalbero.multiplephotoblender;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the stream as a device does; Robolectric's own getBitmap returns a blank bitmap.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed once decoding returns; decodeStream gives null for data it cannot
        // decode.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
