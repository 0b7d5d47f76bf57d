/*
 * A plain RelativeLayout, without any of the Plus setup, that attaches an ActiveOnTouchListener
 * with scale .01 in each constructor.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveRelativeLayout extends RelativeLayout
{
	public ActiveRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    addTouchListener();
	}

	public ActiveRelativeLayout(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveRelativeLayout(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener(.01f));
	}

	/**
	 * Calling setOnTouchListener again drops the default listener, so a different scale should be
	 * passed here rather than by setting another listener.
	 */
	public void setTouchScale(float scale)
	{
		setOnTouchListener(new ActiveOnTouchListener(scale));
	}
}
