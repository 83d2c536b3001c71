/*
 * Posts a fresh PreferenceRefreshEvent through Base.postEvent on each call.
 */
package com.bralador.mobile.alertManager

import com.bralador.mobile.Base

class AlertSubscriptionManagerStaticDelegate {

    fun postPreferenceRefreshEvent() {
        Base.postEvent(PreferenceRefreshEvent())
    }
}
