/*
 * Implementers receive the new premium status as the allowed flag and update their items.
 */
package com.tornelia.icedroidplus.core.adapters;

/**
 * An adapter whose items can be locked behind premium; told when the guest's premium status
 * changes.
 */
public interface PremiumAdapter {
    void notifyPremiumChanged(boolean allowed);
}
