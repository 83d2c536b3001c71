package com.bralador.xplat.standin;

import com.bralador.xplat.core.Account;
import com.bralador.xplat.core.AccountsApi;
import com.bralador.xplat.core.BalanceHistoryCallback;
import com.bralador.xplat.core.BalanceHistoryRange;
import com.bralador.xplat.core.BalanceView;
import com.bralador.xplat.core.BalanceViewType;
import com.bralador.xplat.core.BalancesPositionsCallback;
import com.bralador.xplat.core.BalancesUpdateCallback;
import com.bralador.xplat.core.CompletionCallback;
import com.bralador.xplat.core.CryptoInfo;
import com.bralador.xplat.core.Position;
import com.bralador.xplat.core.PositionsUpdateCallback;
import com.bralador.xplat.core.RefreshAclCallback;
import com.bralador.xplat.core.SelectedAccountInfo;
import com.bralador.xplat.core.TransactionHistoryCallback;
import com.bralador.xplat.core.TransactionHistoryRequest;
import com.bralador.xplat.core.UserPrincipal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's AccountsApi (see StandInCore). Written by the xplat part for what
 * the app's start calls (AccountManager.initialize registers its balances and positions callbacks)
 * and for the selected account; THE ACCOUNTS PART fills the rest here (user principal, balances,
 * positions, history), from the stand-in server, calling balancesCallbacks / positionsCallbacks as
 * the native core does. Until then those members answer "nothing yet" (null or no call).
 */
public class StandInAccountsApi extends AccountsApi {
    protected final StandInCore core;
    protected final List<BalancesUpdateCallback> balancesCallbacks = new CopyOnWriteArrayList<>();
    protected final List<PositionsUpdateCallback> positionsCallbacks = new CopyOnWriteArrayList<>();
    protected SelectedAccountInfo selectedAccount;

    public StandInAccountsApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public void addBalancesCallback(@CheckForNull BalancesUpdateCallback callback) {
        if (callback != null && !balancesCallbacks.contains(callback)) {
            balancesCallbacks.add(callback);
        }
    }

    @Override
    public void removeBalancesCallback(@CheckForNull BalancesUpdateCallback callback) {
        balancesCallbacks.remove(callback);
    }

    @Override
    public void addPositionsCallback(@CheckForNull PositionsUpdateCallback callback) {
        if (callback != null && !positionsCallbacks.contains(callback)) {
            positionsCallbacks.add(callback);
        }
    }

    @Override
    public void removePositionsCallback(@CheckForNull PositionsUpdateCallback callback) {
        positionsCallbacks.remove(callback);
    }

    @CheckForNull
    @Override
    public synchronized SelectedAccountInfo getSelectedAccount() {
        return selectedAccount;
    }

    @Override
    public synchronized void setSelectedAccount(@Nonnull SelectedAccountInfo selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    // ---- for the accounts part to fill ----

    @CheckForNull
    @Override
    public UserPrincipal getUserPrincipal() {
        return null;
    }

    @CheckForNull
    @Override
    public Account getAccount(@Nonnull String accountId) {
        return null;
    }

    @Override
    public void getBalancesPositions(@CheckForNull String accountId, boolean waitForInitialData, @CheckForNull BalancesPositionsCallback callback) {
    }

    @Override
    public void getBalanceHistory(@CheckForNull String accountId, @Nonnull BalanceHistoryRange historyRange, @CheckForNull BalanceHistoryCallback callback) {
    }

    @Override
    public void getHistory(@Nonnull TransactionHistoryRequest request, @CheckForNull TransactionHistoryCallback callback) {
    }

    @Override
    public void refreshAccount(@CheckForNull String accountId, boolean refreshPrefs, @CheckForNull CompletionCallback callback) {
    }

    @CheckForNull
    @Override
    public BalanceView getBalancesForView(@CheckForNull String accountId, @Nonnull BalanceViewType viewType) {
        return null;
    }

    @CheckForNull
    @Override
    public ArrayList<Position> getPositions(@CheckForNull String filter) {
        return null;
    }

    @CheckForNull
    @Override
    public String getDayTradingInfo(@Nonnull String accountId) {
        return null;
    }

    @CheckForNull
    @Override
    public CryptoInfo getCryptoInfo() {
        return null;
    }

    @Override
    public void refreshAcl(@CheckForNull RefreshAclCallback callback) {
    }
}
