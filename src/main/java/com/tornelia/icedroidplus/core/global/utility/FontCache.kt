/*
 * Process-wide cache of typefaces loaded from assets, shared by every caller.
 */
package com.tornelia.icedroidplus.core.global.utility

import android.content.Context
import android.graphics.Typeface

/**
 * Failed lookups are stored as null too, so a missing font is only tried and logged once.
 */
private val fontCache = HashMap<String, Typeface?>()

/**
 * Loads a font from the app's assets by file name, once per name. A name that is null, empty or
 * not in the assets gives null, which leaves a view on its default typeface.
 */
fun getFontFromAssets(name: String?, context: Context): Typeface? {
    if (name.isNullOrEmpty()) {
        return null
    }
    // A plain HashMap, so lookups and inserts from different threads are serialised here.
    synchronized(fontCache) {
        return fontCache.getOrPut(name) {
            try {
                Typeface.createFromAsset(context.assets, name)
            } catch (e: RuntimeException) {
                IceLogger.e("FontCache", "Font not found: $name", e)
                null
            }
        }
    }
}
