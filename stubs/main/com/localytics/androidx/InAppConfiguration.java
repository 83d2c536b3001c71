/* Stand-in for the Localytics SDK (com.localytics.androidx, not served by any registry): a plain
 * analytics/marketing stand-in with only the members the app calls; it records nothing remotely. */
package com.localytics.androidx;

/** How an in-app message is shown. */
public class InAppConfiguration {
}
