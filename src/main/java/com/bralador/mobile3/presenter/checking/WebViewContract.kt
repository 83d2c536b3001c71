/*
 * Presenter and view contracts for the web view screen, adding nothing to the base ones.
 */
package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.Contract

interface WebViewContract {
    interface Presenter: Contract.Presenter<Contract.View>

    interface View: Contract.View
}
