/*
 * Radio group used as a segmented control: each addButton call inserts a RadioButtonPlus segment,
 * and normalizeSiblings then restyles and resizes every segment. The first segment gets a left-end
 * background, the last a right-end one and the rest a straight one, and maxWidth is split evenly
 * among them. maxHeight sets the height of segments added after it is set.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

public class DynamicSegmentedControl extends RadioGroup
{
    public static final String TAG = "DynamicSegmentedControl";
    private IceThemeUtils mTheme = new IceThemeUtils();
    private int maxWidth;
    private int maxHeight;

    public DynamicSegmentedControl(Context context)
    {
        super(context);
    }

    public DynamicSegmentedControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setMaxWidth(int width)
    {
        maxWidth = width;
        normalizeSiblings();
    }

    /**
     * Affects only segments added after this call; existing segments keep their height.
     */
    public void setMaxHeight(int height)
    {
        maxHeight = height;
    }

    public RadioButtonPlus addButton(String label)
    {
        return addButton(getChildCount(), label);
    }

    public RadioButtonPlus addButton(int index, String label)
    {
        // Until a positive maxHeight is set, segments fill the group's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (maxHeight > 0 ? maxHeight : LayoutParams.MATCH_PARENT));

        RadioButtonPlus button = new RadioButtonPlus(getContext());
        button.setButtonDrawable(R.color.trans);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_room_control));
        button.setCustomFont(getContext(), mTheme.getStyleFont(getContext(), R.attr.font_1_bold));
        button.setGravity(Gravity.CENTER);

        button.setText(label);

        // Out-of-range indexes are clamped: a negative index inserts at the front, and an index at
        // or past the end appends.
        if (index < 0)
        {
            addView(button, 0, params);
        }
        else if (index >= getChildCount())
        {
            addView(button, params);
        }
        else
        {
            addView(button, index, params);
        }

        normalizeSiblings();

        return button;
    }

    private void normalizeSiblings()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View sibling = getChildAt(i);

            // A lone segment matches i == 0 first, so it gets the left-end background.
            if (i == 0)
            {
                sibling.setBackground(mTheme.roomControlsLeftButtonBgSelector(getContext()));
            }
            else if (i == getChildCount() - 1)
            {
                sibling.setBackground(mTheme.roomControlsRightButtonBgSelector(getContext()));
            }
            else
            {
                sibling.setBackground(mTheme.roomControlsStraightButtonBgSelector(getContext()));
            }

            ViewGroup.LayoutParams params = sibling.getLayoutParams();
            // Each segment gets an integer share of maxWidth: 310 px over 4 segments gives 77 px
            // each, with 2 px left over, and the share stays 0 until setMaxWidth sets a positive
            // width.
            params.width = (maxWidth / getChildCount());
            sibling.setLayoutParams(params);
        }
    }

}
