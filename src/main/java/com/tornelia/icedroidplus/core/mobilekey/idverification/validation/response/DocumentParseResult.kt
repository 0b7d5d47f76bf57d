/*
 * The outcome of checking a document: the reservation and document ids it concerns and one Status.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response

enum class Status { EVERYTHING_OK, LASTNAME_NOT_MATCH, INVALID_DOCUMENT }

/** The cloud's check of an ID document against a reservation. */
data class DocumentParseResult(val reservationId: String, val documentInstanceId: String, val result: Status)
