/*
 * A popup whose content is a single text view with the new-messages text and the themed dialog
 * background, sized to wrap that text. show measures the text itself, because the view has not
 * been laid out yet, and places it centred over or under the anchor.
 */
package com.tornelia.icedroidplus.core.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.icedroidplus.core.constants.IDNodes;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * "New messages" note shown next to the profile button; a touch anywhere dismisses it.
 */
public class NewMessagesPopupWindow extends PopupWindowPlus {

    public NewMessagesPopupWindow(Activity activity) {
        super(activity);
        TextView text = new TextView(activity);
        text.setText(IceDescriptions.get(IDNodes.ID_HOME_GROUP, IDNodes.ID_HOME_NEW_MESSAGES));
        text.setBackground(new IceThemeUtils().alertDialogBg(activity));
        // Padding is given in raw pixels, not dp.
        text.setPadding(24, 16, 24, 16);
        text.setOnClickListener(v -> dismiss());
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    /**
     * Shows the note below the anchor for Gravity.BOTTOM and above it otherwise, centred on it.
     */
    public void show(View anchor, int gravity) {
        // A second call while the note is up does nothing, so notes never stack.
        if (isShowing()) {
            return;
        }
        // Measuring with UNSPECIFIED gives the text's natural size before the popup exists, which
        // the offsets below need.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = getContentView().getMeasuredWidth();
        int height = getContentView().getMeasuredHeight();
        // For example, a 200 px anchor and a 300 px note give −50, centring the note on the
        // anchor.
        int xOffset = (anchor.getWidth() - width) / 2;
        // Only the vertical bits count, so BOTTOM combined with CENTER_HORIZONTAL still places the
        // note below.
        boolean below = (gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.BOTTOM;
        // showAsDropDown starts at the anchor's bottom edge. For the note above, the offset moves
        // it up by the anchor's height plus its own: a 100 px anchor and a 60 px note give −160.
        showAsDropDown(anchor, xOffset, below ? 0 : -(anchor.getHeight() + height));
    }
}
