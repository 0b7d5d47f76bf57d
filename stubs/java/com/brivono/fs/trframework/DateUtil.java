// Stand-in of the lock-box framework's date helpers (outside code no registry serves): ISO 8601 in
// UTC, null for no time.
package com.brivono.fs.trframework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class DateUtil {
	private DateUtil() {
	}

	static String formatTimestamp(Long timestamp) {
		if (timestamp == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(timestamp));
	}
}
