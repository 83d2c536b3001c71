/*
 * Declares the paper-free app contract: the presenter sends init, account, token, language and
 * unload events and handles callbacks and app errors. The view receives web-view responses and
 * error notices.
 */
package com.bralador.mobile3.presenter.myProfile

import com.bralador.mobile3.base.Contract

interface PaperFreeAppContract : Contract {

    // Define all user Action callbacks here
    interface Presenter : Contract.Presenter<Contract.View> {
        /**
         * Implementations may throw InterruptedException, so callers must catch or propagate it.
         */
        @Throws(InterruptedException::class)
        fun sendInitEvent(clientId: String)

        fun sendAccountChangeEvent()

        fun sendAuthTokenUpdateEvent()

        fun sendLanguageUpdateEvent()

        fun sendUnloadEvent()

        fun getPageInfo(): String?

        fun matchesHostId(id: String?): Boolean

        fun handleCallCallback()

        fun handleAppError()
    }

    // Define all view callbacks here
    interface View : Contract.View {

        fun sendWebViewResponse(response: String?)

        fun onError()

        fun onRefreshTokenError()
    }
}
