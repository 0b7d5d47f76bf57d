// Stand-in for the payment gateway's model (not served by any registry).
package com.norrafen.mycheck.models

data class RefreshTokenResponse(val refreshToken: String)
