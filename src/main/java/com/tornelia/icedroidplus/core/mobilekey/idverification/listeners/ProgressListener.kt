/*
 * One call both shows and hides the overlay; leaving out the text passes the empty string.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.listeners

/** The screen's progress overlay, with an optional text. */
interface ProgressListener {
    fun showProgress(visible: Boolean, text: String = "")
}
