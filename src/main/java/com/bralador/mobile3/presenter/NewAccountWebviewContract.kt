/*
 * Declares the contract for a web view that opens a new-account page, either by a plain load or by
 * a POST with form data.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile3.base.Contract

interface NewAccountWebviewContract : Contract {
    interface Presenter : Contract.Presenter<Contract.View>

    interface View : Contract.View {
        fun loadUrl(url: String)
        fun postUrl(url: String, postData: String)
    }
}
