/*
 * An AppCompatCheckedTextView that applies the font named by the custom_font XML attribute, looked
 * up through the font cache, when it is built with an AttributeSet.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class CheckedTextViewPlus extends AppCompatCheckedTextView
{
	public static final String TAG = "TextViewPlus";

	public CheckedTextViewPlus(Context context)
	{
		super(context);
	}

	public CheckedTextViewPlus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CheckedTextViewPlus(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	/**
	 * Reads only custom_font from the custom_attributes styleable, then recycles the TypedArray,
	 * which must not be used afterwards.
	 */
	private void setCustomFont(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
		String customFont = ta.getString(R.styleable.custom_attributes_custom_font);
		setCustomFont(context, customFont);
		ta.recycle();
	}

	/**
	 * True when a Typeface was found for the asset; on false the view has still received the null
	 * result through setTypeface.
	 */
	public boolean setCustomFont(Context context, String asset)
	{
		Typeface typeface = FontCacheKt.getFontFromAssets(asset, context);
		setTypeface(typeface);
		return typeface != null;
	}
}
