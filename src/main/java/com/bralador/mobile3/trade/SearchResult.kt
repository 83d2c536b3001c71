/*
 * Holds one search row: type picks the header, error or result layout, and text or result supplies
 * the content.
 */
package com.bralador.mobile3.trade

import com.bralador.mobile.api.model.MarkitLookupDO

data class SearchResult(
    @JvmField val type: Int?,
    @JvmField val text: String?,
    @JvmField val result: MarkitLookupDO.ResultDO?
) {
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ERROR = 1
        const val TYPE_RESULT = 2
    }
}
