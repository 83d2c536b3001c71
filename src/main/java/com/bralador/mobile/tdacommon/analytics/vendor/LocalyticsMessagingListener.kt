/*
 * Answers Localytics messaging callbacks. In-app messages show unless their campaign setting was
 * stored false, push notifications get the configured small icon and color, and places pushes are
 * suppressed. The remaining hooks return their inputs unchanged or do nothing.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import androidx.core.app.NotificationCompat
import com.localytics.androidx.InAppCampaign
import com.localytics.androidx.InAppConfiguration
import com.localytics.androidx.MessagingListenerV2
import com.localytics.androidx.PlacesCampaign
import com.localytics.androidx.PushCampaign
import com.bralador.mobile.Base

class LocalyticsMessagingListener(
        private val iconResourceId: Int,
        private val iconColor: Int
) : MessagingListenerV2 {

    fun localyticsShouldDeeplink(url: String): Boolean {
        return true
    }

    override fun localyticsDidDismissInAppMessage() {}

    override fun localyticsShouldDelaySessionStartInAppMessages(): Boolean = false

    override fun localyticsShouldShowInAppMessage(inAppCampaign: InAppCampaign): Boolean {
        // Defaults to true, so campaigns with no stored setting show;
        // LocalyticsCallToActionListener stores false when the user opts out.
        return Base.getSettingsManager().getBooleanSetting(inAppCampaign.campaignId.toString(), true, false)
    }

    override fun localyticsWillShowPushNotification(builder: NotificationCompat.Builder, pushCampaign: PushCampaign): NotificationCompat.Builder {
        // Only the icon and color are changed; the rest of the SDK's builder is kept.
        return builder.setSmallIcon(this.iconResourceId)
                .setColor(this.iconColor)
    }

    override fun localyticsWillShowPlacesPushNotification(builder: NotificationCompat.Builder, placesCampaign: PlacesCampaign): NotificationCompat.Builder {
        return builder
    }

    override fun localyticsShouldShowPlacesPushNotification(placesCampaign: PlacesCampaign): Boolean {
        return false
    }

    override fun localyticsWillDisplayInAppMessage(inAppCampaign: InAppCampaign, inAppConfiguration: InAppConfiguration): InAppConfiguration {
        return inAppConfiguration
    }

    override fun localyticsDidDisplayInAppMessage() {}

    override fun localyticsWillDismissInAppMessage() {}

    override fun localyticsShouldShowPushNotification(pushCampaign: PushCampaign): Boolean {
        return true
    }
}
