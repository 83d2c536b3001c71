/*
 * Opens the client contact profile screen for the given account id when clicked, then records a
 * clickstream action.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.View
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.activities.MyProfileActivity

internal class ContactClickListener(
    private val context: Context,
    private val accountId: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        context.startActivity(MyProfileActivity.createClientContactIntent(context, accountId))
        // Tracking runs after the launch call, so if starting the activity throws, no event is
        // recorded.
        Tracker.track(Action("android:client contact verification:soft interrupt:review now", VendorType.CLICKSTREAM))
    }
}
