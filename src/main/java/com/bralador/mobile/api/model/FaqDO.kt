/*
 * FAQ content: categories that each hold questions with title, question and answer text, plus an
 * optional announcement title and body.
 */
package com.bralador.mobile.api.model

import com.google.common.collect.Lists

class FaqDO {
    var items: List<FAQCategories>? = Lists.newArrayList()
    var announcementBody: String? = null
    var announcementTitle: String? = null
    /**
     * Inner class, so each instance is tied to an outer FaqDO.
     */
    inner class FAQCategories {
        var category: String? = null
        var questions: List<FaqQuestions>? = Lists.newArrayList()
    }

    inner class FaqQuestions {
        var title: String? = null
        var question: String? = null
        var answer: String? = null
    }

}
