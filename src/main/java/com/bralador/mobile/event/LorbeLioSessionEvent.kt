/*
 * Holds a join code; its default allows construction with no arguments.
 */
package com.bralador.mobile.event

data class LorbeLioSessionEvent(val joinCode: String = "")
