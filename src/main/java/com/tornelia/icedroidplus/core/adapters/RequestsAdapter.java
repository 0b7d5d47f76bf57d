/*
 * Shows RequestInfo records as list rows that give each request's type, localized status, due date
 * and time, and description. The constructor copies the given list into its own ArrayList, so
 * later changes to the caller's list never reach the adapter. getView uses the holder pattern: a
 * row is inflated and its text colours themed once, its TextViews are cached in the view tag, and
 * on reuse only the texts are rewritten.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RequestInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.ArrayList;
import java.util.List;

public class RequestsAdapter extends BaseIceAdapter {

    public static final String TAG = "RequestsAdapter";

    //region Variables.
    private List<RequestInfo> requests;
    //endregion

    //region Class lifecycle.
    public RequestsAdapter(Context context, List<RequestInfo> requests) {
        super(context);
        // Passing a null list throws NullPointerException from addAll.
        this.requests = new ArrayList<>();
        this.requests.addAll(requests);
    }
    //endregion

    //region Overrides.
    @Override
    public int getCount() {
        return this.requests.size();
    }

    @Override
    public RequestInfo getItem(int position) {
        return this.requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a request when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        String formattedDate;

        if (convertView == null) {    // if it's not recycled, initialize some attributes
            holder = new ItemHolder();
            // Inflating with attachToRoot false lets the ListView attach the row itself while the
            // parent's layout params still apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.request_item_layout, parent, false);
            holder.tvpTitle = (TextView) convertView.findViewById(R.id.requestitemlayout_title);
            holder.tvpStatus = (TextView) convertView.findViewById(R.id.requestitemlayout_status);
            holder.tvpDateTime = (TextView) convertView.findViewById(R.id.requestitemlayout_date);
            holder.tvpContent = (TextView) convertView.findViewById(R.id.requestitemlayout_content);

            holder.tvpTitle.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.tvpStatus.setTextColor(mTheme.listItemActiveTextSelector(context));
            // The date line uses the inverted selector, so it contrasts with the other three texts
            // in each state.
            holder.tvpDateTime.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.tvpContent.setTextColor(mTheme.listItemActiveTextSelector(context));

            // The holder stored in the tag is what the else branch reads back for a reused row.
            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();

        // The date is printed as month.day.two-digit-year, then a space, then the due time as
        // IceCalendarManager formats it for the context's locale.
        formattedDate = IceCalendarManager.printDateWithLocale(this.requests.get(position).dueDate, "MM.dd.yy") + " " + IceCalendarManager.printTimeWithLocale(context, this.requests.get(position).dueTime);

        // All four texts are set on every call, so a reused row never shows the previous request's
        // values.
        holder.tvpTitle.setText(this.requests.get(position).type);
        holder.tvpStatus.setText(this.requests.get(position).getLocalizedStatus(context));
        holder.tvpDateTime.setText(formattedDate);
        holder.tvpContent.setText(this.requests.get(position).description);

        return convertView;
    }
    //endregion

    //region Private holder.
    private static class ItemHolder {
        TextView tvpTitle;
        TextView tvpStatus;
        TextView tvpDateTime;
        TextView tvpContent;
    }
    //endregion
}
