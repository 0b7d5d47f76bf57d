// Stand-in of the lock-box framework's ContentValues helpers (outside code no registry serves): a
// null value is stored as an explicit null so every column is written.
package com.brivono.fs.trframework;

import android.content.ContentValues;

final class ContentValuesUtil {
	private ContentValuesUtil() {
	}

	static void put(ContentValues values, String key, Long value) {
		values.put(key, value);
	}

	static void put(ContentValues values, String key, Integer value) {
		values.put(key, value);
	}

	static void put(ContentValues values, String key, Double value) {
		values.put(key, value);
	}

	static void put(ContentValues values, String key, String value) {
		values.put(key, value);
	}

	static void put(ContentValues values, String key, byte[] value) {
		values.put(key, value);
	}

	static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, (Boolean) value);
		} else {
			values.put(key, value.toString());
		}
	}
}
