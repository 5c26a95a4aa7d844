/*
 * Backs a HorizontalListView with one ImageView per item. getView shows the drawable id that
 * getDrawableRes gives for the position and gives the selected position the accent colour.
 * Subclasses holding other item types override getDrawableRes.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalbero.multiplephotoblender.R;

import java.util.List;

/**
 * Shows each item's drawable in a HorizontalListView; the item at the selected position gets an
 * accent background.
 */
public class StickerAdapter extends BaseAdapter {

    private final Context context;
    protected final List<?> items;
    /**
     * -1 matches no position, so nothing is highlighted at first. A new selection shows on the
     * next getView calls, for example after notifyDataSetChanged.
     */
    private int selectedPosition = -1;

    public StickerAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The drawable of the item at position; items here are drawable ids.
     */
    protected int getDrawableRes(int position) {
        // The cast only works for Integer items, so subclasses that hold other types override this
        // method.
        return (Integer) items.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setPadding(6, 6, 6, 6);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(getDrawableRes(position));
        // The background is set on every call, so a reused view that was highlighted is cleared
        // when it shows another position.
        imageView.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
        return imageView;
    }
}
