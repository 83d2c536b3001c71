/*
 * Holds the "Yes" and "No" labels used by renderers in this package, such as the marginable
 * column.
 */
@file:JvmName("PositionMarginableCellRendererKt")

package com.bralador.mobile3.customColumns

internal const val YES = "Yes"

internal const val NO = "No"
