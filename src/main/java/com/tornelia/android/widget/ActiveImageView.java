/*
 * An AppCompatImageView that attaches an ActiveOnTouchListener with scale .03 in each constructor;
 * setTouchScale replaces it with one using another scale, since a View keeps a single
 * OnTouchListener.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveImageView extends AppCompatImageView
{
	public ActiveImageView(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    addTouchListener();
	}

	public ActiveImageView(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveImageView(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener(.03f));
	}

	public void setTouchScale(float scale)
	{
		setOnTouchListener(new ActiveOnTouchListener(scale));
	}
}
