// Stand-in (ID SDK): finishes the older initialization once the service has answered.
package com.norrilin.acuantimagepreparation

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.service.InitializationListener

internal class IntializeNetworkListener(
    private val listener: InitializationListener,
    private val credential: Credential
) : InitializationListener {
    override fun initializationFinished(error: Error?) {
        NorrilinImagePreparation.isInitialized = error == null
        credential.auth.setAccountStatus(error == null)
        NorrilinImagePreparation.callListener(listener, error)
    }
}
