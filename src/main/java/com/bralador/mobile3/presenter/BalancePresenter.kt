/*
 * Drives a balances screen. It waits for balance load and error events, fills the attached summary
 * or details view with cash balance data, and turns taps into analytics tags plus navigation.
 * attachView sets the view, caches the account manager and registers for events, then tries a
 * first populate. dropView unregisters. Data reaches the view only once the account manager
 * reports balances loaded, so an early attach shows nothing until an ApismBalancesEvent triggers
 * another populate pass. The isCombined flag and the selected account's margin flag together pick
 * the analytics tag and the definitions layout for each tap.
 */
package com.bralador.mobile3.presenter

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.event.BalanceErrorEvent
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile3.accounts.BalanceDetailsFragment
import com.bralador.mobile3.accounts.BalanceSummaryFragment
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.balances.DefinitionsContract

/**
 * isCombined chooses combined or single-account data for populate, analytics tags and definition
 * layouts; as a var, changing it only affects later calls.
 */
open class BalancePresenter(var isCombined: Boolean) : BasePresenter<BalanceContract.View>(),
        BalanceContract.Presenter {

    /**
     * Assigned in attachView; the methods that dereference it with !! must run after attach, or
     * they throw a NullPointerException.
     */
    var accountManager: AccountManager? = null
    /**
     * Read again from the selected account on each populate pass and handed to the view with the
     * balance data.
     */
    var hasMargin = false
    var marginMessage: String? = null

    /**
     * Start listening to events and populate balance UI
     */
    override fun attachView(view: Contract.View) {
        // The base attach runs first so that view refers to the new view before
        // populateCashAccountUI reads it.
        super.attachView(view)
        // Cached before the populate call below, which dereferences this field with !!.
        this.accountManager = Base.getAccountManager()
        // Registers so the @Subscribe handlers below can receive balance events; populating
        // straight away covers balances that finished loading before this subscription existed.
        Base.getSubscriptionManager().subscribe(this)

        populateCashAccountUI()
    }

    override fun dropView() {
        super.dropView()
        // Undoes the subscribe from attachView so balance events after the view is dropped are no
        // longer routed to this presenter.
        Base.getSubscriptionManager().unsubscribe(this)
    }

    /**
     * Displays the error state or populates the balances once they have loaded
     * Calls @see[BalancePresenter.initializeFragment]
     */
    private fun populateCashAccountUI() {
        // Not loaded yet: nothing is shown, and onBalanceChange runs this method again when an
        // ApismBalancesEvent arrives. This check reads the account manager from Base rather than
        // the cached field.
        if (!Base.getAccountManager().hasLoadedBalances) {
            return
        }

        // With no selected account the view is left untouched, even if the error flag is set.
        if (accountManager!!.getSelectedAccount() != null) {
            hasMargin = accountManager!!.selectedAccount.hasMarginTrading()
            if (accountManager!!.hasBalanceError) {
                // balance error event occurred
                view?.displayErrorState()
            } else {
                initializeFragment()
            }
        }
    }

    /**
     * Depending on which fragment this class is used in (Details vs Summary)
     * Populates the UI
     */
    private fun initializeFragment() {
        // The view's concrete fragment type picks summary or details data; a view of any other
        // type gets no populate call.
        if (view is BalanceSummaryFragment) {
            view?.populate(ApismBalances.getCashSummaryView(isCombined), hasMargin,
                    isCombined)
        } else if (view is BalanceDetailsFragment) {
            view?.populate(ApismBalances.getCashDetailView(isCombined), hasMargin, isCombined)
        }
    }

    @Subscribe
    fun onBalanceError(event: BalanceErrorEvent) {
        // Shows the error state at once, without checking whether balances had loaded or an
        // account is selected.
        view?.displayErrorState()
    }

    @Subscribe
    fun onBalanceChange(event: ApismBalancesEvent) {
        // The event contents are not read; loaded and error flags are taken again from the account
        // manager.
        populateCashAccountUI()
    }

    /**
     * Syncs analytics
     */
    override fun onButtonClicked(destination: String) {
        // Combined takes precedence over margin. Example: a single margin account tapping bank
        // transfer reports android:phone:accounts:balances:margin:transfer_cash, while the
        // combined list reports android:phone:accounts:balances:combined:transfer_cash.
        if (isCombined) {
            launchActivity(destination, "combined:")
        } else {
            if (accountManager!!.selectedAccount.hasMarginTrading()) {
                launchActivity(destination, "margin:")
            } else {
                launchActivity(destination, "")
            }
        }
    }

    private fun launchActivity(destination: String, tagSuffix: String) {
        // Each branch reports analytics before navigating; a destination matching neither tag
        // constant reports nothing and opens nothing.
        when(destination)
        {
            BalanceContract.TAG_MOBILE_CHECK -> {
                view?.reportAnalyticsLinkClick(BalanceContract.BALANCE_ANALYTICS_PREFIX + tagSuffix + "deposit_check")
                view?.openDepositCheckActivity()
            }
            BalanceContract.TAG_BANK_TRANSFER -> {
                view?.reportAnalyticsLinkClick(BalanceContract.BALANCE_ANALYTICS_PREFIX + tagSuffix + "transfer_cash")
                view?.openTransferActivity()
            }
        }
    }

    /**
     * @param viewName String representation of the DefinitionViewsLayout enum
     *
     * Syncs analytics
     */
    override fun onDefinitionsClicked(viewName: String?) {
        // This starting value is replaced in every branch below, so it never reaches the view
        // unchanged by a branch.
        var layout = DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_SUMMARY

        // Combined list: a null or unknown name falls into else, opening the combined summary with
        // the same see_definitions tag as an explicit see_definitions.
        if (isCombined) {
            when (viewName) {
                "buying_power" -> {
                    view?.reportAnalyticsLinkClick("android:phone:accounts:balances:combined:details:buying_power_definitions")
                    layout = DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_BUYING_POWER
                }
                "margin" -> {
                    view?.reportAnalyticsLinkClick("android:phone:accounts:balances:combined:details:margin_definitions")
                    layout = DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_MARGIN
                }
                "cash" -> {
                    view?.reportAnalyticsLinkClick("android:phone:accounts:balances:combined:details:cash_definitions")
                    layout = DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_CASH
                }
                "positions" -> {
                    view?.reportAnalyticsLinkClick("android:phone:accounts:balances:combined:details:positions_definitions")
                    layout = DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_POSITIONS
                }
                "see_definitions" -> {
                    view?.reportAnalyticsLinkClick("android:phone:accounts:balances:combined:summary:see_definitions")
                    layout = DefinitionsContract.DefinitionViewsLayout.COMBINED_SUMMARY
                }
                else -> {
                    view?.reportAnalyticsLinkClick("android:phone:accounts:balances:combined:summary:see_definitions")
                    layout = DefinitionsContract.DefinitionViewsLayout.COMBINED_SUMMARY
                }
            }
        } else {
            // Margin account: a null or unknown name also opens the summary, but that else branch
            // reports no analytics.
            if (accountManager!!.selectedAccount.hasMarginTrading()) {
                layout = when (viewName) {
                    "buying_power" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:margin:details:buying_power_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_BUYING_POWER
                    }
                    "margin" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:margin:details:margin_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_MARGIN
                    }
                    "cash" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:margin:details:cash_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_CASH
                    }
                    "positions" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:margin:details:positions_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_POSITIONS
                    }
                    "see_definitions" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:margin:summary:see_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_CASH_SUMMARY
                    }
                    else -> {
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_CASH_SUMMARY
                    }
                }
            } else {
                // A cash-only account has no margin case, so viewName margin lands in else and
                // opens the single cash summary.
                layout = when (viewName) {
                    "buying_power" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:details:buying_power_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_DETAIL_BUYING_POWER
                    }
                    "cash" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:details:cash_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_DETAIL_CASH
                    }
                    "positions" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:details:positions_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_DETAIL_POSITIONS
                    }
                    "see_definitions" -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:summary:see_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_SUMMARY
                    }
                    else -> {
                        view?.reportAnalyticsLinkClick("android:phone:accounts:balances:summary:see_definitions")
                        DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_SUMMARY
                    }
                }
            }
        }
        // The view receives the layout's string form, not the enum value.
        view?.openDefinitionsScreen(layout.toString())
    }

    /**
     * Tells the account manger to refresh if this is the combined list
     * or a single list
     *
     * @param isCombined is a boolean representing whether or not this is the combined list
     */
    override fun onRefreshClicked(isCombined: Boolean) {
        // The parameter shadows the isCombined property, so the caller's value decides here. The
        // combined case passes null instead of an account id; a single list with no selected
        // account also passes null through the safe call.
        if (isCombined) {
            accountManager!!.refreshBalances(null)
        } else {
            accountManager!!.refreshBalances(
                    (accountManager!!.selectedAccount?.id))
        }
    }
}
