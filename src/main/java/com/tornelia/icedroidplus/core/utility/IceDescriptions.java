/*
 * Holds the server-supplied text strings, called ICE descriptions, that are looked up by dotted
 * keys such as group.key.sub. They are kept in an in-memory map and mirrored to the
 * "IceDescriptions" SharedPreferences file. loadICEDescriptions fetches the strings for a language
 * and hands the reply to parseJson, which replaces both stores and then notifies the registered
 * listeners. prepopulate fills both stores from a caller's map. Lookups read the map first, then
 * the saved preferences. Failing both, they return a placeholder that depends on whether a load
 * has completed.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class IceDescriptions {
    /**
     * Replaced as a whole reference rather than changed in place.
     */
    private static Map<String, String> iceDescriptionMap = Collections.emptyMap();
    /**
     * Copy-on-write, so a listener may add or remove listeners during notification; adding the
     * same listener twice has no effect.
     */
    private static final Set<OnIceDescriptionsLoadedListener> loadedListeners = new CopyOnWriteArraySet<>();

    /**
     * Null until initSharedPrefsCache runs; every method that takes a Context sets it first.
     */
    private static SharedPreferences iceDescriptionsCache;
    private static boolean iceDescriptionsLoaded;

    public static final String TAG = "IceDescriptions";
	
	public static boolean loadICEDescriptions(Context context, String languageId) {
        initSharedPrefsCache(context);
        // Set false before the request, so lookups during the load, and after a failed load, fall
        // back to "..." instead of "".
        iceDescriptionsLoaded = false;

		JSONBuilder jb = new JSONBuilder();
		jb.addField("languageId", languageId);
		ServiceResponse resp = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/GetIceDescriptions", jb.toString());
        if (resp.success()) {
            try {
                JSONObject descriptions = new JSONObject(resp.mResponse);
                parseJson(context, descriptions);
                return true;
            } catch (JSONException e) {
                IceLogger.e(TAG, "could not load WSSystemFunction.asmx/GetIceDescriptions", e);
                return false;
            }
        } else {
            IceLogger.e(TAG, "could not load WSSystemFunction.asmx/GetIceDescriptions ("+resp.mError+")");
            return false;
        }
	}
	
	/**
	 * getJSONObject throws before the preferences are cleared, so a reply without "locals" leaves
	 * both stores unchanged.
	 */
	public static synchronized void parseJson(Context context, JSONObject jsonObject) throws JSONException {
        initSharedPrefsCache(context);
		JSONObject locals = jsonObject.getJSONObject("locals");
		Iterator keys = locals.keys();
		Map<String, String> map = new HashMap<>();
		String key, valueString;
		SharedPreferences.Editor editor = iceDescriptionsCache.edit();
		editor.clear();
		while (keys.hasNext()) {
			key = (String)keys.next();
			valueString = locals.getString(key);
			map.put(key, valueString);
			editor.putString(key, valueString);
		}
		// commit writes synchronously. The new map is then published and the listeners are called
		// only after the preferences hold the same contents.
		editor.commit();

		iceDescriptionMap = map;
        iceDescriptionsLoaded = true;

        notifyICEDescriptionsUpdated();
	}

	/**
	 * Keeps the caller's map object itself, so later changes to that map show up in lookups.
	 * Unlike parseJson, this does not notify the listeners.
	 */
	public static void prepopulate(Context context, Map<String, String> iceDescriptionMap) {
        initSharedPrefsCache(context);
		IceDescriptions.iceDescriptionMap = iceDescriptionMap;
		iceDescriptionsLoaded = true;

		SharedPreferences.Editor editor = iceDescriptionsCache.edit();
		editor.clear();
		for (Map.Entry<String, String> entry : iceDescriptionMap.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

    public static void initSharedPrefsCache(Context context) {
        // The application context is used, so the stored preferences object does not hold onto an
        // activity.
        iceDescriptionsCache = context.getApplicationContext().getSharedPreferences("IceDescriptions", Context.MODE_PRIVATE);
    }

    /**
     * Context-less lookups read the preferences only if some earlier call has already initialised
     * them.
     */
    public static String get(String group, String key) {
        return get((Context)null, group, key);
    }

    public static String get(Context context, String group, String key) {
        return get(context, group,key, null);
    }

	public static String get(String group, String key, String sub) {
		return get((Context)null, group, key, sub);
	}

	public static String get(Context context, String group, String key, String sub) {
		// Example: group "menu", key "title", sub "short" gives the key "menu.title.short"; with a
		// null sub it is "menu.title".
		String fullKey = group + "." + key;
		if(sub != null) fullKey += "." + sub;
		return get(context, fullKey);
	}

	public static String get(Context context, String fullKey) {
		// In debug mode the key itself is shown, for example "{menu.title}", without being
		// rendered as HTML.
		if(GlobalSettings.getInstance().debugICEDescriptions()) return '{' + fullKey + '}';
		String ret = iceDescriptionMap.get(fullKey);
		if(ret == null) {
			String defaultValue;
            if(context != null) initSharedPrefsCache(context);
			// A missing key gives "..." before any load completes and "" afterwards, unless the
			// preferences still hold a value from an earlier session.
			if(!iceDescriptionsLoaded) defaultValue = "...";
			else defaultValue = "";
			ret = iceDescriptionsCache != null ? iceDescriptionsCache.getString(fullKey, defaultValue) : defaultValue;
		}
		// Every found value and every fallback passes through IceHtmlRenderer.fromHtml, so callers
		// get that rendering's String form.
		return IceHtmlRenderer.fromHtml(ret).toString();
	}

    public static void notifyICEDescriptionsUpdated() {
        for(OnIceDescriptionsLoadedListener listener : loadedListeners) {
            listener.onIceDescriptionsLoaded();
        }
    }

    public static void addOnIceDescriptionLoadedListener(OnIceDescriptionsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public static void removeOnIceDescriptionLoadedListener(OnIceDescriptionsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public interface OnIceDescriptionsLoadedListener {
        void onIceDescriptionsLoaded();
    }
}
