/*
 * Shows the profile screen's account, personal and trading details as a passive view driven by
 * AccountInfoPresenter. The fragment creates the presenter in initPresenter and passes state to
 * and from it as string maps keyed by AccountInfoContract.SavedStateKeys. Taps on the account
 * number toggle go back to the presenter. The presenter then calls the update, hide and show
 * methods here, which look up their views by id on each call and collapse rows whose values are
 * null or blank. Loading swaps a progress bar for the main info area.
 */
package com.bralador.mobile3.myProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.myProfile.AccountInfoContract
import com.bralador.mobile3.presenter.myProfile.AccountInfoPresenter
import com.bralador.mobile3.widget.SizeableTextView

class AccountInfoFragment : NewBaseFragment<AccountInfoPresenter>(), AccountInfoContract.View {

    /**
     * State is restored only when a saved bundle exists. Every known key is read, so a key that
     * was never saved arrives in the map as null. The presenter must already be set here, since
     * the !! throws otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            val map = hashMapOf<String, String?>()
            for (key in AccountInfoContract.SavedStateKeys.values()) {
                map[key.key] = it.getString(key.key)
            }

            presenter!!.restoreState(map)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_profile_account_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAcctNumShowHideClickListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity!!.setTitle(getString(R.string.my_profile_account_info_title))
    }

    /**
     * Every entry of the presenter's map is written as a string under its own key. Only keys that
     * match SavedStateKeys are read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val stateMap = presenter!!.saveState()
        for (key in stateMap.keys) {
            outState.putString(key, stateMap[key])
        }
    }

    /**
     * This and hideLoadingState are mirror images: exactly one of the progress bar and the main
     * info area is visible after either call.
     */
    override fun displayLoadingState() {
        requireView().findViewById<ProgressBar>(R.id.my_profile_account_info_progress).visibility = VISIBLE
        requireView().findViewById<LinearLayout>(R.id.main_acct_info_area).visibility = GONE
    }

    override fun hideLoadingState() {
        requireView().findViewById<LinearLayout>(R.id.main_acct_info_area).visibility = VISIBLE
        requireView().findViewById<ProgressBar>(R.id.my_profile_account_info_progress).visibility = GONE
    }

    override fun displayErrorState() {
        // not currently displaying errors
    }

    override fun initPresenter() {
        val presenter = AccountInfoPresenter()
        this.presenter = presenter
    }

    /**
     * The account number is not set from the model here. The presenter decides whether it should
     * be masked and calls back showAccountNumber or hideAccountNumber.
     */
    override fun updateAccountInfo(accountInfo: AccountInfoModel) {
        requireView().findViewById<SizeableTextView>(R.id.acct_name_value).text = accountInfo.acctName
        requireView().findViewById<SizeableTextView>(R.id.acct_type_value).text = accountInfo.acctType
        presenter!!.showOrHideAccountNumber()
        requireView().findViewById<SizeableTextView>(R.id.user_id_value).text = accountInfo.userId
    }

    /**
     * Each optional row is set to GONE when its value is null or blank, so an empty row takes no
     * space in the layout.
     */
    override fun updatePersonalInfo(personalInfo: PersonalInfoModel) {
        val city = personalInfo.city
        val state = personalInfo.state
        val zip = personalInfo.zip
        val country = personalInfo.country
        val phoneNumber = personalInfo.phoneNumber
        val primaryEmail = personalInfo.primaryEmail
        val secondaryEmail = personalInfo.secondaryEmail

        val physicalAddress = "$city, $state $zip"
        requireView().findViewById<SizeableTextView>(R.id.physical_address_value).text = physicalAddress
        requireView().findViewById<SizeableTextView>(R.id.physical_address_country_value).text = country
        // The address row stays visible if either the combined city, state and zip text or the
        // country has content.
        requireView().findViewById<LinearLayout>(R.id.physical_address_area).visibility =
            if (physicalAddress.isBlank() && country.isNullOrBlank()) GONE else VISIBLE

        requireView().findViewById<SizeableTextView>(R.id.phone_number_value).text = phoneNumber
        requireView().findViewById<LinearLayout>(R.id.phone_number_area).visibility =
            if (phoneNumber.isNullOrBlank()) GONE else VISIBLE

        requireView().findViewById<SizeableTextView>(R.id.primary_email_value).text = primaryEmail
        requireView().findViewById<LinearLayout>(R.id.primary_email_area).visibility =
            if (primaryEmail.isNullOrBlank()) GONE else VISIBLE

        requireView().findViewById<SizeableTextView>(R.id.secondary_email_value).text = secondaryEmail
        requireView().findViewById<LinearLayout>(R.id.secondary_email_area).visibility =
            if (secondaryEmail.isNullOrBlank()) GONE else VISIBLE
    }

