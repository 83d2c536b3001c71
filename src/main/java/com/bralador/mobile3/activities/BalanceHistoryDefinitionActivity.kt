/*
 * Shows one definition text supplied by the caller. createIntent stores the text under a private
 * extra key, and onCreate reads it back into the definition view. It falls back to an empty string
 * when the extra or the extras bundle is missing.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseActivity

class BalanceHistoryDefinitionActivity : NewBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_defintions)
        appActionBar.addDisplayFlags(1024)
        findViewById<TextView>(R.id.definition_text).text = intent?.extras?.getString(MESSAGE, "")
    }

    companion object {
        private const val MESSAGE = "MESSAGE"

        fun createIntent(context: Context, message: String) =
            Intent(context, BalanceHistoryDefinitionActivity::class.java).putExtra(MESSAGE, message)
    }
}
