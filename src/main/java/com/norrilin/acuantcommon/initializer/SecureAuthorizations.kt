/*
 * Result of the authorization call; flags start false and Default, and only this module can set
 * them.
 */
package com.norrilin.acuantcommon.initializer

import com.norrilin.acuantcommon.type.ProcessingMode

import java.io.Serializable

class SecureAuthorizations : Serializable {
    var basicAuth: Boolean = false
        internal set
    var ozoneAuth: Boolean = false
        internal set
    var processingMode: ProcessingMode = ProcessingMode.Default
        internal set

}
