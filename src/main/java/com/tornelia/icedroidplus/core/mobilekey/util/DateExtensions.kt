package com.tornelia.icedroidplus.core.mobilekey.util

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.Date

/** The start of this day in the device's time zone. */
fun LocalDate.toJavaDate(): Date = DateTimeUtils.toDate(atStartOfDay(ZoneId.systemDefault()).toInstant())
