/*
 * Records a clickstream event for a transition message and then opens the transition hub screen
 * when the attached view is clicked. The day count in the event comes from the holder's adapter
 * and is read at click time.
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

internal class GenericCountdownBannerClickListener(private val holder: MessageTransitionHubViewHolder,
                                                   private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // Tracking comes before the launch, so the event is recorded even if starting the activity
        // fails. A countdown of 3 adds the label "3 days".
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
