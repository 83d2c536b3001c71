/*
 * Records a clickstream event for a transition message and then opens the transition hub screen
 * from the construction context. The event's action label points to the transition center, and the
 * day label is read from the holder's adapter each time the view is clicked, so later changes to
 * that count appear in later events.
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

internal class SpecificCountdownBannerQuaternaryClickListener(private val holder: MessageTransitionHubViewHolder,
                                                               private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // Tracking runs before the launch. For a countdown of 2 the day label is "2 days".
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
