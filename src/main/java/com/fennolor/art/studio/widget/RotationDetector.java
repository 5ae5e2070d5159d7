/*
 * Tracks how far the line through the first two pointers turns and reports the running total to a
 * listener on every move. A second finger landing resets the total and takes the line's current
 * direction as the base. Each move adds the change in direction, taken the short way round. Any
 * pointer lifting ends tracking until a second finger lands again.
 */
package com.fennolor.art.studio.widget;

import android.view.MotionEvent;

/**
 * Follows the turn of the line between the first two fingers. The angle (degrees) adds up over
 * the gesture from 0 when the second finger comes down; it grows as the fingers turn
 * counter-clockwise on screen.
 */
public class RotationDetector {
    public interface Listener {
        void onRotate(RotationDetector detector);
    }

    private final Listener listener;
    /**
     * The total turn in degrees since the gesture started. Because each step is wrapped, it can
     * grow past ±180 over several moves.
     */
    private float angle;
    /**
     * The direction of the pointer line at the previous event, in atan2 degrees from -180 to 180.
     */
    private float lastLine;
    private boolean active;

    public RotationDetector(Listener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // This fires only when exactly two pointers are down, so a third finger does not
                // restart the gesture.
                if (ev.getPointerCount() == 2) {
                    angle = 0;
                    lastLine = line(ev);
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && ev.getPointerCount() >= 2) {
                    float now = line(ev);
                    // Screen y grows downward, so a counter-clockwise turn lowers the atan2 angle,
                    // and last minus now makes it positive. For example, going from 170 to -170
                    // gives 340, which the loop below wraps to -20: a 20° clockwise turn across
                    // the ±180 seam.
                    float delta = lastLine - now;
                    while (delta > 180) {
                        delta -= 360;
                    }
                    while (delta <= -180) {
                        delta += 360;
                    }
                    angle += delta;
                    lastLine = now;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // A lift of any pointer stops tracking, even when two or more are still down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
            default:
                break;
        }
        // The event is always claimed, so the caller keeps getting the rest of the gesture.
        return true;
    }

    private static float line(MotionEvent ev) {
        // This uses pointer indices 0 and 1, not pointer ids. It is the direction from the first
        // pointer to the second.
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }
}
