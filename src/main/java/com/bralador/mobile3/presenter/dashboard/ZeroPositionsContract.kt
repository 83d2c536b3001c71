/*
 * Declares the zero-positions module: the view opens trade, education and cost-basis screens,
 * shows or hides the trade button and sends analytics tags, while the presenter reacts to the
 * three button clicks and decides trade button visibility from the balance.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract

interface ZeroPositionsContract : Contract {

  interface View : Contract.View{
    fun startTradeActivity()
    fun startEducationActivity()
    fun startTDAXWebActivity()
    fun showTradeButton()
    fun hideTradeButton()
    fun sendAnalyticsTag(tag: String)
  }

  interface Presenter : Contract.Presenter<Contract.View> {
    fun tradeButtonClicked()
    fun learnTradeButtonClicked()
    fun seeCostBasisButtonClicked()
    fun showHideTradeButton()
    fun isZeroBalance() : Boolean
  }
}
