/*
 * Adapts the allatro Logger interface to Timber by passing each level's message to the matching
 * Timber method. It keeps no state, so one instance can serve any number of callers.
 */
package com.tornelia.icedroidplus.core.global.utility;

import com.allatro.android.logger.Logger;

import java.util.Map;
import java.util.concurrent.Future;

import timber.log.Timber;

/**
 * Sends the allatro logger interface to Timber; context extension and log upload do nothing here.
 */
public class IceAllatroLogger implements Logger {
    @Override
    public void info(String message) {
        Timber.i(message);
    }

    @Override
    public void error(String message) {
        Timber.e(message);
    }

    @Override
    public void error(String message, Throwable t) {
        // Timber takes the throwable before the message, so the two arguments are swapped here.
        Timber.e(t, message);
    }

    @Override
    public void debug(String message) {
        Timber.d(message);
    }

    @Override
    public void warning(String message) {
        Timber.w(message);
    }

    @Override
    public Logger extendContext(Map<String, String> context) {
        // Returns this same instance, so the context map is dropped and later messages carry
        // nothing extra.
        return this;
    }

    @Override
    public Future<Object> forceLogUpload() {
        // Callers receive null instead of a Future and must check for it before waiting on an
        // upload.
        return null;
    }
}
