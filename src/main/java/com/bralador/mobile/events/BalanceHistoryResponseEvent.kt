/*
 * Plain class with a reassignable response, so equality is by identity.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.BalanceHistoryResponse

class BalanceHistoryResponseEvent(var response: BalanceHistoryResponse)
