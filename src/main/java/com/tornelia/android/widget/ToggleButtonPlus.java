/*
 * Toggle button that loads the typeface named by the custom_font attribute through FontCacheKt and
 * applies it. The single-argument constructor has no attributes and keeps the default font.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class ToggleButtonPlus extends AppCompatToggleButton {
    public static final String TAG = "ToggleButtonPlus";

    public ToggleButtonPlus(Context context) {
        super(context);
    }

    public ToggleButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context, attrs);
    }

    public ToggleButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setCustomFont(context, attrs);
    }

    /**
     * The TypedArray is recycled after the font name is read, returning it to the framework's
     * pool.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = customAttrs.getString(R.styleable.custom_attributes_custom_font);
        setCustomFont(context, customFont);
        customAttrs.recycle();
    }

    /**
     * Returns false when no typeface was loaded for the asset name; setTypeface is called either
     * way.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf = FontCacheKt.getFontFromAssets(asset, context);
        setTypeface(tf);
        return tf != null;
    }
}
