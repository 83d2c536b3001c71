package com.bralador.mobile

import com.bralador.mobile.api.Api
import com.bralador.mobile.api.ApiError
import com.bralador.mobile.api.impl.AbsRestApi
import com.bralador.mobile.api.model.MessageCountDO
import com.bralador.mobile.api.util.Method
import com.bralador.mobile.event.MessageCountUpdateEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile.model.AsyncTask
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.XplatCore
import com.bralador.xplat.core.XplatCoreLib
import com.google.common.eventbus.Subscribe

/**
 * The unread message counts of the message center, by account, for the badge on the message
 * center menu item. They are read from the message count service ("dmessage_count") at log-in and
 * whenever the message center opens (TDAXWebviewPresenter), and cleared at log-out; each change
 * posts a MessageCountUpdateEvent.
 */
class MessagingCenterManager {

    private val unreadCounts = HashMap<String, Int>()
    private var countTask: MessageCountTask? = null

    fun initialize() {
        Base.subscribe(this)
    }

    /**
     * The unread messages of all accounts.
     */
    fun getTotalUnreadCount(): Int = synchronized(unreadCounts) { unreadCounts.values.sum() }

    fun refreshMessageCounts() {
        if (countTask == null) {
            countTask = MessageCountTask()
            countTask!!.exec()
        }
    }

    @Subscribe
    fun onLogin(event: LoginEvent) {
        if (event.hasData()) {
            refreshMessageCounts()
        }
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        countTask?.cancel(true)
        countTask = null
        synchronized(unreadCounts) { unreadCounts.clear() }
        Base.postEvent(MessageCountUpdateEvent())
    }

    private inner class MessageCountTask : AsyncTask<Void, Void, MessageCountDO?>() {

        override fun doInBackground(vararg params: Void?): MessageCountDO? {
            return try {
                MessageCountApi().getMessageCounts()
            } catch (e: ApiError) {
                TDALog.e(TAG, "Message count update error: " + e.message)
                null
            }
        }

        override fun onPostExecute(result: MessageCountDO?) {
            countTask = null
            if (result != null && result.errorCode == null) {
                synchronized(unreadCounts) {
                    unreadCounts.clear()
                    for (counts in result.messageCounts) {
                        unreadCounts[counts.accountNumber ?: ""] = counts.totalUnreadCount ?: 0
                    }
                }
                Base.postEvent(MessageCountUpdateEvent())
            }
        }

        override fun onCancelled() {
            countTask = null
        }
    }

    /**
     * GET of the message count service, read as JSON.
     */
    private class MessageCountApi : AbsRestApi() {
        fun getMessageCounts(): MessageCountDO? =
            request(Api.custom(XplatCoreLib.getXplatCore().getServiceUrl(XplatCore.URL_DMESSAGE_COUNT)),
                "", Method.GET, null, null, MessageCountDO::class.java)
    }

    companion object {
        private const val TAG = "MessagingCenterManager"
    }
}
