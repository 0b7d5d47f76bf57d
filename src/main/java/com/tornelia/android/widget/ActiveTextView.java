/*
 * A TextViewPlus that attaches an ActiveOnTouchListener with scale .01 in each constructor;
 * setTouchScale replaces that listener with one built from the given scale.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveTextView extends TextViewPlus
{
	public ActiveTextView(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    addTouchListener();
	}

	public ActiveTextView(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveTextView(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener(.01f));
	}

	/**
	 * The new listener replaces the old one rather than stacking with it.
	 */
	public void setTouchScale(float scale)
	{
		setOnTouchListener(new ActiveOnTouchListener(scale));
	}
}
