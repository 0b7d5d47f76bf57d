/*
 * Builds the ID-verification flow activity's view model through viewModelOf, handing it the
 * application and the ID-verification state persister held by the app's iceAllatroGlue.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationFlowActivityViewModel
import com.tornelia.icedroidplus.core.mobilekey.viewModelOf

internal fun createViewModel(activity: IdVerificationFlowActivity): IdVerificationFlowActivityViewModel =
    viewModelOf(activity) {
        IdVerificationFlowActivityViewModel(activity.application, IceApp.get(activity).iceAllatroGlue.idVerificationStatePersister)
    }
