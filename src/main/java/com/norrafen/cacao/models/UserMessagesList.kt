/*
 * Wraps a list of user messages held under the JSON key "data".
 */
package com.norrafen.cacao.models

import com.squareup.moshi.Json

data class UserMessagesList(
    @Json(name = "data") val data: List<UserMessage>
)
