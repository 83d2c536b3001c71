/*
 * Provides an application-wide coroutine scope whose uncaught exceptions are logged. AppScope is
 * GlobalScope plus the logging handler, so its coroutines are tied to no lifecycle and any failure
 * they leave uncaught goes to handleException.
 */
package com.bralador.mobile3.interactor

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus

/**
 * Simple CoroutineScope for logging exceptions
 */
object CoroutineLogging {

    //Just logs exceptions for now
    val loggingExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The tag is the object's simple class name, CoroutineLogging.
            Log.e(this@CoroutineLogging.javaClass.simpleName, "Coroutine exception", exception)
        }
    }

    val AppScope: CoroutineScope = GlobalScope + loggingExceptionHandler

}
