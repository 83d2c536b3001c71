/*
 * Immutable record pairing a date with an amount for balance history.
 */
package com.bralador.mobile.model.balances

import java.util.Date

data class BalanceHistoryItem(val date: Date, val amount: Double)
