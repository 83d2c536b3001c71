/*
 * Defines the contract between an account-info presenter and its view. The presenter keeps a flag
 * for whether the account number is shown, and it can save or restore that flag as a string map
 * under the SavedStateKeys entries. The view receives three info models and per-section hide calls
 * for areas and dividers. It also receives the account number for either its shown or hidden form.
 */
package com.bralador.mobile3.presenter.myProfile

import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.myProfile.AccountInfoModel
import com.bralador.mobile3.myProfile.PersonalInfoModel
import com.bralador.mobile3.myProfile.TradeInfoModel

interface AccountInfoContract : Contract {

    enum class SavedStateKeys(val key: String){
        SHOW_ACCOUNT_NUMBER("show_account_number")
    }

    interface Presenter : Contract.Presenter<Contract.View> {
        fun toggleShowHideAcctNum()
        fun showOrHideAccountNumber()
        fun saveState(): Map<String, String>
        /**
         * Values are nullable here, while saveState returns non-null strings, so a restored map
         * may carry a key with a null value.
         */
        fun restoreState(savedState:Map<String,String?>)
    }

    interface View : Contract.View {
        fun hideLoadingState()
        fun updateAccountInfo(accountInfo: AccountInfoModel)
        fun updatePersonalInfo(personalInfo: PersonalInfoModel)
        fun updateTradingInfo(tradeInfo: TradeInfoModel)
        fun hideAccountInfoArea(shouldHide: Boolean)
        fun hideAccountInfoDivider(shouldHide: Boolean)
        fun hidePersonalInfoArea(shouldHide: Boolean)
        fun hidePersonalInfoDivider(shouldHide: Boolean)
        fun hideTradingInfoArea(shouldHide: Boolean)
        fun showAccountNumber(accountNum: String)
        fun hideAccountNumber(accountNum: String)
    }
}
