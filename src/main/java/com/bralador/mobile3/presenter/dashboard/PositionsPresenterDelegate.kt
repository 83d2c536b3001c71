/*
 * Supplies the current positions tab id from AccountSettings, reading it again on each access;
 * subclasses can override it.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.settings.AccountSettings

open class PositionsPresenterDelegate {
  open val positionsTabId: String get() = AccountSettings.getPositionsTabId()
}
