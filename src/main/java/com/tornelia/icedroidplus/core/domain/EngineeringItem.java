/*
 * Carries only the item's display name, read from the ItemName key.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * A thing that engineering can be asked to fix.
 */
public class EngineeringItem {
    public String ItemName;
}
