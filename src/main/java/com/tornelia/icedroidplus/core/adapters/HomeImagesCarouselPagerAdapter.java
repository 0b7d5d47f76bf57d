/*
 * Feeds a carousel with one image row per HomeImageInfo, loaded by URL through the shared image
 * manager. Until replaceImages swaps in a list and tells the view to redraw, the adapter shows
 * nothing. Each row hides the title and chevron views of the shared carousel layout, so only the
 * picture is left.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.HomeImageInfo;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.Collections;
import java.util.List;

public class HomeImagesCarouselPagerAdapter extends RecyclerView.Adapter<HomeImagesCarouselPagerAdapter.ViewHolder> {

    private List<HomeImageInfo> images = Collections.emptyList();
    private int imageBg;
    private final IceThemeUtils iceThemeUtils;

    public HomeImagesCarouselPagerAdapter(final IceThemeUtils iceThemeUtils) {
        this.iceThemeUtils = iceThemeUtils;
    }

    @Override
    public HomeImagesCarouselPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The theme background colour is read here because it needs a context; a row is always
        // created before it is bound, so imageBg is set by the time onBindViewHolder uses it.
        imageBg = iceThemeUtils.menuImageBg(parent.getContext());
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_carousel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeImagesCarouselPagerAdapter.ViewHolder holder, int position) {
        // The same colour drawable is shown while the image loads and if loading fails.
        final ColorDrawable bg = new ColorDrawable(imageBg);
        IceImageManager.getInstance()
                .picasso(holder.imageView.getContext())
                .load(getImage(position))
                .placeholder(bg)
                .error(bg)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * A null list becomes an empty one so that getItemCount never fails; a non-null list is stored
     * as given, not copied.
     */
    public void replaceImages(final List<HomeImageInfo> _images) {
        if (_images == null) {
            images = Collections.emptyList();
        } else {
            images = _images;
        }
        notifyDataSetChanged();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.mainCarouselImage);
            itemView.findViewById(R.id.mainCarouselTitle1).setVisibility(View.GONE);
            itemView.findViewById(R.id.mainCarouselTitle2).setVisibility(View.GONE);
            itemView.findViewById(R.id.mainCarouselChevron).setVisibility(View.GONE);
        }
    }

    private String getImage(int position) {
        // Returns null instead of a URL when the position is past the end or the entry has no
        // extra-large image, e.g. position 3 in a list of three.
        return images.size() > position && !Utility.isStringNullOrEmpty(images.get(position).ImageXLarge) ? images.get(position).ImageXLarge : null;
    }
}
