// Stand-in (ID SDK): the result of evaluating a document picture.
package com.norrilin.acuantimagepreparation.background

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.model.NorrilinImage

interface EvaluateImageListener {
    fun onSuccess(image: NorrilinImage)
    fun onError(error: Error)
}
