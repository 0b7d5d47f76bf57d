/*
 * Wraps Timber with static helpers that add a timestamp and write only while isLoggingEnabled is
 * set. The class's static block plants a FrozenTree once, and that tree drops every message unless
 * logging is on or the tag is the fatal one. logCrash uses that fatal tag to always reach logcat
 * and appends the stack trace to a file named after the package in external storage.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.tornelia.icedroidplus.core.utility.ActivityAccess;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.joda.time.DateTime;

import timber.log.Timber;

public class IceLogger {

    /**
     * Checked both by the helpers and by FrozenTree, so plain Timber calls elsewhere are silenced
     * too while it is false.
     */
    public static boolean isLoggingEnabled = false;
    public static long MAX_LOG_FILE_SIZE = 1024 * 1024 * 100;
    public static final String FATAL_ERROR_TAG = "fatal";

    static {
        Timber.plant(new FrozenTree());
    }

    public static void v(String tag, String message) {
        if (isLoggingEnabled) {
            // Each message is prefixed with the current time as an ISO string.
            Timber.tag(tag).v(DateTime.now().toString() + " " + message);
        }
    }

    public static void i(String tag, String message) {
        if (isLoggingEnabled) {
            Timber.tag(tag).i(DateTime.now().toString() + " " + message);
        }
    }

    public static void d(String tag, String message) {
        if (isLoggingEnabled) {
            Timber.tag(tag).d(DateTime.now().toString() + " " + message);
        }
    }

    public static void e(String tag, String message) {
        if (isLoggingEnabled) {
            Timber.tag(tag).e(DateTime.now().toString() + " " + message);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        // The exception is recorded even when logging is disabled, before the flag is checked.
        ActivityAccess.getInstance().recordException(t);
        if (isLoggingEnabled) {
            Timber.tag(tag).e(t, DateTime.now().toString() + " " + message);
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (isLoggingEnabled) {
            Timber.tag(tag).w(t, DateTime.now().toString() + " " + message);
        }
    }

    public static void w(String tag, String message) {
        if (isLoggingEnabled) {
            Timber.tag(tag).w(DateTime.now().toString() + " " + message);
        }
    }

    public static void logCrash(final Context context, final Throwable ex){
        // The fatal tag lets this line through FrozenTree even when logging is off.
        Timber.tag(FATAL_ERROR_TAG).e(ex);

        final String packageName = context.getPackageName();

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Locking on the class serializes crash writes, so two entries never interleave in the
            // shared file.
            synchronized(IceLogger.class) {

                PrintWriter printWriter = null;

                try {
                    String fileName = packageName.replace(".", "_") + ".log";
                    String pathName = Environment.getExternalStorageDirectory() + "/" + fileName;

                    File logFile = new File(pathName);
                    // Once the file reaches MAX_LOG_FILE_SIZE it is deleted and restarted empty,
                    // so the log never grows past about 100 MiB plus one entry.
                    if (logFile.length() >= MAX_LOG_FILE_SIZE) {
                        logFile.delete();
                        logFile.createNewFile();
                    }

                    //### open the file for writing and append ###
                    FileWriter writer = new FileWriter(logFile, true);
                    //### write the entry ###
                    writer.append("\n\n").append(DateTime.now().toString()).append("\n");
                    printWriter = new PrintWriter(writer);
                    ex.printStackTrace(printWriter);
                    printWriter.flush();
                    printWriter.close();
                } catch (Throwable t) {
                    // This untagged error does not carry the fatal tag, so it is printed only
                    // while logging is enabled.
                    Timber.e(t);
                } finally {
                    if(printWriter != null){
                        printWriter.close();
                    }
                }
            }
        });
    }

    public static class FrozenTree extends Timber.DebugTree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Messages logged through the fatal tag pass whatever the flag says; all others need
            // isLoggingEnabled.
            if (isLoggingEnabled || FATAL_ERROR_TAG.equals(tag)) {
                super.log(priority, tag, message, t);
            }
        }
    }
}
