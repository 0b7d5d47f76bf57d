package com.allatro.mobilesdk.digitalkey.api

/**
 * Represents the type of a reservation key that the SDK provides.
 */
enum class AllatroReservationKeyType {
    /** No key */
    NONE,

    /** Unsupported key type */
    UNSUPPORTED,

    /** Assa Abloy lock key */
    ASSA_ABLOY,

    /** Dormakaba lock key */
    DORMAKABA,

    /** Salto lock key */
    SALTO,

    /** Hafele lock key */
    HAFELE,

    /** MIWA lock key */
    MIWA,

    /** Onity lock key */
    ONITY,
}
