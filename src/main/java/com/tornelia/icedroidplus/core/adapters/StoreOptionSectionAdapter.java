/*
 * Shows the modifiers of one OptionSet as checkbox rows and treats the set's maximumModifiers as a
 * budget of modifier weight. The constructor sums the weights of already selected modifiers once
 * and derives atModifierCapacity and remainingAvailableWeight, which getView uses to disable
 * unchecked rows that no longer fit. Toggling a checkbox writes selected on the modifier object
 * and reports the change, with level + 1, to the dialog's OnModifierCheckedChangedListener. The
 * two capacity fields change only when a new adapter is constructed.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.fragments.StoreOptionSelectionDialogFragment;

import java.math.BigDecimal;
import java.util.List;

public class StoreOptionSectionAdapter extends BaseIceAdapter {

    //region Variables.
    private LayoutInflater inflater;
    private OptionSet parentOptionSet;
    /**
     * This is the option set's own modifier list, so checkbox changes write straight into the
     * OptionSet.
     */
    private List<OptionSetModifier> data;

    /**
     * True only when the running weight of selected modifiers reaches maximumModifiers exactly.
     */
    private boolean atModifierCapacity;
    private int remainingAvailableWeight;

    /**
     * The nesting depth of this set; listeners receive it plus one.
     */
    private int level;

    private StoreOptionSelectionDialogFragment.OnModifierCheckedChangedListener modifierCheckedListener;
    //endregion

    //region Class lifecycle.
    public StoreOptionSectionAdapter(Context context, OptionSet parentOptionSet, StoreOptionSelectionDialogFragment.OnModifierCheckedChangedListener modifierCheckedListener, int level) {
        super(context);
        this.inflater = LayoutInflater.from(context);

        this.parentOptionSet = parentOptionSet;
        this.data = parentOptionSet.modifiers;

        this.level = level;

        this.modifierCheckedListener = modifierCheckedListener;

        // Example: with a maximum of 3 and selected weights 1 and 2, the sum reaches 3, the flag
        // is set, the loop stops, and 0 remains. With only a weight-1 modifier selected, 2
        // remains, so an unchecked weight-3 modifier is disabled.
        if (parentOptionSet.maximumModifiers > 0) {
            int selectedWeight = 0;
            for (OptionSetModifier mod : parentOptionSet.modifiers) {
                if (mod.selected) {
                    selectedWeight += mod.weight;
                }

                // The check runs after every modifier, so a sum that jumps past the maximum (from
                // 2 to 4 with a maximum of 3) leaves the flag false. The remaining weight becomes
                // -1, and the weight test then disables every unchecked row with a non-negative
                // weight.
                if (selectedWeight == parentOptionSet.maximumModifiers) {
                    this.atModifierCapacity = true;
                    break;
                }
            }
            this.remainingAvailableWeight = parentOptionSet.maximumModifiers - selectedWeight;
        } else {
            // Without a positive maximum, the value is copied unchanged and the loop is skipped.
            this.remainingAvailableWeight = parentOptionSet.maximumModifiers;
        }
    }
    //endregion

    //region Overrides.
    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder();
            convertView = this.inflater.inflate(R.layout.store_selection_item_layout, parent, false);
            holder.check = (CheckBox) convertView.findViewById(R.id.storeselectionitem_check);
            holder.check.setBackground(mTheme.checkboxBgCheckedSelector(context));
            holder.name = (TextView) convertView.findViewById(R.id.storeselectionitem_name);
            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();

        // BigDecimal.compareTo returns -1, 0 or 1, so this is the greater-than-zero case; free
        // modifiers show the name alone.
        if (this.data.get(position).price.value.compareTo(new BigDecimal(0)) == 1) {
            holder.name.setText(this.data.get(position).name + " - " + this.data.get(position).price.toCurrencyString());
        } else {
            holder.name.setText(this.data.get(position).name);
        }

        // The old listener is removed so that restoring a reused row's checked state does not
        // report a change for the previous modifier.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(this.data.get(position).selected);

        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The selection is stored on the shared modifier object before the listener hears of
            // it.
            data.get(position).selected = isChecked;

            // The listener is optional; with null, the change is recorded only on the modifier.
            if (StoreOptionSectionAdapter.this.modifierCheckedListener != null)
                StoreOptionSectionAdapter.this.modifierCheckedListener.onModifierCheckedChanged(StoreOptionSectionAdapter.this.parentOptionSet, data.get(position), isChecked, StoreOptionSectionAdapter.this.level + 1);
        });

        // Checked rows stay enabled so they can be cleared; other rows are re-enabled and restored
        // to full alpha here, so a recycled view does not keep the disabled look.
        if ((this.atModifierCapacity || this.data.get(position).weight > this.remainingAvailableWeight) && !holder.check.isChecked()) {
            holder.check.setEnabled(false);
            convertView.setAlpha(0.5f);
        } else {
            holder.check.setEnabled(true);
            convertView.setAlpha(1f);
        }

        return convertView;
    }
    //endregion

    //region Private holder.
    private static class ItemHolder {
        CheckBox check;
        TextView name;
    }
    //endregion
}
