/* Stand-in for the Localytics SDK (com.localytics.androidx, not served by any registry): a plain
 * analytics/marketing stand-in with only the members the app calls; it records nothing remotely. */
package com.localytics.androidx;

/** A marketing campaign. */
public class Campaign {
    private final long campaignId;

    public Campaign(long campaignId) {
        this.campaignId = campaignId;
    }

    public long getCampaignId() {
        return campaignId;
    }
}
