/*
 * A ListView that fades its top and bottom edges over 30 pixels, drawing the fade toward the solid
 * colour that getSolidColor reports.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

public class ColorFadeListView extends ListView
{
	/**
	 * Static, so setFadeColor changes the fade colour of every instance; it starts as green.
	 */
	private static int mFadeColor = Color.GREEN;

	public ColorFadeListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ColorFadeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setFadingEdgeLength(30);
		setVerticalFadingEdgeEnabled(true);
	}

	@Override
	public int getSolidColor()
	{
		return mFadeColor;
	}

	public void setFadeColor(int fadeColor)
	{
		mFadeColor = fadeColor;
	}

	public int getFadeColor()
	{
		return mFadeColor;
	}
}
