/*
 * Applies the same shrink-on-press feedback as ActiveOnTouchListener to list rows, but turns a tap
 * into an item click on the owning AbsListView or a click on a RecyclerView holder's item view.
 * Each instance is bound to either a list plus row position or a ViewHolder, with the other target
 * null. There is no time-based filter on repeated presses, because every ACTION_DOWN re-arms the
 * click. Movement beyond 100 pixels on either axis cancels the press for the rest of the gesture.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public class ListActiveOnTouchListener implements View.OnTouchListener {

    public static final String TAG = "ActiveOnTouchListener";
    private static final float MOVEMENT_THRESHOLD = 100.0f;
    private float originalScaleX;
    private float originalScaleY;
    private float xOrigin = 0.0f;
    private float yOrigin = 0.0f;
    private boolean doClick = true;
    private float scaleAmount;
    /**
     * Each constructor sets one of listParent and viewHolder and nulls the other, which decides
     * which click path ACTION_UP takes.
     */
    private AbsListView listParent;
    private RecyclerView.ViewHolder viewHolder;
    /**
     * Row position for performItemClick; -1 when bound to a ViewHolder, where it is not read.
     */
    private int position;

    public ListActiveOnTouchListener(AbsListView listParent, int position, float scaleAmount) {
        this.scaleAmount = scaleAmount;
        this.listParent = listParent;
        this.viewHolder = null;
        this.position = position;
    }

    public ListActiveOnTouchListener(RecyclerView.ViewHolder viewHolder, float scaleAmount) {
        this.scaleAmount = scaleAmount;
        this.viewHolder = viewHolder;
        this.listParent = null;
        this.position = -1;
    }

    /**
     * Uses a default shrink of 0.03 from the current scale.
     */
    public ListActiveOnTouchListener(AbsListView listParent, int position) {
        this(listParent, position, 0.03f);
    }

    public ListActiveOnTouchListener( RecyclerView.ViewHolder viewHolder) {
            this(viewHolder, 0.03f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xOrigin = event.getRawX();
                yOrigin = event.getRawY();
                originalScaleX = v.getScaleX();
                originalScaleY = v.getScaleY();
                // Example: a row at scale 1.0 with the default 0.03 drops to 0.97 on both axes.
                v.setScaleX(originalScaleX - scaleAmount);
                v.setScaleY(originalScaleY - scaleAmount);
                v.setPressed(true);
                // Re-armed on every press, so a drag that cancelled the previous gesture does not
                // block this one.
                doClick = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only restores the view; no click follows because clicks come only from
                // ACTION_UP.
                v.setScaleX(originalScaleX);
                v.setScaleY(originalScaleY);
                v.setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                v.setScaleX(originalScaleX);
                v.setScaleY(originalScaleY);
                v.setPressed(false);
                if (doClick) {
                    if(listParent != null) {
                        // The row position is passed both as the item position and as its id.
                        listParent.performItemClick(v, position, position);
                    }
                    if(viewHolder != null) {
                        // Clicks the holder's root item view, which need not be the view v this
                        // listener is attached to.
                        viewHolder.itemView.performClick();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                float diffX = Math.abs(event.getRawX() - xOrigin);
                float diffY = Math.abs(event.getRawY() - yOrigin);

                // Example: a finger moving 150 px down from the press point exceeds 100, so the
                // row is restored and this gesture will not click.
                if (diffX > MOVEMENT_THRESHOLD  || diffY > MOVEMENT_THRESHOLD)  {
                    v.setScaleX(originalScaleX);
                    v.setScaleY(originalScaleY);
                    v.setPressed(false);
                    doClick = false;
                }
                break;
        }
        // All events are consumed, so the view's own click handling is bypassed and clicks come
        // only from the calls above.
        return true;
    }
}
