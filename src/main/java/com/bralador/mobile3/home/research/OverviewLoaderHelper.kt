/*
 * Connects the research overview loader to the presenter: onCreateLoader builds a
 * ResearchOverviewLoader for the held context, and onLoadFinished passes each result straight to
 * the presenter, registered under the RESEARCH_OVERVIEW id.
 */
package com.bralador.mobile3.home.research

import android.content.Context
import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.bralador.mobile.api.model.ResearchOverviewDO
import com.bralador.mobile3.app.LoaderHelper
import com.bralador.mobile3.app.LoaderId
import com.bralador.mobile3.presenter.ResearchFragmentPresenter

class OverviewLoaderHelper(
    val context: Context,
    loaderManager: LoaderManager,
    val presenter: ResearchFragmentPresenter) : LoaderHelper<ResearchOverviewDO>(LoaderId.RESEARCH_OVERVIEW, loaderManager) {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ResearchOverviewDO> {
        return ResearchOverviewLoader(context)
    }

    override fun onLoadFinished(loader: Loader<ResearchOverviewDO>, result: ResearchOverviewDO?) {
        // A null result reaches the presenter unchanged; the loader returns null when the fetch
        // throws.
        presenter.onDataLoadFinished(result)
    }
}
