/*
 * Lays the quick buttons in one horizontal, centred row. After inflation, each child is given an
 * equal weight and all but the first a start margin of one gap.
 */
package com.tornelia.icedroidplus.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The dashboard's row of quick buttons (main menu, dining, room controls): the visible ones share
 * the width, a gap apart.
 */
public class DashboardQuickButtonsLayout extends LinearLayout {
    private static final int GAP_DP = 24;

    private final int gapWidth;

    public DashboardQuickButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 24 dp converted to pixels, for example 72 px at density 3.
        gapWidth = Math.round(GAP_DP * getResources().getDisplayMetrics().density);
    }

    public int getGapWidth() {
        return gapWidth;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation, so only children from the layout XML get these params. With
        // three children on a 1080 px row and 72 px gaps, each button gets (1080 − 144) / 3 = 312
        // px.
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMarginStart(i == 0 ? 0 : gapWidth);
            getChildAt(i).setLayoutParams(params);
        }
    }
}
