/*
 * Holds a signed-in user's identifiers and accounts, plus a nested set of streaming and
 * per-exchange quote flags. Setters fill the fields, and the account getters hand back read-only
 * views, with getAllAccounts building a fresh list of the primary account followed by the linked
 * ones.
 */
package com.bralador.mobile.model;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class User
{
	public static class Permission
	{
		private boolean streaming;
		private boolean nasdaqQuotes;
		private boolean nyseQuotes;
		private boolean amexQuotes;
		private boolean opraQuotes;

		public boolean isStreaming()
		{
			return streaming;
		}

		public void setStreaming(boolean streaming)
		{
			this.streaming = streaming;
		}

		public boolean isNasdaqQuotes()
		{
			return nasdaqQuotes;
		}

		public void setNasdaqQuotes(boolean nasdaqQuotes)
		{
			this.nasdaqQuotes = nasdaqQuotes;
		}

		public boolean isNyseQuotes()
		{
			return nyseQuotes;
		}

		public void setNyseQuotes(boolean nyseQuotes)
		{
			this.nyseQuotes = nyseQuotes;
		}

		public boolean isAmexQuotes()
		{
			return amexQuotes;
		}

		public void setAmexQuotes(boolean amexQuotes)
		{
			this.amexQuotes = amexQuotes;
		}

		public boolean isOpraQuotes()
		{
			return opraQuotes;
		}

		public void setOpraQuotes(boolean opraQuotes)
		{
			this.opraQuotes = opraQuotes;
		}

        /**
         * True only when all four quote flags are set, and streaming is not considered; with
         * NASDAQ, NYSE and AMEX on but OPRA off, the result is false.
         */
        public boolean isAllRealTimeQuotes()
        {
            return nasdaqQuotes && nyseQuotes && amexQuotes && opraQuotes;
        }
	}

    private String userId;
    private String cdDomainId;
    private LoginSession.Account primaryAccount;

    /**
     * Must be set through setLinkedAccounts before getLinkedAccounts or getAllAccounts is called,
     * because both wrap or copy it.
     */
    private List<LoginSession.Account> linkedAccounts;


    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getCdDomainId()
    {
        return cdDomainId;
    }

    public void setCdDomainId(String cdDomainId)
    {
        this.cdDomainId = cdDomainId;
    }

    public LoginSession.Account getPrimaryAccount()
    {
        return primaryAccount;
    }

    public void setPrimaryAccount(LoginSession.Account primaryAccount)
    {
        this.primaryAccount = primaryAccount;
    }

    public List<LoginSession.Account> getLinkedAccounts()
    {
        // The view wraps the stored list rather than copying it, so changes the caller makes to
        // the list it passed in still show through.
        return Collections.unmodifiableList(linkedAccounts);
    }

    public void setLinkedAccounts(List<LoginSession.Account> accounts)
    {
        this.linkedAccounts = accounts;
    }

    public List<LoginSession.Account> getAllAccounts()
    {
        // The varargs call yields a one-element list holding the primary account, so the primary
        // account always comes first. For example, primary P and linked [A, B] give [P, A, B].
        List<LoginSession.Account> accounts = Lists.newArrayList(primaryAccount);
        accounts.addAll(linkedAccounts);

        return Collections.unmodifiableList(accounts);
    }
}
