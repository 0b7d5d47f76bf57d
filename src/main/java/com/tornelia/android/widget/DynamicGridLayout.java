/*
 * Places room-control widgets at absolute positions on a virtual grid over this view: 16 columns
 * by 20 rows in portrait, 20 by 16 in landscape. Each add method first calls measureLayout to
 * derive cell sizes from the view's current bounds. It then wraps the widget in a FrameLayout
 * sized to its span of cells and offsets that frame with left and top margins, while the widget
 * fills the frame inset by a density-scaled margin. itemCount counts add calls for getViewCount.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RoomControlsConfiguration;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

public class DynamicGridLayout extends RelativeLayout
{
    public static final String TAG = "DynamicGridLayout";

    private static final int GRID_COLUMN_COUNT_PORT = 16;
    private static final int GRID_ROW_COUNT_PORT = 20;
    private static final int GRID_ROW_COUNT_LAND = 16;
    private static final int GRID_COLUMN_COUNT_LAND = 20;
    /**
     * Inset in dp around each control; measureLayout converts it to pixels, e.g. 20 px at a
     * display density of 2.
     */
    private static final int CONTROL_MARGIN = 10;
    private IceThemeUtils mTheme = new IceThemeUtils();
    /**
     * Bounds and cell sizes cached by measureLayout and shared by every add method.
     */
    int startX;
    int startY;
    int endX;
    int endY;
    int columnSize;
    int rowSize;
    int margin;
    private int itemCount;

    public DynamicGridLayout(Context context)
    {
        super(context);
    }

    public DynamicGridLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DynamicGridLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void measureLayout()
    {
        // Remeasures while either start coordinate is still 0, which is the case before layout and
        // also for a view placed at its parent's left or top edge. Once both are nonzero, the
        // values stay cached even if the size or orientation changes later.
        if (startX == 0 || startY == 0)
        {
            startX = this.getLeft();
            startY = this.getTop();
            endX = this.getRight();
            endY = this.getBottom();
            // Integer division drops the remainder: a landscape width of 810 px gives 810 / 20 =
            // 40 px columns, leaving 10 px unused at the right.
            columnSize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (endX - startX) / GRID_COLUMN_COUNT_LAND : (endX - startX) / GRID_COLUMN_COUNT_PORT;
            rowSize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (endY - startY) / GRID_ROW_COUNT_LAND : (endY - startY) / GRID_ROW_COUNT_PORT;
            margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CONTROL_MARGIN, getResources().getDisplayMetrics()));
        }
    }

    public void addLabel(int column, int row, int widthSpan, int heightSpan, String label)
    {
        measureLayout();
        itemCount++;

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Labels get only side margins, so the bottom-aligned text sits on the lower edge of its
        // cells.
        params.leftMargin = margin;
        params.rightMargin = margin;

        TextViewPlus label1 = new TextViewPlus(getContext());
        label1.setTextColor(getResources().getColor(R.color.white));
        label1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_xsmall));
        label1.setCustomFont(getContext(), mTheme.getStyleFont(getContext(), R.attr.font_1));
        label1.setGravity(Gravity.BOTTOM);

        label1.setText(label);

        container.addView(label1, params);

        // The frame spans whole cells and is placed by margins from this layout's top-left corner;
        // with 40 px columns, column 3 and widthSpan 4 give a 160 px wide frame starting 120 px
        // in.
        LayoutParams containerParams = new LayoutParams(columnSize * widthSpan, rowSize * heightSpan);
        containerParams.leftMargin = columnSize * column;
        containerParams.topMargin = rowSize * row;

        addView(container, containerParams);
    }

    public ButtonPlus addButton(int column, int row, int widthSpan, int heightSpan, String label)
    {
        measureLayout();
        itemCount++;

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Buttons are inset on all four sides, so each button covers its cells minus twice the
        // margin in each direction.
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;

        ButtonPlus button = new ButtonPlus(getContext());

        button.setBackground(mTheme.roomControlsButtonBgSelector(getContext()));
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_room_control));
        IceLogger.d(TAG, "Font size is: " + getResources().getDimension(R.dimen.text_room_control));
        button.setCustomFont(getContext(), mTheme.getStyleFont(getContext(), R.attr.font_1_bold));
        button.setGravity(Gravity.CENTER);

        button.setText(label);

        container.addView(button, params);

        LayoutParams containerParams = new LayoutParams(columnSize * widthSpan, rowSize * heightSpan);
        containerParams.leftMargin = columnSize * column;
        containerParams.topMargin = rowSize * row;

        addView(container, containerParams);

        return button;
    }

    public RadioButtonPlus addRadioButton(int column, int row, int widthSpan, int heightSpan, String label)
    {
        measureLayout();
        itemCount++;

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                           LayoutParams.MATCH_PARENT);

        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;

        RadioButtonPlus button = new RadioButtonPlus(getContext());
        button.setBackground(mTheme.roomControlsButtonBgSelector(getContext()));
        button.setButtonDrawable(R.color.trans);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_room_control));
        button.setCustomFont(getContext(), mTheme.getStyleFont(getContext(), R.attr.font_1_bold));
        button.setGravity(Gravity.CENTER);

        button.setText(label);

        container.addView(button, params);

        LayoutParams containerParams = new LayoutParams(columnSize * widthSpan, rowSize * heightSpan);
        containerParams.leftMargin = columnSize * column;
        containerParams.topMargin = rowSize * row;

        addView(container, containerParams);

        return button;
    }

    public DynamicSegmentedControl addSegmentedControl(int column, int row, int widthSpan, int heightSpan)
    {
        measureLayout();
        itemCount++;

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                           LayoutParams.MATCH_PARENT);

        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;

        DynamicSegmentedControl segmentedControl = new DynamicSegmentedControl(getContext());
        segmentedControl.setOrientation(LinearLayout.HORIZONTAL);
        // The limits equal the cell span minus the margin on both sides, which matches the room
        // the frame's params leave: with 40 px columns, widthSpan 4 and a 20 px margin that is 160
        // - 40 = 120 px. setMaxWidth also re-spreads any segments already present.
        segmentedControl.setMaxWidth((columnSize * widthSpan) - (margin * 2));
        segmentedControl.setMaxHeight((rowSize * heightSpan) - (margin * 2));

        container.addView(segmentedControl, params);

        LayoutParams containerParams = new LayoutParams(columnSize * widthSpan, rowSize * heightSpan);
        containerParams.leftMargin = columnSize * column;
        containerParams.topMargin = rowSize * row;

        addView(container, containerParams);

        return segmentedControl;
    }

    public ThermostatControl addThermostat(int column, int row, int widthSpan, int heightSpan, RoomControlsConfiguration configuration, int viewIndex)
    {
        measureLayout();
        itemCount++;

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                           LayoutParams.MATCH_PARENT);

        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;

        ThermostatControl thermostatControl = new ThermostatControl(getContext());
        thermostatControl.setConfiguration(configuration);
        thermostatControl.setViewIndex(viewIndex);
        thermostatControl.setOrientation(LinearLayout.HORIZONTAL);
        // The thermostat gets the same limits as a segmented control: the cell span less one
        // margin on each side.
        thermostatControl.setMaxWidth((columnSize * widthSpan) - (margin * 2));
        thermostatControl.setMaxHeight((rowSize * heightSpan) - (margin * 2));

        container.addView(thermostatControl, params);

        LayoutParams containerParams = new LayoutParams(columnSize * widthSpan, rowSize * heightSpan);
        containerParams.leftMargin = columnSize * column;
        containerParams.topMargin = rowSize * row;

        addView(container, containerParams);

        return thermostatControl;
    }

    @Override
    public void removeAllViews()
    {
        // Resets the count before removing the children, so getViewCount returns 0 afterwards; the
        // cached cell sizes are kept.
        itemCount = 0;
        super.removeAllViews();
    }

    public int getViewCount()
    {
        // Counts add calls rather than children, so views added or removed by other means leave it
        // unchanged.
        return itemCount;
    }
}
