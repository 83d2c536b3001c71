/* Stand-in for the Localytics SDK (com.localytics.androidx, not served by any registry): a plain
 * analytics/marketing stand-in with only the members the app calls; it records nothing remotely. */
package com.localytics.androidx;

/** Decides whether a campaign's deep link is followed. */
public interface CallToActionListenerV2 {
    boolean localyticsShouldDeeplink(String url, Campaign campaign);
}
