/*
 * Lists orders as rows with the order type, its due date and time, and its price. The constructor
 * copies the orders, and each bind reads the order at that position. It formats the date and time
 * through IceCalendarManager and the price through toCurrencyString. Rows come from the folio item
 * layout, with three text views kept in a holder for reuse and their text colours set once from
 * the theme.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoAdapter extends BaseIceAdapter {
    private List<OrderInfo> data = new ArrayList<>();
    private LayoutInflater inflater;

    public OrderInfoAdapter(Context context, List<OrderInfo> orders) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the references, so later changes to the caller's list do not show; a null list
        // throws here.
        data.addAll(orders);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;

        if (convertView == null) {
            view = inflater.inflate(R.layout.folio_item_layout, parent, false);
            holder = new ItemHolder();
            holder.item = (TextView) view.findViewById(R.id.folioitemlayout_item);
            holder.date = (TextView) view.findViewById(R.id.folioitemlayout_date);
            holder.charge = (TextView) view.findViewById(R.id.folioitemlayout_charge);

            // The type uses the normal active-text selector, and the date and charge use the
            // inverted one, which sets the two secondary columns apart in colour.
            holder.item.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.date.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.charge.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }

        // The date uses the fixed pattern MM.dd.yy, two digits each for month, day and year
        // separated by dots. A space and the time from printTimeWithLocale follow, and that call
        // also takes the context.
        String formattedDate = IceCalendarManager.printDateWithLocale(data.get(position).dueDate, "MM.dd.yy") + " " +
                IceCalendarManager.printTimeWithLocale(context, data.get(position).dueTime);

        holder.item.setText(data.get(position).type);
        holder.date.setText(formattedDate);
        // toCurrencyString is called on price, so an order with a null price throws here.
        holder.charge.setText(data.get(position).price.toCurrencyString());

        return view;
    }

    private static class ItemHolder {
        TextView item;
        TextView date;
        TextView charge;
    }
}
