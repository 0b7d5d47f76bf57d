// Stand-in (mobile-key SDK public API): the callback of the SDK's callback form.
package com.allatro.mobilesdk.digitalkey.listeners;

public interface Consumer<T> {
    void accept(T value);
}
