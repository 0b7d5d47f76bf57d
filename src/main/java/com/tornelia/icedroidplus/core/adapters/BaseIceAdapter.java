/*
 * Holds the context and a theme helper shared by every list adapter subclass, which still supplies
 * the BaseAdapter item and view methods.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * Base of the app's list adapters: keeps the context and the theme helper.
 */
public abstract class BaseIceAdapter extends BaseAdapter {

    protected Context context;

    protected IceThemeUtils mTheme = new IceThemeUtils();

    public BaseIceAdapter(Context context) {
        this.context = context;
    }
}
