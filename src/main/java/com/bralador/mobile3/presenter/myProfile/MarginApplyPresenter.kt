/*
 * Host callbacks the margin delegate uses to refresh its UI, log page views and open the form.
 */
package com.bralador.mobile3.presenter.myProfile

interface MarginApplyPresenter {
    fun populateMarginApplyUI()
    fun reportAnalyticsPageView(tagSuffix: String)
    fun showMarginApplyFragment()

}
