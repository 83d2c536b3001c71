/*
 * Declares the calls a fund information screen must accept, so that a presenter can push the fund
 * description, tag indicators, fee percentages, operating expenses and purchase details to it as
 * preformatted values.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile3.base.Contract

interface FundInformationContract {

    interface View : Contract.View {
        fun displayFundDescription(symbol: String?, fundDescription: String?, openForInvestment: String)
        /**
         * openForInvestmentResource is a string resource id; FundInformationPresenter passes 0
         * when the fund status is not recognized.
         */
        fun displayFundDetails(initialMinimumAmount: String?, iraInitialMinimumAmount: String?,
                               subsequentAmount: String?, iraSubsequentAmount: String?,
                               openForInvestmentResource: Int,
                               cutOffTime: String?, settlementDate: String, prospectusLink: String?)
        fun displayPurchaseFees(salesPercentage: String?, purchaseFeePercentage: String?)
        fun displaySalesFees(csdcChargePercentage: String?, redemptionFeePercent: String?)
        fun displayOperatingExpenses(grossExpenseRatioPercentage: String?, managementFeePercentage: String?)
        fun displayNoTagIndicator()
        fun displayTagIndicators(indicatorList: List<String>)
    }

    interface Presenter : Contract.Presenter<Contract.View>
}
