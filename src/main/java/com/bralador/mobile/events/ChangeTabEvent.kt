/*
 * Holds a tab index; data class equality compares that Int only.
 */
package com.bralador.mobile.events

data class ChangeTabEvent(val tab: Int)
