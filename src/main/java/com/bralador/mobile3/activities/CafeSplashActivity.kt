/*
 * Hosts a login-preference flow whose steps are chosen by a LoginPrefPresenter. The activity puts
 * the matching fragment in place each time the presenter calls back through showMainFragment,
 * showLoginPrefFragment or finishLoginPrefs. The presenter's state is stored as strings in the
 * saved-instance Bundle, under the keys listed in LoginPrefContract.SavedStateKeys, and is
 * restored on recreation. Each resume asks the presenter to show its current step again. Fragment
 * tags and the dialog reference stop a step from being added or shown twice.
 */
package com.bralador.mobile3.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.cafe.CafeSplashFragment
import com.bralador.mobile3.cafe.OnContinue
import com.bralador.mobile3.presenter.LoginPrefContract
import com.bralador.mobile3.presenter.LoginPrefPresenter

class CafeSplashActivity : PresenterActivity<LoginPrefPresenter>(), OnContinue, LoginPrefContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.loginPreference)
        appActionBar.getComponent(4).setPadding(
            resources.getDimensionPixelSize(R.dimen.padding_16), 0, 0, 0)

        // Runs on every creation, including recreation after a configuration change.
        Base.getSettingsManager().turnOffCafeSplashPage()

        // Every known key is read, and a key absent from the Bundle yields a null value in the map
        // passed to restoreState.
        if (savedInstanceState != null) {
            val values = HashMap<String, String?>()
            LoginPrefContract.SavedStateKeys.values().forEach {
                values[it.key] = savedInstanceState.getString(it.key)
            }
            presenter?.restoreState(values)
        }
    }

    override fun onLoginStateChanged(state: Boolean) {
        // If user is logged out, finish activity
        if (!state) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Each entry of the presenter's map is written as a string under its own key, and onCreate
        // reads the same keys back.
        presenter?.saveState()?.let { stateMap ->
            stateMap.keys.forEach {
                outState.putString(it, stateMap[it])
            }
        }
    }

    override fun displayLoadingState() {
    }

    override fun displayErrorState() {
    }

    override fun initPresenter() {
        presenter = LoginPrefPresenter()
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, the step launchers below must tolerate being called
        // again while their fragment or dialog is already present.
        presenter?.navigateToCurrentStep()
    }

    private var securitySettingsDialog: AlertDialog? = null

    /**
     * The two early returns keep a resume from stacking a second splash fragment or reopening the
     * reset dialog while it is still showing.
     */
    private fun launchCafeSplashStep() {
        if (supportFragmentManager.findFragmentByTag(TAG_CAFE_SPLASH) != null) return
        if (securitySettingsDialog?.isShowing == true) return
        with(Base.getSettingsManager()) {
            // When the login_with_new_userid flag is set, the reset dialog comes first, and the
            // splash fragment appears only after the user agrees.
            if (getBooleanSetting(R.string.login_with_new_userid, false, false)) {
                showSecuritySettingsAreResetDialog()
            } else {
                showFragmentInContainer({ CafeSplashFragment() }, TAG_CAFE_SPLASH, false, false)
            }
        }
    }

    /**
     * The security settings are reset
     * please go update the settings by choosing Yes optionor not by Not Nowoption.
     **/
    private fun showSecuritySettingsAreResetDialog() {
        // The dialog cannot be dismissed by tapping outside it, so the user must choose: Yes shows
        // the splash fragment, and Not Now cancels the dialog and closes the activity.
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(getString(R.string.confirmation_update_to_settings_now))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.yes_update)) { dialogInterface, _ ->
                showFragmentInContainer({ CafeSplashFragment() }, TAG_CAFE_SPLASH, false, false)
            }
            .setNegativeButton(getString(R.string.not_now)) { dialogInterface, _ ->
                dialogInterface.cancel()
                finish()
            }

        val alertImportFavoriteListDialog = alertDialog.create()
        // The reference is kept so launchCafeSplashStep can tell that the dialog is already open.
        securitySettingsDialog = alertImportFavoriteListDialog
        alertImportFavoriteListDialog.setTitle(getString(R.string.security_settings_are_reset))
        alertImportFavoriteListDialog.show()

        // The buttons are fetched only after show(), once the dialog has built its views.
        alertImportFavoriteListDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        alertImportFavoriteListDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
    }

    /**
     * Replaces whatever is in the window's root content view, doing nothing if a fragment with
     * this tag already exists. The main splash uses no back stack or animation, while presenter
     * steps are added to the back stack and slide in.
     */
    private fun showFragmentInContainer(fragmentFunction: () -> Fragment,
                                        tag: String,
                                        addToBackStack: Boolean,
                                        showAnimation: Boolean) {

        if (supportFragmentManager.findFragmentByTag(tag) != null) return

        val transaction = supportFragmentManager.beginTransaction()

        if (showAnimation) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right)
        }

        transaction.replace(android.R.id.content, fragmentFunction(), tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    override fun onContinueClick() {
        presenter?.navigateToNextStep()
    }

    override fun onBackPressed() {
        // The presenter steps back first, and the default handling then pops the back stack or
        // closes the activity.
        presenter?.navigateToPrevStep()
        super.onBackPressed()
    }

    override fun showMainFragment() {
        launchCafeSplashStep()
    }

    override fun showLoginPrefFragment(fragmentFunction: () -> Fragment, tag: String) {
        showFragmentInContainer(fragmentFunction, tag, true, true)
    }

    override fun finishLoginPrefs() {
        finish()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, CafeSplashActivity::class.java)
        }

        /**
         * The same tag is used both to place the splash fragment and to check for it before adding
         * another.
         */
        val TAG_CAFE_SPLASH = "CafeSplash"
    }
}
