/*
 * Fetches, on a background thread, the news shown in the positions overview. It takes the held
 * symbols from CombinedPositions in combined-accounts mode, or otherwise from ApismPositions for
 * the selected account. It then asks the research API for news on those symbols, using the sources
 * resolved from the user's saved preference. The result is cached in mData, so a restart delivers
 * it at once without a new request, and onReset clears the cache. Any exception is logged and
 * yields null.
 */
package com.bralador.mobile3.presenter.dashboard

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.model.CombinedPositions
import com.bralador.mobile3.R
import com.bralador.mobile3.research.NewsListLoader

/**
 * Asynchronous loader that retrieves a set of up to 3 news articles for positions the user holds
 */
internal class PositionsNewsOverviewLoader(context: Context) : AsyncTaskLoader<NewsDocumentsDO>(context) {
    private var mData: NewsDocumentsDO? = null

    override fun loadInBackground(): NewsDocumentsDO? {
        var result: NewsDocumentsDO? = null
        try {
            val category = MarkitApi.NewsCategory.POSITIONS
            val sources = getNewsSources(category)

            val accountManager = Base.getAccountManager()

            // A missing positions list or symbol list turns into an empty list rather than null.
            val symbols = if (accountManager.isCombinedAccounts) {
                val combinedPositions = CombinedPositions()
                combinedPositions.positionsList?.symbols?.map { it.symbol } ?: arrayListOf()
            } else {
                val positions = ApismPositions(Base.getAccountManager().selectedAccount?.id)
                positions.positionList?.map { it.symbol } ?: arrayListOf()
            }

            // With no symbols no request is made, and mData keeps whatever an earlier load cached,
            // so the earlier news, or null, is returned.
            if (symbols.isNotEmpty()) {
                val newsDocumentsDO = ApiFactory.getInstance().researchApi
                        .getNewsDocuments(true,
                                symbols,
                                sources,
                                category,
                                0,
                                3,
                                90,
                                NewsListLoader.NewsListParams.now(),
                                null)

                mData = newsDocumentsDO
            }
            result = mData
        } catch (e: Exception) {
            Log.e(PositionsNewsOverviewLoader::class.toString(), "Content Loading Exception: " + e.message, e)
        }

        return result
    }

    override fun onStartLoading() {
        // Cached data is handed back right away, and without a cache a load is always forced.
        if (mData != null) {
            deliverResult(mData)
        } else if (takeContentChanged() || mData == null) {
            forceLoad()
        }
        super.onStartLoading()
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()
        // Ensure the loader is stopped
        onStopLoading()
        // Dropping the cache makes the next start fetch fresh news.
        mData = null
    }

    private fun getNewsSources(category: MarkitApi.NewsCategory?): ArrayList<MarkitApi.NewsSource> {
        val sources = ArrayList<MarkitApi.NewsSource>()
        if (category != null) {
            // These three categories use the user's saved source list, and any other category uses
            // its own fixed source if it has one.
            if (category == MarkitApi.NewsCategory.POSITIONS || category == MarkitApi.NewsCategory.SERVER_WATCH_LISTS || category == MarkitApi.NewsCategory.LATEST_NEWS) {


                val settingsManager = Base.getSettingsManager()

                val preference = settingsManager.getStringSetting(R.string.news_mysources_pref, "", false)
                if (!preference.isEmpty()) {
                    val preferenceSourceIds = preference.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (id in preferenceSourceIds) {
                        val source = MarkitApi.NewsSource.getFromId(id)
                        sources.add(source)
                    }
                }
            } else if (category.source != null) {
                sources.add(category.source)
            }
        }

        // An empty result, whether from no preference or from a category with no source, falls
        // back to all sources for the current login state.
        if (sources.isEmpty()) {

            val accountManager = Base.getAccountManager()

            sources.addAll(MarkitApi.getSources(accountManager.isLoggedIn))
        }

        return sources
    }
}
