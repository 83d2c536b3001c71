package com.bralador.mobile3.presenter.myProfile

import com.bralador.mobile3.base.BasePresenter

/**
 * Presenter for the My Profile screen; forwards user actions to the view.
 */
class MyProfilePresenter() : BasePresenter<MyProfileContract.View>(),
                                    MyProfileContract.Presenter {

    override fun onAccountInfoClicked() {
        view?.showAccountInfoFragment()
    }

    override fun onBeneficiariesClicked() {
        view?.showBeneficiariesFragment()
    }

    /**
     * Reached through the landing presenter's showMarginApplyFragment, not its
     * onMarginApplyClicked, which goes to the margin delegate.
     */
    override fun onMarginApplyClicked() {
        view?.showMarginApplyFragment()
    }
}
