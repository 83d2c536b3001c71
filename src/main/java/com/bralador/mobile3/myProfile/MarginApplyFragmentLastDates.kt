/*
 * Shows a fixed notice screen for the margin application, built from a layout whose title, body
 * and button text the "header", "msg" and "button" arguments may override. When the view is ready
 * it sets the margin title on the action bar and logs a clickstream event with the margin
 * application tags. Its button logs a navigation event and then opens the transition hub activity.
 * In night mode the texts and background switch to dark colors. newInstance attaches the bundle
 * unchanged.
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

class MarginApplyFragmentLastDates : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_margin_apply_last_dates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getActivity() as ActionBarActivity).setTitle(getString(R.string.my_profile_margin_title))
        // Logged again each time the view is recreated, for example after a rotation.
        Tracker.track(Action(
                "Margin Application",
                VendorType.CLICKSTREAM,
                null,
                ClickstreamTrackingEvents.GENERAL.name,
                arrayListOf("transition","last dates", "blocked", "account open", "margin application")))


        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.margin_apply_lastdates_button), object : View.OnClickListener {
            override fun onClick(v: View?) {
                Tracker.track(Action(
                       "Margin Application",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name,
                        arrayListOf("transition","nav", "go to transition center to learn more about last dates")))
                // If the fragment is no longer attached, activity is null and no activity is
                // started, although the event above is still tracked.
                activity?.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
            }
        })

        // The elvis fallback rereads the current text, so a missing key or a null bundle leaves
        // that view unchanged; for example, only "header" supplied changes just the title.
        requireView().findViewById<TextView>(R.id.margin_apply_lastdates_title).text = arguments?.getString("header") ?: requireView().findViewById<TextView>(R.id.margin_apply_lastdates_title).text
        requireView().findViewById<TextView>(R.id.margin_apply_lastdates_body).text = arguments?.getString("msg") ?: requireView().findViewById<TextView>(R.id.margin_apply_lastdates_body).text
        requireView().findViewById<TextView>(R.id.margin_apply_lastdates_button).text = arguments?.getString("button") ?: requireView().findViewById<TextView>(R.id.margin_apply_lastdates_button).text

        // The mask strips every uiMode bit except the night bits before the comparison.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // No branch exists for day or undefined mode, which keep the layout's colors.
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {
                requireView().findViewById<TextView>(R.id.margin_apply_lastdates_title).setTextColor(Color.parseColor("#999999"))
                requireView().findViewById<TextView>(R.id.margin_apply_lastdates_body).setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<TextView>(R.id.margin_apply_lastdates_button).setTextColor(Color.parseColor("#00B7FF"))
                // The backgroundColor extension property from Anko sets the root layout's
                // background.
                requireView().findViewById<ConstraintLayout>(R.id.margin_apply_lastdates_layout).backgroundColor = Color.parseColor("#131313")
            }
        }
    }


    companion object {
        const val TAG = "MarginApplyFragmentLastDates"

        @JvmStatic
        fun newInstance(args: Bundle?): MarginApplyFragmentLastDates = MarginApplyFragmentLastDates().apply { arguments = args }
    }
}
