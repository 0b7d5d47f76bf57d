/*
 * Property-level language list held in a lazily created shared instance, with the same behaviour
 * as the brand list. load fetches and parses languages through the base class, then sets the
 * default from the language_default_guid resource. findById falls back to that default. Both
 * getters read the id cached under "language", so the brand and property lists resolve the same
 * stored id against their own entries.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

/**
 * PropertyLanguage - class representing the property languages.
 *
 * This class is just like the BrandLanguage which extends Language
 */
public class PropertyLanguage extends Language<PropertyLanguage> {

    ///////////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////////

    private static PropertyLanguage instance;

    /**
     * Created on first call; later calls reuse it.
     */
    public static PropertyLanguage getInstance() {
        if (instance == null) {
            instance = new PropertyLanguage();
        }
        return instance;
    }

    public PropertyLanguage() {
        super(PropertyLanguage.class);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void load(Context context, String url) {
        super.load(url);
        // Runs after the list is loaded so the default is looked up among the new entries. An
        // unmatched id leaves the previous default in place.
        updateDefaultLanguage(context.getString(R.string.language_default_guid));
    }

    @Override
    public int getCount() {
        return mLanguages.size();
    }

    @Override
    public PropertyLanguage findById(String id) {

        if (mLanguages != null) {
            for (PropertyLanguage lang : mLanguages) {
                if (lang.mId.equals(id)) {
                    return lang;
                }
            }
        }

        // Fallback for unknown ids and a null list; null until a load has found the default id.
        return mDefaultLanguage;
    }

    @Override
    public String getLanguageId(Context context) {
        if (context != null) {

            final String cachedLanguageId = IceCache.get(context, "language", context.getString(R.string.language_default_guid));
            final PropertyLanguage lang = findById(cachedLanguageId);
            // Falls back to the cached id itself when neither it nor a default resolves.
            return lang != null ? lang.mId : cachedLanguageId;

        } else {
            return null;
        }
    }

    @Override
    public String getLanguageCode(Context context) {
        if (context != null) {

            final String cachedLanguageId = IceCache.get(context, "language", context.getString(R.string.language_default_guid));
            final PropertyLanguage lang = findById(cachedLanguageId);
            // Null when the cached id is unknown and no default is set.
            if (lang != null) {
                return lang.mCode;
            }
        }
        return null;
    }
}
