/*
 * Loads the logged-in user's account details and pushes them to the account-info view. Attaching a
 * view shows a loading state and requests account info when logged in, and a login repeats that
 * request. When an AccountInfoEvent is handled, it is turned into account, personal and trade
 * models, which fill the view and decide which sections and dividers to hide. The last account
 * model and the show-number flag are shared by the account-number toggle and by save/restore.
 */
package com.bralador.mobile3.presenter.myProfile

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.DigsApi
import com.bralador.mobile.api.model.AccountInfoDO
import com.bralador.mobile.events.AccountInfoEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.myProfile.AccountInfoModel
import com.bralador.mobile3.myProfile.PersonalInfoModel
import com.bralador.mobile3.myProfile.TradeInfoModel
import com.bralador.mobile3.presenter.myProfile.AccountInfoContract.Presenter
import com.bralador.mobile3.presenter.myProfile.AccountInfoContract.SavedStateKeys
import com.bralador.mobile3.presenter.myProfile.AccountInfoContract.View

class AccountInfoPresenter : BasePresenter<View>(), Presenter {

    /**
     * Both lateinit fields are set only in attachView, so fetchAccountInfo and the model builders
     * need a view attached first.
     */
    private lateinit var am: AccountManager
    private lateinit var digsApi: DigsApi
    /**
     * Holds the latest built account model, and showOrHideAccountNumber reads its number; it stays
     * null until the first AccountInfoEvent.
     */
    var acctInfoModel: AccountInfoModel? = null
    var showAccountNumber = false

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        view.displayLoadingState()
        am = Base.getAccountManager()
        digsApi = ApiFactory.getInstance().digsApi
        // The request's result is not read here; the view is filled only when processEventData
        // handles an AccountInfoEvent.
        fetchAccountInfo()
    }

    override fun onLogin(event: LoginEvent) {
        fetchAccountInfo()
    }

    private fun fetchAccountInfo() {
        // When logged out nothing is requested, so the loading state stays until onLogin fetches
        // again.
        if (am.isLoggedIn) {
            digsApi.getAccountInfo()
        }
    }

    @Subscribe
    fun processEventData(event: AccountInfoEvent) {
        acctInfoModel = buildAccountInfoModel(am, event.accountInfoDO)
        val personalInfo = buildPersonalInfoModel(event.accountInfoDO)
        val tradeInfo = buildTradeInfoModel(am, event.accountInfoDO)
        // The account model is assigned to the field just above, so the non-null assertion cannot
        // fail here.
        updateView(acctInfoModel!!, personalInfo, tradeInfo)
    }

    fun updateView(accountInfoModel: AccountInfoModel, personalInfoModel: PersonalInfoModel, tradeInfoModel: TradeInfoModel) {
        view?.hideLoadingState()
        view?.updateAccountInfo(accountInfoModel)
        view?.updatePersonalInfo(personalInfoModel)
        view?.updateTradingInfo(tradeInfoModel)

        val hidePersonalInfo = personalInfoModel.isBlank()
        val hideTradingInfo = tradeInfoModel.isBlank()
        // The account area is never hidden, so its divider depends only on the two lower sections.
        val hideAccountInfo = false

        view?.hideAccountInfoArea(hideAccountInfo)
        view?.hidePersonalInfoArea(hidePersonalInfo)
        view?.hideTradingInfoArea(hideTradingInfo)
        // The divider below personal info is hidden if either personal or trading info is blank.
        view?.hidePersonalInfoDivider(hidePersonalInfo
                || hideTradingInfo)
        // Since && binds tighter than ||, this reads false || (personal && trading), so the
        // account divider hides only when both lower sections are blank.
        view?.hideAccountInfoDivider(hideAccountInfo
                || hidePersonalInfo
                && hideTradingInfo)
    }

    fun buildAccountInfoModel(accountManager: AccountManager, accountInfoDO: AccountInfoDO?): AccountInfoModel {
        val selectedAcct = accountManager.selectedAccount
        // A null DO gives an empty name and ownership, but the number and user id always come from
        // the account manager.
        val acctName: String = when (accountInfoDO == null) {
            true -> ""
            false -> accountInfoDO?.accountName ?: ""
        }
        val acctOwnership: String = when (accountInfoDO == null) {
            true -> ""
            false -> accountInfoDO?.ownerType?.description?.titleCase() ?: ""
        }
        val acctNum: String = selectedAcct.id
        val userId: String = accountManager.userId
        return AccountInfoModel(acctName, acctOwnership, acctNum, userId)
    }

    fun buildPersonalInfoModel(accountInfoDO: AccountInfoDO?): PersonalInfoModel {
        // A city such as "SAN DIEGO" becomes "San Diego", while state, zip and country pass
        // through unchanged.
        val residence: String = accountInfoDO?.physicalAddress?.city?.titleCase() ?: ""
        val state = accountInfoDO?.physicalAddress?.state ?: ""
        val zip = accountInfoDO?.physicalAddress?.zip ?: ""
        val country = accountInfoDO?.physicalAddress?.country ?: ""
        val phone = formatPhoneNumber(accountInfoDO?.phoneNumbers?.daytime ?: "")
        // The first list entry is the primary email and the second is the secondary one; a short
        // or missing list yields empty strings.
        val email = accountInfoDO?.emailList?.getOrNull(0) ?: ""
        val workEmail: String = accountInfoDO?.emailList?.getOrNull(1) ?: ""

        return PersonalInfoModel(
                city = residence,
                state = state,
                zip = zip,
                country = country,
                phoneNumber = phone,
                primaryEmail = email,
                secondaryEmail = workEmail)
    }

    fun buildTradeInfoModel(accountManager: AccountManager, accountInfoDO: AccountInfoDO?): TradeInfoModel {
        val account = accountManager.selectedAccount
        // The option level comes from the selected account, not from the account-info DO.
        val options = account.optionTrading
        // Each flag has three outcomes, so an absent DO or absent flag gives an empty string
        // rather than "Disabled".
        val futures = when (accountInfoDO?.futuresApproved) {
            true -> "Enabled"
            false -> "Disabled"
            null -> ""
        }
        val forex = when (accountInfoDO?.forexApproved) {
            true -> "Enabled"
            false -> "Disabled"
            null -> ""
        }
        return TradeInfoModel(
                optionTradeLevel = options,
                futuresApproved = futures,
                forexApproved = forex)
    }

    fun formatPhoneNumber(phoneNum: String): String {
        var outputString = ""
        if (phoneNum.isBlank()) {
            outputString = ""
        } else if ((phoneNum.length != 10) || (Regex("\\d+").matches(phoneNum) == false)) {
            outputString = phoneNum
        } else {
            // For example, "5551234567" splits into "555", "123" and "4567", giving
            // "555-123-4567".
            val firstThree = phoneNum.take(3)
            val nextThree = phoneNum.drop(3).take(3)
            val lastFour = phoneNum.drop(6)
            outputString = (firstThree + "-" + nextThree + "-" + lastFour)
        }
        return outputString
    }

    override fun showOrHideAccountNumber() {
        // Before any account data arrives the view gets an empty string in either case.
        val acctValue = acctInfoModel?.acctNum ?: ""
        when (showAccountNumber) {
            true -> view?.showAccountNumber(acctValue)
            false -> view?.hideAccountNumber(acctValue)
        }
    }

    override fun toggleShowHideAcctNum() {
        showAccountNumber = !showAccountNumber
        showOrHideAccountNumber()
    }

    /**
     * The Boolean is stored as "true" or "false", which restoreState parses back.
     */
    override fun saveState(): Map<String, String> {
        return mapOf(SavedStateKeys.SHOW_ACCOUNT_NUMBER.key to showAccountNumber.toString())
    }

    override fun restoreState(savedState: Map<String, String?>) {

        // An absent key leaves the current flag; a null or non-"true" value sets it to false. This
        // only sets the flag, and the view reflects it once showOrHideAccountNumber runs.
        if(savedState.containsKey(SavedStateKeys.SHOW_ACCOUNT_NUMBER.key)) {
            showAccountNumber = savedState.get(SavedStateKeys.SHOW_ACCOUNT_NUMBER.key)?.toBoolean() ?: false
        }
    }
}
