package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Wheel-style list that snaps the item nearest the vertical centre into the middle once scrolling
 * stops.
 */
public class TimePickerListView extends ListView {
    public static final String TAG = "TimePickerListView";

    private OnTimePickerChangedListener listener;

    public TimePickerListView(Context context) {
        super(context);
        initialize();
    }

    public TimePickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.setPadding(0, 0, 0, 0);
        this.setDivider(null);
        setListeners();
    }

    private void setListeners() {
        this.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling has fully stopped and items are laid out;
                // getCenterPosition needs visible children.
                if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
                    //find the center of this view
                    int height = getHeight();
                    int center = height / 2;
                    int position = getCenterPosition();
                    View child = getChildAt(position - getFirstVisiblePosition());
                    int childCenter = getChildCenter(child);
                    int itemTop = center - (child.getHeight() / 2);
                    int itemDifference = child.getTop() - itemTop;
                    // if we're at the top or bottom of the list, we may not be able to scroll to the center of the center item, so this:
                    // *is the center position centered?
                    // *are we centered on the center item?
                    // *if not, are we scrolled all the way to the top?
                    // *if not, are we scrolled all the way to the bottom?
                    // if all those are true, we're not centered, so we need to scroll
                    if (childCenter != center && itemDifference != 0) {
                        // Skips snapping when the list is already at the very top and the centre
                        // item cannot be pulled further down.
                        if (itemDifference >= 0 || getFirstVisiblePosition() != 0 || getChildAt(0).getTop() != 0) {
                            // At the very bottom the centre item cannot move higher, so a smooth
                            // scroll would only bounce.
                            if (itemDifference > 0 && getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount() - 1).getBottom() == getHeight()) {
                                //we're scrolled all the way to the bottom, don't smooth scroll or we'll get a bounce
                                //do nothing
                            } else {
                                smoothScrollToPositionFromTop(position, itemTop);
                                // Returns early: the snap scroll ends in another idle state, which
                                // reports the change and checks the item then.
                                return;
                            }
                        }
                    }
                    //explicitly set the middle item's state to checked
                    if (listener != null) {
                        listener.onTimeChanged();
                    }
                    setItemChecked(getCenterPosition(), true);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //empty on purpose
            }
        });
    }

    private int getChildCenter(View view) {
        int top = view.getTop();
        int bottom = view.getBottom();
        int halfHeight = (bottom - top) / 2;
        return top + halfHeight;
    }

    /**
     * Adapter position of the visible child whose centre is nearest the view centre; ties go to
     * the lower child. With no child below the centre, it falls back to the middle of the visible
     * range.
     */
    private int getCenterPosition() {
        int height = getHeight();
        int center = height / 2;
        for (int i = 0; i < getChildCount(); i++) {
            int childCenter = getChildCenter(getChildAt(i));
            if (childCenter > center) {
                if (i > 0 && center - getChildCenter(getChildAt(i - 1)) < childCenter - center) {
                    return getFirstVisiblePosition() + i - 1;
                } else {
                    return getFirstVisiblePosition() + i;
                }
            }
        }

        int begin = Math.max(getFirstVisiblePosition(), 0);
        int end = Math.max(getLastVisiblePosition(), begin);
        return (end - begin) / 2 + begin;
    }

    public String getCurrentValue() {
        return getAdapter().getItem(getCenterPosition()).toString();
    }

    /**
     * Offset by one so the target item is the second visible row, which the caller's layout
     * expects at the centre.
     */
    public void setInitialTime(int time) {
        setSelection(time - 1);
    }

    public interface OnTimePickerChangedListener {
        void onTimeChanged();
    }

    public void setOnTimePickerChangedListener(OnTimePickerChangedListener listener) {
        this.listener = listener;
    }


}
