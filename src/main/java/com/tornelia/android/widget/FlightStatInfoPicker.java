/*
 * Reuses OptionsPicker's single-choice list but overrides onItemPicked, so the listener gets the
 * adapter item itself rather than its text. OptionsPicker's own option listener is never called
 * from this class.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of airports, airlines or time ranges of which one can be picked; the picked adapter item is
 * handed to the listener.
 */
public class FlightStatInfoPicker extends OptionsPicker {

    public interface OnFlightStatInfoChangedListener {
        void onFlightStatInfoChanged(Object info);
    }

    /**
     * Null until it is set; picks made before then are dropped.
     */
    private OnFlightStatInfoChangedListener listener;

    public FlightStatInfoPicker(Context context) {
        this(context, null);
    }

    public FlightStatInfoPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onItemPicked(Object item) {
        if (listener != null) {
            listener.onFlightStatInfoChanged(item);
        }
    }

    public void setOnFlightStatInfoChangedListener(OnFlightStatInfoChangedListener listener) {
        this.listener = listener;
    }
}
