/*
 * Turns a tapped account-specific push notification into an analytics tag and, when the
 * notification's account is found, opens the matching account screen. Each public handler passes a
 * tag suffix, a launcher and a settings key into one shared path. That path reads the category and
 * the last four digits from the intent, then checks the selected account and, failing that, the
 * full account list. It then launches at once, asks through a confirmation dialog first, or does
 * nothing. Launchers set the selected account on the shared account manager before starting the
 * activity, so later screens see the switched account.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.dialog.MessageDialogFragment

class AcctSpecificNotificationIntentHandler(
    private val context: Context,
    private val fragmentManager: FragmentManager
) {
    fun handleTaxDocIntentAction(intent: Intent): String =
        handleAcctSpecificIntentAction(
            intent,
            "taxDocs",
            ::launchTaxDocsForAccount,
            "showAccdocsAcctSwitchMessage"
        )

    private fun launchTaxDocsForAccount(acctNum: String) {
        Base.getAccountManager().setSelectedAccount(acctNum)
        startActivity(AccountDetailActivity.createTaxDocIntent(context))
    }

    fun handleMarginCallIntentAction(intent: Intent): String =
        handleAcctSpecificIntentAction(
            intent,
            "margin",
            ::launchMarginCallForAccount,
            "showMcallAcctSwitchMessage"
        )

    private fun launchMarginCallForAccount(acctNum: String) {
        Base.getAccountManager().setSelectedAccount(acctNum)
        startActivity(AccountDetailActivity.createBalanceDetailsIntent(context))
    }

    fun handleIntradayRiskIntentAction(intent: Intent): String =
        handleAcctSpecificIntentAction(
            intent,
            "intra_risk_liq",
            ::launchIntradayRiskForAccount,
            "showIntradayRiskAcctSwitchMessage"
        )

    private fun launchIntradayRiskForAccount(acctNum: String) {
        Base.getAccountManager().setSelectedAccount(acctNum)
        startActivity(AccountDetailActivity.createBalanceDetailsIntent(context))
    }

    fun handleDepstransfersIntentAction(intent: Intent): String =
        handleAcctSpecificIntentAction(
            intent,
            "ACH",
            ::launchDepstransfersForAccount,
            "showDepstransfersAcctSwitchMessage"
        )

    private fun launchDepstransfersForAccount(acctNum: String) {
        Base.getAccountManager().setSelectedAccount(acctNum)
        startActivity(AccountDetailActivity.createBalanceDetailsIntent(context))
    }

    fun handleOrderStatusIntentAction(intent: Intent): String {
        // The order id is read before the shared path runs so the lambda captures it; a missing
        // extra becomes an empty string.
        val orderId = intent.getStringExtra("orderId").orEmpty()
        return handleAcctSpecificIntentAction(
            intent,
            "order status",
            { acctNum -> launchOrderStatusForAccount(acctNum, orderId) },
            "showOrderStatusAcctSwitchMessage"
        )
    }

    private fun launchOrderStatusForAccount(acctNum: String, orderId: String) {
        Base.getAccountManager().setSelectedAccount(acctNum)
        startActivity(AccountDetailActivity.createOrderDetailsIntent(context, orderId))
    }

    private fun handleAcctSpecificIntentAction(
        intent: Intent,
        tagSuffix: String,
        function: (String) -> Unit,
        dialogKey: String
    ): String {
        val notificationData = getNotificationData(intent)
        // Example: category "MC" with a margin match gives "android:alert:push:MC:engaged:margin",
        // and with no match just "android:alert:push:MC:engaged"; a missing category yields
        // "UNKNOWN" in its place.
        return "android:alert:push:${notificationData.category}:engaged" +
            processAccountSwitchIntent(
                notificationData.acctLast4,
                tagSuffix,
                function,
                dialogKey
            )
    }

    // Returns the tag suffix to append when an account matched, otherwise an empty string.
    private fun processAccountSwitchIntent(
        acctLast4: String,
        tagSuffix: String,
        function: (String) -> Unit,
        dialogKey: String
    ): String {
        val acctCheck = doAcctCheck(acctLast4)
        return when (acctCheck.matchType) {
            MatchType.ACCT_MATCH -> {
                // The selected account already ends with the digits, so the launcher runs with no
                // dialog.
                function(acctCheck.matchAcctId)
                ":$tagSuffix"
            }

            MatchType.LINKED_MATCH -> {
                // The suffix is returned at once, even though the launch may wait for the user's
                // confirmation, so the tag records the match rather than the completed switch.
                showAcctSwitchDialog(dialogKey, acctLast4, acctCheck.matchAcctId, function)
                ":$tagSuffix"
            }

            MatchType.NO_MATCH -> ""
        }
    }

    private fun getNotificationData(intent: Intent): NotificationData =
        NotificationData(
            category = intent.getStringExtra("category") ?: "UNKNOWN",
            acctLast4 = intent.getStringExtra("acctLast4").orEmpty()
        )

    /**
     * The selected account is checked first, so it wins even when another account shares the same
     * last digits. An empty acctLast4 makes endsWith true, so the selected account then always
     * matches.
     */
    private fun doAcctCheck(acctLast4: String): MatchInfo {
        val selectedAcctId: String = Base.getAccountManager().selectedAccount.id
        if (selectedAcctId.endsWith(acctLast4)) {
            return MatchInfo(MatchType.ACCT_MATCH, selectedAcctId)
        }
        // When several ids share the ending, the first in list order is used; the selected account
        // cannot be found here because it already failed the same test.
        val account = Base.getAccountManager().accounts.firstOrNull { it.id.endsWith(acctLast4) }?.id
        return account?.let { MatchInfo(MatchType.LINKED_MATCH, it) }
            ?: MatchInfo(MatchType.NO_MATCH, "")
    }

    private fun showAcctSwitchDialog(
        dialogKey: String,
        acctLast4: String,
        matchAcctId: String,
        function: (String) -> Unit
    ) {
        // When the setting stored under dialogKey reads false, the switch happens without asking.
        if (!Base.getSettingsManager().getBooleanSetting(dialogKey, true, false)) {
            function(matchAcctId)
            return
        }
        // The localized message takes the last four digits as its format argument.
        val message = String.format(context.getString(R.string.switch_acct_msg), acctLast4)
        val newConfirmation =
            MessageDialogFragment.newConfirmation(null, message, R.string.dialog_ok)
        val bundle = Bundle()
        bundle.putString("accountId", matchAcctId)
        newConfirmation.arguments = bundle
        newConfirmation.setCanceledOnTouchOutside(false)
        newConfirmation.setConfirmCheckbox(R.string.dialog_dont_show_again)
        // On confirm the dialog closes and the launcher runs; a ticked "don't show again" box then
        // stores false under dialogKey, so later linked matches of this kind skip the dialog.
        newConfirmation.setOnMessageDialogClick { dialog, _ ->
            dialog.dismiss()
            function(matchAcctId)
            if (dialog.isConfirmCheckboxSelected) {
                Base.getSettingsManager().putBooleanSetting(dialogKey, false, false)
            }
        }
        // dialogKey also serves as the fragment tag.
        newConfirmation.show(fragmentManager, dialogKey)
    }

    private fun startActivity(intent: Intent) {
        context.startActivity(intent)
    }

    private data class NotificationData(
        val category: String,
        val acctLast4: String
    )

    private data class MatchInfo(
        val matchType: MatchType,
        val matchAcctId: String
    )

    /**
     * ACCT_MATCH means the selected account matched, LINKED_MATCH another account did, and
     * NO_MATCH pairs with an empty account id.
     */
    enum class MatchType {
        ACCT_MATCH,
        LINKED_MATCH,
        NO_MATCH
    }
}
