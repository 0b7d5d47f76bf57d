/*
 * Binds a list of store items to order rows. Each row shows the item name with its quantity,
 * special instructions, selected modifiers as HTML, the price or a complimentary label, and an
 * optional time. Rows are reused through an ItemHolder kept in the view tag, so theme colours are
 * set once at inflation while text and visibility are reset on every bind. When clicks are
 * allowed, tapping a row opens StoreItemDetailDialogFragment in edit mode, and the remove button
 * deletes the item from StoreIceActivity.CART. Both paths refresh this adapter afterwards.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.math.BigDecimal;
import java.util.List;

public class StoreOrderItemListAdapter extends BaseIceAdapter{

    public static final String TAG = "StoreOrderItemListAdapter";

    /**
     * showItemRemoval only decides whether the remove button is visible; allowClick decides
     * whether the row and remove listeners are attached at all.
     */
    private boolean showItemRemoval;
    private boolean allowClick;
    /**
     * The caller's list is kept by reference and read by position on every bind and again inside
     * the click listeners, so a tap acts on whatever the list holds at that moment.
     */
    private List<StoreItem> data;

    private LayoutInflater inflater;

    public StoreOrderItemListAdapter(Context context, List<StoreItem> data, boolean showItemRemoval, boolean allowClick) {
        super(context);

        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.showItemRemoval = showItemRemoval;
        this.allowClick = allowClick;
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
        // The id is simply the position, so an item's id shifts when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view = convertView;

        // A row is inflated only when nothing can be recycled; theme selectors are applied here
        // just once because a recycled view keeps them.
        if(view == null){
            holder = new ItemHolder();

            view = inflater.inflate(R.layout.store_order_item_layout, parent, false);
            holder.remove = (ImageButton) view.findViewById(R.id.storeorderitem_remove);
            holder.name = (TextView) view.findViewById(R.id.storeorderitem_name);
            holder.specialInstructions = (TextView) view.findViewById(R.id.storeorderitem_specialinstructions);
            holder.modifiers = (TextView) view.findViewById(R.id.storeorderitem_modifiers);
            holder.price = (TextView) view.findViewById(R.id.storeorderitem_price);
            holder.content = (LinearLayout) view.findViewById(R.id.storeorderitem_content);
            holder.time = (TextView) view.findViewById(R.id.storeorderitem_time);

            //Set text styles
            view.findViewById(R.id.storeorderitem_contentbg).setBackground(mTheme.listItemActiveBgSelector(context));
            holder.remove.setImageDrawable(mTheme.iconStoreOrderRemove(context));
            holder.name.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.specialInstructions.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.modifiers.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.price.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.time.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // Quantities above 1 are prefixed in parentheses, so quantity 3 and name Latte show as (3)
        // Latte, with the number formatted by IceNumberManager; a quantity of 1 or less shows the
        // bare name.
        if(data.get(position).quantity > 1){
            holder.name.setText("(" + IceNumberManager.formatNumber(data.get(position).quantity) + ") " + data.get(position).name);
        } else {
            holder.name.setText(data.get(position).name);
        }

        // Each optional field is either set and shown or hidden, because a recycled row may still
        // hold the previous item's text and visibility.
        String instructions = data.get(position).buildFullInstructions();
        if(!Utility.isStringNullOrEmpty(instructions)) {
            holder.specialInstructions.setText(instructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        } else {
            holder.specialInstructions.setVisibility(View.GONE);
        }

        // The top-level call uses nest level 0 so the trailing break gets trimmed; an empty result
        // means no option set had a selected modifier, and the field is hidden.
        String modifiers = generateModifierString(data.get(position).optionSets, 0);
        if(modifiers.isEmpty()){
            holder.modifiers.setVisibility(View.GONE);
        } else {
            holder.modifiers.setText(IceHtmlRenderer.fromHtml(modifiers));
            holder.modifiers.setVisibility(View.VISIBLE);
        }

        if(allowClick) {
            // position is captured, and data.get(position) runs at tap time, so the dialog edits
            // the item at that index when tapped.
            holder.content.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putBoolean("edit", true);
                args.putParcelable("item", data.get(position));
                StoreItemDetailDialogFragment fragment = new StoreItemDetailDialogFragment();
                fragment.setArguments(args);
                // Once the dialog reports an update, this list is redrawn and the cart is told
                // that the item at this position changed, passing false as the second argument.
                fragment.setOnStoreItemUpdatedListener(() -> {
                    // Update any listeners displaying the cart.
                    notifyDataSetChanged();
                    StoreIceActivity.CART.notifyItemsChanged(data.get(position), false);
                });
                fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "StoreItemDetailDialogFragment");
            });

            holder.remove.setOnClickListener(v -> {
                // The item is removed from the shared cart first, then this adapter redraws.
                StoreIceActivity.CART.removeItem(data.get(position));
                notifyDataSetChanged();
            });
        } else {
            // Returning true consumes every touch on the content, so the row's own click and press
            // handling never runs.
            holder.content.setOnTouchListener((v, event) -> true);
        }

        // A total above zero is shown as currency; zero or anything below it shows the
        // complimentary label from IceDescriptions.
        if(data.get(position).getItemTotalPrice().value.compareTo(new BigDecimal(0)) > 0) {
            holder.price.setText(data.get(position).getItemTotalPrice().toCurrencyString());
        } else {
            holder.price.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));
        }

        // The time line appears only for items that carry an itemDateTime, formatted by
        // IceCalendarManager for the context's locale.
        if(data.get(position).itemDateTime != null){
            holder.time.setText(IceCalendarManager.printTimeWithLocale(context, data.get(position).itemDateTime));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        //should the remove button be displayed?
        if(showItemRemoval) {
            holder.remove.setVisibility(View.VISIBLE);
        } else {
            holder.remove.setVisibility(View.GONE);
        }

        return view;
    }

    /*******************************
     * HELPERS
     *******************************/

    private String generateModifierString(List<OptionSet> optionSets, int nestLevel){
        // Builds the HTML for the selected modifiers by walking the option sets recursively. For
        // example, one set Size with only Large selected and no nested sets yields <br>Size<br>-
        // Large<br>, which the level-0 trim turns into <br>Size<br>- Large.
        String modString = "";

        for(OptionSet os : optionSets){
            // Each set starts its own block with a leading break; the block is appended only if at
            // least one modifier is selected, so unselected sets and anything nested under them
            // drop out.
            String temp = "<br>" + os.name;
            int selected = 0;
            if(os.modifiers.size() > 0){
                temp += "<br>";
            }

            for(int x = 0; x < os.modifiers.size(); x++){
                OptionSetModifier mod = os.modifiers.get(x);
                if(mod.selected){
                    temp += "- " + mod.name + "<br>";
                    // Nested option sets of a selected modifier are inlined directly after it; at
                    // deeper levels the trailing break is kept so the next line starts cleanly.
                    temp += generateModifierString(mod.modifierOptionSets, nestLevel + 1);
                    selected++;
                }
            }

            if(selected > 0) {
                modString += temp;
            } // Do nothing and do not append to modifier string
        }

        // Only the outermost call strips one trailing <br> (four characters), so the rendered text
        // does not end with an empty line.
        if(nestLevel == 0 && modString.endsWith("<br>")){
            modString = modString.substring(0, modString.length() - 4);
        }

        return modString;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ItemHolder{
        public TextView name;
        public TextView specialInstructions;
        public LinearLayout content;
        public TextView price;
        public TextView time;
        public TextView modifiers;
        public ImageButton remove;
    }
}
