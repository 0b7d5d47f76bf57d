/*
 * Builds the picture and the text column once in the constructor and lays them side by side in a
 * horizontal row. Each bind detaches both, re-adds them in the order that the direction asks for,
 * and fills in the texts and picture, so one row object can be reused with either side first.
 */
package com.tornelia.icedroidplus.core.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;

/**
 * A phone main-menu row of the checkerboard: the menu's picture on one half and its title and
 * subtitle on the other, the sides swapping from row to row.
 */
public class CheckerboardMenuRowLayout extends LinearLayout {

    public enum Direction { LTR, RTL }

    private final ImageView image;
    private final LinearLayout texts;
    private final TextView title;
    private final TextView subtitle;
    private final int rowHeight;

    public CheckerboardMenuRowLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        title = new TextView(context);
        subtitle = new TextView(context);
        texts.addView(title);
        texts.addView(subtitle);
        // A fixed 160 dp row height converted to pixels: 320 px at density 2.0 and 240 px at
        // density 1.5.
        rowHeight = Math.round(160 * getResources().getDisplayMetrics().density);
    }

    /**
     * LTR puts the picture first, RTL puts the texts first.
     */
    public void bind(CardMenu menu, Direction direction) {
        // Both children must be detached before they are re-added; adding a view that still has a
        // parent throws IllegalStateException.
        removeAllViews();
        // Zero width with weight 1 on both children gives each one half of the row.
        addView(direction == Direction.LTR ? image : texts, new LayoutParams(0, rowHeight, 1f));
        addView(direction == Direction.LTR ? texts : image, new LayoutParams(0, rowHeight, 1f));
        title.setText(menu.title);
        subtitle.setText(menu.checkerboardSubTitle);
        // The picture is loaded only when its path is non-null and non-empty.
        if (menu.checkerboardImage != null && !menu.checkerboardImage.isEmpty()) {
            IceImageManager.getInstance().loadImage(getContext(), menu.checkerboardImage, image);
        }
    }
}
