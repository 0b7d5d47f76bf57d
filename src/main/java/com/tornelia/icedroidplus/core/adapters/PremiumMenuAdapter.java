/*
 * Displays menu entries as image cards with a title, one per GenericMenu, and no row can be
 * clicked or selected. Unlike MenuAdapter it keeps no premium state. Each bind only sets the title
 * and loads the medium image into the holder created on first inflation. The menu list is kept by
 * reference, so changes the caller makes show once the list refreshes.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;

import java.util.List;

public class PremiumMenuAdapter extends BaseIceAdapter {

    public static final String TAG = "MenuAdapter";

    /**
     * Not copied: the adapter reads the caller's list directly.
     */
    private List<GenericMenu> menus;
    private LayoutInflater inflator;

    public PremiumMenuAdapter(Context context, List<GenericMenu> menuList) {
        super(context);
        menus = menuList;

        inflator = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public GenericMenu getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false for any position, so rows are shown but none can be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MenuViewHolder holder;

        if (convertView == null) {
            holder = new MenuViewHolder();
            view = inflator.inflate(R.layout.premium_menu_item_layout, parent, false);
            holder.MenuText = (TextView) view.findViewById(R.id.menuItemName);
            // The card background is set once per inflated row, and reuse keeps it.
            holder.MenuText.setBackground(mTheme.colorCardBgGradient(context));
            holder.MenuImage = (ImageView) view.findViewById(R.id.menuItemImage);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuViewHolder) view.getTag();
        }

        holder.MenuText.setText(menus.get(position).title);

        // The image is loaded on each bind, because a reused row still shows the image of its
        // previous item.
        IceImageManager.getInstance().loadImage(context, menus.get(position).imageMedium, holder.MenuImage);

        return view;
    }

    private static class MenuViewHolder {
        public TextView MenuText;
        public ImageView MenuImage;
    }
}
