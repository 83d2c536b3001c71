/*
 * Defines the roles for a step-by-step login preferences flow: the presenter moves through the
 * steps and tells the view which screen to show, and step state travels as string maps keyed by
 * SavedStateKeys.
 */
package com.bralador.mobile3.presenter

import androidx.fragment.app.Fragment
import com.bralador.mobile3.base.Contract

interface LoginPrefContract : Contract {

    interface View : Contract.View {
        fun showMainFragment()
        fun showLoginPrefFragment(fragmentFunction: () -> Fragment, tag: String)
        fun finishLoginPrefs()
    }

    interface Presenter : Contract.Presenter<Contract.View> {
        fun startAtLoginPrefStep()
        fun navigateToNextStep()
        fun navigateToPrevStep()
        fun navigateToCurrentStep()
        fun reset()
        fun saveState(): Map<String, String>
        fun restoreState(savedState: Map<String, String?>)
    }

    enum class SavedStateKeys private constructor(val key: String) {
        CURRENT_STEP("current_step")
    }
}
