/*
 * Request body that sends a message's read flag as JSON "read_flag".
 */
package com.norrafen.cacao.models

import com.squareup.moshi.Json

data class MarkReadMessageRequest(@Json(name="read_flag") val readFlag: Boolean)
