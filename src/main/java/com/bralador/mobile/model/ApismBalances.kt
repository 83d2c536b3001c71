/*
 * Fetches balance views from the xplat core accounts API and turns them into buying power lists
 * and view objects. Every public method goes through getBalanceView, which asks for the combined
 * view with a null account id. Otherwise it resolves an account id, records it in
 * selectedAccountId and requests that account's view. Most methods return null when no view comes
 * back and hand a non-null view to ApismBalancesViewObject. The buying power helpers instead look
 * up named fields in the view's buyingPower list.
 */
package com.bralador.mobile.model

import com.google.common.base.Strings
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.xplat.core.BalanceView
import com.bralador.xplat.core.BalanceViewField
import com.bralador.xplat.core.BalanceViewType
import com.bralador.xplat.core.XplatCoreLib

/**
 * Gets balance view from the xplat api based on type (BalanceViewType).
 * Handles combined and non-combined balance views.
 */
object ApismBalances {
	private val accountManager: AccountManager = Base.getAccountManager()
	/**
	 * Overwritten by every non-combined getBalanceView call, so it holds the last account id used,
	 * which may be null.
	 */
	private var selectedAccountId: String? = null

	/**
	 * The accountId argument only matters when combined is false.
	 */
	private fun getBalanceView(combined: Boolean, balanceViewType: BalanceViewType, accountId: String? = null): BalanceView? {
		val balanceView: BalanceView?
		if (combined) {
			balanceView = XplatCoreLib.getXplatCore().accountsApi!!.getBalancesForView(null, balanceViewType)
		} else {
			// determine selectedAccountId
			selectedAccountId = if (Strings.isNullOrEmpty(accountId)) {
				accountManager.selectedAccount?.id
			} else {
				accountId
			}

			// now get balances
			balanceView = XplatCoreLib.getXplatCore().accountsApi!!.getBalancesForView(selectedAccountId, balanceViewType)
		}
		return balanceView
	}

	/**
	 * A non-margin account gets one cash_for_trading item, 0.0 if absent. A margin account instead
	 * gets the children of either the marginable or the non-marginable field, for example
	 * marginable children only when both equity flags are true. Day trading and round trip items
	 * are then appended when addDTBP is set.
	 */
	fun getBuyingPowerTotals(isEquityOrEtf: Boolean, isMrginableEquity: Boolean, addDTBP: Boolean): List<BuyingPowerItem> {
		val isMarginAccount = accountManager.isSelectedAccountMargin
		val balanceView = getBalanceView(false, BalanceViewType.TRADE)
		val buyingPowerViewFields = balanceView?.buyingPower
		val marginableBPField = getBalanceViewFieldByType(buyingPowerViewFields, "marginable_buying_power")
		val nonMarginableBPField = getBalanceViewFieldByType(buyingPowerViewFields, "non_marginable_buying_power")
		val dayTradingBPField = getBalanceViewFieldByType(buyingPowerViewFields, "day_trading_buying_power")
		val roundTrips = getBalanceViewFieldByType(buyingPowerViewFields, "round_trips")

		// cash for trading; margin accounts get the margin breakdown instead
		var balanceItems = mutableListOf(
			getBuyingPowerByType(buyingPowerViewFields, "cash_for_trading")
		)

		balanceItems = when {
			isMarginAccount && isEquityOrEtf && isMrginableEquity ->
				marginableBPField?.children?.map {
					// A missing field or children list yields an empty list here, not the cash
					// item.
					BuyingPowerItem(it.name, it.value)
				}?.toMutableList() ?: mutableListOf()

			isMarginAccount && isEquityOrEtf && !isMrginableEquity ||
					isMarginAccount && !isEquityOrEtf ->
				nonMarginableBPField?.children?.map {
					BuyingPowerItem(it.name, it.value)
				}?.toMutableList() ?: mutableListOf()

			isMarginAccount -> mutableListOf()

			else -> balanceItems
		}

		balanceItems.apply {
			// conditionally add Day Trading Power and Round Trips
			if (addDTBP) {
				// Presence is checked first so absent fields are not added as 0.0 items.
				if (dayTradingBPField != null) {
					add(getBuyingPowerByType(buyingPowerViewFields, "day_trading_buying_power"))
				}
				if (roundTrips != null) {
					add(getBuyingPowerByType(buyingPowerViewFields, "round_trips"))
				}
			}
		}

		// make list unmodifiable
		return balanceItems.toList()
	}

	/**
	 * Uses the first field with a matching name; a missing list or name yields an amount of 0.0
	 * rather than null.
	 */
	fun getBuyingPowerByType(buyingPower: ArrayList<BalanceViewField>?, viewType: String): BuyingPowerItem {
		val balanceViewField = buyingPower?.firstOrNull {
			it.name == viewType
		}
		return BuyingPowerItem(viewType, balanceViewField?.value ?: 0.0)
	}

	/**
	 * Same lookup as getBuyingPowerByType but returns null when nothing matches.
	 */
	fun getBalanceViewFieldByType(buyingPower: ArrayList<BalanceViewField>?, viewType: String): BalanceViewField? =
		buyingPower?.firstOrNull {
			it.name == viewType
		}

	fun getCashDetailView(combined: Boolean): List<ApismBalancesViewObject.BalanceData>? {
		val balanceView = getBalanceView(combined, BalanceViewType.DETAIL)
		return if (balanceView != null) {
			// Combined views use a separate detail builder; single-account views use the cash
			// detail builder.
			when (combined) {
				true -> ApismBalancesViewObject.getCombinedDetailView(balanceView)
				else -> ApismBalancesViewObject.getCashDetailView(balanceView)
			}
		} else {
			null
		}
	}

	fun getCashSummaryView(combined: Boolean): List<ApismBalancesViewObject.BalanceData>? {
		val balanceView = getBalanceView(combined, BalanceViewType.SUMMARY)
		return if (balanceView != null) {
			ApismBalancesViewObject.getCashSummaryView(balanceView, combined)
		} else {
			null
		}
	}

	fun getPositionsView(combined: Boolean): ApismBalancesViewObject.PositionsView? {
		val balanceView = getBalanceView(combined, BalanceViewType.POSITIONS)
		return if (balanceView != null) {
			ApismBalancesViewObject.getPositionView(balanceView)
		} else {
			null
		}
	}

	/**
	 * Returns the raw view without conversion.
	 */
	fun getXrayView(combined: Boolean): BalanceView? = getBalanceView(combined, BalanceViewType.XRAY)

	fun getAccountView(accountId: String?, combined: Boolean): ApismBalancesViewObject.AccountView? {
		val balanceView = getBalanceView(combined, BalanceViewType.ACCOUNT, accountId)
		return if (balanceView != null) {
			ApismBalancesViewObject.getAccountView(balanceView)
		} else {
			null
		}
	}

	/**
	 * Always uses a single account, resolved from the selected account.
	 */
	fun getTransferModel(): ApismBalancesViewObject.TransfersModel? {
		val balanceView = getBalanceView(false, BalanceViewType.TRANSFERS)
		return if (balanceView != null) {
			ApismBalancesViewObject.getTransfersModel(balanceView)
		} else {
			null
		}
	}

	fun getRoundTripsCount(accountId: String?): Int {
		// Returns 0 when the view or its roundTrips value is null.
		return getBalanceView(false, BalanceViewType.SUMMARY, accountId)?.roundTrips ?: 0
	}
}
