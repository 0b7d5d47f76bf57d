// Stand-in (mobile-key SDK internals): the key material download.
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.models

class NoWalletKeyResponse {
    lateinit var keyMaterial: String
}
