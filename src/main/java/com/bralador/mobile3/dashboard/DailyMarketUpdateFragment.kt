/*
 * Shows the daily market update card on the dashboard. The presenter drives the view through the
 * contract callbacks: populateDailyMarketNews fills in a story, and showEmptyNewsView shows the
 * no-news message instead. The expanded flag lives in the presenter. A toggle tap hands the flag
 * to the presenter, and setExpandCollapseState both redraws the card and stores the new value.
 * onResume only redraws from the stored value. Taps on the image, headline or navigation row open
 * the stored story URL in WebViewActivity, and the fixed link opens a fixed site; each tap is
 * tracked before the activity starts.
 */
package com.bralador.mobile3.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.common.base.Strings
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.WebViewActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.DailyMarketUpdateContract
import com.bralador.mobile3.presenter.dashboard.DailyMarketUpdatePresenter
import com.bralador.mobile3.util.Utils
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.ClickstreamTrackingEvents
import com.bralador.xplat.core.Story

class DailyMarketUpdateFragment : NewBaseContentFragment<DailyMarketUpdatePresenter>(), DailyMarketUpdateContract.View {

    /**
     * Set only in populateDailyMarketNews, so a story must have been shown before any full-article
     * tap reads it.
     */
    private lateinit var dailyMarketUpdatePageUrl: String
    /**
     * Needs an attached fragment with a created view because of context!! and requireView. The
     * only caller shown passes a prefixed, non-empty string, so on that path the empty check never
     * skips the load.
     */
    private fun loadNewsImage(url: String) {
        // if the url is a null or empty string, don't attempt to load anything
        if (!Strings.isNullOrEmpty(url)) {
            Glide.with(context!!)
                .load(url)
                .into(requireView().findViewById<ProportionalImageView>(R.id.daily_market_image))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dashboard_daily_market_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dailyMarketUpdateTitle = requireView().findViewById<SizeableTextView>(R.id.dashboard_title_label)
        dailyMarketUpdateTitle.text = getString(R.string.daily_market_update_title)

        // Passes the flag currently stored in the presenter, so the presenter decides the toggled
        // value rather than this view.
        requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setOnClickListener {
            presenter!!.onExpandCollapseClicked(presenter!!.getExpanded())
        }
        // Reports the module's current state once each time the view is created, using the
        // personalization events rather than the general ones.
        sendAnalyticsTagWithEvent(presenter!!.getModuleStateTag(presenter!!.getExpanded()))

        requireView().findViewById<TextView>(R.id.tickertape_link)
            .setOnClickListener { openTickerTapePage("https://market-news.example", "tickertape") }

        requireView().findViewById<ProportionalImageView>(R.id.daily_market_image)
            .setOnClickListener { openTickerTapePage(dailyMarketUpdatePageUrl, "full article") }

        requireView().findViewById<TextView>(R.id.daily_market_update_headline)
            .setOnClickListener { openTickerTapePage(dailyMarketUpdatePageUrl, "full article") }

        requireView().findViewById<LinearLayout>(R.id.navigation_layout)
            .setOnClickListener { openTickerTapePage(dailyMarketUpdatePageUrl, "full article") }
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the stored flag so the card matches it when the fragment returns to the
        // foreground; this path does not store anything.
        updateExpandCollapseState(presenter!!.getExpanded())
    }

    override fun getEmptyText(): String {
        return getString(R.string.empty)
    }

    override fun getLoadingText(): String {
        return getString(R.string.loading_dashboard)
    }

    override fun onUnload() {
        // Do nothing
    }

    /**
     * Always reports content as present; an empty story is shown through showEmptyNewsView
     * instead.
     */
    override fun isContentEmpty(): Boolean {
        return false
    }

    override fun initPresenter() {
        presenter = DailyMarketUpdatePresenter()
    }

    /**
     * The redraw happens first and the flag is stored second; this is the only path in this class
     * that writes the flag back to the presenter.
     */
    override fun setExpandCollapseState(isExpanded: Boolean) {
        updateExpandCollapseState(isExpanded)
        presenter!!.putExpanded(isExpanded) // store expand/collapse state
    }

    override fun updateContentVisibility(isVisible: Boolean) {
        setContentShown(isVisible)
    }

    /**
     * Sends the same label to two trackers, as a clickstream action and as a tag. For example, a
     * tag of "expand" becomes "general:mobile dash:dmu:expand".
     */
    override fun sendAnalyticsTag(tag: String) {
        Tracker.track(Action("general:mobile dash:dmu:$tag", VendorType.CLICKSTREAM))
        Tracker.track(Tag(4, "general:mobile dash:dmu:$tag"))
    }

    /**
     * Uses the personalization prefix and sends the label both as a clickstream event and as an
     * Omniture action.
     */
    override fun sendAnalyticsTagWithEvent(tag: String) {
        Tracker.track(Clickstream.event(
            ClickstreamTrackingEvents.PERSONALIZATION,
            "personalization:mobile dash:dmu:$tag"))
        Tracker.track(Action("personalization:mobile dash:dmu:$tag", VendorType.OMNITURE))
    }

    /**
     * Hides the no-news text and shows the story layout, then fills in each field. A readtime of
     * 3, for example, shows as "3 min read". The image URL is a fixed path with heroXsUrl
     * appended. The page URL is stored last, which is what enables the full-article taps.
     */
    override fun populateDailyMarketNews(story: Story) {
        requireView().findViewById<TextView>(R.id.no_news_text).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.daily_market_layout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.daily_market_update_headline).text = story.hed
        requireView().findViewById<TextView>(R.id.news_datetime).text = Utils.formatDashboardNewsDate(story.publishDate)
        requireView().findViewById<TextView>(R.id.news_duration).text = String.format("%s min read", story.readtime)
        requireView().findViewById<TextView>(R.id.tickertape_link).text = context!!.getString(R.string.ticker_tape_url)
        requireView().findViewById<TextView>(R.id.news_author).text = story.byline

        loadNewsImage("http://images.market-news.example/assets/images/pages/md/${story.heroXsUrl}")
        dailyMarketUpdatePageUrl = story.storyUrl
    }

