/*
 * An AppCompatButton that keeps its text case as written, applies the font named by the
 * custom_font attribute when built from XML, and drops to half opacity while disabled.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class ButtonPlus extends AppCompatButton
{
	public static final String TAG = "ButtonPlus";

	/**
	 * There is no AttributeSet here, so no custom font is read; call setCustomFont(Context,
	 * String) to set one.
	 */
	public ButtonPlus(Context context)
	{
		super(context);
		this.setSupportAllCaps(false);
	}

	public ButtonPlus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setSupportAllCaps(false);
		setCustomFont(context, attrs);
	}

	public ButtonPlus(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setSupportAllCaps(false);
		setCustomFont(context, attrs);
	}

	/**
	 * Reads custom_font from the custom_attributes styleable and loads it through the font cache,
	 * then recycles the TypedArray as Android requires.
	 */
	private void setCustomFont(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
		String customFont = ta.getString(R.styleable.custom_attributes_custom_font);
		setCustomFont(context, customFont);
		ta.recycle();
	}

	public void setCustomFont(Context context, String asset)
	{
		setTypeface(FontCacheKt.getFontFromAssets(asset, context));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		this.setAlpha(enabled ? 1f : .5f);
	}
}
