/*
 * Has no fields, so an instance conveys meaning only by its type.
 */
package com.bralador.mobile.event

class LorbeLioEndSessionEvent
