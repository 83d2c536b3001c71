/*
 * One account's row data: id, label, balance, change and change colour.
 */
package com.bralador.mobile3.home.accounts

data class AccountModel(
    val accountId: String,
    val displayText: String,
    val balance: String,
    val change: String,
    val changeColor: Int
)
