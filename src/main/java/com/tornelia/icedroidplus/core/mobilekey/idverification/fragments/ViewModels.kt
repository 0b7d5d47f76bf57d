/*
 * Gives a fragment its view model of type T by passing itself and the factory lambda to
 * viewModelOf.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.tornelia.icedroidplus.core.mobilekey.viewModelOf

internal inline fun <reified T : ViewModel> Fragment.viewModelInitializer(noinline create: () -> T): T = viewModelOf(this, create)
