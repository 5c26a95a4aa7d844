/*
 * Stand-in for the StartApp ad SDK's interstitials: an ad service is not rebuilt here, so showAd
 * shows nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void showAd(Context context) {
    }
}
