/*
 * Text view that applies an optional custom font from the custom_font attribute and, in every
 * constructor, sets its text to a fixed temperature string.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class WeatherTempViewPlus extends AppCompatTextView {
    public static final String TAG = "WeatherTempViewPlus";

    public WeatherTempViewPlus(Context context) {
        super(context);
        getCurrentTemp();
    }

    public WeatherTempViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context, attrs);
        getCurrentTemp();
    }

    public WeatherTempViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setCustomFont(context, attrs);
        getCurrentTemp();
    }

    /**
     * The TypedArray is recycled once the font name has been read.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = customAttrs.getString(R.styleable.custom_attributes_custom_font);
        setCustomFont(context, customFont);
        customAttrs.recycle();
    }

    /**
     * Returns whether FontCacheKt produced a typeface; setTypeface runs even when it did not.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf = FontCacheKt.getFontFromAssets(asset, context);
        setTypeface(tf);
        return tf != null;
    }

    // shows a fixed placeholder temperature
    private void getCurrentTemp() {
        // Runs after the superclass constructor has applied the XML attributes, so this text
        // replaces any text set in the layout.
        setText("78 \u00b0");
    }
}
