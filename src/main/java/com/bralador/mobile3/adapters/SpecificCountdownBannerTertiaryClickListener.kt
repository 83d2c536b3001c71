/*
 * Logs a clickstream event and then starts the transition hub activity through its intent factory,
 * using the context passed at construction. The event's day label is built from the holder's
 * adapter at click time, and the remaining labels are fixed strings naming a transition-center
 * click.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.View
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.activities.SchwabTransitionHubActivity
import com.bralador.mobile3.adapters.MessagesModuleViewPager2Adapter.MessageTransitionHubViewHolder
import com.bralador.xplat.core.ClickstreamTrackingEvents

internal class SpecificCountdownBannerTertiaryClickListener(private val holder: MessageTransitionHubViewHolder,
                                                            private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // The event is recorded even if the launch below fails. A countdown of 9 yields "9 days".
        Tracker.track(
            Action("Messages Module",
                VendorType.CLICKSTREAM,
                null,
                ClickstreamTrackingEvents.GENERAL.name,
                arrayListOf("transition", "hero", "${holder.adapter.daysCountdownBasedOnLocalDate} days", "go to transition center", "click")
            )
        )
        context.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
    }
}
