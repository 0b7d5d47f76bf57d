/*
 * Request body that sends a message's dismiss flag as JSON "dismiss_flag".
 */
package com.norrafen.cacao.models

import com.squareup.moshi.Json

data class MarkDismissMessageRequest(@Json(name="dismiss_flag") val dismissFlag: Boolean)
