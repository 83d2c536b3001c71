/*
 * Intercepts Localytics deep links: the doNotShowAgain URL records the campaign as hidden and is
 * not followed, while other URLs proceed.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import com.localytics.androidx.CallToActionListenerAdapterV2
import com.localytics.androidx.Campaign
import com.bralador.mobile.Base

class LocalyticsCallToActionListener : CallToActionListenerAdapterV2() {
    override fun localyticsShouldDeeplink(url: String, campaign: Campaign): Boolean {
        if (url.startsWith("tdamobile://doNotShowAgain")) {
            // LocalyticsMessagingListener reads this false setting to stop showing the campaign.
            Base.getSettingsManager().putBooleanSetting(campaign.campaignId.toString(), false, false)
            return false
        } else {
            return true
        }
    }
}
