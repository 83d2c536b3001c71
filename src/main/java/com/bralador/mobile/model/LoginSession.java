/*
 * Holds one login's data object and answers questions about the user and their accounts from it. A
 * session is built either from an already-parsed LoginDO or from a UserPrincipal. In the
 * UserPrincipal case, the constructor copies the principal's quote status, professional status,
 * customer ACL and per-account authorizations and preferences into a fresh LoginDO. Accessors then
 * read that single object: quote flags compare stored strings, and account lookups wrap each
 * AccountDO in a new Account view on demand. Account wrappers share the underlying AccountDO, so
 * setAcl changes the session's data, while the owner type lives only on the wrapper instance.
 */
package com.bralador.mobile.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.api.R;
import com.bralador.mobile.api.model.AccountInfoDO;
import com.bralador.mobile.api.model.LoginDO;
import com.bralador.mobile.util.TDALog;
import com.bralador.xplat.core.AccountsApi;
import com.bralador.xplat.core.OptionTradingLevel;
import com.bralador.xplat.core.ProfessionalStatus;
import com.bralador.xplat.core.TaxLotMethod;
import com.bralador.xplat.core.UserPrincipal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Wraps the login session data object so session data is stored and managed in a unified way.
 */
public class LoginSession {
	
	/**
	 * Stateless mapper shared by getAccounts and getDefaultAccount; it never caches, so every call
	 * yields a distinct Account wrapper around the same AccountDO.
	 */
	private static final Function<LoginDO.AccountDO, Account> accountToModel = new Function<LoginDO.AccountDO, Account>() {
		@Override
		public Account apply(LoginDO.AccountDO accountDO) {
			return new Account(accountDO);
		}
	};
	
	/**
	 * Instance-level because it reads this session's associatedAccountId; an account matches only
	 * when its id equals that value exactly.
	 */
	private final Predicate<LoginDO.AccountDO> associatedAccountPredicate = new Predicate<LoginDO.AccountDO>() {
		@Override
		public boolean test(LoginDO.AccountDO accountDO) {
			return data.associatedAccountId.equals(accountDO.accountId);
		}
	};

	private final LoginDO data;

    public LoginDO getData() {
        return data;
    }
	
	/**
	 * Rejects a null LoginDO up front so later accessors can dereference data without checks; the
	 * object is stored as given, not copied, so getData and getBackingData return this same
	 * reference.
	 */
	public LoginSession(LoginDO data) {
		Preconditions.checkNotNull(data, "session: data is null");
		
		this.data = data;
	}

