/*
 * Builds a ReservationDetailsViewModel for the fragment, taking the application, mobile key state
 * persister and logger from IceApp's glue object.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tornelia.icedroidplus.core.application.IceApp

/**
 * Encapsulates logic for generating the [ReservationDetailsViewModel].
 */
class ReservationDetailsViewModelFactory(
    private val fragment: ReservationDetailsFragment
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast is unchecked, so this factory only suits requests for
        // ReservationDetailsViewModel.
        return ReservationDetailsViewModel(
            fragment.requireActivity().application,
            IceApp.get(fragment.requireActivity().application).iceAllatroGlue.mobileKeyStatePersister,
            IceApp.get(fragment.requireActivity().application).iceAllatroGlue.logger
        ) as T
    }
}
