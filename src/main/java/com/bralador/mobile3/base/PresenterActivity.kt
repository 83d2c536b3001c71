/*
 * Activity base for the presenter pattern. initPresenter runs before super.onCreate, the presenter
 * is attached before super.onResume, and it is dropped after super.onPause. View update requests
 * are passed on to NewBaseActivity's login, message count and screen share button methods. Dialogs
 * are shown as non-cancelable MaterialAlertDialogFragments tagged with their dialogKey.
 */
package com.bralador.mobile3.base

import android.os.Bundle
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment
import com.bralador.xplat.core.XplatCoreLib

abstract class PresenterActivity<P : Contract.Presenter<Contract.View>> : NewBaseActivity(), Contract.View {

    @get:JvmName("presenterValue") @set:JvmName("presenterValue")
    var presenter: P? = null
    fun getPresenter(): P? = presenter
    fun setPresenter(presenter: P?) { this.presenter = presenter }

    override fun onCreate(savedInstanceState: Bundle?) {
        initPresenter()
        super.onCreate(savedInstanceState)
    }

    abstract fun initPresenter()

    override fun onResume() {
        presenter?.attachView(this)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.dropView()
    }

    override fun updateViewLoginState(state: Boolean) {
        updateLoginState(state)
    }

    override fun updateViewMessageCount() {
        updateMessageCount()
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ALL))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // Sends a Tag with type 4, then a ViewState to all vendors through
        // reportAnalyticsPageView, so a subclass override of that method also applies here.
        Tracker.track(Tag(4, tag))
        reportAnalyticsPageView(tag)
    }

    /**
     * As in the fragment, the !! throws when there is no URL for the key.
     */
    override fun getXplatUrl(key: String): String {
        return XplatCoreLib.getXplatCore().getServiceUrl(key)!!
    }

    /**
     * The positive button uses the dialog_ok string and there is no negative button. The listener
     * defaults to this activity.
     */
    fun showConfirmationDialog(dialogKey: String, titleText: String? = null, messageText: String, listener: MaterialAlertDialogFragment.MaterialAlertDialogListener = this) {
        showAlertDialog(dialogKey, titleText, messageText, getString(R.string.dialog_ok),  listener = listener)
    }

    fun showAlertDialog(dialogKey: String, titleText: String? = null, messageText: String, positiveButtonText: String, negativeButtonText: String? = null, listener: MaterialAlertDialogFragment.MaterialAlertDialogListener = this) {

        MaterialAlertDialogFragment.newInstance(titleText,
                messageText,
                positiveButtonText,
                negativeButtonText,
                listener = listener).apply {
            // Back presses and outside touches cannot dismiss the dialog, so the user closes it
            // through its buttons.
            isCancelable = false
            show(supportFragmentManager, dialogKey)
        }
    }

    override fun updateFloatingButtonVisibility() {
        setScreenShareButtonVisibility()
    }

}
