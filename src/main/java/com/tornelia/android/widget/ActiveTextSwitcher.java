/*
 * A TextSwitcher that attaches an ActiveOnTouchListener with scale .01; it has only the two
 * constructors TextSwitcher itself offers, and no way to change the scale later.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.tornelia.icedroidplus.core.utility.listeners.ActiveOnTouchListener;

public class ActiveTextSwitcher extends TextSwitcher
{
	public ActiveTextSwitcher(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    addTouchListener();
	}

	public ActiveTextSwitcher(Context context)
	{
	    super(context);
	    addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(new ActiveOnTouchListener(.01f));
	}
}
