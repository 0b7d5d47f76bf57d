/*
 * Five singletons combine whether a card is on file with whether manual entry is allowed.
 * ManualCcEntryIsSet instead carries a card that was entered.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

/**
 * What check-in needs of a credit card for a reservation, and the card entered by hand if there
 * is one.
 */
sealed class CreditCardState {
    object NotRequired : CreditCardState()
    object CcIsNotOnFileAndManualEntryAllowed : CreditCardState()
    object CcIsNotOnFileAndManualEntryDenied : CreditCardState()
    object CcIsOnFileAndManualEntryAllowed : CreditCardState()
    object CcIsOnFileAndManualEntryDenied : CreditCardState()

    /**
     * Only the token and masked digits are held, never a full number. replacedCcOnFile tells
     * whether this card stands in for the one on file.
     */
    data class ManualCcEntryIsSet(
        val cardToken: String,
        val cardType: String,
        val first6Digits: String,
        val last4Digits: String,
        val expirationMonth: Int,
        val expirationYear: Int,
        val replacedCcOnFile: Boolean
    ) : CreditCardState()
}
