/*
 * Handles a click by recording a clickstream event for a transition message and then opening the
 * transition hub screen with the context given at construction. The day count in the event is read
 * from the holder's adapter when the click happens, so it reflects the adapter's current value
 * rather than its value when the listener was built.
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

internal class CLWETransitionExtraButtonClickListener(private val holder: MessageTransitionHubViewHolder,
                                                      private val context: Context,
                                                      private val buttonText: String): View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the third label varies: a countdown of 12 makes it "12 days", between "hero" and
        // the action label.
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
