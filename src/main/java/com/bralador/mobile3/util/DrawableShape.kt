/*
 * Each shape maps one-to-one onto a GradientDrawable shape constant in DrawableMaker.build.
 */
package com.bralador.mobile3.util

enum class DrawableShape {
    RECTANGLE,
    OVAL,
    LINE,
    RING,
}
