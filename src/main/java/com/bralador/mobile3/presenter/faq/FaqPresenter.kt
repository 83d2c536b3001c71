package com.bralador.mobile3.presenter.faq

import com.bralador.mobile.Base
import com.bralador.mobile.api.model.FaqDO
import com.bralador.mobile3.base.BasePresenter
import com.google.gson.Gson
import java.io.InputStreamReader

/**
 * Loads the FAQ document (FaqDO, shipped as the asset faqs.json) and shows one section per
 * category, with the announcement when the document has one.
 */
class FaqPresenter : BasePresenter<FaqView>() {

    companion object {
        const val FAQ_ASSET = "faqs.json"
        const val ANALYTICS_TAG_QUESTION = "android:overview:faqs:"
    }

    var faqs: FaqDO? = null

    /** FaqActivity loads in onCreate, before the view attaches in onResume: show the loaded document then. */
    override fun attachView(view: com.bralador.mobile3.base.Contract.View) {
        super.attachView(view)
        if (faqs != null) showFaqs(faqs)
    }

    fun loadFaqs() {
        if (faqs == null) {
            faqs = try {
                Base.getContext().assets.open(FAQ_ASSET).use { Gson().fromJson(InputStreamReader(it), FaqDO::class.java) }
            } catch (e: Exception) {
                null
            }
        }
        showFaqs(faqs)
    }

    private fun showFaqs(document: FaqDO?) {
        val view = view ?: return
        view.clearFaqs()
        val categories = document?.items
        if (categories.isNullOrEmpty()) {
            view.onNoFaqs()
            return
        }
        if (!document.announcementTitle.isNullOrEmpty() || !document.announcementBody.isNullOrEmpty()) {
            view.showAnnouncement(document.announcementTitle, document.announcementBody)
        }
        categories.forEach { view.showFaqs(it.category, it.questions) }
    }

    fun onQuestionClicked(title: String?, question: FaqDO.FaqQuestions) {
        view?.logTag(ANALYTICS_TAG_QUESTION + (question.question ?: title))
        view?.openAnswer(question)
    }
}
