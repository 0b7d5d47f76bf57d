/*
 * A plain holder for one printer's identifier, organization name, model and address, with no
 * parsing of its own.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * A printer of the print service near the hotel.
 */
public class PrinterOnInfo {
    public String printerId;
    public String organizationName;
    public String printerModel;
    public String address;
}
