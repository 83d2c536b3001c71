/*
 * Displays a title and a message handed over by whoever starts this screen: createIntent stores
 * both strings as extras, and onCreate reads them back into two text views.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseActivity

class MessagesDefinitionActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.call_messages_definitions)

        getAppActionBar()?.addDisplayFlags(1024)

        val messagesTitle = findViewById(R.id.calls_message_title) as TextView
        // If the extras bundle is absent the safe call yields null, and a missing key yields the
        // empty default, so either way the view shows no text.
        messagesTitle.text = intent.extras?.getString(TITLE, "")

        val messageText = findViewById(R.id.message_text) as TextView
        messageText.text = intent.extras?.getString(MESSAGE, "")
    }

    companion object {
        private val TITLE = "TITLE"
        private val MESSAGE = "MESSAGE"

        /**
         * Both extras use the private keys above, so this is the only way to build an intent that
         * onCreate can read.
         */
        fun createIntent(context: Context, title: String, message: String): Intent {
            val intent = Intent(context, MessagesDefinitionActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(MESSAGE, message)
            return intent
        }
    }
}
