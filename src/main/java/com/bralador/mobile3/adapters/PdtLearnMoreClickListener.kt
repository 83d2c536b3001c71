/*
 * Opens the message definition screen from the construction context, filling its title and body
 * with the round-trip dialog title and learn-more text held by PatternDayTradingUtil.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.View
import com.bralador.mobile3.activities.MessagesDefinitionActivity
import com.bralador.mobile3.trade.PatternDayTradingUtil

internal class PdtLearnMoreClickListener(private val context: Context): View.OnClickListener {
    override fun onClick(view: View) {
        context.startActivity(MessagesDefinitionActivity.createIntent(context, PatternDayTradingUtil.roundTripDialogTitle, PatternDayTradingUtil.learnMoreText))
    }
}
