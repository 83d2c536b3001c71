/*
 * Declares the account operations: looking up the user principal, single accounts and the selected
 * account; fetching balances, positions and histories; registering balance and position listeners
 * in add and remove pairs; and refreshing account data and ACLs. CppProxy holds a native handle
 * and passes every call, with its arguments and callbacks, straight to a matching native method.
 * Methods that take a callback and return void give the caller nothing directly, so any result can
 * only come back through that callback object. The proxy keeps no data of its own beyond the
 * handle and a destroyed flag.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AccountsApi {

    @CheckForNull
    public abstract UserPrincipal getUserPrincipal();

    /**
     * Nullable result; callers must check it before use.
     */
    @CheckForNull
    public abstract Account getAccount(@Nonnull String accountId);

    @CheckForNull
    public abstract SelectedAccountInfo getSelectedAccount();

    public abstract void setSelectedAccount(@Nonnull SelectedAccountInfo selectedAccount);

    public abstract void getBalancesPositions(@CheckForNull String accountId, boolean waitForInitialData, @CheckForNull BalancesPositionsCallback callback);

    public abstract void getBalanceHistory(@CheckForNull String accountId, @Nonnull BalanceHistoryRange historyRange, @CheckForNull BalanceHistoryCallback callback);

    public abstract void getHistory(@Nonnull TransactionHistoryRequest request, @CheckForNull TransactionHistoryCallback callback);

    public abstract void addBalancesCallback(@CheckForNull BalancesUpdateCallback callback);

    public abstract void removeBalancesCallback(@CheckForNull BalancesUpdateCallback callback);

    public abstract void addPositionsCallback(@CheckForNull PositionsUpdateCallback callback);

    public abstract void removePositionsCallback(@CheckForNull PositionsUpdateCallback callback);

    public abstract void refreshAccount(@CheckForNull String accountId, boolean refreshPrefs, @CheckForNull CompletionCallback callback);

    @CheckForNull
    public abstract BalanceView getBalancesForView(@CheckForNull String accountId, @Nonnull BalanceViewType viewType);

    /**
     * Nullable list, so callers have to handle both a null return and an empty list.
     */
    @CheckForNull
    public abstract ArrayList<Position> getPositions(@CheckForNull String filter);

    @CheckForNull
    public abstract String getDayTradingInfo(@Nonnull String accountId);

    @CheckForNull
    public abstract CryptoInfo getCryptoInfo();

    /**
     * A static native method, so it tests a flag against an ACL string without any AccountsApi
     * instance or native handle; Account.getAcl returns a string with the same name.
     */
    public native static boolean hasAclFlag(@Nonnull String acl, @Nonnull String flag);

    public abstract void refreshAcl(@CheckForNull RefreshAclCallback callback);

    /**
     * Java side of a native accounts object. Each public method adds the long handle as the first
     * argument to its private native counterpart.
     */
    private static final class CppProxy extends AccountsApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejecting a zero handle here means every later native call receives a nonzero handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet lets exactly one caller, whether explicit or from finalize, pass the handle to
         * nativeDestroy; repeated or concurrent calls do nothing.
         */
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) this.nativeDestroy(this.nativeRef);
        }
        /**
         * Finalization releases proxies that were never destroyed explicitly; because destroy runs
         * only once, an earlier explicit destroy makes this call a no-op.
         */
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public UserPrincipal getUserPrincipal()
        {
            return native_getUserPrincipal(this.nativeRef);
        }

        @Override
        public Account getAccount(String accountId)
        {
            return native_getAccount(this.nativeRef, accountId);
        }

        @Override
        public SelectedAccountInfo getSelectedAccount()
        {
            return native_getSelectedAccount(this.nativeRef);
        }

        /**
         * Writes the selection through to native state; nothing is cached in this proxy.
         */
        @Override
        public void setSelectedAccount(SelectedAccountInfo selectedAccount)
        {
            native_setSelectedAccount(this.nativeRef, selectedAccount);
        }

        /**
         * Returns nothing, so balances and positions can reach the caller only through callback;
         * waitForInitialData is passed through for native code to interpret.
         */
        @Override
        public void getBalancesPositions(String accountId, boolean waitForInitialData, BalancesPositionsCallback callback)
        {
            native_getBalancesPositions(this.nativeRef, accountId, waitForInitialData, callback);
        }

        @Override
        public void getBalanceHistory(String accountId, BalanceHistoryRange historyRange, BalanceHistoryCallback callback)
        {
            native_getBalanceHistory(this.nativeRef, accountId, historyRange, callback);
        }

        @Override
        public void getHistory(TransactionHistoryRequest request, TransactionHistoryCallback callback)
        {
            native_getHistory(this.nativeRef, request, callback);
        }

        /**
         * Add and remove each forward the callback object itself; the proxy keeps no listener list
         * of its own.
         */
        @Override
        public void addBalancesCallback(BalancesUpdateCallback callback)
        {
            native_addBalancesCallback(this.nativeRef, callback);
        }

        @Override
        public void removeBalancesCallback(BalancesUpdateCallback callback)
        {
            native_removeBalancesCallback(this.nativeRef, callback);
        }

        @Override
        public void addPositionsCallback(PositionsUpdateCallback callback)
        {
            native_addPositionsCallback(this.nativeRef, callback);
        }

        @Override
        public void removePositionsCallback(PositionsUpdateCallback callback)
        {
            native_removePositionsCallback(this.nativeRef, callback);
        }

        @Override
        public void refreshAccount(String accountId, boolean refreshPrefs, CompletionCallback callback)
        {
            native_refreshAccount(this.nativeRef, accountId, refreshPrefs, callback);
        }

        @Override
        public BalanceView getBalancesForView(String accountId, BalanceViewType viewType)
        {
            return native_getBalancesForView(this.nativeRef, accountId, viewType);
        }

        /**
         * Passes the optional filter through unchanged, so a null filter reaches native code as
         * null, and returns whatever list native code builds.
         */
        @Override
        public ArrayList<Position> getPositions(String filter)
        {
            return native_getPositions(this.nativeRef, filter);
        }

        @Override
        public String getDayTradingInfo(String accountId)
        {
            return native_getDayTradingInfo(this.nativeRef, accountId);
        }

        @Override
        public CryptoInfo getCryptoInfo()
        {
            return native_getCryptoInfo(this.nativeRef);
        }

        /**
         * The proxy keeps no ACL state, so any outcome of the refresh can reach the caller only
         * through RefreshAclCallback.
         */
        @Override
        public void refreshAcl(RefreshAclCallback callback)
        {
            native_refreshAcl(this.nativeRef, callback);
        }

        /**
         * Releases the native object; it is called only from destroy, behind the destroyed flag.
         */
        private native void nativeDestroy(long nativeRef);
        private native UserPrincipal native_getUserPrincipal(long _nativeRef);
        private native Account native_getAccount(long _nativeRef, String accountId);
        private native SelectedAccountInfo native_getSelectedAccount(long _nativeRef);
        private native void native_setSelectedAccount(long _nativeRef, SelectedAccountInfo selectedAccount);
        private native void native_getBalancesPositions(long _nativeRef, String accountId, boolean waitForInitialData, BalancesPositionsCallback callback);
        private native void native_getBalanceHistory(long _nativeRef, String accountId, BalanceHistoryRange historyRange, BalanceHistoryCallback callback);
        private native void native_getHistory(long _nativeRef, TransactionHistoryRequest request, TransactionHistoryCallback callback);
        private native void native_addBalancesCallback(long _nativeRef, BalancesUpdateCallback callback);
        private native void native_removeBalancesCallback(long _nativeRef, BalancesUpdateCallback callback);
        private native void native_addPositionsCallback(long _nativeRef, PositionsUpdateCallback callback);
        private native void native_removePositionsCallback(long _nativeRef, PositionsUpdateCallback callback);
        private native void native_refreshAccount(long _nativeRef, String accountId, boolean refreshPrefs, CompletionCallback callback);
        private native BalanceView native_getBalancesForView(long _nativeRef, String accountId, BalanceViewType viewType);
        private native ArrayList<Position> native_getPositions(long _nativeRef, String filter);
        private native String native_getDayTradingInfo(long _nativeRef, String accountId);
        private native CryptoInfo native_getCryptoInfo(long _nativeRef);
        private native void native_refreshAcl(long _nativeRef, RefreshAclCallback callback);
    }
}
