/*
 * Visibility helpers: show makes invisible or gone views visible, and hide turns visible views
 * invisible, never gone.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.extensions

import android.view.View

internal fun View.show() {
    if (this.visibility == View.INVISIBLE || this.visibility == View.GONE) {
        this.visibility = View.VISIBLE
    }
}

internal fun View.hide() {
    if (this.visibility == View.VISIBLE) {
        this.visibility = View.INVISIBLE
    }
}
