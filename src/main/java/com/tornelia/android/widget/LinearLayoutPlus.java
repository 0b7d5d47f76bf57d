/*
 * LinearLayout subclass that adds nothing; its three constructors pass straight to LinearLayout,
 * so it can stand in for one in code or XML.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutPlus extends LinearLayout {

    public LinearLayoutPlus(Context context) {
        super(context);
    }

    public LinearLayoutPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
