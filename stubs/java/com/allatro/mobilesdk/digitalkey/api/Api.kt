// Stand-in for the public data types of the mobile-key SDK (not served by any registry).
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import java.math.BigDecimal

enum class AllatroReservationState {
    PENDING, RESERVED, ARCHIVED, CANCELED, PRE_CHECKED_IN, CHECKED_IN, CHECKED_OUT
}

enum class AllatroCreditCardRequirement {
    NOT_REQUIRED,
    CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED,
    CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
    CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
    CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
}

data class Guest(val firstName: String?, val lastName: String?, val middleName: String?, val email: String?)

/** State of a check-in, check-out or ID match the cloud runs for the guest. */
enum class TaskState {
    NOT_STARTED, IN_PROGRESS, IN_PROGRESS_FOR_LONG_TIME, SUCCESS, ERROR
}

/** The signed-in user of the mobile-key cloud. */
data class AllatroUser(val id: String, val email: String?, val firstName: String?, val lastName: String?)

/** The bill of a reservation. */
data class Folio(val billItems: List<BillItem>, val currentBalance: MoneyAmount)

data class BillItem(val date: LocalDate, val description: String, val amount: MoneyAmount)

data class MoneyAmount(val amount: BigDecimal, val currency: String) {
    override fun toString(): String = "$currency ${amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}"
}

/** A message to the guest from the hotel. */
sealed class UserMessage(
    val id: String,
    val message: String,
    val reservationId: String,
    val affiliateId: String,
    val created: Instant,
    val isRead: Boolean,
    val isDismissed: Boolean
)

/** An offer, shown while its time window is open. */
class OfferMessage(
    id: String, message: String, reservationId: String, affiliateId: String, created: Instant,
    isRead: Boolean, isDismissed: Boolean,
    val startTime: Instant?,
    val endTime: Instant?,
    val imageUrl: String?,
    val link: String?
) : UserMessage(id, message, reservationId, affiliateId, created, isRead, isDismissed) {
    fun isActual(now: Instant): Boolean =
        !isDismissed && (startTime == null || !now.isBefore(startTime)) && (endTime == null || now.isBefore(endTime))
}

/** The state of a service request of the guest. */
class ServiceRequestMessage(
    id: String, message: String, reservationId: String, affiliateId: String, created: Instant,
    isRead: Boolean, isDismissed: Boolean,
    val serviceName: String?,
    val requestState: String?
) : UserMessage(id, message, reservationId, affiliateId, created, isRead, isDismissed)

/** A thread of messages: the first one and the replies to it. */
data class UserMessagesGroup(val parent: UserMessage, val replies: List<UserMessage>)
