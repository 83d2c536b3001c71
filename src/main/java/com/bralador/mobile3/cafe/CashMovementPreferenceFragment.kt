/*
 * Supplies the cash movement variant of the Cafe settings screen: its layout, preference XML and
 * dialog strings, an identity type read from the cash validation setting, and the two analytics
 * events sent before the host continues.
 */
package com.bralador.mobile3.cafe

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.xplat.core.IdentityType
import com.bralador.xplat.core.LoginMethodsType
import com.bralador.xplat.core.XplatCoreLib

class CashMovementPreferenceFragment : CafePreferenceFragment() {

    @StringRes override fun getBiometricsMessageResource() = R.string.biometrics_cash_movement_dialog_text
    @StringRes override fun getPasswordTitleResource() = R.string.pwd_cash_movement_dialog_title
    @StringRes override fun getPasswordMessageResource() = R.string.password_cash_movement_dialog
    @StringRes override fun getUsernamePasswordMessageResource() = R.string.username_pwd_cash_movement_dialog_text
    @LayoutRes override fun getLayoutResourceId() = R.layout.cash_movement_preference_screen
    @XmlRes override fun getPreferenceResourceId() = R.xml.cash_movement_preference

    /**
     * Read each time the next button is pressed, so the current cash validation setting chooses
     * the dialog.
     */
    override fun getIdentityType(): IdentityType = XplatCoreLib.getXplatCore().settingsApi!!.authSettings.cashValidationMethod

    override fun issueAnalyticsContinueEvents() {
        Tracker.track(ViewState("android:phone:cash movement settings page: continue", VendorType.ALL))
        Tracker.track(ViewState("android:phone:cash movement settings page: cafe settings", VendorType.ALL))
    }

    companion object {
        /**
         * True only with more than one cash login method, e.g. two methods give true and one gives
         * false.
         */
        fun shouldShow(): Boolean = XplatCoreLib.getXplatCore().authorizationApi!!.getLoginMethods(LoginMethodsType.CASH).size > 1
    }
}
