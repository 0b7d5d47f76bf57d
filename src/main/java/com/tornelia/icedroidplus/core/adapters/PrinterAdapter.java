/*
 * Lists printers, showing each one's organization name, model and address in three text views. The
 * constructor copies the printers, and getItem returns the typed PrinterOnInfo so callers need no
 * cast. A LayoutInflater is obtained from the context each time a row is inflated instead of being
 * kept in a field. The holder in the view tag lets reused rows skip the view lookups and the
 * styling.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.PrinterOnInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterAdapter extends BaseIceAdapter {
    public static final String TAG = "PrinterAdapter";

    private List<PrinterOnInfo> printers = new ArrayList<PrinterOnInfo>();

    public PrinterAdapter(Context context, List<PrinterOnInfo> printerList) {
        super(context);
        // Copies the references, so the caller's list can change without affecting this adapter; a
        // null list throws.
        printers.addAll(printerList);
    }

    @Override
    public int getCount() {
        return printers.size();
    }

    /**
     * The covariant return type narrows BaseAdapter's Object, so callers get a PrinterOnInfo
     * directly.
     */
    @Override
    public PrinterOnInfo getItem(int position) {
        return printers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PrinterItemHolder holder;

        if (convertView == null) {
            holder = new PrinterItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.printer_item_layout, parent, false);
            holder.orgName = (TextView) view.findViewById(R.id.printeritemlayout_orgname);
            holder.model = (TextView) view.findViewById(R.id.printeritemlayout_model);
            holder.address = (TextView) view.findViewById(R.id.printeritemlayout_address);

            // Name and address share the active text selector, and the model uses the inverted one
            // to set it apart.
            holder.orgName.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.model.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.address.setTextColor(mTheme.listItemActiveTextSelector(context));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PrinterItemHolder) view.getTag();
        }

        holder.orgName.setText(printers.get(position).organizationName);
        holder.model.setText(printers.get(position).printerModel);
        holder.address.setText(printers.get(position).address);

        return view;
    }

    /**
     * Holds the three row views, which are found once when the row is inflated.
     */
    static class PrinterItemHolder {
        TextView orgName;
        TextView model;
        TextView address;
    }
}
