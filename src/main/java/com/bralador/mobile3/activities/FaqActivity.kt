/*
 * Shows a screen of FAQ sections that a FaqPresenter fills in through the FaqView callbacks, after
 * onCreate asks it to load. Each showFaqs call appends one section to faq_layout: a header, a
 * divider, then a clickable text row and a divider for each question. clearFaqs empties the layout
 * and hides the announcement, so a reload does not stack on old sections. A tap on a question goes
 * back to the presenter, which can call openAnswer to launch FaqAnswerActivity.
 */
package com.bralador.mobile3.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralador.mobile3.presenter.faq.FaqPresenter
import com.bralador.mobile3.presenter.faq.FaqView
import com.bralador.mobile.api.model.FaqDO
import com.bralador.mobile.tdacommon.analytics.Analytics
import com.bralador.mobile3.R
import com.bralador.mobile3.base.PresenterActivity
import kotlinx.android.synthetic.main.activity_faqs.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textAppearance

class FaqActivity : PresenterActivity<FaqPresenter>(), FaqView {

    override fun initPresenter() {
        setPresenter(FaqPresenter())
    }

    public override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.info_faq)
        setContentView(R.layout.activity_faqs)

        appActionBar.addDisplayFlags(1)

        // The `!!` throws if initPresenter has not supplied a presenter by now; loading starts
        // only after setContentView so faq_layout exists for any callback.
        val presenter = getPresenter()!!
        presenter.loadFaqs()
    }

    override fun onNoFaqs() {
    }

    /**
     * Adds to what is already shown instead of replacing it; faqs must be non-null, and the header
     * and divider are added before the `!!` on it.
     */
    override fun showFaqs(title: String?, faqs: List<FaqDO.FaqQuestions>?) {
        val questionTitle = TextView(this@FaqActivity)

        with(questionTitle) {
            setText(title)
            textAppearance = R.style.Body1Text_Black
            backgroundColor = getColor(R.color.bg_light_gray)
            // setPadding takes pixels, so the header sits 50 px in while question rows sit 100 px
            // in.
            setPadding(50, 40, 0, 40)
        }

        faq_layout.addView(questionTitle)

        val breakView = View(this)
        breakView.backgroundColor = getColor(R.color.bg_bottom_div)
        breakView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
        faq_layout.addView(breakView)

        faqs!!.forEachIndexed { index, question ->
            val questionTextView = TextView(this)
            questionTextView.setText(question.question)
            questionTextView.textAppearance = R.style.Body1Text_Gray
            questionTextView.setPadding(100, 40, 0, 40)
            // The listener captures this section's title and question and looks the presenter up
            // at click time, doing nothing if it is gone.
            questionTextView.setOnClickListener(View.OnClickListener { _ ->
                val presenter2 = getPresenter() as FaqPresenter?
                if (presenter2 != null) {
                    presenter2.onQuestionClicked(title, question)
                }
            })


            faq_layout.addView(questionTextView)

            val borderView = View(this)
            borderView.backgroundColor = getColor(R.color.bg_bottom_div)
            val divParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)

            // Every divider except the last one is indented
            if (index != faqs.size - 1) {
                // With 3 questions, indices 0 and 1 get a 48 px left margin and index 2 spans the
                // full width, closing the section.
                divParams.setMargins(48, 0, 0, 0)
            }

            borderView.layoutParams = divParams
            faq_layout.addView(borderView)
        }
    }

    /**
     * Run before a fresh showFaqs so sections from an earlier load are removed.
     */
    override fun clearFaqs() {
        announcement_container.visibility = View.GONE
        (faq_layout).removeAllViews()
    }

    override fun showAnnouncement(title: String?, body: String?) {
        announcement_container.visibility = View.VISIBLE
        announcement_title.text = title
        announcement_body.text = body
    }

    override fun logTag(tag: String) {
        // The same tag goes to two separate Analytics calls.
        Analytics.getInstance().trackEvent(this, Analytics.TAG_EVENT, null, tag, null)
        Analytics.getInstance().logEvent(4, tag)
    }

    override fun openAnswer(faqQuestion: FaqDO.FaqQuestions) {
        // Passes the question's own title, not the section header, and FaqAnswerActivity shows it
        // as the screen title.
        startActivity(FaqAnswerActivity.createIntent(this, faqQuestion.answer, faqQuestion.title, faqQuestion.question))
    }
}
