/*
 * Logs a clickstream event for the transition message and then opens the transition hub when the
 * bound view is clicked. The event's labels are fixed except the day segment, which is read from
 * the holder's adapter at click time.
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

internal class SpecificCountdownBannerHubClickListener(private val holder: MessageTransitionHubViewHolder,
                                                       private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // Logging precedes the launch. With a countdown of 30 the labels become transition, hero,
        // "30 days", go to transition center, click.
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
