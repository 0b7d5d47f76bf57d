/*
 * Text view that, when inflated with attributes, applies the font named by the custom_font
 * attribute, loaded from assets through the shared font cache. The context-only constructor
 * applies no font.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;
import com.tornelia.icedroidplus.core.global.utility.Utility;

public class TextViewPlus extends AppCompatTextView {
    public static final String TAG = "TextViewPlus";

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = typedArray.getString(R.styleable.custom_attributes_custom_font);
        // Unlike the public setter, this path applies the lookup result even when the attribute is
        // missing or empty.
        setTypeface(FontCacheKt.getFontFromAssets(customFont, context));
        typedArray.recycle();
    }

    public void setCustomFont(Context context, String asset) {
        // A null or empty asset name is ignored and the current typeface is kept. A name that
        // loads nothing still replaces the typeface with the lookup result, and no success flag is
        // returned.
        if (!Utility.isStringNullOrEmpty(asset))
            setTypeface(FontCacheKt.getFontFromAssets(asset, context));
    }
}
