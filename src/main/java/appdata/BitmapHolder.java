package appdata;

import android.graphics.Bitmap;

/**
 * Hands the one bitmap in progress from screen to screen. fileName is the cache file that the erase
 * screen writes its PNG to.
 */
public class BitmapHolder {

    public static Bitmap bitmap;

    public static String fileName = "erased.png";
}
