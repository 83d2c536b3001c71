package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract

/**
 * Contract for customizing dashboard (watchlist, daily market update, etc)
 */
interface CustomizeModulesContract : Contract {

    companion object {
        /**
         * Prefix shared by analytics tags for the customize page.
         */
        const val ANALYTICS_TAG_BASE_GENERAL = "general:mobile dash:customize page"
    }

    interface View : Contract.View {
    }

    /**
     * Bound to the generic Contract.View, so any view type can be attached.
     */
    interface Presenter : Contract.Presenter<Contract.View> {
    }

}
