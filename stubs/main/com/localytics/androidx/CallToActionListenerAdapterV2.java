/* Stand-in for the Localytics SDK (com.localytics.androidx, not served by any registry): a plain
 * analytics/marketing stand-in with only the members the app calls; it records nothing remotely. */
package com.localytics.androidx;

/** Follows every deep link unless a subclass decides otherwise. */
public abstract class CallToActionListenerAdapterV2 implements CallToActionListenerV2 {
    @Override
    public boolean localyticsShouldDeeplink(String url, Campaign campaign) {
        return true;
    }
}
