package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for any of the different languages supported by ICE
 */
public abstract class Language<T extends Language> {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    public static final String TAG = "Language";

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public String mId;                  // id of this language
    public String mCode;
    public String mName;
    public String mFlag;                // url of the flag image
    public String mDisplayName;         // name of the language presented to the user, as translated

    // collection of all supported languages
    public List<T> mLanguages = Collections.emptyList();

    // default language object
    public T mDefaultLanguage;

    // used internally to instantiate parsed languages
    private Class<T> mClazz;

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    public Language(Class<T> clazz) {
        mClazz = clazz;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public interface methods
    ///////////////////////////////////////////////////////////////////////////

    public void parseJson(String json) {
        try {
            parseJson(new JSONArray(json));
        }
        catch (JSONException | IllegalAccessException | InstantiationException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
    }

    /**
     * The parsed list is built apart and assigned only at the end, so a parse error leaves the
     * previous list in place.
     */
    public void parseJson(JSONArray json) throws JSONException, InstantiationException, IllegalAccessException {
        // create a temporary list
        List<T> languages = new ArrayList<>(json.length());

        // iterate over all languages and parse
        for (int i = 0; i < json.length(); i++) {
            JSONObject o = json.getJSONObject(i);
            // The concrete class needs an accessible no-argument constructor, or newInstance
            // throws and the whole list is dropped.
            T lang = mClazz.newInstance();

            // optString turns missing keys into empty strings, so entries always have non-null
            // fields. The id key is lowercase unlike the other keys.
            lang.mId = o.optString("languageId");
            lang.mCode = o.optString("LanguageCode");
            lang.mName = o.optString("LanguageName");
            lang.mFlag = o.optString("LanguageFlag");

            lang.mDisplayName = o.optString("LanguageDisplayName");

            // use name if empty display name
            if (Utility.isStringNullOrEmpty(lang.mDisplayName)) {
                lang.mDisplayName = lang.mName;
            }

            languages.add(lang);
        }

        mLanguages = languages;
    }

    public void load(String url) {
        ServiceResponse response = Utility.post(url, "{}");

        // A failed request keeps the earlier list.
        if (response.success()) {
            parseJson(response.mResponse);
        }
    }

    /**
     * An id not present in the list leaves the previous default as is; with duplicate ids the last
     * match wins.
     */
    public void updateDefaultLanguage(String id) {
        if (mLanguages != null) {
            if (id != null) {
                for (T language : mLanguages) {
                    if (id.equals(language.mId)) {
                        mDefaultLanguage = language;
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface methods
    ///////////////////////////////////////////////////////////////////////////

    // method for loading a language list
    public abstract void load(Context context, String url);

    // method for getting language count
    public abstract int getCount();

    // method for getting a language by id
    public abstract T findById(String id);

    // methods for getting the language id or code from settings
    public abstract String getLanguageId(Context context);
    public abstract String getLanguageCode(Context context);

    ///////////////////////////////////////////////////////////////////////////
    // Change handler
    ///////////////////////////////////////////////////////////////////////////

    public interface OnLanguageChangedListener {
        public void onLanguageChanged();
    }

    // global collection of language change listeners
    private static final Set<OnLanguageChangedListener> mOnLanguageChangedListeners = new HashSet<>();

    public static void addOnLanguageChangedListener(OnLanguageChangedListener o) {
        synchronized (mOnLanguageChangedListeners) {
            mOnLanguageChangedListeners.add(o);
        }
    }

    public static void removeOnLanguageChangedListener(OnLanguageChangedListener o) {
        synchronized (mOnLanguageChangedListeners) {
            mOnLanguageChangedListeners.remove(o);
        }
    }

    /**
     * Listeners run while the lock is held; a listener that adds or removes itself from the same
     * thread changes the set during iteration and throws.
     */
    public static void notifyLanguageChanged() {
        synchronized (mOnLanguageChangedListeners) {
            for (final OnLanguageChangedListener o : mOnLanguageChangedListeners) {
                o.onLanguageChanged();
            }
        }
    }
}
