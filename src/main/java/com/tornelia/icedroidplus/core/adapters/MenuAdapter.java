/*
 * Shows menu entries as image cards with a title, and gives premium entries a border decoration
 * and an activated state when the guest user may not use premium content. The constructor
 * registers the adapter with GuestUserInfo. getView records the holder of each premium row by
 * position in premiumViews, and notifyPremiumChanged walks those holders to switch the locked look
 * in place without rebinding. Both notify overrides clear that record before the base class
 * refreshes, since positions may then map to different items.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.listeners.ListActiveOnTouchListener;

import java.util.List;

public class MenuAdapter extends BaseIceAdapter implements PremiumAdapter {

    public static final String TAG = "MenuAdapter";

    /**
     * Kept by reference, not copied, so changes to the caller's list show up after a notify call.
     */
    private List<? extends GenericMenu> menus;
    private LayoutInflater inflater;

    /**
     * Maps a position to the holder last bound there; null marks a non-premium row.
     */
    private final SparseArray<MenuViewHolder> premiumViews = new SparseArray<>();

    public MenuAdapter(Context context, List<? extends GenericMenu> menuList) {
        super(context);
        menus = menuList;

        inflater = LayoutInflater.from(this.context);

        // Registers itself with the shared GuestUserInfo instance as a PremiumAdapter, the
        // interface that notifyPremiumChanged implements.
        GuestUserInfo.getInstance().registerAdapter(this);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        MenuViewHolder holder;

        if (convertView == null) {
            // Tablet rows pass 5 to the border selectors and other devices pass 2.
            boolean isTablet = Utility.isTabletDevice(context);
            holder = new MenuViewHolder();
            view = inflater.inflate(R.layout.menu_item_layout, parent, false);
            // itemView is kept so notifyPremiumChanged can set the activated state on the whole
            // row, not only on the decoration.
            holder.itemView = view;
            holder.MenuText = (TextView) view.findViewById(R.id.menuItemName);
            holder.MenuText.setBackground(mTheme.colorCardBgGradient(context));
            holder.MenuImage = (ImageView) view.findViewById(R.id.menuItemImage);
            holder.MenuPremiumDecoration = (ViewGroup) view.findViewById(R.id.menuItemPremiumDecoration);
            holder.MenuPremiumDecoration.setBackground(mTheme.premiumMenuBorderSelector(context, isTablet ? 5 : 2));
            View selectedMenuDecoration = view.findViewById(R.id.menuItemSelectedDecoration);
            selectedMenuDecoration.setBackground(mTheme.premiumMenuBorderSelector(context, isTablet ? 5 : 2));
            view.findViewById(R.id.menuItemPremiumIndicator).setBackground(mTheme.premiumMenuIndicatorSelector(context));
            ImageView premiumImage = (ImageView) view.findViewById(R.id.menuItemPremiumIndicatorImage);
            premiumImage.setImageDrawable(mTheme.premiumCrownSelector(context));
            view.setTag(holder);
            view.setOnTouchListener(new ListActiveOnTouchListener((AbsListView) parent, position));
        } else {
            view = convertView;
            holder = (MenuViewHolder) view.getTag();
        }

        holder.MenuText.setText(menus.get(position).title);

        // accessibility
        view.setContentDescription(menus.get(position).title);
        // A focusable row whose content description is the title lets accessibility services read
        // each card by its name.
        view.setFocusable(true);

        // The image is loaded on every bind, because a reused row still holds the image of the
        // item it showed before.
        IceImageManager.getInstance().loadImage(context, menus.get(position).imageMedium, holder.MenuImage);

        // Activated with a visible decoration is the locked look; when premium is allowed, a
        // premium row looks like an ordinary one.
        if (menus.get(position).isPremium) {
            if (GuestUserInfo.getInstance().isPremiumAllowed()) {
                view.setActivated(false);
                holder.MenuPremiumDecoration.setVisibility(View.GONE);
            } else {
                view.setActivated(true);
                holder.MenuPremiumDecoration.setVisibility(View.VISIBLE);
            }

            // Premium rows are recorded so a later change in permission can repaint them without a
            // rebind.
            premiumViews.put(position, holder);
        } else {
            holder.MenuPremiumDecoration.setVisibility(View.GONE);
            // Storing null overwrites any holder left at this position by an earlier bind, so
            // notifyPremiumChanged skips this row.
            premiumViews.put(position, null);
        }

        return view;
    }

    @Override
    public void notifyPremiumChanged(boolean isAllowed) {
        MenuViewHolder holder;

        for (int i = 0; i < premiumViews.size(); i++) {
            holder = premiumViews.valueAt(i);

            // Only holders whose views exist and whose decoration is enabled are changed, and only
            // at positions bound since the last clear.
            if (holder != null && holder.itemView != null && holder.MenuPremiumDecoration != null && holder.MenuPremiumDecoration.isEnabled()) {
                // This follows the same rule as getView: isAllowed false gives an activated row
                // with a visible decoration.
                if (isAllowed) {
                    holder.itemView.setActivated(false);
                    holder.MenuPremiumDecoration.setVisibility(View.GONE);
                } else {
                    holder.itemView.setActivated(true);
                    holder.MenuPremiumDecoration.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first stops notifyPremiumChanged from updating holders whose positions now
        // belong to other items.
        premiumViews.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        premiumViews.clear();
        super.notifyDataSetInvalidated();
    }

    private static class MenuViewHolder {
        TextView MenuText;
        ImageView MenuImage;
        ViewGroup MenuPremiumDecoration;
        View itemView;
    }
}
