/*
 * Declares the two tabs of the trade definitions screen and a presenter that receives tab
 * selections.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile3.base.Contract

interface TradeDefinitionsContract : Contract {
    enum class Tab {
        DEFINITION,
        LETTER_INDEX
    }

    interface View : Contract.View

    interface Presenter : Contract.Presenter<Contract.View> {
        fun onTabSelected(tab: Tab)
    }
}
