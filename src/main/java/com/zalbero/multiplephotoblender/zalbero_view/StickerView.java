/*
 * Holds one bitmap and a matrix that maps it onto the view, and changes that matrix from touches.
 * place() centres the bitmap once the view has a size. onDraw draws it, and in edit mode also its
 * outline and three corner handles. onTouchEvent turns a touch-down into a delete, duplicate,
 * scale/rotate or drag, and later moves change the matrix. The listener hears of deletes,
 * duplicates and selection, and a dragged sticker brings itself to the front of its parent.
 */
package com.zalbero.multiplephotoblender.zalbero_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture that can be moved, scaled and rotated. It is drawn centred at its own size once the view
 * has a size, scaled down to fit only when it is larger. In edit mode a border and three handles
 * show: delete (top left), duplicate (top right) and scale/rotate (bottom right). Touches off the picture and its handles are not taken.
 */
public class StickerView extends ImageView {

    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView stickerView);

        default void onBringToFront(StickerView stickerView) {
        }

        default void onDuplicate(StickerView stickerView) {
        }
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * This stays false until place() has run for the current bitmap. setBitmap clears it so a new
     * picture is centred afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener listener;

    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int touchMode = NONE;
    private float lastX, lastY;
    private float startDistance, startAngle;
    private final Matrix startMatrix = new Matrix();

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Corners of the picture on screen: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private void place() {
        // Placing waits until layout gives the view a size. It is called from both onDraw and
        // onTouchEvent, so a touch before the first draw still works.
        if (placed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Only shrinks, never enlarges. Example: a 2000x1000 bitmap in a 1000x800 view gives
        // min(1, 0.5, 0.8) = 0.5, so it shows at 1000x500, moved down by (800 - 500) / 2 = 150.
        float scale = Math.min(1, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        // Joins each corner to the next and wraps from the last back to the first, so the outline
        // follows rotation.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
        }
        handlePaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        handlePaint.setColor(Color.GREEN);
        canvas.drawCircle(c[2], c[3], handleRadius, handlePaint);
        handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        return Math.hypot(c[corner * 2] - x, c[corner * 2 + 1] - y) <= handleRadius;
    }

    private boolean onPicture(float x, float y) {
        // The touch is mapped back into bitmap coordinates with the inverse matrix, so the test
        // follows rotation and scale rather than a bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // Handles are tested before the picture, and only in edit mode, so a handle
                // sticking out past the edge still takes the touch. Delete and duplicate act at
                // once and start no gesture.
                if (inEdit && onHandle(c, 0, x, y)) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && onHandle(c, 1, x, y)) {
                    if (listener != null) {
                        listener.onDuplicate(this);
                    }
                    return true;
                }
                if (inEdit && onHandle(c, 2, x, y)) {
                    float[] centre = centre();
                    touchMode = SCALE_ROTATE;
                    // The distance and angle from the picture's centre at touch-down are the
                    // baseline that later moves compare against.
                    startDistance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
                    startMatrix.set(matrix);
                } else if (onPicture(x, y)) {
                    touchMode = DRAG;
                    if (listener != null) {
                        listener.onSelect(this);
                        listener.onBringToFront(this);
                    }
                    bringToFront();
                } else {
                    // Touches off the picture are refused so they can reach other views.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Only the mode chosen at touch-down acts. A scale gesture started exactly at the
                // centre (distance 0) is skipped, so the ratio below never divides by zero.
                if (touchMode == DRAG) {
                    // Moves the picture by the finger's change since the previous event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == SCALE_ROTATE && startDistance > 0) {
                    // Each move restarts from the touch-down matrix, so scale and angle are
                    // measured from the start rather than added up. The centre comes from that
                    // matrix and stays put when scaled and rotated about itself. Example: distance
                    // 100 at the start and 150 now gives a scale of 1.5.
                    matrix.set(startMatrix);
                    float[] centre = centre();
                    float scale = (float) Math.hypot(x - centre[0], y - centre[1]) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])) - startAngle;
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(angle, centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
