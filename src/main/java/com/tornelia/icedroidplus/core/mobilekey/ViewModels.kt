/*
 * Builds view models for the mobile-key flow and checks which reservations hold a digital key.
 * viewModelOf wraps a creation lambda in a ViewModelProvider factory, so the lambda runs only when
 * the owner's store has no instance of T yet; createViewModel uses it for the flow activity. The
 * key-status transformer asks the SDK about one reservation at a time, in list order. It treats an
 * error or an empty answer as no key, and it sets isKeyCreated on the same reservation objects it
 * passes on.
 */
package com.tornelia.icedroidplus.core.mobilekey

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import io.reactivex.Flowable
import io.reactivex.SingleTransformer

/** A view model of the owner's scope, made by create the first time. */
internal inline fun <reified T : ViewModel> viewModelOf(owner: ViewModelStoreOwner, crossinline create: () -> T): T =
    ViewModelProvider(owner, object : ViewModelProvider.Factory {
        // create ignores modelClass. The unchecked cast holds only because get below asks for
        // T::class.java.
        @Suppress("UNCHECKED_CAST")
        override fun <V : ViewModel> create(modelClass: Class<V>): V = create() as V
    }).get(T::class.java)

internal fun createViewModel(activity: MobileKeyFlowActivity): MobileKeyFlowActivityViewModel =
    viewModelOf(activity) {
        MobileKeyFlowActivityViewModel(activity.application, IceApp.get(activity).iceAllatroGlue.mobileKeyStatePersister)
    }

/**
 * Reads the flag that the key-status transformer below writes. Until that has run, it holds
 * whatever the reservation already carried.
 */
fun Reservation.hasKeys(): Boolean = isKeyCreated

/**
 * Marks each reservation whose digital key is kept on this device. Without a mobile-key SDK the
 * reservations pass unchanged.
 */
internal val fetchKeyStatusForReservationsFunction: (IceAllatroGlue) -> SingleTransformer<List<Reservation>, List<Reservation>> =
    { glue ->
        SingleTransformer { reservations ->
            reservations.flatMap { list ->
                glue.maybeGetSdk()
                    .flatMapSingleElement { sdk ->
                        Flowable.fromIterable(list)
                            .concatMapSingle { reservation ->
                                sdk.hasDigitalKey(reservation.id).first(false)
                                    .onErrorReturnItem(false)
                                    .map { hasKey -> reservation.apply { isKeyCreated = hasKey } }
                            }
                            .toList()
                            .map { it as List<Reservation> }
                    }
                    .toSingle(list)
            }
        }
    }
