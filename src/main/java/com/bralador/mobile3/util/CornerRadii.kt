/*
 * Holds one radius per corner, each defaulting to zero.
 */
package com.bralador.mobile3.util

@Suppress("PropertyName")
data class CornerRadii(
    val leftTop: Int = 0,
    val leftBottom: Int = 0,
    val rightTop: Int = 0,
    val rightBottom: Int = 0
)
