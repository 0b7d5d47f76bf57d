package com.allatro.mobilesdk.digitalkey.internal

/**
 * A class to store the Lock Types for logging purpose.
 */
enum class AllatroLockType {
    /**
     * Only used to label log output; each constant needs a display name in
     * DigitalKeyLoggingWrapper.contextString.
     */
    ASSA_ABLOY,
    DORMAKABA,
    SALTO,
    HAFELE,
    KILT,
    MIWA,
    ONITY
}
