/*
 * Lists font asset paths as sample words, one white TextView per path, built in code. Its typeface
 * is loaded from the path when bound, and a tap passes that path to the listener given to
 * setOnFontClickListener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One sample word per font, in that font; a tap hands the font's asset path to the listener.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    public interface FontClickListener {
        void onFontClick(View v, String path);
    }

    private final String[] fontPaths;
    private final Context context;
    private FontClickListener listener;

    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    public void setOnFontClickListener(FontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView sample = new TextView(context);
        sample.setText("Abc");
        sample.setTextColor(Color.WHITE);
        // The size is in sp, the TextView default unit; the padding below is in raw pixels.
        sample.setTextSize(20);
        sample.setPadding(16, 8, 16, 8);
        return new Holder(sample);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String path = fontPaths[position];
        TextView sample = (TextView) holder.itemView;
        // The font is loaded from the assets afresh on every bind, even when a reused row is bound
        // again to a path it showed before.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        sample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so with none set taps are ignored. The click
                // listener is set per bind because rows are reused for other positions.
                if (listener != null) {
                    listener.onFontClick(v, path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
