/*
 * Draws a white background whose corners are rounded by 8 dp, set once in the constructor; e.g. at
 * density 3.0 the radius is 24 px.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Rounded white frame that the pickers inflate their layouts into.
 */
public class IceDialogContainer extends FrameLayout {

    public IceDialogContainer(Context context) {
        // Delegates to the two-argument constructor so that containers built in code get the same
        // background.
        this(context, null);
    }

    public IceDialogContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
