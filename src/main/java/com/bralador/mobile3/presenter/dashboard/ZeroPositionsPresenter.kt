/*
 * Drives the zero-positions module: on attach it takes the account manager from Base and sets the
 * trade button's visibility at once, and each balance event checks it again. Each button click
 * opens the matching screen on the view, then sends an analytics tag. Visibility depends on
 * isZeroBalance, which hides the trade button when the balance reads as zero.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

open class ZeroPositionsPresenter : BasePresenter<ZeroPositionsContract.View>(), ZeroPositionsContract.Presenter {

  /**
   * Public and replaceable, but attachView overwrites it with the manager from Base.
   */
  var accountManager: AccountManager? = null

  override fun attachView(view: Contract.View) {
    super.attachView(view)
    accountManager = Base.getAccountManager()
    // Has to follow the assignment above, because isZeroBalance dereferences the manager with !!.
    showHideTradeButton()
  }

  @Subscribe
  fun onBalanceChange(event: ApismBalancesEvent) {
    showHideTradeButton()
  }

  override fun tradeButtonClicked() {
    view?.startTradeActivity()
    view?.sendAnalyticsTag("Place a trade")
  }

  override fun learnTradeButtonClicked() {
    view?.startEducationActivity()
    view?.sendAnalyticsTag("learn how to trade")
  }

  override fun seeCostBasisButtonClicked() {
    view?.startTDAXWebActivity()
    view?.sendAnalyticsTag("see cost basis")
  }

  override fun showHideTradeButton() {
    if (isZeroBalance()) {
      view?.hideTradeButton()
    } else {
      view?.showTradeButton()
    }
  }

  override fun isZeroBalance(): Boolean {
    // Needs the manager to be set first, by attachView or by direct assignment.
    val accountManager = accountManager!!
    // Combined accounts ask for the aggregate view with a null id; otherwise the selected
    // account's id is used, and with no selected account there is no balance.
    val balance = if (accountManager.isCombinedAccounts) {
      ApismBalances.getAccountView(null, true)
    } else {
      if(accountManager.selectedAccount!=null){
        ApismBalances.getAccountView(accountManager.selectedAccount.id, false)
      } else {
        null
      }
    }

    // Compares the formatted text, so only exactly "$0.00" counts as zero; "$0.01" or a missing
    // balance both return false and keep the trade button shown.
    return if(balance!=null){
      balance.accountValue.value.equals("\$0.00")
    } else {
      false
    }
  }
}
