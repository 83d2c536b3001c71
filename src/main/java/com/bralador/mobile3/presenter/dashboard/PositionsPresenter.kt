/*
 * Presents the dashboard positions module: once a view is attached it takes the account manager
 * from Base and, for a logged-in user, asks the view to refresh positions. Event-bus handlers for
 * account, positions and Firebase updates trigger the same refresh, and a change to the positions
 * tab preference toggles the gear icon through the delegate. The expanded state is kept in
 * settings, and clicks are passed to the view along with analytics tags. Queries about loaded,
 * zero or combined positions read the account manager and return false until it has been set.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.event.ApismPositionsEvent
import com.bralador.mobile.event.FirebaseDataUpdateEvent
import com.bralador.mobile.event.PreferenceChangeEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.model.CombinedPositions
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

open class PositionsPresenter(val presenterDelegate: PositionsPresenterDelegate = PositionsPresenterDelegate()) : BasePresenter<PositionsContract.View>(), PositionsContract.Presenter {

  /**
   * Set by attachView or setAccountManager; while null, the query methods return false or null
   * instead of reading it.
   */
  private var accountManager: AccountManager? = null
  lateinit var combinedPositions: CombinedPositions
  lateinit var apismPositions: ApismPositions

  override fun attachView(v: Contract.View) {
    super.attachView(v)
    accountManager = Base.getAccountManager()

    // Only a logged-in session gets an immediate refresh; otherwise the view waits for a later
    // event.
    if(accountManager!!.isLoggedIn){
      view?.refreshPositions()
    }
  }

  override fun onExpandCollapseClicked(isExpanded: Boolean) {
    // The view gets the inverse of the state passed in, so a click while expanded collapses the
    // module and is tagged "minimize module".
    view?.setExpandCollapseState(!isExpanded)

    if (isExpanded) {
      view?.sendAnalyticsTag("minimize module")
    } else {
      view?.sendAnalyticsTag("maximize module")
    }
  }

  override fun getExpanded(): Boolean {
    // Defaults to expanded (true) when nothing has been stored; putExpanded writes the same
    // preference key.
    return Base.getSettingsManager()
        .getBooleanSetting(R.string.pref_dashboard_positions, true, false)
  }

  override fun putExpanded(isExpanded: Boolean) {
    Base.getSettingsManager()
        .putBooleanSetting(R.string.pref_dashboard_positions, isExpanded, false)
  }

  override fun onColumnEditorClick() {
    view?.openColumnEditor()
  }

  override fun hasLoadedPositions(): Boolean {
    // False before an account manager is available.
    return accountManager?.hasLoadedPositions ?: false
  }

  override fun isZeroPosition(): Boolean {
    return accountManager?.isZeroPosition ?:false
  }

  override val selectedAccount: LoginSession.Account? get() {
    return accountManager?.selectedAccount
  }

  @Subscribe
  fun onAccountChange(event: AccountChangeEvent) {
    // A refresh happens when the account really changed, and in combined-accounts mode on every
    // account event, even one with an unchanged account.
    if (event.account != event.oldAccount || isCombinedAccount()) {
      view?.refreshPositions()
    }
  }

  @Subscribe
  fun onPositionsChange(event: ApismPositionsEvent) {
    view?.refreshPositions()
  }

  @Subscribe
  fun onPositionsTabChange(event: PreferenceChangeEvent){
    // Only the positions_tab_id preference affects the gear icon; any other key is ignored.
    if (event.key.equals("positions_tab_id")) {
      showHideGearIcon()
    }
  }

  @Subscribe
  fun onFirebaseDataUpdateEvent(event: FirebaseDataUpdateEvent) {
    view?.refreshPositions()
  }


  override fun showHideGearIcon() {
    // The gear is visible only when the tab id is exactly "custom", and the id is read through the
    // delegate on each call.
    val showGearIcon: Boolean = presenterDelegate.positionsTabId == "custom"
    view?.updateGearIconVisibility(showGearIcon)
  }

  override fun isCombinedAccount(): Boolean {
    return accountManager?.isCombinedAccounts ?: false
  }

  override fun onNavigationLinkClicked() {
    view?.sendAnalyticsTag("deeplink")
    view?.startAccountDetailActivity()
  }

  fun getAccountManager(): AccountManager? {
    return accountManager
  }

  /**
   * Lets a manager be supplied without attachView; a later attachView replaces it with the one
   * from Base.
   */
  fun setAccountManager(accountManager: AccountManager?) {
    this.accountManager = accountManager
  }

  override fun getModuleStateTag(isExpanded: Boolean): String {
    // Turns the expanded flag into the short state tag, for example true gives "max".
    return if(isExpanded) "max" else "min"
  }
}
