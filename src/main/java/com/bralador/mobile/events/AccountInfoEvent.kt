/*
 * Holds a nullable AccountInfoDO, so a null value is allowed.
 */
package com.bralador.mobile.events

import com.bralador.mobile.api.model.AccountInfoDO

data class AccountInfoEvent(val accountInfoDO: AccountInfoDO?)
