package com.bralador.mobile3.adapters

import android.view.View
import com.bralador.mobile3.activities.SettingsActivity
import com.bralador.mobile3.adapters.MessagesModuleViewPager2Adapter.MessageCallsViewHolder

/**
 * Opens the settings, where margin call push notifications are turned on, from the notice on a
 * margin call card.
 */
internal class PushNotificationClickListener(private val holder: MessageCallsViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.itemView.context.startActivity(SettingsActivity.createIntent(holder.itemView.context))
    }
}
