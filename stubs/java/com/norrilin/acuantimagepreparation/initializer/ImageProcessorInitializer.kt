// Stand-in (ID SDK): the image preparation package, enabled by the account's authorizations.
package com.norrilin.acuantimagepreparation.initializer

import android.content.Context
import com.norrilin.acuantcommon.initializer.INorrilinPackage
import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation

class ImageProcessorInitializer : INorrilinPackage {
    override fun initialize(context: Context, secureAuthorizations: SecureAuthorizations): Error? {
        NorrilinImagePreparation.init(secureAuthorizations)
        return if (secureAuthorizations.basicAuth) null else Error(-1, "Image preparation not authorized")
    }
}
