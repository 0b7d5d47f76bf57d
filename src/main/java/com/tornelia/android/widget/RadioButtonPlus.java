/*
 * Radio button that, when inflated with attributes, loads the font named by the custom_font
 * attribute from assets through the shared font cache and applies it. The context-only constructor
 * applies no font.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class RadioButtonPlus extends AppCompatRadioButton {
    public static final String TAG = "ButtonPlus";

    public RadioButtonPlus(Context context) {
        super(context);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // A missing attribute yields a null name, which is still passed to the lookup. The typed
        // array is recycled once the font has been set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = typedArray.getString(R.styleable.custom_attributes_custom_font);
        setCustomFont(context, customFont);
        typedArray.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        // Whatever the lookup returns is applied, even null. The method returns true only when a
        // typeface was found, so callers can detect a missing asset.
        Typeface tf = FontCacheKt.getFontFromAssets(asset, context);
        setTypeface(tf);
        return tf != null;
    }
}
