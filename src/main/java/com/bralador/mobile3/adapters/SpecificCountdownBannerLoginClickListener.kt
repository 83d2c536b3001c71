/*
 * Records a clickstream click event and then opens the login-info creation screen with an explicit
 * intent built from the construction context. The event's action label names login creation rather
 * than the transition center, and its day label is read from the holder's adapter when clicked.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.activities.CreateSchwabLoginInfoActivity
import com.bralador.mobile3.adapters.MessagesModuleViewPager2Adapter.MessageTransitionHubViewHolder
import com.bralador.xplat.core.ClickstreamTrackingEvents

internal class SpecificCountdownBannerLoginClickListener(private val holder: MessageTransitionHubViewHolder,
                                                         private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // Tracking happens before the activity starts, so a failed launch still leaves the event
        // logged. A countdown of 5 gives "5 days".
        Tracker.track(
            Action("Messages Module",
                VendorType.CLICKSTREAM,
                null,
                ClickstreamTrackingEvents.GENERAL.name,
                arrayListOf("transition", "hero", "${holder.adapter.daysCountdownBasedOnLocalDate} days", "create schwab login", "click")
            )
        )
        // The intent carries no extras, so the screen receives no data from this click.
        context.startActivity(Intent(context, CreateSchwabLoginInfoActivity::class.java))
    }
}
