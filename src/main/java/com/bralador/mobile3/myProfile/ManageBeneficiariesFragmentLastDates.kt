/*
 * Shows a fixed notice screen for beneficiaries, built from a layout whose title, body and button
 * text can be replaced by the "header", "msg" and "button" arguments. Once its view exists it sets
 * the action bar title and records a clickstream event for the screen being shown. It wires the
 * button to record a second event and open the transition hub activity, and applies a dark palette
 * in night mode. Callers go through newInstance so the bundle is attached before the view is
 * built.
 */
package com.bralador.mobile3.myProfile

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.activities.SchwabTransitionHubActivity
import com.bralador.xplat.core.ClickstreamTrackingEvents
import org.jetbrains.anko.backgroundColor

class ManageBeneficiariesFragmentLastDates : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_beneficiaries_last_dates, container, false)
    }

    /**
     * The host activity is cast to ActionBarActivity, so hosting this fragment in any other
     * activity throws a ClassCastException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getActivity() as ActionBarActivity).setTitle(getString(R.string.my_profile_beneficiaries_title))
        // Runs on every view creation, so a view rebuilt after a configuration change logs this
        // event again.
        Tracker.track(Action(
                 "Beneficiaries",
                VendorType.CLICKSTREAM,
                null,
                 ClickstreamTrackingEvents.GENERAL.name,
                arrayListOf("transition","last dates", "blocked", "account update", "manage beneficiaries")))

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_button), object : View.OnClickListener {
            override fun onClick(v: View?) {
                Tracker.track(Action(
                         "Beneficiaries",
                        VendorType.CLICKSTREAM,
                        null,
                         ClickstreamTrackingEvents.GENERAL.name,
                        arrayListOf("transition","nav", "go to transition center to learn more about last dates")))
                // activity?. makes a tap do nothing if the fragment has already been detached.
                activity?.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
            }
        })

        // Each text falls back to what the layout inflated when the arguments are null or lack the
        // key; for example, a bundle holding only "msg" changes the body and leaves the title and
        // button as designed.
        requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_title).text = arguments?.getString("header") ?: requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_title).text
        requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_body).text = arguments?.getString("msg") ?: requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_body).text
        requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_button).text = arguments?.getString("button") ?: requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_button).text

        // Masking uiMode keeps only the night bits, so other flags in the same field do not affect
        // the comparison below.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Only night mode is handled; in day mode or when the mode is undefined, the layout's own
        // colors stay.
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {
                requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_title).setTextColor(Color.parseColor("#999999"))
                requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_body).setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<TextView>(R.id.manage_beneficiaries_lastdates_button).setTextColor(Color.parseColor("#00B7FF"))
                requireView().findViewById<ConstraintLayout>(R.id.manage_beneficiaries_lastdates_layout).backgroundColor = Color.parseColor("#131313")
            }
        }
    }

    companion object {
        const val TAG = "ManageBeneficiariesFragmentLastDates"

        @JvmStatic
        fun newInstance(args: Bundle?): ManageBeneficiariesFragmentLastDates = ManageBeneficiariesFragmentLastDates().apply { arguments = args }
    }
}
