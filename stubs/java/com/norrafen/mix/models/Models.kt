// Stand-in for the log service's models (not served by any registry).
package com.norrafen.mix.models

data class LogUrlGenerationRequestBody(val fileName: String)

data class KcsmixUploadUrlEndpoint(val url: String)

data class KcsmixHeartbeatEndpoint(val status: String)
