/*
 * Edits a bitmap under the finger. setImageBitmap keeps the original and shows a mutable ARGB_8888
 * copy. onTouchEvent turns touches into brush strokes (paintStroke) or a flood erase (eraseRegion)
 * on that copy, and getFinalBitmap returns it. Every touch-down first saves a copy for undo, and
 * undo and redo move whole bitmaps between two stacks. An instance in mode 5 draws, faintly, the
 * last picture given to any instance, through the static shownOriginal.
 */
package com.zalbero.multiplephotoblender.zalbero_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayDeque;

/**
 * Shows a picture at its own size and edits it under the finger. Modes: 0 leaves touches alone,
 * 1 erases a circle, 2 erases the connected region of like colour, 4 paints the original back in a
 * circle, 5 shows the original faintly (the overlay behind the edited picture). The point worked
 * on is offset pixels above the finger. Erased pixels are exactly 0.
 */
public class EraseView extends ImageView {

    /**
     * The original of the picture being edited, for the mode 5 overlay, which is given no bitmap.
     */
    private static Bitmap shownOriginal;

    private Bitmap original;
    private Bitmap edited;
    private int mode;
    private boolean autoDetect;
    private int offset;
    private int radius = 28;
    private int threshold = 30;
    private final ArrayDeque<Bitmap> undoSteps = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoSteps = new ArrayDeque<>();

    private boolean touching;
    private float lastX, lastY;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();

    public EraseView(Context context) {
        super(context);
        // MATRIX with the default identity matrix draws the bitmap unscaled from the top left, so
        // view coordinates equal bitmap pixel coordinates. The touch code relies on this.
        setScaleType(ScaleType.MATRIX);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(Color.RED);
        overlayPaint.setAlpha(90);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        shownOriginal = bitmap;
        // Edits go to this copy. original is left unchanged as the source that mode 4 restores
        // from.
        edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        undoSteps.clear();
        redoSteps.clear();
        super.setImageBitmap(edited);
    }

    public void setMODE(int mode) {
        this.mode = mode;
        // Measuring depends on the mode (mode 5 takes the overlay's size), so layout is requested
        // again.
        requestLayout();
    }

    public void setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public Bitmap getFinalBitmap() {
        return edited;
    }

    public void undo() {
        step(undoSteps, redoSteps);
    }

    public void redo() {
        step(redoSteps, undoSteps);
    }

    private void step(ArrayDeque<Bitmap> from, ArrayDeque<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The shown bitmap moves whole to the other stack, so an undo followed by a redo brings
        // back the same object.
        to.push(edited);
        edited = from.pop();
        super.setImageBitmap(edited);
    }

    /**
     * Keeps the picture before an edit as an undo step; a new edit drops the undone ones.
     */
    private void beginEdit() {
        // This runs once per touch-down, so a whole drag is one undo step, and each step holds a
        // full copy of the bitmap.
        undoSteps.push(edited.copy(Bitmap.Config.ARGB_8888, true));
        redoSteps.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == 5 && shownOriginal != null) {
            setMeasuredDimension(shownOriginal.getWidth(), shownOriginal.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views. With autoDetect off, or in modes 0 and
        // 5, this view takes no touches.
        if (!autoDetect || edited == null || (mode != 1 && mode != 2 && mode != 4)) {
            return false;
        }
        float x = event.getX();
        // The worked point is moved up by offset so the finger does not hide it. lastX/lastY store
        // the moved point, so the brush circle is drawn there too.
        float y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginEdit();
                if (mode == 2) {
                    eraseRegion((int) x, (int) y);
                } else {
                    touching = true;
                    paintStroke(x, y, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    // Each move paints the segment from the previous point, so fast moves leave no
                    // gaps.
                    paintStroke(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Sets to 0 (mode 1), or to the original's pixels (mode 4), every pixel whose centre lies
     * within the brush radius of the line from one point to the other.
     */
    private void paintStroke(float fromX, float fromY, float toX, float toY) {
        int width = edited.getWidth();
        int height = edited.getHeight();
        // Only the segment's bounding box, grown by the radius and clipped to the bitmap, is read
        // and written. Example: from (10,10) to (20,10) with radius 28 gives left 0, top 0, right
        // 48, bottom 38.
        int left = Math.max(0, (int) (Math.min(fromX, toX) - radius));
        int top = Math.max(0, (int) (Math.min(fromY, toY) - radius));
        int right = Math.min(width, (int) Math.ceil(Math.max(fromX, toX) + radius));
        int bottom = Math.min(height, (int) Math.ceil(Math.max(fromY, toY) + radius));
        if (left >= right || top >= bottom) {
            return;
        }
        int w = right - left;
        int[] pixels = new int[w * (bottom - top)];
        // In mode 1 this array stays all zeros, so copying from it erases. In mode 4 it holds the
        // original's pixels, so copying from it restores.
        int[] source = new int[pixels.length];
        edited.getPixels(pixels, 0, w, left, top, w, bottom - top);
        if (mode == 4) {
            original.getPixels(source, 0, w, left, top, w, bottom - top);
        }
        float dx = toX - fromX;
        float dy = toY - fromY;
        float lengthSquared = dx * dx + dy * dy;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float px = x + 0.5f;
                float py = y + 0.5f;
                // t is where the pixel centre projects onto the segment, clamped to its ends; for
                // a dot it is 0. Example: segment (10,10)-(20,10), pixel (30.5,10.5): t =
                // 20.5*10/100 = 2.05, clamped to 1, so the distance to (20,10) is about 10.5,
                // within radius 28.
                float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - fromX) * dx + (py - fromY) * dy) / lengthSquared));
                if (Math.hypot(px - fromX - t * dx, py - fromY - t * dy) <= radius) {
                    int index = (y - top) * w + x - left;
                    pixels[index] = source[index];
                }
            }
        }
        edited.setPixels(pixels, 0, w, left, top, w, bottom - top);
    }

    /**
     * Sets to 0 the pixels connected to (x, y) whose every channel lies within the threshold of
     * the colour there.
     */
    private void eraseRegion(int x, int y) {
        int width = edited.getWidth();
        int height = edited.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        edited.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        // A pixel that is already erased starts no region. isLike also refuses 0, so the fill
        // stops at erased pixels.
        if (seed == 0) {
            return;
        }
        // A pixel is marked seen when it is queued, so it is queued at most once.
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        seen[y * width + x] = true;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            pixels[index] = 0;
            int px = index % width;
            int py = index / width;
            // Only the four direct neighbours are taken, no diagonals, and -1 marks a side past
            // the edge. Each neighbour is compared with the seed colour, not with the pixel it was
            // reached from, so the fill cannot creep along a gradient.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                if (next >= 0 && !seen[next] && isLike(pixels[next], seed)) {
                    seen[next] = true;
                    queue.add(next);
                }
            }
        }
        edited.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean isLike(int color, int seed) {
        // Alpha is not compared. Example with threshold 30 against a seed red of 200: red 225
        // passes and red 235 fails, provided green and blue also pass.
        return color != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay draws the shared original at the top left with alpha 90 and never draws its
        // own bitmap.
        if (mode == 5) {
            if (shownOriginal != null) {
                canvas.drawBitmap(shownOriginal, 0, 0, overlayPaint);
            }
            return;
        }
        super.onDraw(canvas);
        // touching is only set in modes 1 and 4, so the outline never shows for the flood erase.
        if (touching) {
            canvas.drawCircle(lastX, lastY, radius, circlePaint);
        }
    }
}
