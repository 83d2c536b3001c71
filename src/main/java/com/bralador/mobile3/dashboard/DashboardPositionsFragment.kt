/*
 * Shows the positions module on the dashboard: a header with a gear icon that opens the column
 * editor, a toggle icon that expands or collapses a container, and a navigation link. The fragment
 * acts as a passive view, so clicks are passed to PositionsPresenter, which calls back into View
 * methods such as refreshPositions, setExpandCollapseState, openColumnEditor and
 * startAccountDetailActivity. Once positions have loaded, refreshPositions places a child fragment
 * in the container, either a zero-positions screen or the tabbed positions screen. The expanded
 * flag is stored in the presenter and is applied to the views again on resume and after each
 * refresh. Analytics tags are prefixed with the dashboard source name and sent to two trackers per
 * call.
 */
package com.bralador.mobile3.dashboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile3.R
import com.bralador.mobile3.accounts.PositionsTabsFragment
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.activities.CustomColumnPickerActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.PositionsContract
import com.bralador.mobile3.presenter.dashboard.PositionsPresenter
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.ClickstreamTrackingEvents

import org.jetbrains.anko.sdk27.coroutines.onClick

class DashboardPositionsFragment : NewBaseContentFragment<PositionsPresenter>(), PositionsContract.View {

    /**
     * Set in onAttach and used only to build intents, so reading it before the fragment is
     * attached throws UninitializedPropertyAccessException.
     */
    private lateinit var activityContext: Context
    /**
     * Prefixes for analytics tags; a tag "x" becomes "general:<source name>:pos:x" or
     * "personalization:<source name>:pos:x".
     */
    private val analyticsTagBaseGeneral = "general:${PositionsContract.Source.Dashboard.displayableName}:pos:"
    private val analyticsTagBasePersonalization = "personalization:${PositionsContract.Source.Dashboard.displayableName}:pos:"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.dashboard_positions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SizeableTextView>(R.id.dashboard_title_label).text = getString(R.string.tab_positions)
        // The presenter receives the current state, not the target state, so deciding the new
        // state is left to it.
        requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setOnClickListener { presenter?.onExpandCollapseClicked(presenter!!.getExpanded()) }
        requireView().findViewById<ImageView>(R.id.gear_icon).onClick {
            createSettingsButtonListener()
        }
        requireView().findViewById<View>(R.id.verticalSeperator).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.navigation_layout).onClick {
            presenter?.onNavigationLinkClicked()
        }
        // Reports the module's current expanded or collapsed state once per view creation, but
        // only when the presenter returns a tag.
        presenter?.getModuleStateTag(presenter!!.getExpanded())?.let { sendAnalyticsTagWithEvent(it) }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the stored flag each time the fragment resumes, so the header icon and
        // container match the presenter.
        presenter?.let { presenter -> updateExpandCollapseState(presenter.getExpanded()) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    override fun initPresenter() {
        presenter = PositionsPresenter()
    }

    override fun refreshPositions() {
        // Until the presenter reports that positions have loaded, the container and icons are left
        // unchanged.
        if (presenter?.hasLoadedPositions() == true) {
            requireView().findViewById<LinearLayout>(R.id.position_toggle_view).removeAllViews()

            val ft = childFragmentManager.beginTransaction()
            // The transaction is committed only when an account is selected; otherwise the
            // container stays empty after the clear above.
            presenter?.selectedAccount?.let {
                ft.replace(R.id.position_toggle_view, positionFragment, FRAGMENT_TAG_POSITIONS)
                ft.commit()
            }
            presenter?.showHideGearIcon()
            // The !! throws if the presenter is null at this point.
            updateExpandCollapseState(presenter!!.getExpanded())
        }
    }

    override fun isContentEmpty() = false

    override fun getEmptyText() = "positions"

    override fun getLoadingText() = "Loading Positions"

    /**
     * Each read builds a new fragment with fresh arguments, so every refresh replaces the child
     * rather than reusing it.
     */
    override val positionFragment: Fragment get() {
        val args = Bundle()
        args.putBoolean("dashboardModule", true)
        args.putBoolean("isCombined", presenter?.isCombinedAccount() ?: false)
        args.putString("extraTab", AccountSettings.getPositionsTabId())
        args.putString("extraTagSource", PositionsContract.Source.Dashboard.displayableName)

        // A null presenter does not count as zero positions, so it falls through to the tabbed
        // screen.
        return if (presenter?.isZeroPosition() == true) {
            ZeroPositionsFragment()
        } else {
            PositionsTabsFragment()
        }.apply {
            this.arguments = args
        }
    }

    override fun updateGearIconVisibility(visible: Boolean) {
        requireView().findViewById<ImageView>(R.id.gear_icon).apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun setExpandCollapseState(isExpanded: Boolean) {
        // The views are updated first and the flag is stored afterwards; the !! throws when there
        // is no presenter.
        updateExpandCollapseState(isExpanded)
        presenter!!.putExpanded(isExpanded)
    }

    override fun openColumnEditor() {
        startActivity(CustomColumnPickerActivity.createIntent(activityContext, R.raw.columns_positions, "positions"))
    }

    override fun startAccountDetailActivity() {
        // The combined-account flag defaults to false when there is no presenter.
        startActivity(AccountDetailActivity.createIntent(activityContext, 1, false, presenter?.isCombinedAccount() ?: false))
    }

    /**
     * This and the View callbacks below are empty for this module.
     */
    override fun addAllDashboardModules() { }

    override fun removeAllModules() { }

    override fun updateViewLoginState(state: Boolean) { }

    override fun updateViewMessageCount() { }

    override fun onUnload() { }

    override fun displayLoadingState() { }

    override fun displayErrorState() { }

    private fun createSettingsButtonListener() {
        presenter?.onColumnEditorClick()
    }

    /**
     * GONE removes the container from layout when collapsed; the chevron points down when expanded
     * and right when collapsed.
     */
    private fun updateExpandCollapseState(isExpanded: Boolean) {
        if (isExpanded) {
            requireView().findViewById<LinearLayout>(R.id.position_toggle_view).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
        } else {
            requireView().findViewById<LinearLayout>(R.id.position_toggle_view).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
        }
    }

    override fun sendAnalyticsTag(tag: String) {
        // General tags go to clickstream as an action and also as a Tag with id 4.
        Tracker.track(Action("$analyticsTagBaseGeneral$tag", VendorType.CLICKSTREAM))
        Tracker.track(Tag(4, "$analyticsTagBaseGeneral$tag"))
    }

    override fun sendAnalyticsTagWithEvent(tag: String) {
        // Personalization tags are sent both as a clickstream personalization event and as an
        // Omniture action.
        Tracker.track(Clickstream.event(ClickstreamTrackingEvents.PERSONALIZATION, "$analyticsTagBasePersonalization$tag"))
        Tracker.track(Action("$analyticsTagBasePersonalization$tag", VendorType.OMNITURE))
    }
}
