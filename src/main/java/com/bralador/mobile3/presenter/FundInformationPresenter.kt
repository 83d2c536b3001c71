/*
 * Turns one FundInformation object into display calls on the view as it attaches. The
 * open-for-investment status is mapped to a label and a string resource, tag indicators, fee and
 * expense percentages are formatted, and minimum amounts plus a settlement phrase are built.
 * Nothing is kept between calls, and a null fundInfo leaves the view unfilled.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.mutualfunds.models.FundInformation

open class FundInformationPresenter (private val fundInfo: FundInformation?) : BasePresenter<FundInformationContract.View>() , FundInformationContract.Presenter {

    companion object {
        const val SYMBOL_OPEN_FOR_INVESTMENT: String = "Yes"
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        fundInfo?.let { displayData(it) }
    }

    /*** Function will set values that are displayed on Fund Info tab of page ***/

    fun displayData(fundInfo: FundInformation) {

        val openForInvestment = fundInfo.fundDetails.mutualFundInformation.openForInvestment
        // Mapping ignores case. Yes gives empty text and the yes resource, and no gives text no
        // and the closed to investors resource. Closed to new keeps the default text and uses the
        // closed to new investors resource. Anything else, null included, gives empty text and
        // resource 0.
        val isOpenForInvestment : Boolean = "Yes".equals(openForInvestment , ignoreCase = true)
        var openForInvestmentText = "closed to new"
        val openForInvestmentResource: Int = when{
            isOpenForInvestment -> {
                openForInvestmentText = ""
                R.string.fund_information_yes
            }

            "no".equals(fundInfo.fundDetails.mutualFundInformation.openForInvestment,ignoreCase = true)->{
                openForInvestmentText = "no"
                R.string.fund_information_closed_to_investors
            }

            "closed to new".equals(fundInfo.fundDetails.mutualFundInformation.openForInvestment,ignoreCase = true)->{
                R.string.fund_information_closed_to_new_investors
            }

            else ->{
                openForInvestmentText = ""
                0
            }
        }

        // SYMBOL
        view?.displayFundDescription(fundInfo.symbol, fundInfo.fundDescription, openForInvestmentText)

        // TAG INDICATORS
        var indicatorList = fundInfo.indicatorList
        // A null or empty list shows the no-tag indicator; otherwise the smart-cast non-null list
        // goes to the view.
        if (indicatorList.isNullOrEmpty()) {
            view?.displayNoTagIndicator()
        } else {
            view?.displayTagIndicators(indicatorList)
        }

        // Math.abs makes each percentage non-negative before formatting, so a stored -1.5 is
        // formatted as if it were 1.5.
        view?.displayPurchaseFees(
                Format.formatPercentage(Math.abs(fundInfo.fundDetails.mutualFundImposedFees.salesPercentage)),
                Format.formatPercentage(Math.abs(fundInfo.fundDetails.mutualFundImposedFees.purchaseFeePercentage))
        )

        view?.displaySalesFees(
                Format.formatPercentage(Math.abs(fundInfo.fundDetails.mutualFundImposedFees.csdcChargePercentage)),
                Format.formatPercentage(Math.abs(fundInfo.fundDetails.mutualFundImposedFees.redemptionFeePercent))
        )

        view?.displayOperatingExpenses(
                Format.formatPercentage(Math.abs(fundInfo.grossExpenseRatio)),
                Format.formatPercentage(Math.abs(fundInfo.managementFee))
        )
        // The settlement date comes as "T+n"; show the number of days after the transaction
        val settleDays = (fundInfo.fundDetails.mutualFundInformation.settlementDate ?: "").substringAfter("T+", "")
        // Only exactly 1 takes the singular, so T+1 gives 1 day after transaction and T+3 gives 3
        // days after transaction. A null date, or one without T+, leaves an empty count, producing
        // " days after transaction".
        val day = if (settleDays == "1") {
            " day "
        } else {
            " days "
        }
        val settleText = settleDays + day + "after transaction"
        view?.displayFundDetails(
                Format.formatCurrency(fundInfo.fundDetails.mutualFundInformation.initialMinimumAmount),
                Format.formatCurrency(fundInfo.fundDetails.mutualFundInformation.iraInitialMinimumAmount),
                Format.formatCurrency(fundInfo.fundDetails.mutualFundInformation.subsequentAmount),
                Format.formatCurrency(fundInfo.fundDetails.mutualFundInformation.iraSubsequentAmount),
                openForInvestmentResource,
                fundInfo.fundDetails.mutualFundInformation.cutOffTime,
                settleText,
                fundInfo.prospectusLink
        )
    }
}
