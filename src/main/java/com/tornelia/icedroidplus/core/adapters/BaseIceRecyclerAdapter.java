/*
 * Gives RecyclerView adapters the same shared context and per-adapter theme helper as the
 * list-view base, with holders typed only as the generic RecyclerView.ViewHolder.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * RecyclerView counterpart of BaseIceAdapter: keeps the context and the theme helper.
 */
public abstract class BaseIceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected IceThemeUtils mTheme = new IceThemeUtils();

    public BaseIceRecyclerAdapter(Context context) {
        this.context = context;
    }
}
