// Stand-in of the lock-box framework's cursor helpers (outside code no registry serves): a column
// the query did not return, or a null value, reads as null.
package com.brivono.fs.trframework;

import android.database.Cursor;

final class CursorUtil {
	private CursorUtil() {
	}

	private static int column(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return index < 0 || cursor.isNull(index) ? -1 : index;
	}

	static Long getLong(Cursor cursor, String name) {
		int index = column(cursor, name);
		return index < 0 ? null : cursor.getLong(index);
	}

	static Integer getInt(Cursor cursor, String name) {
		int index = column(cursor, name);
		return index < 0 ? null : cursor.getInt(index);
	}

	static Double getDouble(Cursor cursor, String name) {
		int index = column(cursor, name);
		return index < 0 ? null : cursor.getDouble(index);
	}

	static String getString(Cursor cursor, String name) {
		int index = column(cursor, name);
		return index < 0 ? null : cursor.getString(index);
	}

	static byte[] getBlob(Cursor cursor, String name) {
		int index = column(cursor, name);
		return index < 0 ? null : cursor.getBlob(index);
	}

	static Boolean getBoolean(Cursor cursor, String name) {
		int index = column(cursor, name);
		return index < 0 ? null : cursor.getInt(index) != 0;
	}
}
