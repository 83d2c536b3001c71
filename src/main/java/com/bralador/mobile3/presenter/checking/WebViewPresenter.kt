/*
 * Empty presenter; the web view fragment does all loading and navigation itself.
 */
package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.BasePresenter

class WebViewPresenter: BasePresenter<WebViewContract.View>(), WebViewContract.Presenter {
}