    /**
     * These values are shown as the strings they arrive as. As with personal info, a null or blank
     * value hides its row.
     */
    override fun updateTradingInfo(tradeInfo: TradeInfoModel) {
        val optionsTradingStatus = tradeInfo.optionTradeLevel
        val futuresApproved = tradeInfo.futuresApproved
        val forexApproved = tradeInfo.forexApproved

        requireView().findViewById<SizeableTextView>(R.id.options_trading_value).text = optionsTradingStatus
        requireView().findViewById<LinearLayout>(R.id.options_trading_area).visibility =
            if (optionsTradingStatus.isNullOrBlank()) GONE else VISIBLE

        requireView().findViewById<SizeableTextView>(R.id.futures_value).text = futuresApproved
        requireView().findViewById<LinearLayout>(R.id.futures_area).visibility =
            if (futuresApproved.isNullOrBlank()) GONE else VISIBLE

        requireView().findViewById<SizeableTextView>(R.id.forex_value).text = forexApproved
        requireView().findViewById<LinearLayout>(R.id.forex_area).visibility =
            if (forexApproved.isNullOrBlank()) GONE else VISIBLE
    }

    /**
     * In every hide method, true maps to GONE and false to VISIBLE. The dividers have their own
     * methods, so a divider's visibility is set apart from its area.
     */
    override fun hideAccountInfoArea(shouldHide: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.acct_info_area).visibility =
            if (shouldHide) GONE else VISIBLE
    }

    override fun hidePersonalInfoArea(shouldHide: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.personal_info_area).visibility =
            if (shouldHide) GONE else VISIBLE
    }

    override fun hideTradingInfoArea(shouldHide: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.trading_info_area).visibility =
            if (shouldHide) GONE else VISIBLE
    }

    override fun hideAccountInfoDivider(shouldHide: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.acct_info_area_divider).visibility =
            if (shouldHide) GONE else VISIBLE
    }

    override fun hidePersonalInfoDivider(shouldHide: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.personal_info_area_divider).visibility =
            if (shouldHide) GONE else VISIBLE
    }

    /**
     * The toggle label is switched to the hide text so that it names the action the next tap will
     * perform.
     */
    override fun showAccountNumber(accountNum: String) {
        requireView().findViewById<TextView>(R.id.acct_num_show_hide).text = getString(R.string.my_profile_account_num_hide)
        requireView().findViewById<SizeableTextView>(R.id.acct_num_value).text = accountNum
    }

    /**
     * The raw number is passed through UtilHelper.maskString before display, and the toggle label
     * changes to the show text.
     */
    override fun hideAccountNumber(accountNum: String) {
        requireView().findViewById<TextView>(R.id.acct_num_show_hide).text = getString(R.string.my_profile_account_num_show)
        requireView().findViewById<SizeableTextView>(R.id.acct_num_value).text = UtilHelper.maskString(accountNum)
    }

    /**
     * This runs from onViewCreated because requireView throws before a view exists. The presenter
     * keeps the shown or hidden state and answers through showAccountNumber or hideAccountNumber.
     */
    private fun setupAcctNumShowHideClickListener() {
        requireView().findViewById<TextView>(R.id.acct_num_show_hide).setOnClickListener {
            presenter!!.toggleShowHideAcctNum()
        }
    }

    override fun updateViewMessageCount() {
        // Do nothing
    }

    override fun updateViewLoginState(state: Boolean) {
        // Do nothing
    }

    override fun onUnload() {}
}
