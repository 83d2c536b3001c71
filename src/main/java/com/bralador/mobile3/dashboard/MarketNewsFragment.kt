/*
 * Shows a dashboard module with a collapsible list of top market news headlines, and opens a
 * headline's full story when it is tapped. A loader helper built in initLoader is bound to this
 * fragment's LoaderManager and reports to the presenter, and populateNews installs each news
 * result in the RecyclerView. The expanded flag is stored in the presenter: setExpandCollapseState
 * updates the views and saves the value there, and onResume applies it again. Each analytics
 * helper sends two tracking calls built from one shared name.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.NewsActivity
import com.bralador.mobile3.activities.NewsTabActivity
import com.bralador.mobile3.adapters.DashboardNewsAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.DashboardOverviewLoaderHelper
import com.bralador.mobile3.presenter.dashboard.MarketNewsContract
import com.bralador.mobile3.presenter.dashboard.MarketNewsPresenter
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.ClickstreamTrackingEvents

class MarketNewsFragment : NewBaseContentFragment<MarketNewsPresenter>(), MarketNewsContract.View {

    /**
     * Set only in initLoader, so onResume and setUserVisibleHint, which call restart on it, depend
     * on initLoader having run first.
     */
    private lateinit var loaderHelper: DashboardOverviewLoaderHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dashboard_market_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The divider below takes this manager's orientation, which is vertical by default, so the
        // dividers fall between rows.
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.news_top_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.news_top_list).addItemDecoration(
            DividerItemDecoration(
                context,
                layoutManager.orientation
            )
        )
        requireView().findViewById<SizeableTextView>(R.id.dashboard_title_label).setText(getString(R.string.market_news_title))
        // If presenter is null, the safe call skips the whole call, so the presenter!! in the
        // argument is never evaluated.
        requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon)
            .setOnClickListener(View.OnClickListener
            { presenter?.onExpandCollapseClicked(presenter!!.getExpanded())})
        requireView().findViewById<LinearLayout>(R.id.navigation_layout)
            .setOnClickListener(View.OnClickListener {
                // Tracked as "general:mobile dash:mnews:deeplink".
                sendAnalyticsTag("deeplink")
                startActivity(
                    NewsTabActivity.createIntent(
                        context!!
                    )
                )
            })
        // If presenter is null the tag is empty, and the event names end right after "mnews:".
        sendAnalyticsTagWithEvent(
            presenter?.getModuleStateTag(presenter!!.getExpanded()) ?: ""
        )
    }

    override fun onUnload() {
    }

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun getLoadingText(): String {
        return "Loading Market News"
    }

    override fun updateViewMessageCount() {
    }

    override fun getEmptyText(): String {
        return "Loading Market News"
    }

    override fun addAllDashboardModules() {
    }

    override fun removeAllModules() {
    }

    /**
     * Always reports that content is present, whether or not news has loaded.
     */
    override fun isContentEmpty(): Boolean {
        return false
    }

    override fun displayErrorState() {
        // no-op
    }

    override fun displayLoadingState() {
        // no-op
    }

    override fun initPresenter() {
        setPresenter(
            MarketNewsPresenter()
        )
    }

    /**
     * Saving the value in the presenter after updating the views lets onResume restore the same
     * state later.
     */
    override fun setExpandCollapseState(isExpanded: Boolean) {
        updateExpandCollapseState(isExpanded)
        presenter!!.putExpanded(isExpanded)
    }

    override fun initLoader() {
        loaderHelper = DashboardOverviewLoaderHelper(
            context!!,
            LoaderManager.getInstance(this),
            presenter!!
        )
        loaderHelper.init()
    }

    override fun updateContentVisibility(isVisible: Boolean) {
        setContentShown(isVisible)
    }

    override fun updateContentVisibilityWithNoAnimation(isVisible: Boolean) {
        setContentShownNoAnimation(isVisible)
    }


    /**
     * Each result builds a new adapter that replaces the old one. Its click callback sends the
     * tapped headline to newsHeadlineClicked.
     */
    override fun populateNews(data: NewsDocumentsDO) {
        requireView().findViewById<RecyclerView>(R.id.news_top_list)
            ?.adapter =
            DashboardNewsAdapter(data) { newsHeadline ->
                newsHeadlineClicked(
                    newsHeadline
                )
            }
    }

    /**
     * Each tag is sent twice: once as a clickstream Action and once as Tag 4, both named with the
     * "general:mobile dash:mnews:" prefix.
     */
    override fun sendAnalyticsTag(tag: String) {
        Tracker.track(
            Action(
                "general:mobile dash:mnews:$tag",
                VendorType.CLICKSTREAM
            )
        )
        Tracker.track(
            Tag(
                4,
                "general:mobile dash:mnews:$tag"
            )
        )
    }

    /**
     * Same pattern under the "personalization:" prefix, sent once as a PERSONALIZATION clickstream
     * event and once as an Omniture action.
     */
    override fun sendAnalyticsTagWithEvent(tag: String) {
        Tracker.track(
            Clickstream.event(
                ClickstreamTrackingEvents.PERSONALIZATION,
                "personalization:mobile dash:mnews:$tag"
            )
        )
        Tracker.track(
            Action(
                "personalization:mobile dash:mnews:$tag",
                VendorType.OMNITURE)
        )
    }

    private fun newsHeadlineClicked(
        newsHeadline: NewsDocumentsDO.NewsHeadlineDO
    ) {
        // The source is fixed and does not depend on the headline. Only the headline's DocumentKey
        // picks the story, and the source's display value is passed along with it.
        val newsSource =
            MarkitApi.NewsSource.DOW_JONES_TOP
        startActivity(
            NewsActivity.createNewsStoryIntent(
                activity,
                newsSource,
                newsSource.display,
                newsHeadline.DocumentKey
            )
        )
    }

    /**
     * Shows or hides the module content and switches the toggle chevron accordingly.
     * @param isExpanded Tells if the content is expanded
     */

    private fun updateExpandCollapseState(isExpanded: Boolean) {
        // When expanded, the content is shown and the chevron points down. When collapsed, the
        // content is set to GONE so it takes no layout space, and the chevron points right.
        if (isExpanded) {
            requireView().findViewById<LinearLayout>(R.id.toggle_view)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon)
                .setImageResource(R.drawable.ic_chevron_circle_down)
        } else {
            requireView().findViewById<LinearLayout>(R.id.toggle_view)
                .setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon)
                .setImageResource(R.drawable.ic_chevron_circle_right)
        }
    }

    override fun onResume() {
        super.onResume()
        // The news is reloaded on every resume.
        loaderHelper.restart()
        // Takes the stored flag from the presenter so the views match it after the fragment
        // returns.
        updateExpandCollapseState(presenter!!.getExpanded())
    }

    /** Reloads the news when the fragment becomes visible while resumed */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Restarts only while resumed. If the fragment is not resumed yet, its next onResume
        // performs the restart anyway.
        if (isVisibleToUser && isResumed) {
            loaderHelper.restart()
        }
    }


}
