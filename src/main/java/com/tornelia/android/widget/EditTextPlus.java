/*
 * Sets the typeface named by the custom_font attribute when inflated from XML, and mirrors every
 * watcher added or removed through the two overrides into its own list.
 * removeAllTextChangedListeners then takes all of those watchers off the view at once.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText with the custom_font attribute that keeps the text watchers it was given, so that they
 * can all be removed at once.
 */
public class EditTextPlus extends AppCompatEditText {
    public static final String TAG = "EditTextPlus";

    /**
     * Holds the watchers currently on the view, in the order they were added; the two overrides
     * keep it in step with the view.
     */
    private final List<TextWatcher> textWatchers = new ArrayList<>();

    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /**
     * The font name comes from the custom_font attribute; when it is absent the theme's typeface
     * stays. The one-argument constructor skips this because it has no attributes to read.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = typedArray.getString(R.styleable.custom_attributes_custom_font);
        if (customFont != null) {
            setTypeface(FontCacheKt.getFontFromAssets(customFont, context));
        }
        // The TypedArray must be recycled after reading so the framework can reuse it.
        typedArray.recycle();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // The superclass constructor may add watchers before this field is set.
        if (textWatchers != null) {
            textWatchers.add(watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (textWatchers != null) {
            // List.remove drops only the first equal entry, so a watcher added twice must be
            // removed twice.
            textWatchers.remove(watcher);
        }
    }

    public void removeAllTextChangedListeners() {
        // Iterates over a copy because removeTextChangedListener removes from textWatchers during
        // the loop; looping over the list itself would throw ConcurrentModificationException.
        for (TextWatcher watcher : new ArrayList<>(textWatchers)) {
            removeTextChangedListener(watcher);
        }
    }
}
