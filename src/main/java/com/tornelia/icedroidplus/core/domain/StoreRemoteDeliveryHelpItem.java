/*
 * A plain holder for one help entry: its text plus a small and an original-size picture address.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * One picture and text of the delivery-location help page.
 */
public class StoreRemoteDeliveryHelpItem {
    public String text;
    public String imageSmall;
    public String imageOriginal;
}