    /**
     * Reverses the visibility set by populateDailyMarketNews and clears the author, but leaves any
     * previously stored page URL in place.
     */
    override fun showEmptyNewsView() {
        requireView().findViewById<TextView>(R.id.no_news_text).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.daily_market_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tickertape_link).text = context!!.getString(R.string.ticker_tape_url)
        requireView().findViewById<TextView>(R.id.news_author).text = ""
    }

    override fun removeAllModules() {
        // Do nothing
    }

    override fun addAllDashboardModules() {
        // Do nothing
    }

    override fun updateViewLoginState(state: Boolean) {
        // Do nothing
    }

    override fun updateViewMessageCount() {
        // Do nothing
    }

    override fun displayLoadingState() {
        // Do nothing
    }

    override fun displayErrorState() {
        // Do nothing
    }

    /**
     * Expanded shows the toggle view with a down chevron; collapsed hides it and shows a right
     * chevron.
     */
    private fun updateExpandCollapseState(isExpanded: Boolean) {
        if (isExpanded) {
            requireView().findViewById<LinearLayout>(R.id.daily_market_toggle_view).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
        } else {
            requireView().findViewById<LinearLayout>(R.id.daily_market_toggle_view).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
        }
    }

    /**
     * Tracks the tap under its tag name, for example "general:mobile dash:dmu:full article". It
     * then opens WebViewActivity with the URL under "extraKey" and the card title under
     * "extraName".
     */
    private fun openTickerTapePage(tickerTapeUrl: String, tagName: String) {
        Tracker.track(Action("general:mobile dash:dmu:$tagName", VendorType.ANALYTICS))

        val tapIntent = Intent(context!!, WebViewActivity::class.java)
        tapIntent.putExtra("extraKey", tickerTapeUrl)
        tapIntent.putExtra("extraName", getString(R.string.daily_market_update_title))
        startActivity(tapIntent)
    }
}
