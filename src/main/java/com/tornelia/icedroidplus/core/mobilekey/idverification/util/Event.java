/*
 * Adds nothing to the mobile-key Event; the constructor only passes the content on.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.util;

/**
 * The ID-verification screens' name for the mobile-key Event.
 */
public class Event<T> extends com.tornelia.icedroidplus.core.mobilekey.util.Event<T> {
    public Event(T content) {
        super(content);
    }
}
