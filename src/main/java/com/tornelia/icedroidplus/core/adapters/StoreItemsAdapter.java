/*
 * Shows StoreItem entries as tappable rows with a trimmed name, a price or complimentary label, an
 * optional description and an optional image. Each row's tap is handled by a StoreItemAddListener
 * built from the item, the isUpSell flag and the upsell listener, which stays null when the
 * three-argument constructor is used. The item list is held by reference rather than copied.
 * getView follows the holder pattern: views are looked up and themed at inflation, and every field
 * is set again on each bind so reused rows carry nothing over.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.StoreItemAddListener;

import java.math.BigDecimal;
import java.util.List;

public class StoreItemsAdapter extends BaseIceAdapter {

    public static final String TAG = "StoreItemsAdapter";

    //region Variables.
    private LayoutInflater inflater;
    private List<StoreItem> data;
    /**
     * Only passed through to each row's StoreItemAddListener; the adapter does nothing else with
     * it.
     */
    private boolean isUpSell;

    /**
     * Stays null unless the four-argument constructor is used; it is handed to each click listener
     * as it is.
     */
    private StoreItemDetailDialogFragment.OnUpSellItemAddedListener onUpSellItemAddedListener;
    //endregion

    //region Class lifecycle.
    public StoreItemsAdapter(Context context, List<StoreItem> data, boolean isUpSell) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.isUpSell = isUpSell;
    }

    public StoreItemsAdapter(Context context, List<StoreItem> data, boolean isUpSell, StoreItemDetailDialogFragment.OnUpSellItemAddedListener onUpSellItemAddedListener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.isUpSell = isUpSell;
        this.onUpSellItemAddedListener = onUpSellItemAddedListener;
    }
    //endregion

    //region Overrides.
    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returned as Object, so callers must cast it to StoreItem.
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder();
            convertView = this.inflater.inflate(R.layout.store_item_layout, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.diningitem_image);
            holder.name = (TextView) convertView.findViewById(R.id.diningitem_name);
            holder.description = (TextView) convertView.findViewById(R.id.diningitem_description);
            holder.price = (TextView) convertView.findViewById(R.id.diningitem_price);

            holder.name.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.description.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.price.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            // The row background selector is set once on the diningitem_main container, and reused
            // rows keep it.
            convertView.findViewById(R.id.diningitem_main).setBackground(mTheme.listItemActiveBgSelector(context));

            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();

        // A null name throws here; surrounding whitespace is removed before display.
        holder.name.setText(this.data.get(position).name.trim());
        // compareTo ignores scale, so 0.00 counts as zero. A positive price shows as a currency
        // string, and zero or a negative value shows the "complimentaryItemLabel" text from
        // IceDescriptions instead.
        if (this.data.get(position).price.value.compareTo(new BigDecimal(0)) > 0)
            holder.price.setText(this.data.get(position).price.toCurrencyString());
        else
            holder.price.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));

        // A null or empty description hides the view. A whitespace-only one passes this test and
        // shows blank after trim. The else branch makes it visible again for reused rows.
        if (this.data.get(position).description == null || this.data.get(position).description.isEmpty()) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(this.data.get(position).description.trim());
            holder.description.setVisibility(View.VISIBLE);
        }

        // The image is loaded only when imageMedium has content; otherwise the view is hidden, so
        // a reused row does not show the previous item's picture.
        if (!Utility.isStringNullOrEmpty(this.data.get(position).imageMedium)) {
            IceImageManager.getInstance().loadImage(context, this.data.get(position).imageMedium, holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and replaces the one for the row's previous
        // item.
        convertView.setOnClickListener(new StoreItemAddListener(context, this.data.get(position), this.isUpSell, this.onUpSellItemAddedListener));


        return convertView;
    }
    //endregion

    //region Private holder.
    private static class ItemHolder {
        ImageView image;
        TextView name;
        TextView description;
        TextView price;
    }
    //endregion
}
