/*
 * Declares the account picker's view and presenter contract: the view marks a list position and
 * refreshes balances, with analytics tag strings.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract

interface AccountPickerContract : Contract {

	interface View : Contract.View {
		fun setSelectedAccount(position: Int)
		fun updateBalances()
	}

	interface Presenter : Contract.Presenter<Contract.View>

	companion object {
		const val ANALYTICS_TAG_BASE: String = "general:mobile dash:ap:"
		const val ANALYTICS_ACCOUNT_SWITCH: String = "switch accounts"
	}
}
