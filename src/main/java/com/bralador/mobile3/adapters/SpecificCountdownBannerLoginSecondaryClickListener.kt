/*
 * Logs a clickstream event and then launches the login-info creation screen through an explicit
 * intent built from the construction context. The labels match a login-creation click, and the day
 * segment comes from the holder's adapter at the moment of the click, not when the listener is
 * created.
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

internal class SpecificCountdownBannerLoginSecondaryClickListener(private val holder: MessageTransitionHubViewHolder,
                                                                   private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // The event is sent first. With a countdown of 14 the third label reads "14 days".
        Tracker.track(
            Action("Messages Module",
                VendorType.CLICKSTREAM,
                null,
                ClickstreamTrackingEvents.GENERAL.name,
                arrayListOf("transition", "hero", "${holder.adapter.daysCountdownBasedOnLocalDate} days", "create schwab login", "click")
            )
        )
        // No extras are attached, so the launched screen gets nothing from this click.
        context.startActivity(Intent(context, CreateSchwabLoginInfoActivity::class.java))
    }
}
