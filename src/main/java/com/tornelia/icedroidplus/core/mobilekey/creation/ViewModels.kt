/*
 * Creates the creation flow's view models through viewModelOf, each scoped to its fragment. Each
 * one receives the application, the mobile-key state persister and the SDK logger from the app's
 * glue.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.allatro.android.logger.Logger
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.viewModelOf
import kotlin.reflect.KClass

internal fun createViewModel(fragment: ReservationSelectFragment): ReservationSelectViewModel =
    viewModelOf(fragment) {
        val glue = IceApp.get(fragment.requireContext()).iceAllatroGlue
        ReservationSelectViewModel(fragment.requireActivity().application, glue.mobileKeyStatePersister, glue.logger)
    }

/** A view model made from the application, the mobile-key persister and the SDK logger. */
internal inline fun <reified T : ViewModel> Fragment.createViewModel(): T = viewModelOf(this) {
    val glue = IceApp.get(requireContext()).iceAllatroGlue
    // Finds the constructor by reflection. T must declare a public (Application,
    // MobileKeyFlowStatePersister, Logger) constructor, or getConstructor throws at first use.
    T::class.java.getConstructor(Application::class.java, MobileKeyFlowStatePersister::class.java, Logger::class.java)
        .newInstance(requireActivity().application, glue.mobileKeyStatePersister, glue.logger)
}

/**
 * Uses a dedicated factory that receives the fragment, instead of viewModelOf.
 */
internal fun ReservationDetailsFragment.viewModelInitializer(kClass: KClass<ReservationDetailsViewModel>): ReservationDetailsViewModel =
    androidx.lifecycle.ViewModelProvider(this, ReservationDetailsViewModelFactory(this)).get(kClass.java)
