package adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The effect thumbnails; the chosen effect is marked with setSelectedPosition.
 */
public class EffectAdapter extends StickerAdapter {

    public EffectAdapter(Context context, ArrayList<Integer> thumbs) {
        super(context, thumbs);
    }
}
