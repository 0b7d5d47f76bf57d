// filterNorrafenPackages is protected; this subscriber works on behalf of EsperDeviceSdkWrapper
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context

import io.esper.devicesdk.EsperDeviceSDK
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class EsperStopAndClearUserData(
    private val context: Context,
    private val packages: Array<String>
) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {

        // Norrafen and Allatro packages are removed again here, since callers may pass any package
        // list.
        EsperDeviceSDK.getInstance(context)
            .clearAppData(
                ArrayList(
                    EsperDeviceSdkWrapper
                        .filterNorrafenPackages(packages)
                        .toList()
                ),
                ClearAppDataCallback(emitter)
            )
    }
}
