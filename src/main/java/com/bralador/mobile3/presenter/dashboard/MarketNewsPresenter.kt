/*
 * Runs the market news module. Attaching a view starts its loader, loaded news is cached and
 * pushed to the view, and expand or collapse clicks flip the view state and send an analytics tag.
 * The expanded state is stored as a boolean setting that defaults to true.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile.Base
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

open class MarketNewsPresenter : BasePresenter<MarketNewsContract.View>(), MarketNewsContract.Presenter {

    private var newsData: NewsDocumentsDO? = null

    override fun onExpandCollapseClicked(contentVisible: Boolean) {
        // The new state is the inverse of the current one, and the tag names the action: visible
        // content sends "minimize module".
        view?.setExpandCollapseState(!contentVisible)

        if (contentVisible) {
            view?.sendAnalyticsTag("minimize module")
        } else {
            view?.sendAnalyticsTag("maximize module")
        }
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.initLoader()
    }

    override fun getExpanded() = Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_market_news, true, false)
    override fun putExpanded(expanded: Boolean) {
        Base.getSettingsManager().putBooleanSetting(R.string.pref_dashboard_market_news, expanded, false)
    }

    /**
     * Null data keeps the earlier newsData and the shown news, but the content is still made
     * visible, which ends the loading state either way.
     */
    fun onDataLoadFinished(data: NewsDocumentsDO?) {
        data?.let {
            newsData = it
            populateUI(it)
        }
        view?.updateContentVisibility(true)
    }

    private fun populateUI(newsData: NewsDocumentsDO) {
        view?.populateNews(newsData)
    }

    /**
     * Gives "max" when the content is visible and "min" otherwise.
     */
    override fun getModuleStateTag(contentVisible: Boolean) = if (contentVisible) "max" else "min"
}
