/*
 * Requires an identity check before a trade is sent. It shows the loading state, sends analytics,
 * turns screen share on and marks the auth dialog visible, then asks the core library to unlock
 * trading. The callback clears those two flags and acts on the result: OK sends the trade,
 * CANCELED restores the UI, INVALID shows a failure toast and logs out, and any other result only
 * hides loading.
 */
package com.bralador.mobile3.trade

import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.util.Utils
import com.bralador.xplat.core.ValidateIdentityCallback
import com.bralador.xplat.core.ValidateIdentityResult
import com.bralador.xplat.core.XplatCoreLib

object TradeAuthenticatorUtil {

    fun authenticateBeforeTrade(
        sendTrade: () -> Unit,
        showLoadingState: (() -> Unit)?,
        hideLoadingState: (() -> Unit)?,
        enableTradeButton: (() -> Unit)?,
        sendAnalytics: () -> Unit
    ) {
        val accountManager = Base.getAccountManager()

        showLoadingState?.invoke()

        sendAnalytics.invoke()
        Utils.toggleScreenShare(true)
        accountManager.authDialogVisible = true

        // show the screen and wait for a user response
        XplatCoreLib.getXplatCore().authorizationApi!!.unlockTrade(object : ValidateIdentityCallback() {
            override fun result(result: ValidateIdentityResult) {
                Utils.toggleScreenShare(false)
                accountManager.authDialogVisible = false

                when (result) {
                    // On OK the loading state is not hidden here.
                    ValidateIdentityResult.OK -> {
                        sendTrade.invoke()
                    }
                    ValidateIdentityResult.CANCELED -> {
                        hideLoadingState?.invoke()
                        // Only a cancel re-enables the trade button.
                        enableTradeButton?.invoke()
                    }
                    ValidateIdentityResult.INVALID -> {
                        hideLoadingState?.invoke()
                        Base.toastLong(Base.getContext(), R.string.settings_authentication_failed_message)
                        accountManager.logout()
                    }
                    else -> {
                        hideLoadingState?.invoke()
                    }
                }
            }
        })
    }
}
