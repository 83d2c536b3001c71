package com.bralador.mobile3.presenter.faq

import com.bralador.mobile.api.model.FaqDO
import com.bralador.mobile3.base.Contract

/**
 * The FAQ screen as FaqPresenter drives it: sections of questions, an optional announcement, and
 * the answer screen for a tapped question.
 */
interface FaqView : Contract.View {
    fun onNoFaqs()
    fun showFaqs(title: String?, faqs: List<FaqDO.FaqQuestions>?)
    fun clearFaqs()
    fun showAnnouncement(title: String?, body: String?)
    fun logTag(tag: String)
    fun openAnswer(faqQuestion: FaqDO.FaqQuestions)

    // The FAQ screen has no loading or error state of its own.
    override fun displayLoadingState() {}
    override fun displayErrorState() {}
}
