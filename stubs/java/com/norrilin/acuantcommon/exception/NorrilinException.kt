// Stand-in of the ID SDK's exception (the SDK is not served by any registry).
package com.norrilin.acuantcommon.exception

class NorrilinException(message: String) : Exception(message)
