/*
 * Fetches the research overview from the API on a background thread and keeps the last successful
 * result in mData. On start it delivers a kept result at once instead of fetching again, and it
 * forces a load only when nothing is kept. Stopping cancels any load in progress, and reset also
 * drops the kept result.
 */
package com.bralador.mobile3.home.research

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.model.ResearchOverviewDO

class ResearchOverviewLoader(context: Context) : AsyncTaskLoader<ResearchOverviewDO>(context) {
    private var mData: ResearchOverviewDO? = null

    override fun loadInBackground(): ResearchOverviewDO? {
        try {
            mData = ApiFactory.getInstance().researchApi.researchOverview
        } catch (e: Exception) {
            Log.e(ResearchFragment::class.toString(), "Content Loading Exception: " + e.message, e)
            return null
        }

        return mData
    }

    override fun onStartLoading() {
        val data = mData
        if (data != null) {
            deliverResult(data)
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
