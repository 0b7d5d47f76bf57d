/*
 * Base for a list row that keeps the context, layout inflater and item given at construction so a
 * subclass can build its view. getView receives a position, a previously built view that may be
 * reused, and the parent, and returns the row's view.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class for a list row
 */
public abstract class Row<T> {

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    protected Context mContext;
    protected LayoutInflater mInflater;

    /**
     * Set only in the constructor; subclasses read it when building the view.
     */
    protected T mItem;

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    public Row(Context context, LayoutInflater inflater, T item) {
        mContext = context;
        mInflater = inflater;
        mItem = item;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public abstract View getView(int groupPosition, View cachedView, ViewGroup parent);
}
