/*
 * Holds one fixed value and a flag that flips the first time the value is taken.
 */
package com.tornelia.icedroidplus.core.mobilekey.util;

/**
 * A value handed from a view model to its screen once: the first getContentIfNotHandled takes it,
 * later ones get null. peekContent always gives the value.
 */
public class Event<T> {

    private final T content;

    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Synchronized, so when two callers race, only one of them gets the value.
     */
    public synchronized T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    /**
     * The value while no one has taken it yet, without taking it.
     */
    public synchronized T getIfNotHandled() {
        // Leaves the flag unset. A null content can't be told apart from a handled one here.
        return hasBeenHandled ? null : content;
    }

    public T peekContent() {
        return content;
    }
}
