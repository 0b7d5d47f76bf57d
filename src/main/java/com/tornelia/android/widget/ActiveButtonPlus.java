/*
 * A ButtonPlus that attaches an ActiveOnTouchListener, built with its no-argument constructor, at
 * the end of every constructor, after the superclass has set up caps and font.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveButtonPlus extends ButtonPlus
{
	public ActiveButtonPlus(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    addTouchListener();
	}

	public ActiveButtonPlus(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveButtonPlus(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener());
	}

	/**
	 * A View keeps only one OnTouchListener, so this replaces the default listener rather than
	 * adding a second one.
	 */
	public void setTouchScale(float scale)
	{
		setOnTouchListener(new ActiveOnTouchListener(scale));
	}
}
