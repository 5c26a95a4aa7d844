/*
 * Turns an array of colour strings into RecyclerView swatches, one square per entry. Each swatch
 * is built in code, painted when bound, and on a tap passes its string to the listener set with
 * setOnColorClickListener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * One swatch per colour; a tap hands the colour string to the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    public interface ColorClickListener {
        void onColorClick(View v, String colour);
    }

    private final String[] colours;
    private final Context context;
    private ColorClickListener listener;

    public ColorAdapter(String[] colours, Context context) {
        this.colours = colours;
        this.context = context;
    }

    public void setOnColorClickListener(ColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 40 dp in pixels: on a screen of density 2.0 this is 40 * 2 = 80 px a side. The margins
        // below are raw pixels and are not scaled.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        swatch.setLayoutParams(params);
        return new Holder(swatch);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Holders are reused for other positions, so the click listener is set again on each bind.
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        final String colour = colours[position];
        holder.itemView.setBackgroundColor(Color.parseColor(colour));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still gets
                // taps, and with none set taps do nothing.
                if (listener != null) {
                    listener.onColorClick(v, colour);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colours.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
