/*
 * Wraps the global services the new-account web view needs behind open methods: authorization API,
 * account-opening URL, login state, coroutine dispatchers and debug logging. Subclasses can
 * override any of them to swap the underlying source.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.Base
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.AuthorizationApi
import com.bralador.xplat.core.XplatCoreLib
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class NewAccountWebviewDelegate {

    open fun getAuthorizationApi(): AuthorizationApi? =
        XplatCoreLib.getXplatCore().authorizationApi

    /**
     * When the "open_acct" service URL lookup returns null, this returns an empty string instead,
     * so callers always get a non-null String.
     */
    open fun getOpenAcctUrl(): String =
        XplatCoreLib.getXplatCore().getServiceUrl("open_acct") ?: ""

    open fun isLoggedIn(): Boolean =
        Base.getAccountManager().isLoggedIn()

    /**
     * The IO and Main dispatchers are returned through open methods, so a subclass can supply
     * different dispatchers.
     */
    open fun getIODispatcher(): CoroutineDispatcher = Dispatchers.IO
    open fun getMainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    open fun log(tag: String, message: String) {
        TDALog.d(tag, message)
    }
}
