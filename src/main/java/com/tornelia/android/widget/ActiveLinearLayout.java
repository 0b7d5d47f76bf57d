/*
 * A LinearLayoutPlus that attaches an ActiveOnTouchListener with scale .01 in each constructor,
 * after the superclass has finished its own setup.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveLinearLayout extends LinearLayoutPlus
{
	public ActiveLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    addTouchListener();
	}

	public ActiveLinearLayout(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveLinearLayout(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener(.01f));
	}

	/**
	 * Replaces the listener set in the constructor, because a View holds only one OnTouchListener.
	 */
	public void setTouchScale(float scale)
	{
		setOnTouchListener(new ActiveOnTouchListener(scale));
	}
}
