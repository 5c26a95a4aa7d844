/*
 * Stand-in for the StartApp ad SDK's Mrec banner: an ad service is not rebuilt here, so this is a
 * plain View that takes no room where the banner would sit.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Mrec extends View {

    public Mrec(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
