// Stand-in for the mobile-key SDK's logging library (not served by any registry): the logger
// interface the SDK and the app log through, its context helpers and the log pipeline.
package com.allatro.android.logger

import java.util.concurrent.Future

interface Logger {
    fun info(message: String)
    fun error(message: String)
    fun error(message: String, t: Throwable?)
    fun debug(message: String)
    fun warning(message: String)

    /** A logger that adds these entries to the context of every line it writes. */
    fun extendContext(context: Map<String, String>): Logger

    /** Hands the lines kept so far to the upload, if there is one. */
    fun forceLogUpload(): Future<Any>?
}

fun Logger.withReservationId(reservationId: String): Logger = extendContext(mapOf("reservation_id" to reservationId))

fun Logger.withTag(tag: String): Logger = extendContext(mapOf("tag" to tag))

/** Where the SDK's log lines go. */
interface LogWriter {
    fun write(level: String, message: String, context: Map<String, String>, t: Throwable?)
    fun flush(): Future<Any>?
}

/** Writes log lines into the Archivarius store, which uploads them. */
class ArchivariusLogWriter(private val archivarius: com.allatro.android.archivarius.Archivarius) : LogWriter {
    override fun write(level: String, message: String, context: Map<String, String>, t: Throwable?) {
        archivarius.add(level, message, context, t)
    }

    override fun flush(): Future<Any>? = archivarius.upload()
}

/** The SDK's own logger: every line goes to the writer, with the application id in its context. */
open class BaseLogger(
    applicationId: String,
    private val logWriter: LogWriter,
    private val context: Map<String, String> = mapOf("application_id" to applicationId)
) : Logger {
    override fun info(message: String) = logWriter.write("INFO", message, context, null)
    override fun error(message: String) = logWriter.write("ERROR", message, context, null)
    override fun error(message: String, t: Throwable?) = logWriter.write("ERROR", message, context, t)
    override fun debug(message: String) = logWriter.write("DEBUG", message, context, null)
    override fun warning(message: String) = logWriter.write("WARNING", message, context, null)
    override fun extendContext(context: Map<String, String>): Logger =
        BaseLogger("", logWriter, this.context + context)

    override fun forceLogUpload(): Future<Any>? = logWriter.flush()
}

/** Logger with the short names the lock openers use, bound to one reservation. */
class LoggerWrapper private constructor(private val logger: Logger) {
    fun i(message: String) = logger.info(message)
    fun e(message: String, t: Throwable) = logger.error(message, t)

    companion object {
        @JvmStatic
        fun withReservationId(logger: Logger, reservationId: String) = LoggerWrapper(logger.withReservationId(reservationId))
    }
}
