/*
 * Shows one FAQ answer. createIntent packs the answer, title and question into extras under
 * private keys, and bindIntent reads them back in onCreate: the title becomes the window title,
 * the question fills question_title and the answer is parsed as HTML into answer_text.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import com.bralador.mobile3.R
import kotlinx.android.synthetic.main.faq_answer_layout.*

class FaqAnswerActivity : BaseActivity() {

    public override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.faq_answer_layout)

        appActionBar.addDisplayFlags(1)

        bindIntent(intent, savedInstanceState)
    }

    private fun bindIntent(intent: Intent, savedInstanceBundle: Bundle?) {
        // Values come only from the launching intent, so a recreated activity shows the same text
        // again.
        title = intent.getStringExtra(EXTRA_KEY)

        question_title.text = intent.getStringExtra(EXTRA_NAME)
        // Html.fromHtml turns markup in the answer into styled text instead of showing raw tags.
        answer_text.text = Html.fromHtml(intent.getStringExtra(EXTRA_DATA))
    }

    companion object {

        private const val EXTRA_DATA = "extraData"
        private const val EXTRA_NAME = "extraName"
        private const val EXTRA_KEY = "extraKey"

        /**
         * The keys are private, so callers must build the intent here for bindIntent to find the
         * extras.
         */
        fun createIntent(context: Context, answer: String?, title: String?, question: String?): Intent {
            return Intent(context, FaqAnswerActivity::class.java).putExtra(EXTRA_DATA, answer).putExtra(EXTRA_KEY, title).putExtra(EXTRA_NAME, question)
        }
    }
}
