package com.bralador.mobile3.schwabTransitionHub

import android.view.View
import android.widget.ProgressBar

/**
 * Hides the given progress bar, if any, when run.
 * @param progressBar: android.widget.ProgressBar?
 */
internal class ProgressBarHider(
        private val progressBar: ProgressBar?
) : Runnable {
    /**
     * With a null bar this does nothing. GONE also releases the bar's layout space.
     */
    override fun run() {
        progressBar?.visibility = View.GONE
    }
}
