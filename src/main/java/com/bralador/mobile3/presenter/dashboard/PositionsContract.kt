/*
 * Defines the contract between the dashboard positions module's presenter and its view. The
 * presenter side covers the selected account, the persisted expanded state, click handlers and
 * checks on loaded positions, and the view side covers navigation, refresh and gear-icon
 * visibility. Source pairs each of its two entries with a lowercase label, and the companion holds
 * a position count, an extra key and analytics tag strings.
 */
package com.bralador.mobile3.presenter.dashboard

import androidx.fragment.app.Fragment

import com.bralador.mobile.model.LoginSession
import com.bralador.mobile3.base.Contract

interface PositionsContract : DashboardFragmentContract {

    enum class Source(val displayableName: String) {
        Dashboard("mobile dash"), Account("accounts")
    }

    interface Presenter : DashboardFragmentContract.Presenter<Contract.View> {
        val selectedAccount: LoginSession.Account?

        fun isCombinedAccount(): Boolean
        fun getExpanded(): Boolean
        fun putExpanded(isExpanded: Boolean)
        fun onColumnEditorClick()
        fun onNavigationLinkClicked()
        fun isZeroPosition(): Boolean
        fun hasLoadedPositions(): Boolean
        fun showHideGearIcon()
    }

    interface View : DashboardFragmentContract.View {
        val positionFragment: Fragment
        fun startAccountDetailActivity()
        fun refreshPositions()
        fun updateGearIconVisibility(visible: Boolean)
        fun openColumnEditor()
    }

    companion object {
        const val POSITION_COUNT = 20

        const val EXTRA_TAG_SOURCE = "extraTagSource"

        const val ANALYTICS_TAG_MORE_POSITIONS = "view more positions"
        const val ANALYTICS_TAG_PERSONALIZATION = "personalization"
        /**
         * Same text as the "deeplink" literal that PositionNewsPresenter sends for its own
         * navigation.
         */
        const val ANALYTICS_TAG_DEEPLINK_POSITIONS = "deeplink"
        const val ANALYTICS_TAG_SWITCH_VIEW = "switch view"
        const val ANALYTICS_TAG_GENERAL = "general"
        const val ANALYTICS_TAG_POS: String = "pos"
    }
}
