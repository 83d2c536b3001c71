package com.bralador.mobile3.presenter.myProfile

import com.bralador.mobile3.base.Contract

/**
 * Contract between the My Profile view and MyProfilePresenter
 */
interface MyProfileContract : Contract {
    // Define all User Action callbacks here
    interface Presenter : Contract.Presenter<Contract.View> {
        /**
         * Called by MyProfileLandingPresenter through parentPresenter; MyProfilePresenter answers
         * each by showing the matching view fragment.
         */
        fun onAccountInfoClicked()
        fun onBeneficiariesClicked()
        fun onMarginApplyClicked()
    }

    // Define all View callbacks here
    interface View : Contract.View {
        fun showAccountInfoFragment()
        fun showBeneficiariesFragment()
        fun showMarginApplyFragment()
    }
}
