/*
 * Pairs one THWarningMessageV1 with two mutable Long values, relativeDateLong and
 * relativeBlockingDateLong.
 */
package com.bralador.mobile3.schwabTransitionHub

data class MsgCoreHelper(
    var relativeDateLong: Long,
    var relativeBlockingDateLong: Long,
    var msgCore: THWarningMessageV1
)
