/*
 * Holds the token, user id, endpoint and screenshot flag for a capture; allowScreenshots is
 * mutable and defaults to false, and the secondary constructor takes a leading apiKey that it
 * discards.
 */
package com.norrilin.acuantipliveness.facialcapture.model

data class FacialSetupResult(
    val token: String,
    val userId: String,
    val apiEndpoint: String,
    var allowScreenshots: Boolean = false
) {
    @Deprecated("apiKey is not used anywhere")
    constructor(
        apiKey: String,
        token: String,
        userId: String,
        apiEndpoint: String,
        allowScreenshots: Boolean = false
    ) : this(
    token,
    userId,
    apiEndpoint,
    allowScreenshots
    )
}
