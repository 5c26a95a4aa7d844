package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.FrameItem;

/**
 * Shows each FrameItem's getFrameRes() picture; the chosen item is marked with setSelectedPosition.
 */
public class FrameAdapter extends StickerAdapter {

    public FrameAdapter(Context context, ArrayList<FrameItem> frames) {
        super(context, frames);
    }

    @Override
    protected int getDrawableRes(int position) {
        return ((FrameItem) items.get(position)).getFrameRes();
    }
}
