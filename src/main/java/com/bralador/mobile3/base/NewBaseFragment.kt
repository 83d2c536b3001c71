/*
 * Fragment base for the presenter pattern. Subclasses create the presenter in initPresenter during
 * onCreate. It is attached in onResume and dropped in onPause, so it reaches this view only while
 * the fragment is resumed. onUnload runs from onDestroy unless state was saved after the last
 * resume. It also supplies analytics reporting, shows dialogs through the hosting
 * PresenterActivity, and has empty dialog callbacks for subclasses to override.
 */
package com.bralador.mobile3.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.xplat.core.XplatCoreLib

abstract class NewBaseFragment<P : Contract.Presenter<Contract.View>> : Fragment(), Contract.View {

    /**
     * The JvmName renames keep the property accessors from clashing at the JVM level with the
     * explicit getPresenter and setPresenter below.
     */
    @get:JvmName("presenterValue") @set:JvmName("presenterValue")
    var presenter: P? = null
    fun getPresenter(): P? = presenter
    fun setPresenter(presenter: P?) { this.presenter = presenter }
    private var wasStateSaved: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
    }

    abstract fun initPresenter()

    override fun onResume() {
        super.onResume()
        wasStateSaved = false
        presenter?.attachView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter?.dropView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This flag is reset in onResume. While state is saved, onUnload will not run for this
        // instance.
        wasStateSaved = true
    }

    override fun onDestroy() {
        // For example, a fragment that saved its state before being destroyed for later recreation
        // does not run onUnload.
        if (!wasStateSaved) {
            onUnload()
        }
        super.onDestroy()
    }

    abstract fun onUnload()

    override fun updateFloatingButtonVisibility() {
        // no-op here
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ALL))
    }

    /**
     * Sends three events: a Tag with type 4, an Action to ANALYTICS and a ViewState to LOCALYTICS.
     * The activity version instead sends a ViewState to ALL.
     */
    override fun reportAnalyticsLinkClick(tag: String) {
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.ANALYTICS))
        Tracker.track(ViewState(tag, VendorType.LOCALYTICS))
    }

    /**
     * Does nothing unless the host activity is a PresenterActivity. This fragment is passed as the
     * listener, so the dialog's button callbacks come to it.
     */
    fun showConfirmationDialog(dialogKey: String, titleText: String? = null, messageText: String) {
        (activity as? PresenterActivity<*>)?.showConfirmationDialog(dialogKey, titleText, messageText, this)
    }

    fun showAlertDialog(dialogKey: String, titleText: String? = null, messageText: String, positiveButtonText: String, negativeButtonText: String? = null) {
        (activity as? PresenterActivity<*>)?.showAlertDialog(dialogKey, titleText, messageText, positiveButtonText, negativeButtonText, this)
    }

    override fun onDialogPositiveButtonClicked(dialogKey: String) {
        // by default does nothing...override in child classes
    }

    override fun onDialogNegativeButtonClicked(dialogKey: String) {
        // by default does nothing...override in child classes
    }

    override fun onDialogNeutralButtonClicked(dialogKey: String) {
        // by default does nothing...override in child classes
    }

    override fun onDialogDismissed(dialogKey: String) {
        // by default does nothing...override in child classes
    }

    override fun getXplatUrl(key: String): String {
        // The !! throws a NullPointerException when the service returns no URL for the key.
        return XplatCoreLib.getXplatCore().getServiceUrl(key)!!
    }

    fun invalidateOptionsMenu() {
        activity?.invalidateOptionsMenu()
    }
}
