/*
 * Turns raw touch events into two kinds of callback: incremental scale factors from the platform
 * ScaleGestureDetector, and drag deltas from one tracked pointer. onTouchEvent gives each event to
 * the scale detector first. It then compares the detector's in-progress state with the one saved
 * from the previous event, so onScaleEnd fires once when a pinch finishes. Drags are not reported
 * while a pinch runs or on the event where it ends, but positions are still recorded then, so the
 * move from two fingers back to one gives no jump.
 */
package com.mi.ak.HeadImage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class DragScaleGestureDetector {

    /**
     * Receives the detector's output; every method is called synchronously from within
     * onTouchEvent.
     */
    public interface OnGestureListener {
        public void onScale(float scaleFactor);
        public void onDrag(float dx, float dy);
        public void onScaleEnd();
    }

    /**
     * In-progress state of the scale detector after the previous event, kept to detect the
     * true-to-false edge.
     */
    private boolean isScaling = false;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pointer whose movement drives drags; reset to INVALID_POINTER_ID on up or cancel, so
     * findPointerIndex then yields -1 and moves are ignored.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private ScaleGestureDetector detector;
    private OnGestureListener listener = null;

    public DragScaleGestureDetector(Context ctx, OnGestureListener listener) {

        this.listener = listener;

        detector = new ScaleGestureDetector(ctx,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // getScaleFactor is the span ratio since the last accepted scale event
                        // (returning true accepts it), so the listener gets small steps such as
                        // 1.05 per event while fingers spread.
                        DragScaleGestureDetector.this.listener.onScale(detector.getScaleFactor());

                        return true;
                    }
                });
    }

    public boolean onTouchEvent(MotionEvent ev) {

        detector.onTouchEvent(ev);
        boolean scaleEnd = false;
        boolean scaleUnderway = detector.isInProgress();
        // True only on the edge where the previous event had a scale in progress and this one does
        // not; scaleEnd then keeps this event's move from becoming a drag.
        if (isScaling != scaleUnderway && scaleUnderway == false) {
            listener.onScaleEnd();
            scaleEnd = true;
        }
        isScaling = scaleUnderway;

        // The mask strips the pointer-index bits so that multi-pointer actions match their base
        // constants.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);
                    if (scaleEnd || scaleUnderway) {
                        // Skip this event
                    } else {
                        // Delta since the last recorded position of the tracked pointer, e.g. x
                        // 110 after 100 gives dx 10.
                        final float dx = x - lastTouchX;
                        final float dy = y - lastTouchY;

                        listener.onDrag(dx, dy);
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the pointer being lifted, taken from the action's index bits.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // If the tracked finger lifts, tracking moves to the other of the first two
                    // pointers, and its position is recorded so the next move starts from there.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }
}
