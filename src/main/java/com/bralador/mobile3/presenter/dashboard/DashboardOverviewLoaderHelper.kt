/*
 * Binds the `NEWS_LIST` loader id to a `NewsOverviewLoader` and forwards each finished result,
 * which may be null, to the `MarketNewsPresenter` given at construction.
 */
package com.bralador.mobile3.presenter.dashboard

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.app.LoaderHelper
import com.bralador.mobile3.app.LoaderId

class DashboardOverviewLoaderHelper(
    val context: Context,
    loaderManager: LoaderManager,
    val presenter: MarketNewsPresenter) : LoaderHelper<NewsDocumentsDO>(LoaderId.NEWS_LIST, loaderManager) {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<NewsDocumentsDO> {
        // The cast is unchecked and assumes `NewsOverviewLoader` produces `NewsDocumentsDO`.
        return NewsOverviewLoader(context) as Loader<NewsDocumentsDO>
    }

    override fun onLoadFinished(loader: Loader<NewsDocumentsDO>, result: NewsDocumentsDO?) {
        presenter.onDataLoadFinished(result)
    }
}
