/*
 * Single-choice ListView: a click checks the row and passes the adapter item to onItemPicked,
 * which subclasses override to hand the item on in another form. setListAdapter sets the adapter
 * and the initially checked row together.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of options of which one can be picked; the picked option is handed to the listener as its
 * text.
 */
public class OptionsPicker extends ListView {

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    private OnOptionSelectedListener listener;

    public OptionsPicker(Context context) {
        this(context, null);
    }

    public OptionsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        // The row is checked first, so the picked row stays marked. The item is then read from the
        // current adapter by its position.
        setOnItemClickListener((parent, view, position, id) -> {
            setItemChecked(position, true);
            onItemPicked(getAdapter().getItem(position));
        });
    }

    /**
     * Hands the picked adapter item on; here as its text.
     */
    protected void onItemPicked(Object item) {
        if (listener != null) {
            // String.valueOf turns a null item into the text "null" instead of throwing.
            listener.onOptionSelected(String.valueOf(item));
        }
    }

    /**
     * A selected position below 0 leaves every option unchecked.
     */
    public void setListAdapter(ListAdapter adapter, int selectedPosition) {
        setAdapter(adapter);
        if (selectedPosition >= 0) {
            setItemChecked(selectedPosition, true);
            // setSelection also scrolls the list so that the checked row is in view.
            setSelection(selectedPosition);
        }
    }

    public void setOnOptionSelectedListenerListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
