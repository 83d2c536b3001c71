/*
 * Supplies the trading variant of the Cafe settings screen: its layout, preference XML and dialog
 * strings, the identity type from the trade validation setting, and a done event plus a settings
 * event sent before the host continues.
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
import com.bralador.xplat.core.XplatCoreLib

class TradePreferenceFragment : CafePreferenceFragment() {

    @StringRes override fun getBiometricsMessageResource() = R.string.biometrics_trading_dialog_text
    @StringRes override fun getPasswordTitleResource() = R.string.pwd_trading_dialog_title
    @StringRes override fun getPasswordMessageResource() = R.string.password_trading_dialog
    @StringRes override fun getUsernamePasswordMessageResource() = R.string.username_pwd_trading_dialog_text
    @LayoutRes override fun getLayoutResourceId() = R.layout.trade_preference_screen
    @XmlRes override fun getPreferenceResourceId() = R.xml.trade_preference

    /**
     * Read each time the next button is pressed, so the trade validation setting picks the dialog.
     */
    override fun getIdentityType(): IdentityType = XplatCoreLib.getXplatCore().settingsApi!!.authSettings.tradeValidationMethod

    override fun issueAnalyticsContinueEvents() {
        Tracker.track(ViewState("android:phone:trading settings page: done", VendorType.ALL))
        Tracker.track(ViewState("android:phone:trading settings page: cafe settings", VendorType.ALL))
    }
}
