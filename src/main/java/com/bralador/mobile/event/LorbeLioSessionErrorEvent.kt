/*
 * Holds an error message; its default allows construction with no arguments.
 */
package com.bralador.mobile.event

data class LorbeLioSessionErrorEvent(val errorMessage: String = "")
