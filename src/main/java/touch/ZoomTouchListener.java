/*
 * Moves the view it is set on with one finger and scales it evenly with two, by changing the
 * view's translation and scale. Between events of a gesture it keeps the last raw finger position
 * for dragging, and the scale and finger spacing captured when a second finger lands for zooming.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two fingers scale the view that this is set on, one finger moves it.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startSpacing, startScale;
    private boolean zooming;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Event coordinates are in the view's own, scaled, space: times the scale they are
                // screen distances.
                startScale = view.getScaleX();
                startSpacing = spacing(event) * startScale;
                // A zero spacing leaves zooming off, so the division below never meets zero.
                zooming = startSpacing > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // While zooming stays set, a single remaining finger neither scales nor moves the
                // view until the gesture ends.
                if (zooming && event.getPointerCount() > 1) {
                    // Current screen spacing over starting screen spacing, times the starting
                    // scale: scale 1, fingers 40 px apart, now 80 screen px apart gives scale 2.
                    float scale = startScale * spacing(event) * view.getScaleX() / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (!zooming) {
                    // Raw screen coordinates are used because view-local ones shift as the view
                    // itself moves.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                break;
        }
        // Returning true claims the gesture, so the later events of the same touch keep arriving
        // here.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
