package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

/**
 * Presenter for customizing dashboard (watchlist, daily market update, etc)
 */
open class CustomizeModulesPresenter : BasePresenter<CustomizeModulesContract.View>(),
        CustomizeModulesContract.Presenter {

    /**
     * Adds nothing beyond the base attach. The class is open, so subclasses may extend it.
     */
    override fun attachView(view: Contract.View) {
        super.attachView(view)
    }

}
