/*
 * Fetches an access token once, at construction, by turning the callback-based refreshAccessToken
 * into a suspending call and blocking on it. The result is null when no authorization API exists,
 * an empty string on any failure, otherwise the refreshed token.
 */
package com.bralador.mobile.flatten

import com.bralador.xplat.core.AccessTokenCallback
import com.bralador.xplat.core.AuthorizationApi
import com.bralador.xplat.core.Result
import com.bralador.xplat.core.XplatCoreLib
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FlattenOrderCancelUtils {
    /**
     * runBlocking holds the constructing thread until the callback resumes the coroutine.
     */
    val accessToken: String? = runBlocking {
        XplatCoreLib.getXplatCore().authorizationApi?.let {
            getAccessToken(it)
        }
    }

    suspend fun getAccessToken(authApi: AuthorizationApi): String = suspendCoroutine {
        authApi.refreshAccessToken(object : AccessTokenCallback() {
            override fun result(response: Result, accessToken: String?, expiration: Long, errorMessage: String?) {
                // Any failure yields an empty token
                val token = if (errorMessage == null && response === Result.OK && accessToken != null) {
                    accessToken
                } else ""
                it.resume(token)
            }
        })
    }
}
