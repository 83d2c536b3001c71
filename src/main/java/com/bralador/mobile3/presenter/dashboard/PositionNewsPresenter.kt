/*
 * Drives the positions news module on the dashboard, with the work of fetching the news left to
 * the view and its loader. attachView must run before anything else because it fills the lateinit
 * managers, and the account handler and source methods read them. Account-change and balances
 * events only restart the loader, and the finished data returns through onDataLoadFinished to be
 * drawn. The expanded state is kept in a boolean setting that defaults to true. The chosen news
 * sources are kept as one pipe-joined string setting, which the full-list navigation here and the
 * overview loader both read.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.research.NewsListLoader

/**
 * Presenter for Positions News section on the Dashboard
 */
open class PositionNewsPresenter : BasePresenter<PositionNewsContract.View>(), PositionNewsContract.Presenter {

    private val category = MarkitApi.NewsCategory.POSITIONS
    lateinit var accountManager: AccountManager
    lateinit var settingsManager: SettingsManager

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        accountManager = Base.getAccountManager()
        settingsManager = Base.getSettingsManager()
        this.view!!.initLoader()
    }

    override fun getExpanded(): Boolean {
        return Base.getSettingsManager().getBooleanSetting(
                R.string.pref_dashboard_positions_news, true, false)
    }

    override fun putExpanded(isExpanded: Boolean) {
        Base.getSettingsManager().putBooleanSetting(
                R.string.pref_dashboard_positions_news, isExpanded, false)
    }

    override fun getModuleStateTag(isExpanded: Boolean) = if (isExpanded) "max" else "min"

    @Subscribe
    fun onAccountChange(event: AccountChangeEvent) {
        // A switch to another account always reloads, and in combined-accounts mode even an event
        // for the same account reloads, since the positions shown span every account.
        if (event.account != event.oldAccount || accountManager.isCombinedAccounts()) {
            initiateNewsLoader()
        }
    }

    @Subscribe
    fun onPositionsChange(event: ApismBalancesEvent) {
        initiateNewsLoader()
    }

    fun initiateNewsLoader() {
        view?.restartLoader()
    }

    override fun onExpandCollapseClicked(isExpanded: Boolean) {
        // isExpanded is the current state, so the view is flipped to the opposite one and the tag
        // names the action taken; expanded true sends "minimize module".
        view?.setExpandCollapseState(!isExpanded)

        if (isExpanded) {
            view?.sendAnalyticsTag("minimize module")
        } else {
            view?.sendAnalyticsTag("maximize module")
        }
    }

    fun onDataLoadFinished(data: NewsDocumentsDO?) {
        view?.populateNews(data)
        // Content is made visible even when data is null, so an empty or failed load still shows
        // the section.
        view?.updateContentVisibility(true)
    }

    fun onNewsHeadlineClicked(newsHeadline: NewsDocumentsDO.NewsHeadlineDO) {
        // The source is always DOW_JONES_TOP, whatever sources the user picked.
        view?.openNewsArticle(newsHeadline, MarkitApi.NewsSource.DOW_JONES_TOP)
    }

    fun onNewsNavigationClicked() {
        val sources = getNewsSources(category)

        val navParams = NewsListLoader.NewsListParams(
                null, sources, category, null, NewsListLoader.NewsListParams.now())

        view?.openPositionsNewsSection(navParams)
        view?.sendAnalyticsTag("deeplink")
    }

    private fun getNewsSources(category: MarkitApi.NewsCategory?): ArrayList<MarkitApi.NewsSource> {
        val sources = ArrayList<MarkitApi.NewsSource>()
        if (category != null) {
            val settingsManager = Base.getSettingsManager()

            val preference = settingsManager.getStringSetting(R.string.news_mysources_pref, "", false)
            if (!preference.isEmpty()) {
                // The pipe is escaped because split takes a regex, and trailing empty pieces are
                // dropped, so "A|B|" yields ["A", "B"].
                val preferenceSourceIds = preference.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (id in preferenceSourceIds) {
                    val source = MarkitApi.NewsSource.getFromId(id)
                    sources.add(source)
                }
            }
        }

        // With no category, no saved preference, or a saved empty string, the list falls back to
        // every source for the current login state.
        if (sources.isEmpty()) {
            sources.addAll(MarkitApi.getSources(accountManager.isLoggedIn))
        }

        return sources
    }

    fun saveNewsSourcesPreference(checked: BooleanArray) {
        // checked must hold one more entry than getSources returns. Removing the setting makes
        // readers fall back to all sources.
        if (checked[0]) {
            settingsManager.removeSetting(R.string.news_mysources_pref, false)
        } else {
            val sources = MarkitApi.getSources(accountManager.isLoggedIn)

            // The first checkbox stands for "all sources", so each source's checkbox is offset by one
            val sourceIds = sources
                    .filterIndexed { index, _ -> checked[index + 1] }
                    .map { it.id }
                    .joinToString(separator = "|")

            settingsManager.putStringSetting(R.string.news_mysources_pref, sourceIds, false)
        }

        // The overview loader reads the same setting, so a restart shows news from the new
        // selection.
        view?.restartLoader()
    }
}
