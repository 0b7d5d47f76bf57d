/*
 * Shows card menus as carousel pages, each with an image and two titles. replaceMenus hands a new
 * list to an AsyncListDiffer, which compares it with the current list off the main thread and then
 * sends item changes to this adapter. The count, the binding and getItem all read the differ's
 * current list. The image background colour comes from the theme when a holder is created and
 * serves as the placeholder and error image. One click listener is attached to each page and to
 * both of its titles.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.List;

/**
 * Adapter to show carousel images for each menu item
 */
public class CardMenuCarouselPagerAdapter extends RecyclerView.Adapter<CardMenuCarouselPagerAdapter.ViewHolder> {

    /**
     * Written by onCreateViewHolder and read by onBindViewHolder, which RecyclerView calls only
     * after at least one holder has been created.
     */
    private int imageBg;
    private final IceThemeUtils iceThemeUtils;
    private final View.OnClickListener carouselClickListener;

    private final AsyncListDiffer<CardMenu> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<CardMenu>() {
        @Override
        public boolean areItemsTheSame(@NonNull CardMenu oldItem, @NonNull CardMenu newItem) {
            // Items are matched by equals, so a menu in the new list that equals one in the old
            // list is treated as the same item.
            return oldItem.equals(newItem);
        }

        /**
         * Always reports the contents as changed, so every item is rebound on each update.
         * @param oldItem
         * @param newItem
         * @return always false
         */
        @Override
        public boolean areContentsTheSame(@NonNull CardMenu oldItem, @NonNull CardMenu newItem) {
            return false;
        }
    });


    public CardMenuCarouselPagerAdapter(IceThemeUtils iceThemeUtils, View.OnClickListener carouselClickListener){
        this.iceThemeUtils = iceThemeUtils;
        this.carouselClickListener = carouselClickListener;
    }

    @NonNull
    @Override
    public CardMenuCarouselPagerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Recomputed for each new holder from the parent's context.
        imageBg = iceThemeUtils.menuImageBg(parent.getContext());
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_carousel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position){
        // A new drawable is made on every bind and shown both while the image loads and if loading
        // fails.
        final ColorDrawable bgdrawable = new ColorDrawable(imageBg);

        CardMenu item = differ.getCurrentList().get(position);

        // With Picasso, calling into() on a reused image view replaces any earlier request for
        // that view, so a previous page's image does not land on this one.
        IceImageManager.getInstance().picasso(holder.imageView.getContext())
                .load(item.carouselImage)
                .placeholder(bgdrawable)
                .error(bgdrawable)
                .into(holder.imageView);

        holder.title1.setText(item.description);
        holder.title2.setText(item.title);

        // The same listener serves every page and every title; it receives only the clicked view,
        // not the position.
        holder.itemView.setOnClickListener(carouselClickListener);
        holder.title1.setOnClickListener(carouselClickListener);
        holder.title2.setOnClickListener(carouselClickListener);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * Indexes into the differ's current list, which changes only once a submitted diff has been
     * applied.
     */
    public GenericMenu getItem(final int index) {
        return differ.getCurrentList().get(index);
    }

    public void replaceMenus(final List<CardMenu> menus) {
        // The diff runs in the background; until it finishes, getItemCount and getItem still
        // reflect the previous list.
        differ.submitList(menus);
    }

    /**
     * Finds the three child views once, so later binds do not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView title1;
        private final TextView title2;

        public ViewHolder(View view){
            super(view);
            imageView = itemView.findViewById(R.id.mainCarouselImage);
            title1 = itemView.findViewById(R.id.mainCarouselTitle1);
            title2 = itemView.findViewById(R.id.mainCarouselTitle2);
        }
    }

}
