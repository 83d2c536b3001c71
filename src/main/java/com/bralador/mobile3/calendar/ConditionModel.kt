/*
 * Pairs a stored condition value with the text a spinner shows for it.
 */
package com.bralador.mobile3.calendar

data class ConditionModel(val value: String, var displayText: String) {
}
