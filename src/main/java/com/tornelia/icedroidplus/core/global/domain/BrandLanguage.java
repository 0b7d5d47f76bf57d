/*
 * Brand-level language list kept in one lazily created instance. load posts to a URL through the
 * base class, parses the returned language array, and then picks as default the entry whose id
 * equals the language_default_guid string resource. findById falls back to that default when an id
 * is not found. The id and code getters resolve the language id stored in IceCache under
 * "language", passing the same resource as the fallback value.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

/**
 * Class representing the brand languages
 */
public class BrandLanguage extends Language<BrandLanguage> {

    ///////////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////////

    private static BrandLanguage instance;

    /**
     * Created on first call; later calls return the same object.
     */
    public static BrandLanguage getInstance() {
        if (instance == null) {
            instance = new BrandLanguage();
        }
        return instance;
    }

    public BrandLanguage() {
        super(BrandLanguage.class);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void load(Context context, String url) {
        super.load(url);
        // Must follow super.load, because the default is chosen from the freshly loaded list. If
        // the request fails or no id matches, mDefaultLanguage keeps its earlier value.
        updateDefaultLanguage(context.getString(R.string.language_default_guid));
    }

    @Override
    public int getCount() {
        return mLanguages.size();
    }

    @Override
    public BrandLanguage findById(String id) {

        if (mLanguages != null) {
            for (BrandLanguage lang : mLanguages) {
                if (lang.mId.equals(id)) {
                    return lang;
                }
            }
        }

        // Returned for an unknown id and when the list is null; it is null until a load finds the
        // default id.
        return mDefaultLanguage;
    }

    @Override
    public String getLanguageId(Context context) {
        if (context != null) {

            final String cachedLanguageId = IceCache.get(context, "language", context.getString(R.string.language_default_guid));
            final BrandLanguage lang = findById(cachedLanguageId);
            // If neither the cached id nor a default resolves, the raw cached id is returned
            // unchanged.
            return lang != null ? lang.mId : cachedLanguageId;

        } else {
            return null;
        }
    }

    @Override
    public String getLanguageCode(Context context) {
        if (context != null) {

            final String cachedLanguageId = IceCache.get(context, "language", context.getString(R.string.language_default_guid));
            final BrandLanguage lang = findById(cachedLanguageId);
            // Null when the cached id is unknown and no default has been loaded.
            if (lang != null) {
                return lang.mCode;
            }
        }
        return null;
    }
}
