// Stand-in (mobile-key SDK logging): a logger that writes both to the app's logger and to the
// SDK's log pipeline.
package com.allatro.logging.internal

import com.allatro.android.logger.BaseLogger
import com.allatro.android.logger.LogWriter
import com.allatro.android.logger.Logger
import java.util.concurrent.Future

internal class BaseLoggerWrapper(
    private val userLogger: Logger,
    applicationId: String,
    logWriter: LogWriter,
    private val sdkLogger: Logger = BaseLogger(applicationId, logWriter)
) : Logger {
    override fun info(message: String) { userLogger.info(message); sdkLogger.info(message) }
    override fun error(message: String) { userLogger.error(message); sdkLogger.error(message) }
    override fun error(message: String, t: Throwable?) { userLogger.error(message, t); sdkLogger.error(message, t) }
    override fun debug(message: String) { userLogger.debug(message); sdkLogger.debug(message) }
    override fun warning(message: String) { userLogger.warning(message); sdkLogger.warning(message) }
    override fun extendContext(context: Map<String, String>): Logger =
        BaseLoggerWrapper(userLogger.extendContext(context), "", object : LogWriter {
            override fun write(level: String, message: String, context: Map<String, String>, t: Throwable?) {}
            override fun flush(): Future<Any>? = null
        }, sdkLogger.extendContext(context))

    override fun forceLogUpload(): Future<Any>? = sdkLogger.forceLogUpload()
}
