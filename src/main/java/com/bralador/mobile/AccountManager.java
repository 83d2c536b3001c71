/*
 * Keeps the signed-in user's state for the app: the login phase, the account list with its primary
 * and selected entries, combined-account mode, per-account surrogate ids and cached balances.
 * initialize() must run once so the core library's balance, position and lifecycle callbacks feed
 * this object. A login goes from login() through the core authorization API to lifecycleCallback,
 * which fills the session in handleOAuthLogin() or clears everything in reset(). Selection changes
 * are pushed to the core's accounts and clickstream APIs and posted on the event bus. Balance
 * refreshes repeat through BalancesUpdater on the message handler while the user stays logged in.
 */
package com.bralador.mobile;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.AccountInfoDO;
import com.bralador.mobile.api.model.AltBalancesAndPositionsDO;
import com.bralador.mobile.api.model.EasterEggDO;
import com.bralador.mobile.api.model.LoginDO;
import com.bralador.mobile.event.ApismBalancesEvent;
import com.bralador.mobile.event.ApismPositionsEvent;
import com.bralador.mobile.event.BalanceErrorEvent;
import com.bralador.mobile.events.AccountChangeEvent;
import com.bralador.mobile.events.AclChangeEvent;
import com.bralador.mobile.events.BalanceEvent;
import com.bralador.mobile.events.ChangeTabEvent;
import com.bralador.mobile.events.LoggingInEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.VendorSurrogateIdEvent;
import com.bralador.mobile.flatten.FlattenOrderCancelUtils;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.CombinedPositions;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.util.MessageBus;
import com.bralador.xplat.core.Account;
import com.bralador.xplat.core.AccountsApi;
import com.bralador.xplat.core.BalancesUpdateCallback;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.LifecycleCallback;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.PositionsUpdateCallback;
import com.bralador.xplat.core.RefreshAclCallback;
import com.bralador.xplat.core.RefreshAclResponse;
import com.bralador.xplat.core.SelectedAccountInfo;
import com.bralador.xplat.core.UserPrincipal;
import com.bralador.xplat.core.XplatCoreLib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AccountManager
{
	private static final String TAG = "AcctMgr";
	private static final String SITE_CATALYST = "SiteCatalyst";
	private static final String LOCALYTICS = "Localytics";

	/**
	 * One minute in milliseconds (1_000 * 60 = 60000); this is the gap before each periodic
	 * balance refresh.
	 */
	private static long BALANCE_REFRESH_DELAY = 1_000 * 60;

	/**
	 * The three login phases held in loginState; LOGGING_IN sits between the other two so a
	 * pending login can be told apart from either end state.
	 */
	private static final int LOGGED_OUT = -1;
	private static final int LOGGING_IN = 0;
	private static final int LOGGED_IN = 1;

	private LoginSession session;
	private boolean initialized = false;
	private int loginState = AccountManager.LOGGED_OUT;
	private String passwordHash;
	/**
	 * Iteration sees a snapshot of this copy-on-write list, so lookups can run while a login or
	 * logout changes the list.
	 */
	private final List<LoginSession.Account> accounts = Lists.newCopyOnWriteArrayList();
	private LoginSession.Account primaryAccount = null;
	private LoginSession.Account selectedAccount = null;
	private boolean combinedAccounts = false;
	private final Map<String, String> surrogateIdMap = Maps.newHashMap();
	private final Map<String, String> localyticSurrogateIdMap = Maps.newHashMap();

	private final BalancesUpdater balancesUpdater = new BalancesUpdater();
	/**
	 * Cache filled by getBalances(), keyed by account id, and emptied only by reset().
	 */
	private final Map<String, Balances> balances = Maps.newConcurrentMap();

	/**
	 * These flags are set by the core callbacks and cleared by reset(), so they describe only the
	 * current login.
	 */
	public boolean hasLoadedBalances = false;
	public boolean hasLoadedPositions = false;
	public boolean hasBalanceError = false;
	public boolean authDialogVisible = false;

	AccountManager()
	{
	}

	/**
	 * Synchronized together with the initialized flag, so the bus subscription and the three core
	 * listeners are registered once, however often this is called.
	 */
	public synchronized void initialize()
	{
		if(!initialized)
		{
			initialized = true;
			Base.subscribe(this);

			Objects.requireNonNull(XplatCoreLib.getXplatCore().getAccountsApi()).addBalancesCallback(new BalancesUpdateCallback()
			{
				@Override
				public void balancesUpdated(@CheckForNull String accountId, @CheckForNull ErrorResponse err)
				{
					// Marked loaded even on error, so readers can tell "never answered" from
					// "answered with an error".
					hasLoadedBalances = true;

					if(err != null)
					{
						hasBalanceError = true;
						Base.postEvent(new BalanceErrorEvent());
					}
					else
					{
						hasBalanceError = false;
						Base.postEvent(new ApismBalancesEvent());
					}

					// Each balance answer re-arms the one-minute timer, but only while logged in,
					// so the refresh loop ends once a logout resets state.
					if(isLoggedIn())
					{
						balancesUpdater.start();
					}
				}
			});

			XplatCoreLib.getXplatCore().getAccountsApi().addPositionsCallback(new PositionsUpdateCallback()
			{
				@Override
				public void positionsUpdated(@CheckForNull String accountId, @CheckForNull ErrorResponse err)
				{
					// Position errors post the same BalanceErrorEvent as balance errors but leave
					// hasBalanceError unchanged.
					hasLoadedPositions = true;

					if(err != null)
					{
						Base.postEvent(new BalanceErrorEvent());
					}
					else
					{
						Base.postEvent(new ApismPositionsEvent());
					}
				}
			});

			XplatCoreLib.addLifecycleListener(lifecycleCallback);
		}
	}

	public boolean isLoggedIn()
	{
		return loginState == LOGGED_IN;
	}

	public boolean isLoggingIn()
	{
		return loginState == LOGGING_IN;
	}

	/**
	 * Only the password is used here: its hash is kept for validatePassword. The core authorization
	 * API drives the flow, and the outcome arrives through lifecycleCallback. A call while already
	 * logging in is ignored, and a call while logged in throws.
	 */
	public void login(String username, String password, String edgeSessionId, String deviceId)
	{
		if(loginState == LOGGED_IN)
		{
			throw new IllegalStateException("AccountManager is already logged in.");
		}
		if(loginState == LOGGING_IN)
		{
			return;
		}

		// The phase is set before the core call so a second login() during the flow returns early.
		loginState = LOGGING_IN;
		passwordHash = TextUtils.isEmpty(password) ? null : CryptoKeyStore.sha256(password);
		Base.postEvent(new LoggingInEvent());

		Objects.requireNonNull(XplatCoreLib.getXplatCore().getAuthorizationApi()).login();
	}

	public void loginNewUser()
	{
		Objects.requireNonNull(XplatCoreLib.getXplatCore().getAuthorizationApi()).loginNewUser();
	}

	/**
	 * Runs when the core reports LOGGED_IN. If the core has no user principal yet, nothing changes
	 * and loginState stays as it was.
	 */
	private void handleOAuthLogin()
	{
		AccountsApi accountApi = XplatCoreLib.getXplatCore().getAccountsApi();

		UserPrincipal userPrincipal = accountApi.getUserPrincipal();
		if(userPrincipal == null)
		{
			return;
		}

		session = new LoginSession(userPrincipal);

		// Appends without clearing; the list is emptied only by reset(), which the core's
		// logged-out states trigger.
		accounts.addAll(session.getAccounts());
		primaryAccount = session.getDefaultAccount();

		SelectedAccountInfo selectedAccountInfo = accountApi.getSelectedAccount();

		// The core's remembered selection is matched by CD domain id; if no account matches, the
		// primary account is used. With the selected account at index 2 of the list and the core
		// naming index 2's id, that entry is chosen.
		selectedAccount = getAccountByCdi(selectedAccountInfo.getCdDomainId());
		if(selectedAccount == null)
		{
			selectedAccount = primaryAccount;
		}
		combinedAccounts = selectedAccountInfo.getCombined();

		XplatCoreLib.getXplatCore().getClickstreamApi().setCdDomainId(selectedAccount.getCDDomainId());
		// Set before the events are posted so subscribers handling LoginEvent already see
		// isLoggedIn() as true.
		loginState = LOGGED_IN;

		Base.postEvent(new LoginEvent());
		Base.postEvent(new AccountChangeEvent(selectedAccount, null));

		if(!userPrincipal.getAccounts().isEmpty())
		{
			processSurrogateIds(userPrincipal.getAccounts());
			Base.postEvent(new VendorSurrogateIdEvent());
		}

		// Starts the first balance and position load; its answer comes back through the callbacks
		// registered in initialize(), which then begin the periodic refresh.
		refreshBalancesAndPositions(null);
	}

	/**
	 * Reacts to the core's login phases. Any of the three ending states clears all session data
	 * and posts LogoutEvent; an error detail, when present, first produces a toast and a failed
	 * LoginEvent.
	 */
	private final LifecycleCallback lifecycleCallback = new LifecycleCallback()
	{
		@Override
		public void lifecycleStateChanged(@Nonnull LifecycleState state, @Nullable ErrorResponse info)
		{
			if(state == LifecycleState.LOGGED_IN)
			{
				handleOAuthLogin();
			}
			else if(state == LifecycleState.LOGGING_IN)
			{
				loginState = LOGGING_IN;
				Base.postEvent(new LoggingInEvent());
			}
			else if(state == LifecycleState.LOGIN_CANCELED || state == LifecycleState.LOCKED || state == LifecycleState.LOGGED_OUT)
			{
				if(info != null)
				{
					Base.toastLong("Log-in failed. Try again later.");
					Base.postEvent(new LoginEvent(info.getError()));
				}

				reset();
				Base.postEvent(new LogoutEvent());
			}

			if(state == LifecycleState.LOGIN_CANCELED)
			{
				Base.postEvent(new ChangeTabEvent(1));
			}
		}
	};

	public boolean isCostBasis()
	{
		return getSelectedAccount().checkCostBasis();
	}

	/**
	 * An unknown or empty id gives false; a known id is looked up twice, each a linear scan of the
	 * list.
	 */
	public boolean isCostBasis(final String accountId)
	{
		if(getAccountById(accountId) != null)
			return getAccountById(accountId).checkCostBasis();
		else
			return false;
	}

	/**
	 * Order follows the account list; ids whose account fails the ACL check are left out, and an
	 * empty list is returned when logged out.
	 */
	public List<String> getClientVerificationAccounts()
	{
		List<String> cvAccounts = Lists.newArrayList();

		for(LoginSession.Account acc : accounts)
		{
			if(isCVPresentInACL(acc.getId()))
			{
				cvAccounts.add(acc.getId());
			}
		}
		return cvAccounts;
	}

	private boolean isCVPresentInACL(final String accountId)
	{
		if(getAccountById(accountId) != null)
			return getAccountById(accountId).isCVPresentInACL();
		else
			return false;
	}

	/**
	 * Built from the raw login data, not from the account objects, so ACL changes applied by
	 * refreshAcl() do not show here. A repeated account id keeps the last ACL seen.
	 */
	public HashMap<String, String> getAccountACLMap()
	{
		HashMap<String, String> accountACLMap = Maps.newHashMap();
		LoginDO loginDO = session.getData();

		for(LoginDO.AccountDO account : loginDO.accounts)
		{
			accountACLMap.put(account.accountId, account.acl);
		}

		return accountACLMap;
	}

	public String getAccountDisplayName(final String accountId)
	{
		if(getAccountById(accountId) != null)
			return getAccountById(accountId).getDisplayName();
		else
			return "";
	}

	public boolean isScottrade()
	{
		return getSelectedAccount().checkScottrade();
	}

	public void logout()
	{
		Objects.requireNonNull(XplatCoreLib.getXplatCore().getAuthorizationApi()).logout(false);
	}

	/**
	 * Stops the pending refresh first so a queued run cannot fire on cleared state, then drops
	 * every session field and the cached media lists held on Base.
	 */
	private void reset()
	{
		balancesUpdater.stop();

		loginState = LOGGED_OUT;
		passwordHash = null;
		selectedAccount = null;
		primaryAccount = null;
		combinedAccounts = false;
		surrogateIdMap.clear();
		accounts.clear();
		balances.clear();
		session = null;
		hasLoadedBalances = false;
		hasLoadedPositions = false;
		hasBalanceError = false;

		Base.educationPlayListResponse = null;
		Base.howToVideoListResponse = null;
		Base.videoDisclosureMap = null;
	}

	/**
	 * Compares SHA-256 digests with the one kept at login(). Empty input, or any call while not
	 * logged in, gives false, so a login with an empty password (stored hash null) never
	 * validates.
	 */
	public boolean validatePassword(String password)
	{
		if(isLoggedIn() && !TextUtils.isEmpty(password))
		{
			return CryptoKeyStore.sha256(password).equals(passwordHash);
		}
		return false;
	}

	@Nullable
	public LoginSession getSession()
	{
		return session;
	}

	/**
	 * The signature of the message center (grid) log-in: the session's access token, fetched from
	 * the core on the calling thread (a background thread), or null when there is none.
	 */
	public String getGridToken()
	{
		// The counter is raised before the fetch and lowered in finally, so isGridTaskRunning()
		// drops back even when the fetch throws.
		synchronized(this)
		{
			gridTokenRequests++;
		}
		try
		{
			return new FlattenOrderCancelUtils().getAccessToken();
		}
		finally
		{
			synchronized(this)
			{
				gridTokenRequests--;
			}
		}
	}

	/**
	 * True while a grid token is being fetched.
	 */
	public boolean isGridTaskRunning()
	{
		return gridTokenRequests > 0;
	}

	/**
	 * Volatile so isGridTaskRunning() sees the latest count without taking the lock that guards
	 * the updates.
	 */
	private volatile int gridTokenRequests = 0;

	public String getUserId()
	{
		if(session != null)
		{
			return session.getUserId();
		}
		return null;
	}

	public String getUserCdi()
	{
		if(session != null)
		{
			return session.getUserCDDomaindId();
		}
		return null;
	}

	/**
	 * A read-only view of the live list, so callers see later login and logout changes.
	 */
	public List<LoginSession.Account> getAccounts()
	{
		return Collections.unmodifiableList(accounts);
	}

	/**
	 * Owner types are copied onto the matching list entries, then onto the primary and selected
	 * accounts directly, so those two get the value even if they are not the same objects as the
	 * list entries. With duplicate ids in the input, list entries keep the last value while the
	 * primary and selected accounts keep the first.
	 */
	public void updateOwnerType(@Nullable List<AccountInfoDO> accountInfo)
	{
		if(accountInfo != null)
		{
			accountInfo.forEach(x -> {
				LoginSession.Account acc = getAccountById(x.accountId);
				if(acc != null)
				{
					acc.setOwnerType(x.ownerType);
				}
			});

			if(primaryAccount != null)
			{
				accountInfo.stream().filter(x -> x.accountId.equals(primaryAccount.getId()))
					.findFirst()
					.ifPresent(x -> primaryAccount.setOwnerType(x.ownerType));
			}

			if(selectedAccount != null)
			{
				accountInfo.stream().filter(x -> x.accountId.equals(selectedAccount.getId()))
					.findFirst()
					.ifPresent(x -> selectedAccount.setOwnerType(x.ownerType));
			}
		}
	}

	/**
	 * Index 0 of this list is a null entry, so each account sits one place later here than in
	 * getAccounts().
	 */
	public List<LoginSession.Account> getAccountsSelect()
	{
		final List<LoginSession.Account> selectAccounts = Lists.newArrayList();
		// Combined data
		selectAccounts.add(null);
		// Add all accounts
		selectAccounts.addAll(accounts);
		return Collections.unmodifiableList(selectAccounts);
	}

	/**
	 * Linear scan by id; an empty or null id returns null without scanning.
	 */
	public LoginSession.Account getAccountById(final String accountId)
	{
		if(!TextUtils.isEmpty(accountId))
		{
			for(final LoginSession.Account acc : accounts)
			{
				if(acc.getId().equals(accountId))
				{
					return acc;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as getAccountById() but matched on the CD domain id, which is how the core names
	 * the selected account.
	 */
	public LoginSession.Account getAccountByCdi(final String cdi)
	{
		if(!TextUtils.isEmpty(cdi))
		{
			for(final LoginSession.Account acc : accounts)
			{
				if(acc.getCDDomainId().equals(cdi))
				{
					return acc;
				}
			}
		}
		return null;
	}

	public LoginSession.Account getPrimaryAccount()
	{
		return primaryAccount;
	}

	public LoginSession.Account getSelectedAccount()
	{
		return selectedAccount;
	}

	public String getAccountType()
	{
		if(selectedAccount.isOrange())
		{
			return "Orange";
		}
		return "";
	}

	public boolean isSelectedAccountMargin()
	{
		return selectedAccount != null && selectedAccount.hasMarginTrading();
	}

	public boolean isPrimaryAccountMargin()
	{
		return primaryAccount != null && primaryAccount.hasMarginTrading();
	}

	public boolean isPrimaryAccountOrange()
	{
		return primaryAccount != null && primaryAccount.isOrange();
	}

	public boolean hasMarginAccount()
	{
		for(final LoginSession.Account account : accounts)
		{
			if(account.hasMarginTrading())
			{
				return true;
			}
		}
		return false;
	}

	public boolean isCombinedAccounts()
	{
		return combinedAccounts;
	}

	/**
	 * Turning combined mode on is ignored when there is exactly one account. The core is told only
	 * when the value actually changes, and the selected account's CD domain id is sent with it.
	 */
	public void setCombinedAccounts(final boolean combinedAccounts)
	{
		if(combinedAccounts && accounts.size() == 1)
		{
			return;
		}
		if(this.combinedAccounts != combinedAccounts)
		{
			this.combinedAccounts = combinedAccounts;
			Objects.requireNonNull(XplatCoreLib.getXplatCore().getAccountsApi()).setSelectedAccount(new SelectedAccountInfo(selectedAccount.getCDDomainId(), this.combinedAccounts));
		}
	}

	/**
	 * Accounts not in the current list are ignored. Combined mode is always switched off here, but
	 * the core and the event bus are told only when a different account is chosen.
	 */
	public void setSelectedAccount(@Nonnull final LoginSession.Account account)
	{
		if(!accounts.contains(account))
		{
			return;
		}

		final LoginSession.Account previousSelected = selectedAccount;

		combinedAccounts = false;

		if(!account.equals(selectedAccount))
		{
			selectedAccount = account;

			Base.postEvent(new AccountChangeEvent(account, previousSelected));

			Objects.requireNonNull(XplatCoreLib.getXplatCore().getClickstreamApi()).setCdDomainId(selectedAccount.getCDDomainId());
			Objects.requireNonNull(XplatCoreLib.getXplatCore().getAccountsApi()).setSelectedAccount(new SelectedAccountInfo(selectedAccount.getCDDomainId(), combinedAccounts));
		}
	}


	/**
	 * Selects the account with the given id.
	 *
	 * @param accountId The id of the account to select.
	 */
	public void setSelectedAccount(@Nonnull final String accountId)
	{
		setSelectedAccount(getAccountById(accountId));
	}


	/**
	 * Gives "" when nothing is selected or no ids were loaded, but null when ids exist and the
	 * selected account has none.
	 */
	public String getSurrogateIdForSelectedAccount()
	{
		if(getSelectedAccount() != null && !surrogateIdMap.isEmpty())
		{
			return surrogateIdMap.get(getSelectedAccount().getId());
		}
		return "";
	}

	/**
	 * Chooses the selected or primary account by the flag; a known account without an id gives
	 * null, while a missing account gives "".
	 */
	public String getLocalyticsSurrogateIdForAccount(boolean isSelectedAccount)
	{
		LoginSession.Account account;

		if(isSelectedAccount)
		{
			account = getSelectedAccount();
		}
		else
		{
			account = getPrimaryAccount();
		}

		if(account != null)
		{
			return localyticSurrogateIdMap.get(account.getId());
		}
		return "";
	}

	/**
	 * Index within getAccounts(), or -1 when nothing is selected. The second account gives 1 here
	 * but sits at 2 in getAccountsSelect().
	 */
	public int getSelectedAccountPosition()
	{
		LoginSession.Account account = getSelectedAccount();
		return getAccounts().indexOf(account);
	}

	/**
	 * @return The total number of positions held by the currently 'selected'
	 * account(s). The is determinated by both what Account is command selected
	 * AND what account's position list have successfully been downloaded.
	 */
	public int getPositionCount()
	{
		// Combined mode counts the merged positions; otherwise only the selected account counts,
		// and no selection counts 0.
		int count = 0;

		if(isCombinedAccounts())
		{
			count = new CombinedPositions().combinedApismPositions.size();
		}
		else if(selectedAccount != null)
		{
			ApismPositions positions = new ApismPositions(selectedAccount.getId());
			count = positions.getPositionList().size();
		}
		return count;
	}

	public Boolean isZeroPosition()
	{
		return getPositionCount() == 0;
	}

	/**
	 * The account's balances and positions from the edge's BalancesAndPositions, kept per account
	 * id until log-out. The first ask for an account starts their load and returns them empty; the
	 * answer fills them in place and posts a BalanceEvent.
	 */
	public Balances getBalances(final LoginSession.Account account)
	{
		// Later calls return the same cached object, even while its first load is still running,
		// so callers must wait for the BalanceEvent to see data.
		Balances accountBalances = balances.get(account.getId());
		if(accountBalances == null)
		{
			accountBalances = new Balances(new AltBalancesAndPositionsDO(), account);
			balances.put(account.getId(), accountBalances);
			new BalancesTask(accountBalances, account).exec();
		}
		return accountBalances;
	}

	/**
	 * Loads one account's balances and positions off the main thread. The result is either the
	 * response object or the error message, and onPostExecute tells them apart by type.
	 */
	private static class BalancesTask extends AsyncTask<Void, Void, Object>
	{
		private final Balances balances;
		private final LoginSession.Account account;

		BalancesTask(final Balances balances, final LoginSession.Account account)
		{
			this.balances = balances;
			this.account = account;
		}

		@Override
		protected Object doInBackground(final Void... params)
		{
			try
			{
				return ApiFactory.getInstance().getEdgeApi().getAltBalancesAndPositions(account.getId());
			}
			catch(ApiError e)
			{
				// The error's message becomes the result; a null message still reaches the error
				// branch below, because null is not an instance of the response type.
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(final Object result)
		{
			if(result instanceof AltBalancesAndPositionsDO)
			{
				balances.update((AltBalancesAndPositionsDO) result);
				Base.postEvent(new BalanceEvent(account, balances, BalanceEvent.BALANCES | BalanceEvent.POSITIONS));
			}
			else
			{
				Base.postEvent(new BalanceEvent(account, (String) result, BalanceEvent.BALANCES | BalanceEvent.POSITIONS));
			}
		}
	}

	/**
	 * These two refresh calls differ only in the boolean passed to the core; both take a null
	 * account id, as the login and timer paths do.
	 */
	public void refreshBalances(final String accountId)
	{
		ApiFactory.getInstance().getXplatApi().getBalances(accountId, false);
	}

	public void refreshBalancesAndPositions(final String accountId)
	{
		ApiFactory.getInstance().getXplatApi().getBalances(accountId, true);
	}

	/**
	 * Applies the core's ACL changes to the matching accounts and skips unknown ids.
	 * AclChangeEvent is posted whenever the change map is non-empty, even if no id matched.
	 */
	public void refreshAcl()
	{
		RefreshAclCallback callback = new RefreshAclCallback()
		{
			@Override
			public void callback(@Nonnull RefreshAclResponse response)
			{
				Map<String, String> changes = response.getChanges();
				if(!changes.isEmpty())
				{
					for(Map.Entry<String, String> change : changes.entrySet())
					{
						String key = change.getKey();
						String value = change.getValue();

						LoginSession.Account account = getAccountById(key);
						if(account != null)
						{
							account.setAcl(value);
						}
					}
					Base.postEvent(new AclChangeEvent());
				}
			}
		};
		ApiFactory.getInstance().getXplatApi().refreshAcl(callback);
	}

	public String getSelectedAccountDisplayName()
	{
		if(getSelectedAccount() != null)
		{
			return getSelectedAccount().getDisplayName();
		}
		return "";
	}

	/**
	 * Both maps are rebuilt from scratch, one per service key, so accounts dropped since the last
	 * login lose their ids.
	 */
	private void processSurrogateIds(List<Account> xplatLoginAccounts)
	{
		surrogateIdMap.clear();
		localyticSurrogateIdMap.clear();

		for(Account account : xplatLoginAccounts)
		{
			processSurrogateIds(account, SITE_CATALYST, surrogateIdMap);
			processSurrogateIds(account, LOCALYTICS, localyticSurrogateIdMap);
		}
	}

	/**
	 * An account missing the service key, or holding a null value for it, gets no entry, and
	 * lookups for it then return null.
	 */
	private void processSurrogateIds(Account account, String service, Map<String, String> targetMap)
	{
		if(account.getSurrogateIds().containsKey(service))
		{
			String surrogateId = account.getSurrogateIds().get(service);
			if(surrogateId != null)
			{
				targetMap.put(account.getAccountId(), surrogateId);
			}
		}
	}

	/**
	 * One Runnable instance serves as its own token on the message handler, so stop() removes
	 * exactly the pending run and start() never queues a second copy.
	 */
	private class BalancesUpdater implements Runnable
	{
		public void stop()
		{
			MessageBus.getHandler().removeCallbacks(this);
		}

		public void start()
		{
			stop();
			MessageBus.getHandler().postDelayed(this, BALANCE_REFRESH_DELAY);
		}

		@Override
		public void run()
		{
			if(CoreSettings.isAutoBalanceRefresh())
			{
				Base.getAccountManager().refreshBalances(null);
			}
			else
			{
				start();
			}
		}
	}

	/**
	 * What the log-in says of this app version (the old form log-in, LoginFragment, reads it): the
	 * log-in answer's easter egg gives a message for versions below its versionCode, and such a
	 * version is blocked once its limitDate (Eastern time, as the answers' dates) has passed. With
	 * no egg there is no message.
	 */
	public static class EggShell
	{
		private final EasterEggDO egg;

		EggShell(EasterEggDO egg)
		{
			this.egg = egg;
		}

		/**
		 * With an egg versionCode of 120, app version 118 gets the message, while 120 and above
		 * get null.
		 */
		public String getMessage(int versionCode)
		{
			return egg != null && versionCode < egg.versionCode ? egg.message : null;
		}

		/**
		 * Blocked from the limit instant on, since "not before" includes equality. A missing egg,
		 * a missing date or a date not in the year-month-day hour:minute:second pattern never
		 * blocks.
		 */
		public boolean isBlocked()
		{
			if (egg == null || egg.limitDate == null)
			{
				return false;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			try
			{
				return !new Date().before(format.parse(egg.limitDate));
			}
			catch (ParseException e)
			{
				return false;
			}
		}
	}

	/**
	 * With no session the egg is null, so there is no message and nothing is blocked.
	 */
	public EggShell walkOnEggShells()
	{
		return new EggShell(session != null ? session.getData().easterEgg : null);
	}

	/**
	 * Ends the edge session named by the first argument, then clears the clickstream CD domain id.
	 * No argument does nothing, and an ApiError from the logout call skips the clearing and is
	 * swallowed.
	 */
	public static class LogoutTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(final String... args)
		{
			try
			{
				if(args != null && args.length > 0)
				{
					ApiFactory.getInstance().getEdgeApi().logout(args[0]);

					Objects.requireNonNull(XplatCoreLib.getXplatCore().getClickstreamApi()).setCdDomainId("");
				}
			}
			catch(ApiError e)
			{
			}
			return null;
		}
	}
}
