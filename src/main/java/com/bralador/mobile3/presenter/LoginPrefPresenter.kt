/*
 * Runs the login preferences wizard as an ordered list of step actions built once at construction:
 * main screen, login preference, an optional cash movement preference, trade preference, then
 * finish. currentStep indexes that list. Next and previous move the index within bounds and then
 * run the step at the new index. startAtLoginPrefStep, reset and restoreState only set the index,
 * so navigateToCurrentStep must be called afterward before anything is shown.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.cafe.CashMovementPreferenceFragment
import com.bralador.mobile3.cafe.LogInPreferenceFragment
import com.bralador.mobile3.cafe.TradePreferenceFragment

open class LoginPrefPresenter @JvmOverloads constructor(
    // Accounts for behavior around static method call for CashMovementPreferenceFragment.Companion.shouldShow()
    var loginPrefStaticDelegate: LoginPrefStaticDelegate = LoginPrefStaticDelegate()
) : BasePresenter<LoginPrefContract.View>(), LoginPrefContract.Presenter {

    companion object {
        val TAG: String = LoginPrefPresenter::class.java.simpleName

        const val FRAGMENT_TAG_LOGIN_PREFERENCE = "LogInPreferenceFragment"
        const val FRAGMENT_TAG_CASH_MOVEMENT_PREFERENCE = "CashMovementPreferenceFragment"
        const val FRAGMENT_TAG_TRADE_PREFERENCE = "TradePreferenceFragment"

        val loginPrefFragmentFunc: () -> LogInPreferenceFragment = { LogInPreferenceFragment() }
        val cashMovementPrefFragmentFunc: () -> CashMovementPreferenceFragment = { CashMovementPreferenceFragment() }
        val tradePrefFragmentFunc: () -> TradePreferenceFragment = { TradePreferenceFragment() }
    }

    /**
     * Index into steps. With cash movement shown, 2 is cash movement and 3 is trade; without it, 2
     * is trade and 3 is finish.
     */
    var currentStep: Int = 0
    private val steps: MutableList<() -> Unit> = mutableListOf()

    init {
        buildWizardSteps()
    }

    private fun buildWizardSteps() {
        steps.add(this::preWizardStep)
        steps.add(this::loginPrefStep)
        if (shouldShowCashMovementStep()) {
            steps.add(this::cashMovementPrefStep)
        }
        steps.add(this::tradePrefStep)
        steps.add(this::postWizardStep)
    }

    private fun shouldShowCashMovementStep(): Boolean {
        return loginPrefStaticDelegate.shouldShowCashMovementStep()
    }

    /* Wizard Steps */

    private fun preWizardStep() {
        view?.showMainFragment()
    }

    private fun loginPrefStep() {
        view?.showLoginPrefFragment(loginPrefFragmentFunc, FRAGMENT_TAG_LOGIN_PREFERENCE)
    }

    private fun cashMovementPrefStep() {
        view?.showLoginPrefFragment(cashMovementPrefFragmentFunc, FRAGMENT_TAG_CASH_MOVEMENT_PREFERENCE)
    }

    private fun tradePrefStep() {
        view?.showLoginPrefFragment(tradePrefFragmentFunc, FRAGMENT_TAG_TRADE_PREFERENCE)
    }

    private fun postWizardStep() {
        view?.finishLoginPrefs()
    }

    /**
     * Sets current step to start at the login preference step, after the main step
     */
    override fun startAtLoginPrefStep() {
        currentStep = 1
    }

    /**
     * Steps to next step. It has no role in deciding which page should be the next page.
     */
    override fun navigateToNextStep() {
        // The index stops at the last slot, so with five steps it reaches at most 4, and further
        // calls neither change it nor show anything.
        if (currentStep < steps.size - 1) {
            currentStep += 1
            navigateToCurrentStep()
        }
    }

    /**
     * Steps to previous step. It has no role in deciding which page should be the previous page.
     */
    override fun navigateToPrevStep() {
        if (currentStep > 0) {
            currentStep -= 1
            navigateToCurrentStep()
        }
    }

    override fun navigateToCurrentStep() {
        // currentStep must lie in 0 until steps.size; for example, a restored value of 4 with only
        // four steps makes this lookup throw IndexOutOfBoundsException.
        val showPreference = steps[currentStep]
        showPreference.invoke()
    }

    /**
     * Resets state associated with driving wizard along to default values
     */
    override fun reset() {
        currentStep = 0
    }

    override fun saveState(): Map<String, String> {
        return mapOf(LoginPrefContract.SavedStateKeys.CURRENT_STEP.key to currentStep.toString())
    }

    override fun restoreState(savedState: Map<String, String?>) {
        // A missing key leaves currentStep unchanged, and a key with a null value sets it to 0; a
        // non-numeric value makes toInt throw NumberFormatException.
        if (savedState.containsKey(LoginPrefContract.SavedStateKeys.CURRENT_STEP.key)) {
            currentStep = savedState[LoginPrefContract.SavedStateKeys.CURRENT_STEP.key]?.toInt() ?: 0
        }
    }
}
