/*
 * An AppCompatImageButton that attaches an ActiveOnTouchListener with scale .25 in each
 * constructor, a larger value than the .03 and .01 the other Active widgets here pass.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveImageButton extends AppCompatImageButton
{
	public ActiveImageButton(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    addTouchListener();
	}

	public ActiveImageButton(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveImageButton(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener(.25f));
	}

	/**
	 * Swaps out the constructor's listener, because a View holds one OnTouchListener; any listener
	 * set earlier elsewhere is replaced too.
	 */
	public void setTouchScale(float scale)
	{
		setOnTouchListener(new ActiveOnTouchListener(scale));
	}
}
