package com.bralador.mobile.alertManager

/**
 * This event is sent by the [AlertSubscriptionManagerStaticDelegate] to coordinate preference refreshes.
 */
class PreferenceRefreshEvent
