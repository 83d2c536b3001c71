package com.bralador.mobile3.util

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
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

/**
 * Builds a shape drawable: the shape, the fill colour, an optional stroke and the corner radii
 * (in px, each corner on its own).
 */
class DrawableMaker {
    var shape: DrawableShape = DrawableShape.RECTANGLE
    var color: Int? = null
    var strokeWidth: Int = 0
    var strokeColor: Int? = null
    var cornerRadii: CornerRadii? = null

    fun build(): Drawable = GradientDrawable().apply {
        shape = when (this@DrawableMaker.shape) {
            DrawableShape.RECTANGLE -> GradientDrawable.RECTANGLE
            DrawableShape.OVAL -> GradientDrawable.OVAL
            DrawableShape.LINE -> GradientDrawable.LINE
            DrawableShape.RING -> GradientDrawable.RING
        }
        this@DrawableMaker.color?.let { setColor(it) }
        this@DrawableMaker.strokeColor?.let { setStroke(strokeWidth, it) }
        this@DrawableMaker.cornerRadii?.let {
            // Pairs of x and y radii, clockwise from the top left corner.
            cornerRadii = floatArrayOf(
                it.leftTop.toFloat(), it.leftTop.toFloat(), it.rightTop.toFloat(), it.rightTop.toFloat(),
                it.rightBottom.toFloat(), it.rightBottom.toFloat(), it.leftBottom.toFloat(), it.leftBottom.toFloat()
            )
        }
    }
}
