/*
 * A minimal sideways list. Every layout pass removes all children and asks the adapter for a fresh
 * view per item, sized to a square as tall as the content area and placed by scrollOffset. A drag
 * shifts those children directly. A tap that moves less than the touch slop is matched to the
 * child under it and reported through performItemClick. Adapter changes trigger a new layout
 * through the observer.
 */
package com.zalbero.multiplephotoblender.zalbero_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items out in one row of square cells as high as the view, scrolls sideways
 * with a drag and reports a tap on an item to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int scrollOffset;
    private float downX, lastX;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A relayout rebuilds every child from the adapter, so a changed selection or item
            // list appears.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop notifying this view before the new one is registered.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private int cellSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxOffset() {
        // This is how far the row can scroll. Example: 10 items of 100 px in a 600 px wide view
        // give 1000 - 600 = 400; a row narrower than the view gives 0.
        return adapter == null ? 0 : Math.max(0, adapter.getCount() * cellSize() - getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int size = cellSize();
        // The offset is clamped again because the item count or the view size may have shrunk
        // since the last scroll.
        scrollOffset = Math.min(scrollOffset, maxOffset());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is built and laid out, including those outside the visible width.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(size, size);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            int childLeft = getPaddingLeft() + i * size - scrollOffset;
            child.layout(childLeft, getPaddingTop(), childLeft + size, getPaddingTop() + size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moves the laid-out items rather than making them again from the adapter.
                int offset = Math.max(0, Math.min(maxOffset(), scrollOffset + (int) (lastX - x)));
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).offsetLeftAndRight(scrollOffset - offset);
                }
                scrollOffset = offset;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
                if (Math.abs(x - downX) < touchSlop) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // Children were added in adapter order, so the child index equals the
                        // adapter position.
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                break;
        }
        lastX = x;
        return true;
    }
}
