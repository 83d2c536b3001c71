/*
 * Shows a dashboard card of news headlines for the user's positions, with an expand/collapse
 * toggle and a dialog for picking news sources. The fragment is the view for
 * PositionNewsPresenter: initPresenter creates it, initLoader hands it to a loader helper, and the
 * presenter drives the screen through the contract methods here, such as populateNews,
 * setExpandCollapseState and the open methods. Clicks on the toggle, the navigation row and each
 * headline are passed to the presenter. The source dialog is built from the saved preference,
 * keeps its "all" row consistent with the others, and gives the checked list to the presenter on
 * save.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile.Base
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.NewsActivity
import com.bralador.mobile3.adapters.PositionsNewsAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.dialog.ListDialogFragment
import com.bralador.mobile3.dialog.MessageDialogFragment
import com.bralador.mobile3.presenter.dashboard.PositionNewsContract
import com.bralador.mobile3.presenter.dashboard.PositionNewsPresenter
import com.bralador.mobile3.presenter.dashboard.PositionsNewsOverviewLoaderHelper
import com.bralador.mobile3.research.NewsListLoader
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.ClickstreamTrackingEvents

class PositionNewsFragment : NewBaseContentFragment<PositionNewsPresenter>(), PositionNewsContract.View,
        ListDialogFragment.OnListDialogMulti, MessageDialogFragment.OnMessageDialogClick {

    /**
     * These contract and base hooks do nothing in this card, and isContentEmpty always answers
     * false, so this card never reports itself empty.
     */
    override fun addAllDashboardModules() {}

    override fun removeAllModules() {}

    override fun displayErrorState() {}

    override fun displayLoadingState() {}

    override fun updateViewMessageCount() {}

    override fun updateViewLoginState(state: Boolean) {}

    override fun isContentEmpty(): Boolean = false

    override fun onUnload() {}

    /**
     * The same tag is used to show the source dialog and to recognise it in both dialog callbacks,
     * so those uses must stay equal.
     */
    private val TAG_MYSOURCES_DIALOG = "MySourcesDialog"

    /**
     * Set only in initLoader; restartLoader and setUserVisibleHint read it, and Kotlin throws
     * UninitializedPropertyAccessException if either runs first.
     */
    private lateinit var loaderHelper: PositionsNewsOverviewLoaderHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dashboard_position_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The divider takes its orientation from this same manager (vertical by default), so the
        // lines run between rows.
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.positions_news_top_list).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.positions_news_top_list)
                .addItemDecoration(DividerItemDecoration(context, manager.orientation))

        requireView().findViewById<SizeableTextView>(R.id.dashboard_title_label).text = getString(R.string.positions_news_title)
        requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setOnClickListener {
            // Passes the current stored flag, not the new one; the presenter decides what to
            // switch to.
            presenter!!.onExpandCollapseClicked(presenter!!.getExpanded())
        }

        requireView().findViewById<View>(R.id.verticalSeperator).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.navigation_layout).setOnClickListener { presenter!!.onNewsNavigationClicked() }
        // The source dialog opens with its title suffixed by the "my news" string.
        requireView().findViewById<ImageView>(R.id.gear_icon).setOnClickListener { setFragmentDetails(R.string.news_mynews) }

        // Sends the module's current expanded or collapsed tag each time the view is created.
        sendAnalyticsTagWithEvent(presenter!!.getModuleStateTag(presenter!!.getExpanded()))
    }

    override fun initPresenter() {
        presenter = PositionNewsPresenter()
    }

    override fun getEmptyText(): String {
        return getString(R.string.empty)
    }

    override fun getLoadingText(): String {
        return getString(R.string.news_list_loading)
    }

    override fun onResume() {
        super.onResume()

        // update UI state
        updateExpandCollapseState(presenter!!.getExpanded())
    }

    /**
     * Updates the views and also stores the flag through the presenter, so onResume restores the
     * same state when the view comes back.
     */
    override fun setExpandCollapseState(isExpanded: Boolean) {

        // update UI state
        updateExpandCollapseState(isExpanded)

        // persist UI state
        presenter!!.putExpanded(isExpanded)
    }

    override fun initLoader() {
        // context!! throws if the fragment is not attached when loading starts.
        loaderHelper = PositionsNewsOverviewLoaderHelper(context!!, LoaderManager.getInstance(this), presenter!!)
        loaderHelper.init()
    }

    override fun restartLoader() {
        loaderHelper.restart()
    }

    override fun updateContentVisibility(isVisible: Boolean) {
        setContentShown(isVisible)
    }

    override fun updateContentVisibilityWithNoAnimation(isVisible: Boolean) {
        setContentShownNoAnimation(isVisible)
    }

    /**
     * A null result hides the whole card; an empty document list shows the no-news text and
     * divider instead of the list; otherwise the list is shown.
     */
    override fun populateNews(data: NewsDocumentsDO?) {

        if (data != null) {

            requireView().visibility = View.VISIBLE

            if (data.Documents.size == 0) {
                requireView().findViewById<TextView>(R.id.no_news_text).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.position_news_divider).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.positions_news_top_list).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.no_news_text).visibility = View.GONE
                requireView().findViewById<View>(R.id.position_news_divider).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.positions_news_top_list).visibility = View.VISIBLE

                // A new adapter is built on every result; the safe call means a headline click is
                // ignored if the presenter is null.
                requireView().findViewById<RecyclerView>(R.id.positions_news_top_list).adapter = PositionsNewsAdapter(data) {
                    presenter?.onNewsHeadlineClicked(it)
                }
            }
        } else {
            requireView().visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Restarts loading only when the page becomes visible while already resumed, which needs
        // initLoader to have run.
        if (isVisibleToUser && isResumed) {
            loaderHelper.restart()
        }
    }

    override fun openPositionsNewsSection(params: NewsListLoader.NewsListParams) {
        // activity!! throws if the fragment has been detached.
        activity!!.startActivity(NewsActivity.createNewsListIntent(activity!!, params))
    }

    override fun openNewsArticle(newsHeadline: NewsDocumentsDO.NewsHeadlineDO, source: MarkitApi.NewsSource) {
        // The source's display text is passed along with its document key to build the story
        // intent.
        activity!!.startActivity(NewsActivity.createNewsStoryIntent(activity!!,
                source, source.display, newsHeadline.DocumentKey))
    }

    /**
     * Row 0 is the "all" row. Example: rows [All, A, B] all checked; unchecking B gives drop(1) =
     * [true, false], one false, so allChecked is false and row 0 is cleared; checking B again
     * makes it true.
     */
    override fun onItemClick(frag: ListDialogFragment?, parent: AdapterView<*>, view: View, position: Int, id: Long,
                             isChecked: Boolean) {

        // get dialog data
        if (frag != null && TAG_MYSOURCES_DIALOG == frag.tag) {
            // if all is clicked, maintain consistency
            if (position == 0) {
                // Checking or unchecking "all" applies to every row at once.
                when(isChecked) {
                    true -> frag.selectAll()
                    false -> frag.deselectAll()
                }
            } // update 'all' if anything is unchecked
            else {
                val allChecked = !frag.checkedItems.drop(1).any {
                    !it
                }
                frag.setChecked(0, allChecked)
            }
        }
    }

    override fun onClick(frag: MessageDialogFragment?, which: Int) {

        // ignore clicks without a dialog
        if (frag == null) {
            return
        }

        // MY SOURCES SELECTOR
        if (which == 0 && TAG_MYSOURCES_DIALOG == frag.tag) {
            // The cast holds because only openNewsSourceSelector shows a dialog with this tag, and
            // it is a ListDialogFragment; the array still includes the "all" row at index 0.
            val checkedItems = (frag as ListDialogFragment).checkedItems

            presenter!!.saveNewsSourcesPreference(checkedItems)
        }
    }

    override fun sendAnalyticsTag(tag: String) {
        // The same general tag goes to the clickstream action and as a Tag event.
        Tracker.track(Action("general:mobile dash:pnews:$tag", VendorType.CLICKSTREAM))
        Tracker.track(Tag(4, "general:mobile dash:pnews:$tag"))
    }

    override fun sendAnalyticsTagWithEvent(tag: String) {
        // Personalization tags go to the clickstream event and to the Omniture action.
        Tracker.track(Clickstream.event(ClickstreamTrackingEvents.PERSONALIZATION, "personalization:mobile dash:pnews:$tag"))
        Tracker.track(Action("personalization:mobile dash:pnews:$tag", VendorType.OMNITURE))
    }

    /**
     * Expanded shows the content and gear icon with a down chevron; collapsed hides both and shows
     * a right chevron.
     */
    private fun updateExpandCollapseState(isExpanded: Boolean) {
        when (isExpanded) {
            true -> {
                requireView().findViewById<LinearLayout>(R.id.positions_news_toggle_view).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.gear_icon).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
            }
            false -> {
                requireView().findViewById<LinearLayout>(R.id.positions_news_toggle_view).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.gear_icon).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
            }
        }
    }

    private fun setFragmentDetails(msgId: Int) {

        val listfrag = ListDialogFragment(true)
        // Title reads as "<select sources> | <given string>".
        val title = String.format("%s | %s", getString(R.string.news_select_sources), getString(msgId))
        listfrag.setTitle(title)
        listfrag.setMessage(R.string.news_select_sources_note)
        // Both buttons dismiss, and with cancelling turned off below, the dialog closes only
        // through Save or Cancel.
        listfrag.setButtonDismiss(1, R.string.dialog_cancel, true)
        listfrag.setButtonDismiss(0, R.string.dialog_save, true)
        listfrag.setCanceledOnTouchOutside(false)
        listfrag.setCancelable(false)

        openNewsSourceSelector(listfrag)
    }

    private fun openNewsSourceSelector(listfrag: ListDialogFragment) {

        // Makes this fragment the dialog's target so its item and button clicks come back to
        // onItemClick and onClick.
        listfrag.setTargetFragment(this, 0)

        // The preference is a pipe-separated list of source ids; an empty value means no saved
        // choice, so every source starts checked.
        val prefSources = Base.getSettingsManager().getStringSetting(R.string.news_mysources_pref, "", false)
        // dropLastWhile removes trailing empty pieces, so "a|b|" gives [a, b].
        val prefSourcesParsed = if (prefSources.isNotEmpty()) prefSources.split("\\|".toRegex()).dropLastWhile { it.isEmpty() } else null
        val sources = MarkitApi.getSources(Base.getAccountManager().isLoggedIn)
        // Both arrays are one longer than the sources: index 0 is the "all" row and source i sits
        // at i + 1.
        val items = arrayOfNulls<CharSequence>(sources.size + 1)
        val checked = BooleanArray(sources.size + 1)

        // add all
        items[0] = getString(R.string.news_all_sources)
        checked[0] = true

        // add each source
        sources.forEachIndexed { index, source ->
            items[index + 1] = source.display
            // Example: preference "x", sources x and y gives checked [false, true, false]; the
            // unchecked y clears "all".
            checked[index + 1] = prefSourcesParsed == null || prefSourcesParsed.any { it == source.id }

            if (!checked[index + 1]) {
                checked[0] = false
            }
        }

        listfrag.setMultiItems(items, checked)
        // Asks the dialog to require a choice.
        listfrag.setRequireChoice(true)
        // fragmentManager!! throws if the fragment is not attached.
        listfrag.show(fragmentManager!!, TAG_MYSOURCES_DIALOG)
    }
}
