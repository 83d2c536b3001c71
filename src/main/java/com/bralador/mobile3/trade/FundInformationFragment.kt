/*
 * Shows a fund's description, tag badges, fees and purchase details as the View side of
 * FundInformationContract. initPresenter builds FundInformationPresenter from the FundInformation
 * that newInstance put in the arguments under the activity's FUND_INFO key. Each display method
 * writes its values straight into views of the inflated layout through requireView(), so these
 * methods work only while the fragment has a view. Loading, error, message-count, login and unload
 * callbacks do nothing.
 */
package com.bralador.mobile3.trade

import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.android.flexbox.FlexboxLayout
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.mutualfunds.models.FundInformation
import com.bralador.mobile3.presenter.FundInformationContract
import com.bralador.mobile3.presenter.FundInformationPresenter
import com.bralador.mobile3.presenter.MutualFundsTradeFormContract
import com.bralador.mobile3.util.Utils

class FundInformationFragment : NewBaseFragment<FundInformationContract.Presenter>(), FundInformationContract.View {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fund_information_and_fees, container, false)
    }

    override fun initPresenter() {
        // If the arguments are absent or lack the key, the presenter receives null; the key must
        // match the one newInstance writes.
        presenter = FundInformationPresenter(arguments?.getParcelable(FundInformationActivity.FUND_INFO))
    }

    override fun displayFundDescription(symbol: String?, fundDescription: String?, openForInvestment: String) {
        requireView().findViewById<TextView>(R.id.fragment_fund_information_symbol).text = symbol
        requireView().findViewById<TextView>(R.id.fragment_fund_information_description).text = fundDescription

        requireView().findViewById<TextView>(R.id.fragment_fund_information_open_to_investment).apply {
            // Matching is exact and case-sensitive: only "closed to new" and "no" set a notice,
            // and any other value, such as "yes" or "Closed to new", hides the view.
            when (openForInvestment) {
                "closed to new" -> text = getString(R.string.fund_information_closed_to_new_investors)
                "no" -> text = getString(R.string.fund_information_closed_to_investors)
                else -> visibility = View.GONE
            }
        }
    }

    override fun displayNoTagIndicator() {
        // Hides the whole badge row, so none of the individual badges needs touching.
        requireView().findViewById<FlexboxLayout>(R.id.fragment_fund_information_tag_container).visibility = View.GONE
    }

    override fun displayTagIndicators(indicatorList: List<String>) {
        // The container is shown before the badges are toggled, so a list holding none of the
        // three tags leaves a visible but empty row.
        requireView().findViewById<FlexboxLayout>(R.id.fragment_fund_information_tag_container).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.fragment_fund_information_tag_no_load).apply {
            // Each badge matches the exact toString() of its FundTag enum constant; a differently
            // cased or spaced string does not count.
            visibility = if (indicatorList.contains(MutualFundsTradeFormContract.FundTag.NO_LOAD.toString())) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.fragment_fund_information_tag_no_transaction_fee).apply {
            visibility = if (indicatorList.contains(MutualFundsTradeFormContract.FundTag.NO_TRANSACTION_FEE.toString())) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.fragment_fund_information_tag_premier_list).apply {
            visibility = if (indicatorList.contains(MutualFundsTradeFormContract.FundTag.PREMIER_LIST.toString())) View.VISIBLE else View.GONE
        }
    }

    override fun displayPurchaseFees(salesPercentage: String?, purchaseFeePercentage: String?) {
        // Values are shown as given; a null clears the text.
        requireView().findViewById<TextView>(R.id.fragment_fund_information_sales_charge_value).text = salesPercentage
        requireView().findViewById<TextView>(R.id.fragment_fund_information_purchase_fee_value).text = purchaseFeePercentage
    }

    override fun displaySalesFees(csdcChargePercentage: String?, redemptionFeePercent: String?) {
        requireView().findViewById<TextView>(R.id.fragment_fund_information_cdsc_charge_value).text = csdcChargePercentage
        requireView().findViewById<TextView>(R.id.fragment_fund_information_redemption_fee_value).text = redemptionFeePercent
    }

    override fun displayOperatingExpenses(grossExpenseRatioPercentage: String?, managementFeePercentage: String?) {
        requireView().findViewById<TextView>(R.id.fragment_fund_information_gross_expense_ratio_value).text = grossExpenseRatioPercentage
        requireView().findViewById<TextView>(R.id.fragment_fund_information_management_fee_value).text = managementFeePercentage
    }

    override fun displayFundDetails(initialMinimumAmount: String?, iraInitialMinimumAmount: String?, subsequentAmount: String?, iraSubsequentAmount: String?
                                    , openForInvestmentResource: Int, cutOffTime: String?, settlementDate: String, prospectusLink: String?) {
        requireView().findViewById<TextView>(R.id.fragment_fund_information_initial_minimum_purchase_value).text = initialMinimumAmount
        requireView().findViewById<TextView>(R.id.fragment_fund_information_initial_ira_minimum_purchase_value).text = iraInitialMinimumAmount
        requireView().findViewById<TextView>(R.id.fragment_fund_information_subsequent_purchases_value).text = subsequentAmount
        requireView().findViewById<TextView>(R.id.fragment_fund_information_ira_subsequent_purchases_value).text = iraSubsequentAmount
        // The argument is a string resource id; 0 or below means none and blanks the field, since
        // getString(0) would throw Resources.NotFoundException.
        requireView().findViewById<TextView>(R.id.fragment_fund_information_open_for_investment_value).text = if (openForInvestmentResource > 0) getString(openForInvestmentResource) else ""
        requireView().findViewById<TextView>(R.id.fragment_fund_information_cutoff_time_value).text = cutOffTime
        requireView().findViewById<TextView>(R.id.fragment_fund_information_settlement_date_value).text = settlementDate

        // The URL is formatted into an HTML string resource and parsed in legacy mode. The result
        // is copied into a SpannableString so Utils.removeUnderlines can change its spans, and
        // LinkMovementMethod makes the link respond to taps.
        requireView().findViewById<TextView>(R.id.fragment_fund_information_fund_prospectus_link)?.apply {
            val prospectusLinkHtml = SpannableString(HtmlCompat.fromHtml(getString(R.string.fund_information_fund_prospectus_link, prospectusLink), HtmlCompat.FROM_HTML_MODE_LEGACY))
            Utils.removeUnderlines(prospectusLinkHtml)
            text = prospectusLinkHtml
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * This and the four callbacks below have no effect on this screen.
     */
    override fun displayLoadingState() {
        //do nothing
    }

    override fun displayErrorState() {
        //do nothing
    }

    override fun updateViewMessageCount() {
        //do nothing
    }

    override fun updateViewLoginState(state: Boolean) {
        //do nothing
    }

    override fun onUnload() {
        //do nothing
    }

    companion object {
        /**
         * Stores the fund in the arguments under FundInformationActivity.FUND_INFO, the key
         * initPresenter reads, so the fund survives fragment recreation.
         */
        fun newInstance(fundInformation: FundInformation): FundInformationFragment {
            val fragment = FundInformationFragment()
            val args = Bundle().apply {
                putParcelable(FundInformationActivity.FUND_INFO, fundInformation)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
