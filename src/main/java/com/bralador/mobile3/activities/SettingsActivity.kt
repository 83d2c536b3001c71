/*
 * Hosts the settings screens and the login-preference flow, handing step navigation to a
 * LoginPrefPresenter that calls back into the View methods to swap fragments. An intent from
 * createLoginPreferenceIntent shows the landing fragment at once and sets a flag, and onResume
 * uses that flag to start the presenter at the login-preference step. Otherwise, on recreation,
 * the presenter state is rebuilt from strings in the saved bundle, and every resume asks the
 * presenter to show its current step. All fragment swaps go through showInSettingsContainer. The
 * landing fragment stays off the back stack, while each login-preference step is pushed with slide
 * animations, so Back first moves the presenter and then pops a step.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bralador.mobile3.R
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.cafe.OnContinue
import com.bralador.mobile3.presenter.LoginPrefContract
import com.bralador.mobile3.presenter.LoginPrefPresenter
import com.bralador.mobile3.settings.SettingsLandingFragment

class SettingsActivity : PresenterActivity<LoginPrefPresenter>(), OnContinue, LoginPrefContract.View {

    /**
     * Set only on the login-preference path and read once in onResume, so the presenter restarts
     * at that step just one time.
     */
    private var launchLoginPref = false

    companion object {
        val TAG: String = SettingsActivity::class.java.simpleName

        const val FRAGMENT_TAG_SETTINGS_LANDING = "SettingsLandingFragment"

        private const val EXTRA_LAUNCH_LOGIN_PREF = "EXTRA_LAUNCH_LOGIN_PREF"

        fun createIntent(context: Context): Intent = Intent(context, SettingsActivity::class.java)

        fun createLoginPreferenceIntent(context: Context): Intent = Intent(context, SettingsActivity::class.java)
            .putExtra(EXTRA_LAUNCH_LOGIN_PREF, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        appActionBar.setDisplayShadow(true)
        appActionBar.addDisplayFlags(1)

        val hasLoginIntentExtra = intent.hasExtra(EXTRA_LAUNCH_LOGIN_PREF)
        if (hasLoginIntentExtra && intent.getBooleanExtra(EXTRA_LAUNCH_LOGIN_PREF, false)) {
            // Removing the extra stops this same intent object from taking the branch again.
            intent.removeExtra(EXTRA_LAUNCH_LOGIN_PREF)
            launchSettingsLandingFragment()
            launchLoginPref = true
        } else if (savedInstanceState != null) {
            // Each SavedStateKeys key is paired with its bundle string, or with null when nothing
            // was saved under it.
            presenter?.restoreState(LoginPrefContract.SavedStateKeys.values()
                .map { it.key to savedInstanceState.getString(it.key) }
                .toMap()
            )
        }
    }

    override fun onResume() {
        super.onResume()

        if (launchLoginPref) {
            // The flag is cleared first, so later resumes only re-navigate to the presenter's
            // current step.
            launchLoginPref = false
            presenter?.startAtLoginPrefStep()
        }
        presenter?.navigateToCurrentStep()
    }

    override fun initPresenter() {
        presenter = LoginPrefPresenter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val props = presenter?.saveState()
        // Each entry is stored as a plain string under its own key, which lets restoreState in
        // onCreate read it back.
        props?.forEach {
            outState.putString(it.key, it.value)
        }
    }

    private fun launchSettingsLandingFragment() {
        showInSettingsContainer(
            fragmentFunction = { SettingsLandingFragment() },
            tag = FRAGMENT_TAG_SETTINGS_LANDING,
            addToBackStack = false,
            showAnimation = false
        )
    }

    override fun showMainFragment() {
        launchSettingsLandingFragment()
    }

    override fun showLoginPrefFragment(fragmentFunction: () -> Fragment, tag: String) {
        showInSettingsContainer(fragmentFunction, tag, addToBackStack = true, showAnimation = true)
    }

    override fun finishLoginPrefs() {
        // Popping entry 0 inclusively drops every pushed login-preference step at once and returns
        // to the landing fragment. It needs at least one back-stack entry, because
        // getBackStackEntryAt(0) fails on an empty stack.
        supportFragmentManager.getBackStackEntryAt(0).let { backStackEntry ->
            supportFragmentManager.popBackStackImmediate(backStackEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // The presenter is reset only after the fragments are popped, so a later flow starts from
        // its first step.
        presenter?.reset()
    }

    private fun showInSettingsContainer(
        fragmentFunction: () -> Fragment,
        tag: String?,
        addToBackStack: Boolean,
        showAnimation: Boolean
    ) {
        // Skip if a fragment with this tag is already present
        if (supportFragmentManager.findFragmentByTag(tag) != null) return

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (showAnimation) {
            // The first pair animates the forward replace and the second pair animates the pop, so
            // Back slides the opposite way.
            fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }

        fragmentTransaction.replace(R.id.activity_settings_container, fragmentFunction.invoke(), tag)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag)
        }
        fragmentTransaction.commit()
    }

    override fun onContinueClick() {
        presenter?.navigateToNextStep()
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun onBackPressed() {
        // The presenter steps back first. The default handler then pops the matching back-stack
        // entry, or finishes the activity when the stack is empty.
        presenter?.navigateToPrevStep()
        super.onBackPressed()
    }
}
