/*
 * Lists the languages a user can choose, each row showing a flag image and a display name, in one
 * of two modes. In list mode a check mark is activated on the row whose id matches
 * persistedLanguageId. In dashboard mode the text uses the active list colours and the caller
 * supplies the row layout. Both public constructors call the private one, which fixes the mode.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguagesAdapter extends BaseIceAdapter {
    public static final String TAG = "MessagesAdapter";

    private List<PropertyLanguage> languages = Collections.emptyList();
    private String persistedLanguageId;
    private int itemLayoutId;
    private boolean dashboardItem;

    private LanguagesAdapter(
            final Context context,
            final List<PropertyLanguage> languages,
            final String persistedLanguageId,
            @LayoutRes final int itemLayoutId,
            boolean dashboardItem
    ) {
        super(context);
        this.persistedLanguageId = persistedLanguageId;
        this.itemLayoutId = itemLayoutId;
        this.dashboardItem = dashboardItem;
        // The list is copied only when it has entries; null or empty input leaves the shared empty
        // list, so getCount returns 0.
        if(languages != null && languages.size() > 0) {
            this.languages = new ArrayList<>(languages);
        }
    }

    /**
     * List mode: the fixed language_item_layout with the themed check mark.
     */
    public LanguagesAdapter(Context context, List<PropertyLanguage> languages, String persistedLanguageId) {
        this(context, languages, persistedLanguageId,
                R.layout.language_item_layout,
                false);
    }

    public LanguagesAdapter(
            final Context context,
            final List<PropertyLanguage> languages,
            final String persistedLanguageId,
            @LayoutRes final int itemLayoutId) {
        // Dashboard mode: the caller's layout, with a themed text colour instead of a check mark.
        this(context, languages, persistedLanguageId, itemLayoutId, true);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public PropertyLanguage getItem(int position) {
        return languages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageItemHolder holder = null;
        View v = null;

        if (convertView == null) {
            holder = new LanguageItemHolder();

            v = LayoutInflater.from(context).inflate(itemLayoutId, null);

            holder.pbFlagProgress = (ProgressBar) v.findViewById(R.id.flagprogress);
            holder.ivFlag = (ImageView) v.findViewById(R.id.flag);
            holder.tvpName = (TextView) v.findViewById(R.id.item);

            // Styling is applied only on inflation and follows the mode fixed at construction,
            // because recycled rows keep it.
            if(dashboardItem) {
                holder.tvpName.setTextColor(mTheme.listItemActiveTextSelector(context));
            }
            else {
                ((ImageView) v.findViewById(R.id.check)).setImageDrawable(mTheme.checkmarkSelector(context));
            }

            v.setTag(holder);
        } else {
            holder = (LanguageItemHolder) convertView.getTag();
            v = convertView;
        }

        IceImageManager.getInstance().loadImage(context, languages.get(position).mFlag, holder.ivFlag);

        holder.tvpName.setText(languages.get(position).mDisplayName);

        // The progress bar is hidden and the flag is shown on every bind, so a recycled row never
        // keeps a loading state.
        holder.pbFlagProgress.setVisibility(View.GONE);
        holder.ivFlag.setVisibility(View.VISIBLE);

        // Layouts without a check view skip the selection mark; otherwise the mark is set or
        // cleared on every bind so that a recycled row does not keep a stale one.
        if(v.findViewById(R.id.check) != null) {
            if (languages.get(position).mId.equals(persistedLanguageId)) {
                v.findViewById(R.id.check).setActivated(true);
            } else {
                v.findViewById(R.id.check).setActivated(false);
            }
        }

        return v;
    }

    private static class LanguageItemHolder {
        TextView tvpName;
        ImageView ivFlag;
        ProgressBar pbFlagProgress;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
