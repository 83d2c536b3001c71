/*
 * Turns push messages into launch intents for HomeActivity, and dispatches such intents when
 * handleIntentAction is called with them. Each companion builder stamps its intent with an action
 * string and copies chosen message data fields into extras. handleIntentAction switches on that
 * action and either starts AlertActivity or TradeActivity itself or delegates account-specific
 * actions to AcctSpecificNotificationIntentHandler. The analytics id each branch returns is
 * tracked, the notification whose id is in the "nid" extra is cancelled, and the intent is then
 * cleared so it cannot be dispatched twice.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.google.firebase.messaging.RemoteMessage
import com.bralador.mobile.Base
import com.bralador.mobile.CoreSettings
import com.bralador.mobile.model.TradeRequest
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.messaging.NotificationMessageHandler

/**
 * context starts the alert and trade activities; fragmentManager is used here only to build the
 * account-specific handler.
 */
class NotificationIntentHandler(private val context: Context, private val fragmentManager: FragmentManager) {

    companion object {
        /**
         * Each action string links a builder below to one branch in handleIntentAction; an action
         * with no branch falls to else, so nothing is started or tracked, but the cancel and
         * consume steps still run.
         */
        private val NOTIFICATION_ACTION_ALERT_CENTER = "alert_center"
        private val NOTIFICATION_ACTION_HOME = "home_screen"
        private val NOTIFICATION_ACTION_ALERT_TRADE_BTN = "alert_trade_btn"
        private val NOTIFICATION_ACTION_ALERT_CENTER_BTN = "alert_center_btn"
        private val NOTIFICATION_ACTION_TAX_DOC = "tax_doc"
        private val NOTIFICATION_ACTION_MCALL = "margin_call"
        private val NOTIFICATION_ACTION_INTRA_RISK = "intraday_risk"
        private val NOTIFICATION_ACTION_DEPSTRANSFERS = "depstransfers"
        private val NOTIFICATION_ACTION_ORDER_STATUS = "order_status"

        /**
         * Build a [Intent] to launch [HomeActivity] and process a price alert cloud message.
         *
         * @param context
         * Context to create the [Intent]
         *
         * @param message
         * The [RemoteMessage] that was received
         *
         * @return A new [Intent] to run the message action.
         */
        fun createPriceAlertNotificationIntent(context: Context, message: RemoteMessage): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_ALERT_CENTER
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // A key missing from data still adds the extra with a null value, so hasExtra
                // checks in the handlers pass and getStringExtra returns null.
                val data = message.data
                putExtra("category", data["category"])
                putExtra("alertId", data["alertId"])
                putExtra("statusType", data["statusType"])
                putExtra("assets", data["assets"])
            }
        }

        /**
         * News events reuse the price-alert action and extras, so they take the same alert-details
         * path in handleIntentAction.
         */
        fun createNewsEventNotificationIntent(context: Context, message: RemoteMessage): Intent
                = createPriceAlertNotificationIntent(context, message)

        /**
         * The tax document, margin call, intraday risk and deposits/transfers builders differ only
         * in action; each carries alertId, acctLast4 and category for the account-specific
         * handler.
         */
        fun createTaxDocNotificationIntent(context: Context, message: RemoteMessage): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_TAX_DOC
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val data = message.data
                putExtra("alertId", data["alertId"])
                putExtra("acctLast4", data["acctLast4"])
                putExtra("category", data["category"])
            }
        }

        fun createMarginCallNotificationIntent(context: Context, message: RemoteMessage): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_MCALL
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val data = message.data
                putExtra("alertId", data["alertId"])
                putExtra("acctLast4", data["acctLast4"])
                putExtra("category", data["category"])
            }
        }

        fun createIntradayRiskNotificationIntent(context: Context, message: RemoteMessage): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_INTRA_RISK
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val data = message.data
                putExtra("alertId", data["alertId"])
                putExtra("acctLast4", data["acctLast4"])
                putExtra("category", data["category"])
            }
        }

        fun createDepstransfersNotificationIntent(context: Context, message: RemoteMessage): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_DEPSTRANSFERS
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val data = message.data
                putExtra("alertId", data["alertId"])
                putExtra("acctLast4", data["acctLast4"])
                putExtra("category", data["category"])
            }
        }

        /**
         * Unlike the other account builders, acctLast4 and orderId come from the caller rather
         * than from the message data; alertId and category still come from the message.
         */
        fun createOrderStatusNotificationIntent(context: Context, message: RemoteMessage, acctLast4: String?, orderId: String?): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_ORDER_STATUS
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val data = message.data
                putExtra("alertId", data["alertId"])
                putExtra("acctLast4", acctLast4)
                putExtra("category", data["category"])
                putExtra("orderId", orderId)
            }
        }

        /**
         * message is ignored; the home action carries no extras and its handler returns null, so
         * nothing is tracked for it.
         */
        fun createGenericNotificationIntent(context: Context, message: RemoteMessage): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                action = NOTIFICATION_ACTION_HOME
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }

        /**
         * Meant for notification buttons: the button's action decides which handler runs, and
         * notificationId is stored as "nid" so handleIntentAction can cancel the notification the
         * button sat on.
         */
        fun createAlertDetailIntent(context: Context, message: RemoteMessage, notificationId: Int): Intent {
            return createAlertActionIntent(context, message, notificationId, NOTIFICATION_ACTION_ALERT_CENTER_BTN)
        }

        fun createAlertTradeIntent(context: Context, message: RemoteMessage, notificationId: Int): Intent {
            return createAlertActionIntent(context, message, notificationId, NOTIFICATION_ACTION_ALERT_TRADE_BTN)
        }

        /**
         * Unlike createPriceAlertNotificationIntent this adds symbols and nid but no statusType,
         * so a details button tap passes a null statusType to AlertActivity.
         */
        private fun createAlertActionIntent(context: Context, message: RemoteMessage, notificationId: Int, action: String): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                this.action = action
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val data = message.data
                putExtra("category", data["category"])
                putExtra("alertId", data["alertId"])
                putExtra("symbols", data["symbols"])
                putExtra("assets", data["assets"])
                putExtra("nid", notificationId)
            }
        }
    }

    private val acctSpecificNotificationIntentHandler: AcctSpecificNotificationIntentHandler =
            AcctSpecificNotificationIntentHandler(context, fragmentManager)

    fun handleIntentAction(intent: Intent) {
        val am = Base.getAccountManager()

        // Returning here skips tracking, cancelling and consumeIntent, so the intent keeps its
        // action and extras and a later call with the same intent would still dispatch it.
        when {
            // Not logged in => do nothing
            !am.isLoggedIn -> return
        }

        val action = intent.action
        // Every branch yields an analytics id or null; null comes from an unknown action, the home
        // action, or a handler whose required extra is missing.
        val analyticsId = when (action) {
            NOTIFICATION_ACTION_ALERT_CENTER -> handleAlertDetailAction(intent)
            NOTIFICATION_ACTION_ALERT_CENTER_BTN -> handleAlertDetailAction(intent)
            NOTIFICATION_ACTION_ALERT_TRADE_BTN -> handleAlertTradeAction(intent)
            NOTIFICATION_ACTION_HOME -> handleHomeAction()
            NOTIFICATION_ACTION_ORDER_STATUS -> acctSpecificNotificationIntentHandler.handleOrderStatusIntentAction(intent)
            NOTIFICATION_ACTION_TAX_DOC -> acctSpecificNotificationIntentHandler.handleTaxDocIntentAction(intent)
            NOTIFICATION_ACTION_MCALL -> acctSpecificNotificationIntentHandler.handleMarginCallIntentAction(intent)
            NOTIFICATION_ACTION_INTRA_RISK -> acctSpecificNotificationIntentHandler.handleIntradayRiskIntentAction(intent)
            NOTIFICATION_ACTION_DEPSTRANSFERS -> acctSpecificNotificationIntentHandler.handleDepstransfersIntentAction(intent)
            else -> null
        }

        analyticsId?.also {
            Tracker.track(Action(it, VendorType.ANALYTICS))
        }

        // Intents from builders other than the button ones have no "nid", so 0 is passed to
        // cancelNotification.
        val notificationId = intent.getIntExtra("nid", 0)
        NotificationMessageHandler.cancelNotification(context, notificationId)

        consumeIntent(intent)
    }

    /**
     * Clearing action, data and extras makes a second call with the same Intent object see a null
     * action and fall to the else branch, so nothing is started again.
     */
    fun consumeIntent(intent: Intent) {
        intent.action = null
        intent.data = null
        intent.replaceExtras(Bundle.EMPTY)
    }

    /**
     * Starts nothing and returns null unless the alertId key exists; the same method serves both
     * the plain alert tap and the details button.
     */
    private fun handleAlertDetailAction(intent: Intent): String? {
        if (intent.hasExtra("alertId")) {
            val action = intent.action
            val category = intent.getStringExtra("category")
            val alertId = intent.getStringExtra("alertId")
            val statusType = intent.getStringExtra("statusType")
            val alertAssets = intent.getStringExtra("assets")

            startActivity(AlertActivity.newDetailsIntent(context, alertId, statusType, category))
            // The when subject is the button constant and the branch value is the intent action,
            // so the engaged id is used only for alert_center_btn: alertId a1, category c, assets
            // x gives "android:alert:push:a1:c:x:engaged:overview", while a plain alert_center tap
            // gives "android:alert:notification:view".
            return when (NOTIFICATION_ACTION_ALERT_CENTER_BTN) {
                action -> "android:alert:push:$alertId:$category:$alertAssets:engaged:overview"
                else -> "android:alert:notification:view"
            }
        }
        return null
    }

    private fun handleAlertTradeAction(intent: Intent): String? {
        // Only button intents from createAlertActionIntent carry symbols; any other intent with
        // this action returns null without opening a trade.
        if (intent.hasExtra("symbols")) {
            val category = intent.getStringExtra("category")
            val alertId = intent.getStringExtra("alertId")
            val symbols = intent.getStringExtra("symbols")
            val alertAssets = intent.getStringExtra("assets")

            // The symbols string is passed to TradeRequest as received, and the order type comes
            // from the stored CoreSettings value.
            val tradeRequest = TradeRequest(symbols).apply {
                setOrderType(CoreSettings.getTradeOrderType())
            }
            startActivity(TradeActivity.createIntent(context, tradeRequest))
            return "android:alert:push:$alertId:$category:$alertAssets:engaged:trade"
        }
        return null
    }

    private fun startActivity(intent: Intent) {
        context.startActivity(intent)
    }

    /**
     * The home action needs no navigation here; returning null means nothing is tracked for it.
     */
    private fun handleHomeAction(): String? {
        return null
    }
}
