/*
 * Whole-screen state: header figures, layout flag, account rows and the selected account's id.
 */
package com.bralador.mobile3.home.accounts

data class AccountUIModel(
    val headerBalance: String,
    val headerChangeValue: String,
    val headerChangeColor: Int,
    val isMultiAccount: Boolean,
    val accountList: List<AccountModel>,
    val accountId: String
)
