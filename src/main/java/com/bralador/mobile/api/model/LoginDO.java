/*
 * Holds a log-in reply bound from XML, where each @Bind names the element a class or field maps to
 * and "xml-log-in" marks the root. EnvelopeDO wraps that root in the amtd element, and each
 * AccountDO carries its own authorizations and preferences beside the session-wide ones.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;
import com.bralador.xplat.core.TaxLotMethod;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A log-in session (LogIn): the user, the quote entitlements, the session's authorizations and
 * the accounts with their own authorizations and preferences.
 */
@Bind("xml-log-in")
public class LoginDO
{
    @Bind("session-id")
    public String sessionId;
    @Bind("user-id")
    public String userId;
    @Bind("cdi")
    public String cdi;
    public Date loginTime;
    @Bind("timeout")
    public int timeout;
    @Bind("associated-account-id")
    public String associatedAccountId;
    @Bind("nyse-quotes")
    public String nyseQuotes;
    @Bind("nasdaq-quotes")
    public String nasdaqQuotes;
    @Bind("opra-quotes")
    public String opraQuotes;
    @Bind("amex-quotes")
    public String amexQuotes;
    @Bind("exchange-status")
    public String exchangeStatus;
    /**
     * Starts as an empty array, so code can loop over it before anything sets it.
     */
    public String[] cusAcl = new String[0];
    /**
     * Session-wide authorizations, apart from each account's own set; unlike those, this one
     * starts null.
     */
    public AuthorizationsDO authorizations;
    /**
     * A copy-on-write list, so a loop over the accounts never fails while another thread adds or
     * removes one; the loop sees the list as it was when it began.
     */
    @Bind("accounts")
    public List<AccountDO> accounts = new CopyOnWriteArrayList<AccountDO>();
    @Bind("easter-egg")
    public EasterEggDO easterEgg;

    /**
     * The amtd envelope the log-in element arrives in; login holds the inner xml-log-in element.
     */
    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("xml-log-in")
        public LoginDO login;
    }

    @Bind("account")
    public static class AccountDO
    {
        @Bind("account-id")
        public String accountId;
        @Bind("display-name")
        public String displayName;
        public String cdi;
        public String description;
        @Bind("associated-account")
        public boolean associatedAccount;
        public String company;
        public String segment;
        public boolean unified;
        public String acl;
        /**
         * Both sets start empty rather than null, so an account's flags read false and option
         * trading reads "none" until they are bound.
         */
        public AuthorizationsDO authorizations = new AuthorizationsDO();
        public PreferencesDO preferences = new PreferencesDO();
    }

    @Bind("authorizations")
    public static class AuthorizationsDO
    {
        public boolean apex;
        public boolean options360;
        @Bind("stock-trading")
        public boolean stockTrading;
        @Bind("margin-trading")
        public boolean marginTrading;
        @Bind("streaming-news")
        public boolean streamingNews;
        @Bind("option-trading")
        public String optionTrading = "none";
        public boolean options;
        public boolean streamer;
        @Bind("advanced-margin")
        public boolean advancedMargin;
        public boolean scottradeAccount;
    }

    @Bind("preferences")
    public static class PreferencesDO
    {
        @Bind("express-trading")
        public boolean expressTrading;
        @Bind("option-direct-routing")
        public boolean optionDirectRouting;
        @Bind("stock-direct-routing")
        public boolean stockDirectRouting;
        public TaxLotMethod mutualFundTaxLotMethod;
    }
}
