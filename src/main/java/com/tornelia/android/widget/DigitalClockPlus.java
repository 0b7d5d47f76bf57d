/*
 * DigitalClock whose typeface comes from the custom_font attribute when the view is built from
 * XML, or from a later call to setCustomFont with an asset name.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class DigitalClockPlus extends DigitalClock
{
    public static final String TAG = "DigitalClockPlus";

	public DigitalClockPlus(Context context)
	{
		super(context);
	}

	public DigitalClockPlus(Context context,
							AttributeSet attrs)
	{
		super(context,
			  attrs);

		setCustomFont(context,
					  attrs);
	}

	private void setCustomFont(Context context,
							   AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
													  R.styleable.custom_attributes);

		String customFont = a.getString(R.styleable.custom_attributes_custom_font);

		setCustomFont(context,
					  customFont);

		a.recycle();
	}

	/**
	 * Applies the typeface even when it is null, and returns true only when getFontFromAssets
	 * supplied one.
	 */
	public boolean setCustomFont(Context context,
								 String asset)
	{
		Typeface tf = FontCacheKt.getFontFromAssets(asset, context);

		setTypeface(tf);

		return tf != null;
	}
}
