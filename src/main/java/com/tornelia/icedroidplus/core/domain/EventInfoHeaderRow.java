/*
 * Renders a section header row in a list as a plain string on a view styled with the theme's
 * active gradient, and reuses recycled views through a holder kept in the view's tag.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

public class EventInfoHeaderRow extends Row<String> {
	
	public static final String TAG = "EventInfoHeaderRow";
    private IceThemeUtils mTheme = new IceThemeUtils();

    public EventInfoHeaderRow(Context context, LayoutInflater inflater, String item) {
        super(context, inflater, item);
    }

    @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;

        if (convertView == null) {
            h = new Holder();

            // Inflating with a null parent means the root's XML layout parameters are not applied
            // to this view.
            convertView = mInflater.inflate(R.layout.daily_events_header_item, null);

            h.header = (TextView) convertView.findViewById(R.id.dailyeventsheaderitem_header);
            // The gradient is set only when the view is first built, and recycled views keep it,
            // so only the text is refreshed below.
            h.header.setBackground(mTheme.colorActiveBgGradient(mContext));

            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        h.header.setText(mItem);

        return convertView;
    }

    private static class Holder {
        public TextView header;
    }

}
