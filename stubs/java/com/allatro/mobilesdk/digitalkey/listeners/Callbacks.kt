// Stand-in (mobile-key SDK public API): the callback form of its types.
package com.allatro.mobilesdk.digitalkey.listeners

import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithListenersImpl
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import java.io.IOException

interface DigitalKeyWithListeners {
    val keyId: String
}

/** Hands the built SDK over in its callback form. */
class BuildSuccessConsumer(private val onSuccess: Consumer<AllatroMobileSdkWithListeners>) :
    io.reactivex.functions.Consumer<AllatroMobileSdkWithRx> {
    override fun accept(sdk: AllatroMobileSdkWithRx) = onSuccess.accept(AllatroMobileSdkWithListenersImpl(sdk))
}

/** Network failures are told apart from the SDK's own. */
class BuildErrorConsumer(private val onError: Consumer<AllatroMobileSdkWithListeners.AllatroSdkCreationError>) :
    io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) = onError.accept(
        if (t is IOException || t.cause is IOException) AllatroMobileSdkWithListeners.AllatroSdkCreationError.NETWORK_ERROR
        else AllatroMobileSdkWithListeners.AllatroSdkCreationError.INTERNAL_ERROR
    )
}
