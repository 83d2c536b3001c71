/*
 * Message counts per account number, with normal, important, urgent and total unread counts, plus
 * an optional error code.
 */
package com.bralador.mobile.api.model

import com.bralador.mobile.model.DataModel

internal class MessageCountDO {
    var messageCounts: List<CountsDO> = emptyList()
    var errorCode: Int? = null

    @DataModel
    internal inner class CountsDO {
        var accountNumber: String? = null
        var normalCount: Int? = 0
        var totalUnreadCount: Int? = 0
        var importantCount: Int? = 0
        var urgentCount: Int? = 0
    }
}
