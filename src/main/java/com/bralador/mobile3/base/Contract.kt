/*
 * Declares the view and presenter roles shared by the base presenter, fragment and activity. A
 * presenter is attached to a view, receives login, logout, message count and screen share end
 * events, and answers by calling the view's update methods. Every view is also a dialog listener.
 * It also gets default helpers for hiding the keyboard and for switching its own visibility.
 */
package com.bralador.mobile3.base

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.bralador.mobile.event.MessageCountUpdateEvent
import com.bralador.mobile.event.LorbeLioEndSessionEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment

interface Contract {

    interface View : MaterialAlertDialogFragment.MaterialAlertDialogListener {
        /**
         * Hides the soft keyboard for this view's window and does nothing if the input method
         * service lookup yields null.
         */
        fun android.view.View.closeKeyboard() {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(windowToken, 0)
        }
        fun android.view.View.setGone() {
            visibility = android.view.View.GONE
        }
        fun android.view.View.setVisible() {
            visibility = android.view.View.VISIBLE
        }
        fun updateViewLoginState(state: Boolean)
        fun updateViewMessageCount()
        fun reportAnalyticsPageView(tag: String)
        fun reportAnalyticsLinkClick(tag: String)
        fun updateFloatingButtonVisibility()
        fun getXplatUrl(key: String): String
        fun displayLoadingState()
        fun displayErrorState()
    }

    interface Presenter<V : Contract.View> {
        fun attachView(view: V)
        fun dropView()
        fun onMessageCountUpdate(event: MessageCountUpdateEvent)
        fun onLogin(event: LoginEvent)
        fun onLogout(event: LogoutEvent)
        fun onScreenShareSessionEnd(event: LorbeLioEndSessionEvent)
    }

}
