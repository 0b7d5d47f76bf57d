/*
 * Reuses the main menu recycler adapter for a submenu, changing only the click handling so each
 * item's MenuClickListener also gets this submenu's sysFunction string.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.View;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.utility.listeners.MenuClickListener;

import java.util.List;

public class SubMenuAdapter extends RecyclerMainMenuAdapter {

    /**
     * Passed unchanged to every click listener this adapter creates.
     */
    private final String sysFunction;

    public SubMenuAdapter(Context context, List<GenericMenu> list, String sysFunction, BaseIceFragment.ChangeFragmentListener changeFragmentListener) {
        super(context, list, changeFragmentListener);
        this.sysFunction = sysFunction;
    }

    @Override
    public View.OnClickListener createClickListener(GenericMenu model) {
        return new MenuClickListener(context, sysFunction, changeFragmentListener, model);
    }

}
