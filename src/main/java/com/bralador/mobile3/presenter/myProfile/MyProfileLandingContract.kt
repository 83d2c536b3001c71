/*
 * Declares the landing page contract: the presenter takes the three row clicks and supplies the
 * margin-apply row's subtitle and chevron visibility, while the view is only asked to redraw that
 * row.
 */
package com.bralador.mobile3.presenter.myProfile

import android.content.Context

import com.bralador.mobile3.base.Contract

interface MyProfileLandingContract : Contract {
    // Define all User Action callbacks here
    interface Presenter : Contract.Presenter<Contract.View> {
        fun onAccountInfoClicked()
        fun onBeneficiariesClicked()
        fun onMarginApplyClicked()

        fun getMarginApplySubtitle(context: Context): String?
        fun getMarginChevronVisibility(): Int
    }

    // Define all View callbacks here
    interface View : Contract.View {
        fun updateMarginApplyArea()
    }
}
