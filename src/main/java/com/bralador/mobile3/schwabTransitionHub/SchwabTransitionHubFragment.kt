/*
 * Fragment for the transition hub web app: newInstance puts the URL in its arguments under
 * "EXTRA_URL", and getRootId returns ROOT_ID. Hiding the loading state is posted on a Handler to
 * run 3000 ms later.
 */
package com.bralador.mobile3.schwabTransitionHub

import android.os.Bundle
import android.os.Handler
import com.bralador.mobile3.myProfile.PaperFreeAppFragment

class SchwabTransitionHubFragment : PaperFreeAppFragment() {

    companion object {
        private const val ROOT_ID = "transition-hub-app-root"

        fun newInstance(url: String?): SchwabTransitionHubFragment {
            val bundle = Bundle().apply {
                putString("EXTRA_URL", url)
            }
            return SchwabTransitionHubFragment().apply { arguments = bundle }
        }
    }

    override fun getRootId(): String = ROOT_ID

    var handler : Handler? = null

    // Hides the loading state only after a 3 second delay
    override fun hideLoadingState() {
        // Clearing earlier posts means a repeated call restarts the delay instead of queuing a
        // second hide.
        handler?.removeCallbacksAndMessages(null)
        handler = Handler().apply {
            postDelayed({
                super.hideLoadingState()
            }, 3000)
        }
    }

    override fun onPause() {
        // Cancels a pending hide so it cannot run after pause; the loading state then stays shown.
        handler?.removeCallbacksAndMessages(null)
        super.onPause()
    }
}
