/*
 * Contract for main-menu screens: open an entry either by its system-function string or by a menu
 * object.
 */
package com.tornelia.icedroidplus.core.fragments;

import com.tornelia.icedroidplus.core.domain.GenericMenu;

/**
 * The main menu screen, on phones and on tablets.
 */
public interface MainMenuFragment {
    /**
     * Opens the menu entry with this system function; false when there is none.
     */
    boolean openMenu(String systemFunction);

    void openMenu(GenericMenu menu);
}
