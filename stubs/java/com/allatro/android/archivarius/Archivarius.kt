// Stand-in for the mobile-key SDK's log store (not served by any registry): keeps log lines in
// memory and uploads them through the strategy set with ArchivariusStrategy.init.
package com.allatro.android.archivarius

import android.content.Context
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Archivarius private constructor() {
    private val lines = ArrayList<String>()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "archivarius").apply { isDaemon = true } }

    fun add(level: String, message: String, context: Map<String, String>, t: Throwable?) {
        synchronized(lines) {
            lines.add("$level $message $context" + (t?.let { " ${it.javaClass.name}: ${it.message}" } ?: ""))
        }
        ArchivariusAnalytics.implementation?.onLine(level)
    }

    /** Uploads the kept lines; they are dropped once the strategy has taken them. */
    fun upload(): Future<Any> = executor.submit(Callable<Any> {
        val batch = synchronized(lines) { ArrayList(lines).also { lines.clear() } }
        if (batch.isNotEmpty()) ArchivariusStrategy.strategy?.upload(batch)
        batch.size
    })

    class Builder(@Suppress("unused") private val context: Context) {
        fun build() = Archivarius()
    }
}

object ArchivariusAnalytics {
    interface Implementation {
        fun onLine(level: String)
    }

    internal var implementation: Implementation? = null

    @JvmStatic
    fun init(implementation: Implementation) {
        this.implementation = implementation
    }
}

object ArchivariusStrategy {
    interface Strategy {
        fun upload(lines: List<String>)
    }

    internal var strategy: Strategy? = null

    @JvmStatic
    fun init(strategy: Strategy) {
        this.strategy = strategy
    }
}
