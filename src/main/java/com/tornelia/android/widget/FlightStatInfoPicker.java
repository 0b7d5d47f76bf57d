package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of airports, airlines or time ranges of which one can be picked; the picked adapter item is
 * handed to the listener.
 */
public class FlightStatInfoPicker extends ListView {

    public interface OnFlightStatInfoChangedListener {
        void onFlightStatInfoChanged(Object info);
    }

    private OnFlightStatInfoChangedListener listener;

    public FlightStatInfoPicker(Context context) {
        this(context, null);
    }

    public FlightStatInfoPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> {
            setItemChecked(position, true);
            if (listener != null) {
                listener.onFlightStatInfoChanged(getAdapter().getItem(position));
            }
        });
    }

    /**
     * A selected position below 0 leaves every item unchecked.
     */
    public void setListAdapter(ListAdapter adapter, int selectedPosition) {
        setAdapter(adapter);
        if (selectedPosition >= 0) {
            setItemChecked(selectedPosition, true);
            setSelection(selectedPosition);
        }
    }

    public void setOnFlightStatInfoChangedListener(OnFlightStatInfoChangedListener listener) {
        this.listener = listener;
    }
}
