/*
 * Opens the message definition screen with the bound call's title and message, launching it from
 * the clicked view's own context.
 */
package com.bralador.mobile3.adapters

import android.view.View
import com.bralador.mobile.model.balances.Call
import com.bralador.mobile3.activities.MessagesDefinitionActivity

internal class CallClickListener(private val call: Call) : View.OnClickListener {
    override fun onClick(view: View) {
        view.context.startActivity(MessagesDefinitionActivity.createIntent(view.context, call.title, call.callMessage))
    }
}
