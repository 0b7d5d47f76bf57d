/*
 * A no-argument callback: it carries only the fact that the search ended.
 */
package com.tornelia.icedroidplus.core.global.listeners;

/**
 * Told when a searchable model has finished its search.
 */
public interface OnSearchCompleteListener {
    void searchComplete();
}
