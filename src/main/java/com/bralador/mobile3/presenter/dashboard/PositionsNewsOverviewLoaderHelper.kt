/*
 * Ties PositionsNewsOverviewLoader to the LoaderManager under the NEWS_LIST id. Each load creates
 * a new loader for the given context, and every finished result, null included, is passed to
 * presenter.onDataLoadFinished, which fills the view.
 */
package com.bralador.mobile3.presenter.dashboard

import android.content.Context
import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.app.LoaderHelper
import com.bralador.mobile3.app.LoaderId

class PositionsNewsOverviewLoaderHelper(
    val context: Context,
    loaderManager: LoaderManager,
    val presenter: PositionNewsPresenter
) : LoaderHelper<NewsDocumentsDO>(LoaderId.NEWS_LIST, loaderManager) {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<NewsDocumentsDO> {
        return PositionsNewsOverviewLoader(context)
    }

    override fun onLoadFinished(loader: Loader<NewsDocumentsDO>, result: NewsDocumentsDO?) {
        presenter.onDataLoadFinished(result)
    }
}
