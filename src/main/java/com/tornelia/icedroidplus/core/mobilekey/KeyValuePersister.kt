/*
 * Wraps the platform's SharedPreferences in a small typed get, put and remove interface, so
 * callers depend on KeyValuePersister rather than on preferences directly. Every write opens its
 * own editor and applies it, so each put or remove is a separate edit.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.SharedPreferences

/**
 * Small key-value store behind the mobile-key persisters.
 */
interface KeyValuePersister {
    fun putInt(key: String, value: Int)
    fun getInt(key: String, default: Int): Int
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, default: Boolean): Boolean
    fun putString(key: String, value: String)
    fun getString(key: String, default: String): String
    fun remove(key: String)
}

class KeyValuePersisterImpl(private val sharedPreferences: SharedPreferences) : KeyValuePersister {
    override fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    override fun getInt(key: String, default: Int) = sharedPreferences.getInt(key, default)

    override fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    override fun getBoolean(key: String, default: Boolean) = sharedPreferences.getBoolean(key, default)

    override fun putString(key: String, value: String) = sharedPreferences.edit().putString(key, value).apply()

    /**
     * The platform types getString's result as nullable, so a null falls back to the caller's
     * default and this method never returns null.
     */
    override fun getString(key: String, default: String) = sharedPreferences.getString(key, default) ?: default

    override fun remove(key: String) = sharedPreferences.edit().remove(key).apply()
}
