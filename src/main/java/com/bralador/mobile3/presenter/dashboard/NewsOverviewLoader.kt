/*
 * Loads the top news headlines off the main thread with an AndroidX AsyncTaskLoader and caches the
 * last result in mData. loadInBackground asks the research API for the top-news category, filtered
 * to that category's source. onStartLoading reuses the cache or starts a load, onStopLoading
 * cancels, and onReset clears the cache.
 */
package com.bralador.mobile3.presenter.dashboard

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import com.google.common.collect.Lists
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.research.NewsListLoader

class NewsOverviewLoader(
        context: Context
) : AsyncTaskLoader<NewsDocumentsDO?>(context) {

    private var mData: NewsDocumentsDO? = null

    override fun loadInBackground(): NewsDocumentsDO? {
        try {
            val newsCategory = MarkitApi.NewsCategory.DOW_JONES_TOP
            val filterSources = Lists.newArrayList<MarkitApi.NewsSource>(newsCategory.source)

            mData = ApiFactory.getInstance().researchApi
                    .getNewsDocuments(true,
                            null, filterSources, newsCategory, 0,
                            3, 3, NewsListLoader.NewsListParams.now(), "popularity")

        } catch (e: Exception) {
            // Any exception is logged and yields null, so callers get null both on failure and
            // when no data came back.
            Log.e(NewsOverviewLoader::class.toString(), "Content Loading Exception: " + e.message, e)
            mData = null
        }

        return mData
    }

    override fun onStartLoading() {
        // Cached data is redelivered without a new request.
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
        onStopLoading()
        mData = null
    }
}
