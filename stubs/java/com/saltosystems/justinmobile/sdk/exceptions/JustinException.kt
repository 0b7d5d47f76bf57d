// Stand-in for the Salto lock SDK's exception (the SDK is a device library no registry serves).
package com.saltosystems.justinmobile.sdk.exceptions

class JustinException(message: String) : Exception(message)
