package com.bralador.mobile3.util

import android.content.res.Resources
import android.view.View

fun View.setDrawable(lambda: DrawableMaker.() -> Unit): View {
    // The tint is cleared so it does not recolour the new background.
    backgroundTintList = null
    val drawableMaker = DrawableMaker()
    lambda(drawableMaker)
    background = drawableMaker.build()
    return this
}

fun <T> T.notNull(block: () -> Unit) {
    if (this != null) {
        block()
    }
}

/**
 * This uses system density and truncates. For example, 8 at density 2.75 gives 22.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun <T> T.isNotNull(): Boolean = this != null

fun <T> T.isNull(): Boolean = this == null