	/**
	 * Builds a LoginDO from the principal. sessionId is left empty, so equals and hashCode treat
	 * every principal-built session as equal to every other one.
	 */
	public LoginSession(UserPrincipal userPrincipal) {
		this.data = new LoginDO();
		this.data.sessionId = "";
		this.data.userId = userPrincipal.getUserId();
		this.data.cdi = userPrincipal.getCdDomainId();
		this.data.loginTime = userPrincipal.getLoginTime();
		this.data.cusAcl = getCusAcl(userPrincipal);
		this.data.associatedAccountId = userPrincipal.getPrimaryAccountId();
		// Each exchange flag becomes the string "delayed" or "realtime", which is the form
		// isRealtime later compares against.
		this.data.nyseQuotes = userPrincipal.getQuoteStatus().getNyseDelayed() ? "delayed" : "realtime";
		this.data.nasdaqQuotes = userPrincipal.getQuoteStatus().getNasdaqDelayed() ? "delayed" : "realtime";
		this.data.opraQuotes = userPrincipal.getQuoteStatus().getOpraDelayed() ? "delayed" : "realtime";
		this.data.amexQuotes = userPrincipal.getQuoteStatus().getAmexDelayed() ? "delayed" : "realtime";
		this.data.exchangeStatus = userPrincipal.getProfessionalStatus() == ProfessionalStatus.PROFESSIONAL ? "professional" : "non-professional";

		// A copy-on-write list, so readers streaming the accounts see a stable snapshot even if
		// accounts are added meanwhile.
		this.data.accounts = new CopyOnWriteArrayList<>();
		for (com.bralador.xplat.core.Account dotnetAccount : userPrincipal.getAccounts()) {
			// The session-wide timeout and authorizations come from the primary account. If
			// several accounts are primary, the last one wins; if none is, both fields stay unset.
			if (dotnetAccount.getPrimary()) {
				this.data.timeout = dotnetAccount.getWebPreferences().getAuthTokenTimeout();
				this.data.authorizations = new LoginDO.AuthorizationsDO();
				this.data.authorizations.options360 = false;
			}
			LoginDO.AccountDO dotnetAccountDO = new LoginDO.AccountDO();
			dotnetAccountDO.accountId = dotnetAccount.getAccountId();
			dotnetAccountDO.displayName = dotnetAccount.getDisplayName();
			dotnetAccountDO.cdi = dotnetAccount.getCdDomainId();
			dotnetAccountDO.description = dotnetAccount.getAccountDescription();
			dotnetAccountDO.associatedAccount = dotnetAccount.getPrimary();
			dotnetAccountDO.company = dotnetAccount.getCompany();
			dotnetAccountDO.segment = dotnetAccount.getSegment();
			dotnetAccountDO.unified = true;
		    dotnetAccountDO.acl = dotnetAccount.getAcl();
		    
		    dotnetAccountDO.authorizations = new LoginDO.AuthorizationsDO();
		    dotnetAccountDO.authorizations.apex = dotnetAccount.getAuthorizations().getApex();
		    dotnetAccountDO.authorizations.stockTrading = dotnetAccount.getAuthorizations().getStockTrading();
		    dotnetAccountDO.authorizations.marginTrading = dotnetAccount.getAuthorizations().getMarginTrading();
		    dotnetAccountDO.authorizations.streamingNews = dotnetAccount.getAuthorizations().getStreamingNews();
		    // Converted to the lowercase strings that hasOptionTrading and getOptionTrading rely
		    // on.
		    dotnetAccountDO.authorizations.optionTrading = getOptionTradingLevel(dotnetAccount.getAuthorizations().getOptionTradingLevel());
		    dotnetAccountDO.authorizations.streamer = dotnetAccount.getAuthorizations().getStreamer();
		    dotnetAccountDO.authorizations.advancedMargin = dotnetAccount.getAuthorizations().getAdvancedMargin();
		    dotnetAccountDO.authorizations.scottradeAccount = dotnetAccount.getAuthorizations().getFormerScottradeAccount();
		    
		    dotnetAccountDO.preferences = new LoginDO.PreferencesDO();
		    dotnetAccountDO.preferences.expressTrading = dotnetAccount.getWebPreferences().getExpressTrading();
		    dotnetAccountDO.preferences.optionDirectRouting = dotnetAccount.getWebPreferences().getDirectOptionsRouting();
		    dotnetAccountDO.preferences.stockDirectRouting = dotnetAccount.getWebPreferences().getDirectEquityRouting();
		    dotnetAccountDO.preferences.mutualFundTaxLotMethod = dotnetAccount.getWebPreferences().getMutualFundTaxLotMethod();
		    
		    this.data.accounts.add(dotnetAccountDO);
		}
	}

	/**
	 * Hash and equality use only sessionId, so two sessions with the same id are interchangeable
	 * as map keys regardless of their other data.
	 */
	@Override
	public int hashCode() {
		return data.sessionId.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof LoginSession) {
			return data.sessionId.equals(((LoginSession)object).data.sessionId);	
		}
		
