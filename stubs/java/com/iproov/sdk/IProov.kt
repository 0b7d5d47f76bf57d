// Plain stand-in of the iProov liveness SDK (a face-verification service that is not rebuilt
// here): launch reports that the service is not available.
package com.iproov.sdk

import android.content.Context

class IProovException(message: String) : Exception(message)

object IProov {
    enum class Filter { CLASSIC, SHADED, VIBRANT }

    class Options {
        class UI {
            var autoStartDisabled = false
            var filter = Filter.SHADED
            var title = ""
            var enableScreenshots = false
        }

        val ui = UI()
    }

    interface Listener {
        fun onSuccess(token: String)
        fun onFailure(reason: String?, feedback: String?)
        fun onProcessing(progress: Double, message: String)
        fun onCancelled()
        fun onError(e: IProovException)
    }

    private var listener: Listener? = null

    @JvmStatic
    fun registerListener(listener: Listener) {
        this.listener = listener
    }

    @JvmStatic
    fun unregisterListener() {
        listener = null
    }

    @JvmStatic
    fun launch(context: Context, streamingUrl: String?, token: String, options: Options) {
        listener?.onError(IProovException("The liveness service at $streamingUrl is not available"))
    }
}
