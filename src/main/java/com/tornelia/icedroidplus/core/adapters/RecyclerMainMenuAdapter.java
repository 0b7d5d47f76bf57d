/*
 * Shows a list of GenericMenu entries as fixed-width tiles in a RecyclerView and marks premium
 * entries as locked while the guest user lacks premium access. While the adapter is attached to a
 * RecyclerView it is registered with the GuestUserInfo singleton, which can call
 * notifyPremiumChanged to have every tile bound again against the current premium state.
 * onCreateViewHolder builds and themes a tile once, and onBindViewHolder fills it for each
 * position and attaches its touch and click listeners. createClickListener is the hook a subclass
 * can override to change what a tap does.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.listeners.ListActiveOnTouchListener;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuClickListener;

import java.util.List;

public class RecyclerMainMenuAdapter extends BaseIceRecyclerAdapter implements PremiumAdapter {

    public static final String TAG = "RecyclerMainMenuAdapter";

    //region Variables.
    private List<? extends GenericMenu> menus;

    private LayoutInflater inflater;

    /**
     * Left package-private and handed unchanged to every MainMenuClickListener that
     * createClickListener builds.
     */
    BaseIceFragment.ChangeFragmentListener changeFragmentListener;
    //endregion

    //region Class lifecycle.

    public RecyclerMainMenuAdapter(Context context, List<? extends GenericMenu> menus, BaseIceFragment.ChangeFragmentListener changeFragmentListener) {
        super(context);
        // The list is kept by reference, so later changes to the caller's list only show up after
        // a notify call.
        this.menus = menus;
        this.changeFragmentListener = changeFragmentListener;
        // Built once from the constructor context and reused for every tile that
        // onCreateViewHolder inflates.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration lasts only while the adapter is attached; onDetachedFromRecyclerView
        // removes it again from the same singleton.
        GuestUserInfo.getInstance().registerAdapter(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        GuestUserInfo.getInstance().removeAdapter(this);
    }
    //endregion

    //region Overrides.
    @Override
    public void notifyPremiumChanged(boolean allowed) {
        // Marks every position from 0 to getItemCount() as changed, so onBindViewHolder runs for
        // each visible tile and reads isPremiumAllowed again.
        notifyItemRangeChanged(0, this.getItemCount());
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int inflate) {
        ViewGroup menuItem;
        TextView menuTitle;
        ImageView menuImage;
        ViewGroup premiumDecoration;

        menuItem = (ViewGroup)inflater.inflate(R.layout.recycler_menu_item_layout, parent, false);
        // Each tile is the screen width divided by menu_items_per_page, so that many tiles fill
        // the screen; for example 1080 px over 4 gives 270 px, and integer division drops any
        // remainder. The height matches the parent.
        menuItem.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels / context.getResources().getInteger(R.integer.menu_items_per_page), ViewGroup.LayoutParams.MATCH_PARENT));
        menuTitle = (TextView)menuItem.findViewById(R.id.menuItemName);
        menuTitle.setBackground(mTheme.colorCardBgGradient(context));
        menuImage = (ImageView)menuItem.findViewById(R.id.menuItemImage);
        premiumDecoration = (ViewGroup)menuItem.findViewById(R.id.menuItemPremiumDecoration);
        // Tablets get a border width argument of 5 and other devices get 2; the next line makes a
        // second call with the same width for the selected-state decoration.
        premiumDecoration.setBackground(mTheme.premiumMenuBorderSelector(context, Utility.isTabletDevice(context)?5:2));
        menuItem.findViewById(R.id.menuItemSelectedDecoration).setBackground(mTheme.premiumMenuBorderSelector(context, Utility.isTabletDevice(context)?5:2));
        menuItem.findViewById(R.id.menuItemPremiumIndicator).setBackground(mTheme.premiumMenuIndicatorSelector(context));
        ((ImageView)menuItem.findViewById(R.id.menuItemPremiumIndicatorImage)).setImageDrawable(mTheme.premiumCrownSelector(context));

        // Only the four views that the bind step changes are kept; the premium indicator and its
        // crown image stay as themed here.
        return new MenuViewHolder(menuTitle, menuImage, premiumDecoration, menuItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder vH = (MenuViewHolder)holder;
        vH.MenuText.setText(menus.get(position).title);
        // The title serves as both the visible label and the accessibility description of the
        // tile.
        vH.MenuParent.setContentDescription(menus.get(position).title);
        vH.MenuParent.setFocusable(true);
        IceImageManager.getInstance().loadImage(context, menus.get(position).imageMedium, vH.MenuImage);
        // The lock is shown only when the entry is premium and the guest lacks premium. Both
        // branches set the activated flag and the decoration's visibility, so a reused holder
        // never keeps the previous entry's state.
        if (menus.get(position).isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()){
            vH.MenuParent.setActivated(true);
            vH.MenuPremiumDecoration.setVisibility(View.VISIBLE);
        }else{
            vH.MenuParent.setActivated(false);
            vH.MenuPremiumDecoration.setVisibility(View.GONE);
        }
        // Enabled follows isPremium alone, separate from whether access is currently allowed.
        vH.MenuPremiumDecoration.setEnabled(menus.get(position).isPremium);
        // New listeners are created on every bind and replace the ones a reused tile carried for
        // its previous position.
        vH.MenuParent.setOnTouchListener(new ListActiveOnTouchListener(holder));
        vH.MenuParent.setOnClickListener(createClickListener(menus.get(position)));
    }
    //endregion

    //region Overridable.
    protected View.OnClickListener createClickListener(GenericMenu menu) {
        // Default tap behaviour: a MainMenuClickListener for this entry that uses the adapter's
        // context and fragment-change listener.
        return new MainMenuClickListener(context, changeFragmentListener, menu);
    }
    //endregion

    //region View holders.
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views cached at creation so binding needs no findViewById lookups.
         */
        TextView MenuText;
        ImageView MenuImage;
        ViewGroup MenuPremiumDecoration;
        ViewGroup MenuParent;

        MenuViewHolder(TextView menuText, ImageView menuImage, ViewGroup premiumDecoration, ViewGroup parentLayout) {
            // The inflated tile is the holder's itemView and is also kept as MenuParent.
            super(parentLayout);
            this.MenuText = menuText;
            this.MenuImage = menuImage;
            this.MenuPremiumDecoration = premiumDecoration;
            this.MenuParent = parentLayout;
        }
    }
    //endregion
}
