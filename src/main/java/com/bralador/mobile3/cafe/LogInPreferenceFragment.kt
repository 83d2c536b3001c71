/*
 * Supplies the log-in variant of the Cafe settings screen, with its own layout, preference XML and
 * dialog strings, an identity type read from the unlock validation setting, and the analytics sent
 * before continuing. It also shows the current user id in the layout once the base class has
 * inflated the view.
 */
package com.bralador.mobile3.cafe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.xplat.core.IdentityType
import com.bralador.xplat.core.XplatCoreLib

class LogInPreferenceFragment : CafePreferenceFragment() {

    @StringRes override fun getBiometricsMessageResource() = R.string.biometrics_dialog_text
    @StringRes override fun getPasswordTitleResource() = R.string.pwd_dialog_title
    @StringRes override fun getPasswordMessageResource() = R.string.password_login_dialog
    @StringRes override fun getUsernamePasswordMessageResource() = R.string.username_pwd_dialog_text
    @LayoutRes override fun getLayoutResourceId() = R.layout.login_preference_screen
    @XmlRes override fun getPreferenceResourceId() = R.xml.login_preference

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout and wires the next button before the user id is
        // filled in.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val userIdView = view?.findViewById<TextView>(R.id.login_preference_user_id)
        // The user id is set only when the layout contains that text view.
        if (userIdView != null) {
            userIdView.text = Base.getAccountManager().userId
        }
        return view
    }

    /**
     * The unlock setting decides which confirmation dialog the next button shows.
     */
    override fun getIdentityType(): IdentityType = XplatCoreLib.getXplatCore().settingsApi!!.authSettings.unlockValidationMethod

    override fun issueAnalyticsContinueEvents() {
        Tracker.track(ViewState("android:phone:log in settings page: continue", VendorType.ALL))
        Tracker.track(ViewState("android:phone:log in settings page: cafe settings", VendorType.ALL))
    }
}
