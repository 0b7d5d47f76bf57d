// Stand-in of the lock-box framework's table-row contract (outside code no registry serves).
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

interface DatabaseEntity {
	String[] getColumnNames();

	String[] getColumnTypes();

	ContentValues toContentValues();

	void populateFromCursor(Cursor cursor);

	String getTableName();

	String getWhereClause();

	String[] getWhereArgs();

	String getGroupBy();
}
