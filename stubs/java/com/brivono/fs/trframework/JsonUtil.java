// Stand-in of the lock-box framework's JSON helpers (outside code no registry serves).
package com.brivono.fs.trframework;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtil {
	private JsonUtil() {
	}

	/** Puts the value, a null one as JSON null, so the key is always present. */
	static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			FrameworkLog.logError(JsonUtil.class, "put", e);
		}
	}

	/** Null for null or text that is not a JSON object. */
	static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			FrameworkLog.logError(JsonUtil.class, "parse", e);
			return null;
		}
	}
}
