/*
 * Shows one full-screen fragment that loads a service URL from the cross-platform core, with the
 * action bar hidden and a close button that finishes the activity. Callers build the intent
 * through the companion factory, which adds a fragment key. onCreate reads that key only on a
 * fresh start. launchFragment maps the key to a show method, which builds the fragment and swaps
 * it into the container. The swap is skipped when a fragment of the same class is already there,
 * and it is put on the back stack only if a fragment with the hub tag already exists.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.schwabTransitionHub.SchwabTransitionHubFragment
import com.bralador.xplat.core.XplatCoreLib

class SchwabTransitionHubActivity : ActionBarActivity() {

    companion object {
        private const val EXTRA_LAUNCH_FRAGMENT = "EXTRA_LAUNCH_FRAGMENT"
        private const val SCHWAB_TRANSITION_HUB = "SCHWAB_TRANSITION_HUB"

        /**
         * A plain intent without this extra makes launchFragment match nothing, so the container
         * stays empty.
         */
        fun createSchwabTransitionHubIntent(context: Context?): Intent = Intent(context, SchwabTransitionHubActivity::class.java)
            .putExtra(EXTRA_LAUNCH_FRAGMENT, SCHWAB_TRANSITION_HUB)
    }

    private lateinit var closeButton: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_schwab_transition_hub)

        appActionBar.isVisible = false
        title = getString(R.string.label_schwab_transition_center)

        closeButton = findViewById(R.id.schwab_transition_hub_close_button)
        closeButton.setOnClickListener { finish() }

        // Runs only on first creation, because after recreation the fragment manager restores the
        // container's fragment itself.
        if (savedInstanceState == null) {
            launchFragment(intent.getStringExtra(EXTRA_LAUNCH_FRAGMENT))
        }
    }

    private fun launchFragment(intentExtra: String?) {
        // Any other key, including null when the extra is missing, falls through and nothing is
        // shown.
        when (intentExtra) {
            SCHWAB_TRANSITION_HUB -> showSchwabTransitionHubFragment()
        }
    }

    private fun showSchwabTransitionHubFragment() {
        val transitionHubServiceUrl = XplatCoreLib.getXplatCore().getServiceUrl("schwab_transition_hub")
        showInSchwabTransitionHubContainer(SchwabTransitionHubFragment.newInstance(transitionHubServiceUrl), SCHWAB_TRANSITION_HUB)
    }

    private fun showInSchwabTransitionHubContainer(fragment: SchwabTransitionHubFragment, fragment_tag: String) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.schwab_transition_hub_container)

        // Prevent showing same page twice
        if (currentFragment?.javaClass == fragment.javaClass) return

        // On first launch no fragment has the hub tag yet, so the replace stays off the back stack
        // and Back closes the activity instead of emptying the container.
        if (addToBackStack()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.schwab_transition_hub_container, fragment, fragment_tag)
                .addToBackStack(fragment_tag)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.schwab_transition_hub_container, fragment, fragment_tag)
                .commit()
        }
    }

    private fun addToBackStack(): Boolean {
        return supportFragmentManager.findFragmentByTag(SCHWAB_TRANSITION_HUB) != null
    }
}