		return false;
	}
	
	public LoginDO getBackingData() {
		return data;
	}
	
	/**
	 * Reads the entitlement override setting, which defaults to "Prod. Default". It returns the
	 * enum constant whose name matches the setting ignoring case, or null when the setting is
	 * empty or matches no constant; null tells getCusAcl to use the principal's real ACL.
	 */
	private static CustomerLevelEntitlement getDebugCustomerEntitlementsSettings(){
		String entOverride = Base.getSettingsManager().getStringSetting(R.string.pref_customer_entitlements_override, "Prod. Default", false);
		CustomerLevelEntitlement cle = null;
		if (!entOverride.isEmpty())
		{
			for (CustomerLevelEntitlement candidate : CustomerLevelEntitlement.values()) {

			    if (candidate.name().equalsIgnoreCase(entOverride))
			    {
			        cle = candidate;
			        break;
			    }
			}
		}
		
	    return cle;
	}
	
	/**
	 * Returns the customer ACL as an array of two-character flags, either parsed from the
	 * principal or synthesized from the debug override.
	 */
	private String[] getCusAcl(UserPrincipal userPrincipal) {
	    CustomerLevelEntitlement debugCustLevel = getDebugCustomerEntitlementsSettings();
	    List<String> cusAclList = new ArrayList<String>();
	    // Example: a principal ACL of "SEAM" splits into ["SE", "AM"]; an odd-length ACL leaves a
	    // one-character final piece.
	    if (null == debugCustLevel)
	    {   
    	    // The customer ACL is a sequence of two-character flags
    	    Splitter.fixedLength(2).split(userPrincipal.getCusAcl()).forEach(item -> cusAclList.add(item));
    	    TDALog.d("LoginSession", cusAclList.toString());
	    }
	    
	    else
	    {
    	    // Combined entitlement constants add both flags, e.g.
    	    // AccountsMigrated_CredentialsSetup gives ["AM", "CS"]; any constant not listed yields
    	    // the single entry "Unknown".
    	    switch (debugCustLevel)
    	    {
                case SchwabEligible:  
                    cusAclList.add("SE");
                    break;
                case CredentialsSetup:
                    cusAclList.add("CS");
            	    break;
                case CredentialsPartiallySetup:
                    cusAclList.add("CP");
        	        break;
        	    case AccountsMigrated:
        	        cusAclList.add("AM");
        	        break;
        	    case AccountsPartiallyMigrated:
        	        cusAclList.add("AP");
        	        break;
        	    case AccountsMigrationInProgress:
        	        cusAclList.add("MI");
        	        break;
        	    case AccountsMigrated_CredentialsSetup:
        	        cusAclList.add("AM");
        	        cusAclList.add("CS");
        	        break;
        	    case AccountsMigrated_CredentialsPartiallySetup:
        	        cusAclList.add("AM");
        	        cusAclList.add("CP");
        	        break;
        	    case AccountsPartiallyMigrated_CredentialsSetup:
        	        cusAclList.add("AP");
        	        cusAclList.add("CS");
        	        break;
        	    case AccountsPartiallyMigrated_CredentialsPartiallySetup:            	        
        	        cusAclList.add("AP");
        	        cusAclList.add("CP");
        	        break;
        	    default:            	        
        	        cusAclList.add("Unknown");
        	        break;
    	    }
	    }  	    
	    
	    return cusAclList.toArray(new String[0]);
	}
	
	/**
	 * Maps COVERED, SPREAD, LONG and FULL to lowercase names; every other level becomes "none",
	 * which hasOptionTrading reads as no option trading.
	 */
	private static String getOptionTradingLevel(OptionTradingLevel optionTradingLevel) {
		switch (optionTradingLevel) {
		case COVERED:
			return "covered";
		case SPREAD:
			return "spread";
		case LONG:
			return "long";
		case FULL:
			return "full";
		default:
			return "none";
		}
	}
	
	
	public String getUserId() {
		return data.userId;
	}
	
	public String getUserCDDomaindId() {
		return data.cdi;
	}

	public Date getLoginTime() {
		return data.loginTime;
	}

	public boolean hasRealtimeNyseQuotes() {
		return isRealtime(data.nyseQuotes);
	}

	public boolean hasRealtimeNasdaqQuotes() {
		return isRealtime(data.nasdaqQuotes);
	}
	
	public boolean hasRealtimeOpraQuotes() {
		return isRealtime(data.opraQuotes);
	}

	public boolean hasRealtimeAmexQuotes() {
		return isRealtime(data.amexQuotes);
	}

	public String getExchangeStatus() {
		return data.exchangeStatus;
	}

	/**
	 * True only for the exact string "professional". The UserPrincipal constructor writes either
	 * that or "non-professional", so a null or any other value reads as non-professional.
	 */
	public boolean isProfessional() {
		return "professional".equals(data.exchangeStatus);
	}	
	
	/**
	 * A null value and "delayed" both count as not realtime.
	 */
	private boolean isRealtime(String quotes) {
		return "realtime".equals(quotes);
	}
	
	/**
	 * Wraps the first account whose id equals associatedAccountId. Optional.get throws
	 * NoSuchElementException when no account matches, so callers need a session whose associated
	 * account is in the list.
	 */
	public Account getDefaultAccount() {
		return accountToModel.apply(data.accounts.stream().filter(associatedAccountPredicate).findFirst().get());
	}
	
	/**
	 * Read-only list of fresh wrappers; modifying the list throws, but the wrappers still point at
	 * the session's own AccountDO objects.
	 */
	public List<Account> getAccounts() {
		return Collections.unmodifiableList(
				data.accounts.stream().map(accountToModel).collect(Collectors.toList()));
	}
	
	/**
	 * Account view over one AccountDO; equality and hash use the account id only.
	 */
	public static class Account {
		
		private final LoginDO.AccountDO data;
		/**
		 * Held on this wrapper alone, not in AccountDO, so it is lost whenever getAccounts or
		 * getDefaultAccount builds a new wrapper.
		 */
		private AccountInfoDO.OwnerTypeDO ownerType;
		
		public Account(LoginDO.AccountDO data) {
			this.data = data;
		}

		public String getId() {
			return data.accountId;
		}
		
		public String getDisplayName() {
			return data.displayName;
		}
		
		public String getDescription() {
			return data.description;
		}
		
		public String getCompany() {
			return data.company;
		}
		
		public String getSegment() {
			return data.segment;
		}

		public String getCDDomainId() {
			return data.cdi;
		}
		
		public boolean isDefaultAccount() {
			return data.associatedAccount;
		}
		
		public boolean hasApex() {
			return data.authorizations.apex;
		}

		public boolean hasOptions360() {
			return data.authorizations.options360;
		}
		
		public boolean hasStockTrading() {
			return data.authorizations.stockTrading;
		}

		public boolean hasMarginTrading() {
			return data.authorizations.marginTrading;
		}
		
		public boolean hasStreamingNews() {
			return data.authorizations.streamingNews;
		}
		
		/**
		 * False only when the stored level is exactly "none"; a null level counts as having option
		 * trading.
		 */
		public boolean hasOptionTrading() {
			return !"none".equals(data.authorizations.optionTrading);
		}
		
		public String getOptionTrading() {
			return data.authorizations.optionTrading;
		}
		
		public boolean hasStreamer() {
			return data.authorizations.streamer;
		}
		
		public boolean hasExpressTrading() {
			return data.preferences.expressTrading;
		}
		
		public TaxLotMethod getMutualFundTaxLotMethod() {
			return data.preferences.mutualFundTaxLotMethod;
		}

		public boolean hasOptionDirectRouting() {
			return data.preferences.optionDirectRouting;
		}
		
		public boolean hasStockDirectRouting() {
			return data.preferences.stockDirectRouting;
		}
		
		/**
		 * Each segment test is an exact, case-sensitive match against the segment code; an account
		 * with a null segment matches none of them.
		 */
		public boolean isOrange() {
			return "ADVNCED".equals(data.segment);
		}

		public boolean isGreen() {
			return "AMER".equals(data.segment);
		}

		public boolean isAmerivest() {
			return "DMM".equals(data.segment);
		}

		public boolean isSdba() {
			return "SUNGRD".equals(data.segment) ||
				"CTRUST".equals(data.segment);
		}
		
		public AccountInfoDO.OwnerTypeDO getOwnerType() {
			return ownerType;
		}
		
		public void setOwnerType(AccountInfoDO.OwnerTypeDO ownerType) {
			this.ownerType = ownerType;
		}

		/**
		 * Three-state result: null when no owner type has been set, otherwise whether its code is
		 * in IRA_CONTRIBUTION_CODES.
		 */
		public Boolean isIRAAccount() {
			return ownerType != null ? AccountInfoDO.IRA_CONTRIBUTION_CODES.contains(ownerType.code) : null;
		}
		
		@Override
		public int hashCode() {
			return getId().hashCode();
		}
		
		@Override
		public boolean equals(Object object) {
			if (object == null || !(object instanceof Account)) {
				return false;
			}
			
			return getId().equals(((Account)object).getId());
		}
		
		@Override
		public String toString() {
			return getDisplayName();
		}
		
		/**
		 * Null-tolerant comparison: two nulls match, a single null does not, and otherwise the ids
		 * are compared.
		 */
		public static boolean isSameAccount(Account account1, Account account2) {
			if (account1 == null || account2 == null) {
				return account1 == null && account2 == null; 
			}  
			
			return account1.getId().equals(account2.getId());
		}

		public boolean checkScottrade() {
			return data.authorizations.scottradeAccount;
		}

		/**
		 * Decides whether cost basis is shown. An Orange account follows the marketing manager's
		 * orange flag. Otherwise, when the general cost-basis flag is on, the account must carry
		 * the GL ACL flag, and when that flag is off the result is always true. Example: a
		 * non-Orange account with the flag on and no GL in its ACL gives false.
		 */
		public boolean checkCostBasis() {
	        boolean costBasisDisplayFlag = false;
	        if (isOrange()) {
	        	costBasisDisplayFlag = Base.getMarketingManager().getOrangeAccountCostBasis();
	        } else if (Base.getMarketingManager().getCostBasis()) {
	        	costBasisDisplayFlag = isGLPresentInACL();
	        } else {
	            costBasisDisplayFlag = true;
	        }
			return costBasisDisplayFlag;
		}

		/**
		 * CC takes precedence: an ACL holding both CC and CV reports false, so CV counts only when
		 * CC is absent.
		 */
		public boolean isCVPresentInACL(){
			if (AccountsApi.hasAclFlag(data.acl, "CC")) {
				return false;
			} else {
				return AccountsApi.hasAclFlag(data.acl, "CV");
			}
		}

		private boolean isGLPresentInACL(){
			return AccountsApi.hasAclFlag(data.acl, "GL");
		}

		/**
		 * Writes into the shared AccountDO, so the change is visible through every wrapper and
		 * through the session's backing data.
		 */
		public void setAcl(String acl) {
			this.data.acl = acl;
		}
	
	}
}
