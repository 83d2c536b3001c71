/*
 * Opens the settings screen when clicked, launching it from the holder's item view context rather
 * than from the clicked view's context.
 */
package com.bralador.mobile3.adapters

import android.view.View
import com.bralador.mobile3.activities.SettingsActivity
import com.bralador.mobile3.adapters.MessagesModuleViewPager2Adapter.MessageCallsViewHolder

internal class SettingsClickListener(private val holder: MessageCallsViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.itemView.context.startActivity(SettingsActivity.createIntent(holder.itemView.context))
    }
}
