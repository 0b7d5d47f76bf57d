// Stand-in (mobile-key SDK public API): a digital key that opens its lock when scanning.
package com.allatro.mobilesdk.digitalkey.rx

import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import io.reactivex.Observable

interface DigitalKeyWithRx : DigitalKeyWithListeners {
    override val keyId: String

    /** Looks for the lock and emits the result of each unlock. */
    fun startScanning(): Observable<UnlockResult>

    /** Assa Abloy keys open from the phone's wallet, not from the app. */
    val isAssaAbloy: Boolean get() = false
}
