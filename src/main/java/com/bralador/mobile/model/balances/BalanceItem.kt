/*
 * Holds one balance figure with its change and percentage change, built from explicit values, a
 * BalanceField, or a name and current value.
 */
package com.bralador.mobile.model.balances

import com.bralador.xplat.core.BalanceField

class BalanceItem {

  var changePct: Double = 0.toDouble()
  var current: Double = 0.toDouble()
  var name: String? = null

  private var change: Double? = Double.NaN

  constructor(current: Double, change: Double?, changePct: Double) {
    this.current = current
    this.change = change
    this.changePct = changePct
  }

  /**
   * A null change from the BalanceField becomes NaN, and changePct is always set to zero here.
   */
  constructor(c: BalanceField) : this(c.value, c.change ?: Double.NaN, 0.toDouble()) {
    this.name = c.label
  }

  /**
   * This constructor leaves change at its NaN default and changePct at zero.
   */
  constructor(name: String, current: Double) {
    this.name = name
    this.current = current
  }

  fun getChange(): Double {
    return change!!
  }
}
