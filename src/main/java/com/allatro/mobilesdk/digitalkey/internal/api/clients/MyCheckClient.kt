/*
 * Declares one asynchronous call that yields a refresh token string.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import io.reactivex.Single

interface MyCheckClient {

    fun getRefreshToken(): Single<String>
}
