/*
 * Reads and writes single values in one private SharedPreferences file whose name comes from the
 * general_preferences string resource. Each write opens its own editor and commits with apply,
 * which updates the in-memory values at once and writes to disk in the background; reads use the
 * same file, so a get right after a put sees the new value.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornelia.icedroidplus.core.R;

public class IceCache {
    
    /**
     * The overload is picked by the static type of value: put(ctx, "k", 5) stores an int, and a
     * later get(ctx, "k", 5L) calls getLong and throws ClassCastException, so each key must be
     * read with the type it was written with.
     */
    public static void put(Context context, final String key, final String value) {
        SharedPreferences.Editor prefs = getEditor(context);
        prefs.putString(key, value);
        prefs.apply();
    }
    
    public static void put(Context context, final String key, final int value) {
        SharedPreferences.Editor prefs = getEditor(context);
        prefs.putInt(key, value);
        prefs.apply();
    }
    
    public static void put(Context context, final String key, final long value) {
        SharedPreferences.Editor prefs = getEditor(context);
        prefs.putLong(key, value);
        prefs.apply();
    }
    
    public static void put(Context context, final String key, final boolean value) {
        SharedPreferences.Editor prefs = getEditor(context);
        prefs.putBoolean(key, value);
        prefs.apply();
    }
    
    public static void put(Context context, final String key, final float value) {
        SharedPreferences.Editor prefs = getEditor(context);
        prefs.putFloat(key, value);
        prefs.apply();
    }
    
    /**
     * A null or empty key array does nothing; otherwise all keys are removed in one editor with a
     * single apply, and keys that are absent are ignored.
     */
    public static void remove(Context context, final String... key) {
        if (key != null && key.length > 0) {
            SharedPreferences.Editor prefs = getEditor(context);
            for (String k : key) {
                prefs.remove(k);
            }
            prefs.apply();
        }
    }
    
    /**
     * Returns valueIfNotFound only when the key is absent; a stored value of another type throws
     * instead.
     */
    public static String get(Context context, final String key, final String valueIfNotFound) {
        SharedPreferences prefs = getCache(context);
        return prefs.getString(key, valueIfNotFound);
    }
    
    public static int get(Context context, final String key, final int valueIfNotFound) {
        SharedPreferences prefs = getCache(context);
        return prefs.getInt(key, valueIfNotFound);
    }
    
    public static long get(Context context, final String key, final long valueIfNotFound) {
        SharedPreferences prefs = getCache(context);
        return prefs.getLong(key, valueIfNotFound);
    }
    
    public static boolean get(Context context, final String key, final boolean valueIfNotFound) {
        SharedPreferences prefs = getCache(context);
        return prefs.getBoolean(key, valueIfNotFound);
    }
    
    public static float get(Context context, final String key, final float valueIfNotFound) {
        SharedPreferences prefs = getCache(context);
        return prefs.getFloat(key, valueIfNotFound);
    }
    
    /**
     * Removes every key stored in this file.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor prefs = getEditor(context);
        prefs.clear();
        prefs.apply();
    }
    
    public static boolean contains(Context context, final String key) {
        SharedPreferences prefs = getCache(context);
        return prefs.contains(key);
    }
    
    /**
     * Both helpers resolve the file name from the resource on each call, so changing the resource
     * moves every read and write to a different file together.
     */
    private static SharedPreferences getCache(Context context) {
        return context.getSharedPreferences(context.getString(R.string.general_preferences), Context.MODE_PRIVATE);
    }
    
    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.general_preferences), Context.MODE_PRIVATE);
        return pref.edit();
    }
}
