// Stand-in of the lock-box framework's SQLite statement builder (outside code no registry serves):
// table and column names only, no values.
package com.brivono.fs.trframework;

import java.util.Map;

final class SqlBuilder {
	private SqlBuilder() {
	}

	static String addColumn(String table, String column, String type) {
		return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type;
	}

	static String renameTable(String table, String newName) {
		return "ALTER TABLE " + table + " RENAME TO " + newName;
	}

	/** The constraint, when given, follows the column definitions. */
	static String createTable(String table, Map<String, String> columns, String constraint) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
		String separator = "";
		for (Map.Entry<String, String> column : columns.entrySet()) {
			sql.append(separator).append(column.getKey()).append(' ').append(column.getValue());
			separator = ", ";
		}
		if (constraint != null) {
			sql.append(separator).append(constraint);
		}
		return sql.append(')').toString();
	}

	static String copyTable(String from, String to, String[] columns) {
		String list = String.join(", ", columns);
		return "INSERT INTO " + to + " (" + list + ") SELECT " + list + " FROM " + from;
	}

	static String dropTable(String table) {
		return "DROP TABLE IF EXISTS " + table;
	}
}
