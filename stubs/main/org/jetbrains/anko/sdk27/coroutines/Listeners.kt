// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines, not served): the
// click handler runs as a coroutine on the main thread, as the library does.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Runs the handler in a coroutine on each click, with the clicked view. */
fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        GlobalScope.launch(context) {
            handler(v)
        }
    }
}
