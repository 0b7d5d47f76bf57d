/*
 * Receives a chosen date and time as a Joda DateTime.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import org.joda.time.DateTime;

public interface OnDateTimeSelectedListener {
	void onDateTimeSelected(DateTime selectedDateTime);
}
