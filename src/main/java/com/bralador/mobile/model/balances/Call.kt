/*
 * Turns a CallInfo into a display model of an account call. It copies the value, account label,
 * type and state, and picks a title and explanatory message from CallMessage. The message depends
 * on the call type and, for day-trading, Regulation T and maintenance calls, on whether the state
 * is POTENTIAL. The title is set as a side effect while the message is built during construction.
 * showCurrentValue lets the UI hide a missing current value, which is stored as NaN.
 */
package com.bralador.mobile.model.balances

import com.bralador.mobile.util.CallMessagesUtil.CallMessage
import com.bralador.mobile.util.CallMessagesUtil.CallMessage.Companion.value
import com.bralador.xplat.core.CallInfo
import com.bralador.xplat.core.CallState
import com.bralador.xplat.core.CallType

open class Call(c: CallInfo) {

  /**
   * Must stay declared above the init block, because Kotlin runs initializers in order and a later
   * "" would overwrite the title chosen there.
   */
  var title: String = ""
    private set
  val callValue = c.callValue
  /**
   * A null current value is stored as NaN, so showCurrentValue reports false for it.
   */
  var currentValue: Double? = c.currentValue ?: Double.NaN
  var callMessage: String = ""
  val accountLabel: String = c.accountLabel

  /**
   * Subclasses may override these, but the title and message are chosen from the CallInfo values,
   * not from these properties.
   */
  open val callType: CallType = c.callType
  open val callState: CallState = c.callState

  init {
    callMessage = callMessage(c)
  }

  /**
   * Sets title and returns the message. Every branch assigns both, which Kotlin needs before the
   * return, so the branches cover every CallType.
   */
  private fun callMessage(c: CallInfo): String {
    var callMessage: String

    when (c.callType) {

      CallType.PATTERN_DAY_TRADER -> {
        title = CallMessage.DAY_TRADING_CALL_TITLE.value
        callMessage = CallMessage.DAY_TRADING_CALL_DEFINITION.value
      }

      CallType.DAY_TRADING -> if (c.callState === CallState.POTENTIAL) {
        title = CallMessage.POTENTIAL_DAY_TRADE_BUYING_POWER_CALL_TITLE.value
        callMessage = CallMessage.POTENTIAL_DAY_TRADE_BUYING_POWER_CALL_DEFINITION.value
      } else {
        title = CallMessage.DAY_TRADE_BUYING_POWER_CALL_TITLE.value
        callMessage = CallMessage.DAY_TRADE_BUYING_POWER_CALL_DEFINITION.value
      }

      CallType.REGULATION_T -> if (c.callState === CallState.POTENTIAL) {
        title = CallMessage.POTENTIAL_REGULATION_CALL_TITLE.value
        callMessage = CallMessage.POTENTIAL_REGULATION_CALL_DEFINITION.value
      } else {
        title = CallMessage.REGULATION_CALL_TITLE.value
        callMessage = CallMessage.REGULATION_CALL_DEFINITION.value
      }

      CallType.MAINTENANCE -> if (c.callState === CallState.POTENTIAL) {
        title = CallMessage.POTENTIAL_MAINTENANCE_CALL_TITLE.value
        callMessage = CallMessage.POTENTIAL_MAINTENANCE_CALL_DEFINITION.value
      } else {
        title = CallMessage.MAINTENANCE_CALL_TITLE.value
        callMessage = CallMessage.MAINTENANCE_CALL_DEFINITION.value
      }

      CallType.CASH_DEBIT -> {
        title = CallMessage.CASH_DEBIT_CALL_TITLE.value
        callMessage = CallMessage.CASH_DEBIT_CALL_DEFINITION.value
      }

      CallType.DAY_EQUITY -> {
        title = CallMessage.DAY_EQUITY_CALL_TITLE.value
        callMessage = CallMessage.DAY_EQUITY_CALL_DEFINITION.value
      }
    }
    return callMessage
  }

  /**
   * True only when currentValue holds a real number, for example false when CallInfo had no
   * current value.
   */
  fun showCurrentValue(): Boolean {
    return !java.lang.Double.isNaN(currentValue!!)
  }
}
