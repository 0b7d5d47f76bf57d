/*
 * An AppCompatCheckBox that loads the font named by the custom_font XML attribute through the font
 * cache; the Context-only constructor skips this because it has no attributes.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class CheckBoxPlus extends AppCompatCheckBox
{
	public CheckBoxPlus(Context context)
	{
		super(context);
	}

	public CheckBoxPlus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CheckBoxPlus(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	/**
	 * Reads only the one attribute and recycles the TypedArray afterwards.
	 */
	private void setCustomFont(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
		String customFont = ta.getString(R.styleable.custom_attributes_custom_font);
		setCustomFont(context, customFont);
		ta.recycle();
	}

	/**
	 * Returns false when the font cache gives no Typeface for the asset; that null result is still
	 * passed to setTypeface.
	 */
	public boolean setCustomFont(Context context, String asset)
	{
		Typeface typeface = FontCacheKt.getFontFromAssets(asset, context);
		setTypeface(typeface);
		return typeface != null;
	}
}
