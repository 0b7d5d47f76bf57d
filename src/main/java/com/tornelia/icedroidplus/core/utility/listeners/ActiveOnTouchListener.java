/*
 * Gives a view press feedback by shrinking its scale while a finger is down and restoring it on
 * release, then performs the view's click only for taps. A press is cancelled once the finger
 * moves more than 100 pixels from its start on either axis. A press that starts within 500 ms of
 * the last accepted one does not click. Values saved on ACTION_DOWN are kept in fields and read by
 * later events of the same gesture.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.view.MotionEvent;
import android.view.View;

import org.joda.time.DateTime;

public class ActiveOnTouchListener implements View.OnTouchListener {

    public static final String TAG = "ActiveOnTouchListener";
    private static final float MOVEMENT_THRESHOLD = 100.0f;
    private float mOriginalScaleX;
    private float mOriginalScaleY;
    private float mXOrigin = 0.0f;
    private float mYOrigin = 0.0f;
    private boolean mDoClick = true;
    /**
     * Time in milliseconds of the last press allowed to click; starting at 0 lets the first press
     * through.
     */
    private long mLastClick = 0;
    /**
     * Subtracted from the current scale, not multiplied: with 0.03 a view at scale 1.0 shrinks to
     * 0.97.
     */
    private float mScaleAmount = 0.03f;

    public ActiveOnTouchListener() {
    }

    public ActiveOnTouchListener(float scaleAmount) {
        mScaleAmount = scaleAmount;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mXOrigin = event.getRawX();
                mYOrigin = event.getRawY();
                // The scale at press time is saved so release restores whatever scale the view
                // had, not a fixed 1.0.
                mOriginalScaleX = v.getScaleX();
                mOriginalScaleY = v.getScaleY();
                v.setScaleX(mOriginalScaleX - mScaleAmount);
                v.setScaleY(mOriginalScaleY - mScaleAmount);
                v.setPressed(true);
                long now = DateTime.now().getMillis();
                // Ignore presses that follow the last accepted one within 500 ms
                if (now - mLastClick > 500) {
                    // Example: last accepted press at 1000 ms and a new one at 1400 gives 400, not
                    // over 500, so this press will not click and mLastClick stays 1000.
                    mDoClick = true;
                    mLastClick = now;
                } else {
                    mDoClick = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(mOriginalScaleX);
                v.setScaleY(mOriginalScaleY);
                v.setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                v.setScaleX(mOriginalScaleX);
                v.setScaleY(mOriginalScaleY);
                v.setPressed(false);
                if (mDoClick) {
                    v.performClick();
                } else {
                    // A suppressed press only re-arms the flag for the next gesture; the view is
                    // still restored above.
                    mDoClick = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                float diffX = Math.abs(event.getRawX() - mXOrigin);
                float diffY = Math.abs(event.getRawY() - mYOrigin);

                // Example: moving 120 px right exceeds 100, so the press stays cancelled even if
                // the finger comes back before release.
                if (diffX > MOVEMENT_THRESHOLD || diffY > MOVEMENT_THRESHOLD) {
                    v.setScaleX(mOriginalScaleX);
                    v.setScaleY(mOriginalScaleY);
                    v.setPressed(false);
                    mDoClick = false;
                }
                break;
        }
        // Every event is consumed, so clicks happen only through performClick above and not
        // through the view's own touch handling.
        return true;
    }
}
