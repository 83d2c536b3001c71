/*
 * Records a clickstream click event and then starts the transition hub activity through its intent
 * factory, using the context passed at construction. Only the day-count label varies, and it is
 * taken from the holder's adapter each time a click happens.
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

internal class SpecificCountdownBannerHubSecondaryClickListener(private val holder: MessageTransitionHubViewHolder,
                                                                private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // The enum constant's name supplies the event type string, and the third argument is null.
        // A countdown of 7 yields "7 days".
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
