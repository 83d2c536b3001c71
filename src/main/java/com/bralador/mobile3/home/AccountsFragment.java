/*
 * A fragment and its inner list adapter show the logged-in user's accounts with their balances,
 * plus a banner when the balances contain calls. On resume, and on each balance or login event,
 * updateData builds a fresh adapter: prepare collects calls and adds the fixed leading items, then
 * setBalances appends one or more items per account. The adapter holds one flat list whose item
 * types select the row layout, enabled state and click handling. The display mode depends on
 * whether more than one account exists. Logout drops the adapter and shows the login prompt
 * instead.
 */
package com.bralador.mobile3.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.BalanceEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.CallBanner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Displays accounts for the currently logged in user.
 */
public class AccountsFragment extends BaseListContentFragment {
    public static final String TAG = AccountsFragment.class.getSimpleName();

    /**
     * Replaced by a new instance on every updateData call while logged in, and never reused across
     * refreshes.
     */
    private AccountsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Text shown by the base list fragment until setContentShown(true) is called in updateData
        // or onLogout.
        setLoadingText(getString(R.string.accounts_loading));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports this screen to analytics once per view creation, not on every resume.
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:accounts");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the list on every resume, so balances fetched while the fragment was hidden
        // still appear.
        updateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class wraps this layout in its own container, which supplies the loading and
        // empty-text views.
        return super.onCreateViewWrapped(R.layout.fragment_accounts_list, inflater, container, savedInstanceState);
    }

    /**
     * Rebuilds the whole list from the account manager's current accounts and cached balances, or
     * clears it when nobody is logged in.
     */
    private void updateData() {
        if (Base.getAccountManager().isLoggedIn()) {
            adapter = new AccountsAdapter(getActivity());

            setEmptyText(getString(R.string.accounts_empty));

            // For example, with three accounts that each have balances, the adapter ends up with a
            // total item, a header item and three account rows, plus a call banner first if any
            // balance has calls.
            List<LoginSession.Account> accountList = Base.getAccountManager().getAccounts();

            // prepare must run before setBalances because it sets the account list that decides
            // the display mode, and it adds the leading items that setBalances appends after.
            adapter.prepare(accountList);
            for (LoginSession.Account account: accountList) {
                Balances balances = Base.getAccountManager().getBalances(account);
                // An account whose balances are not cached yet gets no row in multi-account mode
                // and no value item in single-account mode.
                if (balances != null) {
                    adapter.setBalances(account, balances);
                }

            }

            adapter.notifyDataSetChanged();

            setListAdapter(adapter);
            // The adapter also handles clicks, so the listener is re-registered with each new
            // adapter.
            getListView().setOnItemClickListener(adapter);
        } else {
            // With no adapter the list is empty, so the base class shows this empty text.
            setEmptyText(getString(R.string.login_message_title));
            setListAdapter(null);
        }

        // Runs in both branches so the loading state ends even when the user is logged out.
        setContentShown(true);        
    }
    
    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        // Skips the rebuild when the view is gone, because updateData needs the list view and an
        // activity context.
        if (getView()        != null
                && getView().getContext() != null
                && Base.getAccountManager().isLoggedIn()){
            updateData();
        }
        
    }

    /**
     * Remove all data and show default empty text on logout.
     */
    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Clears the screen directly rather than through updateData, giving the same result as its
        // logged-out branch.
        setEmptyText(getString(R.string.login_message_title));
        setListAdapter(null);
        setContentShown(true);
    }

    @Subscribe
    public void onBalance(BalanceEvent event) {
        // Rebuilds even if the login state did not change, because any balance update can change
        // totals and calls.
        updateData();
    }

    /**
     * Handles displaying multiple accounts, the total balance of all of the accounts combined and
     * a call warning banner.
     *
     */
    private class AccountsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Display mode for more than one account (with total balance).
         */
        private static final int MODE_MULTIPLE_ACCOUNTS = 1;
        /**
         * Display mode for a single account.
         */
        private static final int MODE_SINGLE_ACCOUNT = 0;

        /**
         * Three factories with identical ids but separate instances, each used to resolve holders
         * for its own item layouts in getView.
         */
        private final ViewHolderFactory headerMultiAcctVHF = new ViewHolderFactory(android.R.id.icon, android.R.id.text1, android.R.id.text2);
        private final ViewHolderFactory headerSingleAcctVHF = new ViewHolderFactory(android.R.id.icon, android.R.id.text1, android.R.id.text2);

        private final ViewHolderFactory rowMultiVHF = new ViewHolderFactory(android.R.id.icon, android.R.id.text1, android.R.id.text2);

        /**
         * Flat list of display items in order: an optional call-warning item, then the mode's
         * fixed items, then the per-account items that setBalances appends.
         */
        private List<AccountHeaderAndBalances> mAccountBalanceList = new ArrayList<>();
        /**
         * Every call from every cached balance, gathered in prepare and handed to the call banner.
         */
        private List<Balances.Call> mCalls = new ArrayList<>();
        private LayoutInflater mInflater;
        /**
         * Set by prepare; the display mode and the header's account count are read from it, so it
         * must be set before any other adapter use.
         */
        private List<LoginSession.Account> mAccountList;
        private Context mContext;
        /**
         * One banner instance is created lazily and returned for the call-warning position on
         * every getView.
         */
        private CallBanner mCallBanner;

        /**
         * A single list item: a header, an account row, the total balance or the call warning.
         */
        public class AccountHeaderAndBalances {
            /**
             * Must stay one more than the highest type constant, because getItemViewType returns
             * mType directly and ListView requires values below getViewTypeCount.
             */
            private static final int MAX_TYPES = 4;
            private static final int TYPE_CALL_WARNING = 3;
            private static final int TYPE_CATEGORY_HEADER = 0;
            private static final int TYPE_ROW = 1;
            private static final int TYPE_TOTAL_BALANCE = 2;

            /**
             * The default is overwritten by each constructor.
             */
            public int mType = TYPE_CATEGORY_HEADER;

            private final LoginSession.Account account;
            private Balances.Balance balance;
            private int stringId;
            private boolean hasCall;

            /**
             * Builds a single-account row that shows a string resource and carries no account or
             * balance.
             */
            public AccountHeaderAndBalances(int type, int stringId) {
                this.account = null;
                this.balance = null;
                mType = type;
                this.stringId = stringId;
            }

            /**
             * Builds an item of any given type; the call-warning, total and header items pass null
             * account and balance.
             */
            public AccountHeaderAndBalances(LoginSession.Account account, Balances.Balance balance,
                    int type) {
                this.mType = type;
                this.account = account;
                this.balance = balance;
            }

            /**
             * Builds a multi-account row; hasCall controls the icon shown beside the account name.
             */
            public AccountHeaderAndBalances(LoginSession.Account account, Balances.Balance balance,
                    boolean hasCall) {
                this.account = account;
                this.balance = balance;
                this.mType = TYPE_ROW;
                this.hasCall = hasCall;
            }

            /**
             * Items without a balance report zero, so header, total and banner items add nothing
             * to getTotalBalance.
             */
            public double getChange() {
                return (balance != null) ? balance.getChange() : 0;
            }

            public double getCurrent() {
                return (balance != null) ? balance.getCurrent() : 0;
            }

            /**
             * Returns an empty string for items without an account.
             */
            public String getDisplayName() {
                return (account == null) ? "" : account.getDisplayName();
            }

            public boolean getHasCall() {
                return hasCall;
            }
        }

        public AccountsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Makes ListView ask isEnabled per position, so headers, the banner and some rows
            // cannot be clicked.
            return false;
        }

        @Override
        public int getCount() {
            return mAccountBalanceList.size();
        }

        @Override
        public AccountHeaderAndBalances getItem(int position) {
            return mAccountBalanceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and reported as stable, which holds because the list is only built
            // before the adapter is attached.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return mAccountBalanceList.get(position).mType;
        }

        public List<AccountHeaderAndBalances> getAccountBalances() {
            return mAccountBalanceList;
        }

        /**
         * Sums only positive current values, so negative balances are ignored; for rows of 100,
         * -20 and 50 the total is 150.
         */
        public double getTotalBalance() {
            double balance = 0;
            for (AccountHeaderAndBalances item : mAccountBalanceList) {
                if (item.getCurrent() > 0) {
                    balance += item.getCurrent();
                }
            }
            return balance;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The mode is recomputed per call from mAccountList, so the same item type can use a
            // different layout in each mode.
            int accountDisplayMode = getAccountDisplayMode();
            int type = getItemViewType(position);
            AccountsAdapter.AccountHeaderAndBalances item = getItem(position);

            // The call banner is handled before the mode switch, so it looks the same in both
            // modes.
            if (type == AccountHeaderAndBalances.TYPE_CALL_WARNING) {
                if (mCallBanner == null) {
                    mCallBanner = new CallBanner(mContext);
                }

                mCallBanner.setFragmentManager(getFragmentManager());

                // Reset and refilled on each bind because the same banner object is returned every
                // time.
                mCallBanner.reset();
                mCallBanner.setCalls(mCalls);

                convertView = mCallBanner;
                return convertView;
            }

            switch (accountDisplayMode) {
                case MODE_MULTIPLE_ACCOUNTS:
                    switch (type) {
                        case AccountHeaderAndBalances.TYPE_ROW: {
                            if (convertView == null) {
                                convertView = mInflater.inflate(R.layout.item_account, parent, false);
                            }

                            ViewHolderFactory.ViewHolder vh = rowMultiVHF.resolveViewHolder(convertView);

                            // The icon marks accounts whose balances contain calls.
                            vh.setViewVisible(android.R.id.icon, item.getHasCall());

                            vh.setTextViewText(android.R.id.text1, item.getDisplayName());

                            // Builds two lines, the current value then the change, and the change
                            // line's style depends on its sign via getChangeTextAppearance.
                            Spannable balanceChange = Utils.simpleFormatWithTextApperances(mContext, "%1\n%2", new String[]{Utils.formatCurrency(item.getCurrent()), Utils.formatCurrency(item.getChange())}, new int[]{R.style.TextAppearance_App_T5, getChangeTextAppearance(item.getChange())});

                            vh.setTextViewText(android.R.id.text2, balanceChange);
                        }
                        break;
                        case AccountHeaderAndBalances.TYPE_CATEGORY_HEADER: {
                            if (convertView == null) {
                                convertView = mInflater.inflate(R.layout.item_two_column_header, parent, false);
                            }

                            ViewHolderFactory.ViewHolder vh = headerMultiAcctVHF.resolveViewHolder(convertView);

                            vh.setViewVisible(android.R.id.icon, false);

                            // The count comes from all accounts, including any left out of the
                            // rows for lacking an account-value balance.
                            vh.setTextViewText(android.R.id.text1, getString(R.string.accounts_count, mAccountList.size()));
                            vh.setTextViewText(android.R.id.text2, R.string.accounts_balance);
                        }
                        break;
                        case AccountHeaderAndBalances.TYPE_TOTAL_BALANCE: {
                            if (convertView == null) {
                                convertView = mInflater.inflate(R.layout.item_account, parent, false);
                            }

                            // The total item reuses the account row layout but resolves it through
                            // the header factory.
                            ViewHolderFactory.ViewHolder vh = headerMultiAcctVHF.resolveViewHolder(convertView);

                            vh.setViewVisible(android.R.id.icon, false);

                            vh.setTextViewText(android.R.id.text1, R.string.accounts_balance_total);

                            vh.setTextViewText(android.R.id.text2, Utils.formatCurrency(getTotalBalance()));

                            // Applied on every bind, so a recycled view keeps this appearance for
                            // the total item.
                            vh.getTextView(android.R.id.text1).setTextAppearance(mContext, R.style.TextAppearance_App_H3);
                            vh.getTextView(android.R.id.text2).setTextAppearance(mContext, R.style.TextAppearance_App_H3);
                        }
                        break;
                        default:
                            break;
                    }
                    break;
                case MODE_SINGLE_ACCOUNT:
                    switch (type) {
                        case AccountHeaderAndBalances.TYPE_ROW:
                            // Recycled views of another type are replaced, because the cast below
                            // needs a TextView.
                            if (convertView == null || !(convertView instanceof TextView)) {
                                convertView = mInflater.inflate(R.layout.item_generic_single, parent, false);
                            }

                            ((TextView) convertView).setText(item.stringId);

                            // The text comes from the string resource id set by the first
                            // constructor.
                            break;
                        case AccountHeaderAndBalances.TYPE_TOTAL_BALANCE: {
                            if (convertView == null) {
                                convertView = mInflater.inflate(R.layout.item_account, parent, false);
                            }

                            // In single-account mode the total item shows the account's name with
                            // its current value and change instead of a summed total.
                            ViewHolderFactory.ViewHolder vh = headerSingleAcctVHF.resolveViewHolder(convertView);

                            vh.setViewVisible(android.R.id.icon, false);

                            vh.setTextViewText(android.R.id.text1, item.getDisplayName());

                            Spannable balanceChange = Utils.simpleFormatWithTextApperances(mContext, "%1\n%2", new String[]{Utils.formatCurrency(item.getCurrent()), Utils.formatCurrency(item.getChange())}, new int[]{R.style.TextAppearance_App_T5, getChangeTextAppearance(item.getChange())});

                            vh.setTextViewText(android.R.id.text2, balanceChange);
                        }
                        break;
                        default:
                            break;
                    }
                    break;
            }

            // Types not handled in the current mode fall through and return convertView, which is
            // null if none was given.
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Four types are declared: header, row, total balance and call warning.
            return AccountHeaderAndBalances.MAX_TYPES;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // Single-account mode enables only the four tab rows; multi-account mode enables
            // account rows and the total item, leaving the header and banner disabled.
            boolean success = false;
            if (getAccountDisplayMode() == MODE_SINGLE_ACCOUNT) {
                success = getItem(position).mType == AccountHeaderAndBalances.TYPE_ROW;
            } else {
                success = getItem(position).mType == AccountHeaderAndBalances.TYPE_ROW || getItem(position).mType == AccountHeaderAndBalances.TYPE_TOTAL_BALANCE;
            }
            return success;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Items without an account, such as the total and the single-account tab rows, leave
            // this empty.
            String acctId = "";

            AccountHeaderAndBalances item = getItem(position);
            if (item.account != null) {
                acctId = item.account.getId();
            }

            // Stays zero in multi-account mode; in single-account mode it becomes the clicked
            // row's index among the four tab rows.
            int accountIndex = 0;
            if (getAccountDisplayMode() == MODE_SINGLE_ACCOUNT) {
                // ensure we translate the list item index into the acct index
                accountIndex = position - 1;
                if (mCalls.size() > 0) {
                    --accountIndex;
                }
                // Index of the account-value item when present: 1 after a call banner, 0
                // otherwise.
                int valueRowPosition = (mCalls.size() > 0) ? 1 : 0;
                // Example: with a banner and a value item, clicking Positions at position 3 gives
                // 3 - 1 - 1 = 1; with neither, Positions is at position 1 and gives 1 - 1 + 1 = 1.
                if (getItem(valueRowPosition).mType != AccountHeaderAndBalances.TYPE_TOTAL_BALANCE) {
                    ++accountIndex;
                }
            }

            // The selected id is set before the detail activity starts.
            Base.getAccountManager().setSelectedAccount(acctId);
            Intent intent = AccountDetailActivity.Companion.createIntent(getActivity(), accountIndex, false, false);
            startActivity(intent);
        }

        /**
         * Resets both lists and adds the leading items; setBalances must follow for the
         * account-specific items.
         */
        public void prepare(List<LoginSession.Account> accountList) {
            mAccountList = accountList;
            int accountDisplayMode = getAccountDisplayMode();

            // Clearing lets prepare run more than once without duplicating items.
            mAccountBalanceList.clear();
            mCalls.clear();

            for (LoginSession.Account account : accountList) {
                Balances balance = Base.getAccountManager().getBalances(account);
                if (balance != null) {
                    for (Balances.Call call : balance.getCalls()) {
                        // only show multi-acct prefixes if we have multiple accts
                        if (accountList.size() > 1) {
                            // Changes the call object taken from the cached balances, so the label
                            // is shared with any other user of those balances.
                            call.accountLabel = account.getDisplayName();
                        }
                        mCalls.add(call);
                    }
                }
            }

            // At most one banner item is added, however many calls exist.
            if (mCalls.size() > 0) {
                // add call warning cell
                mAccountBalanceList.add(new AccountHeaderAndBalances(null, null, AccountHeaderAndBalances.TYPE_CALL_WARNING));
            }

            // set up single/multi account items
            switch (accountDisplayMode) {
                case MODE_SINGLE_ACCOUNT:
                    break;
                case MODE_MULTIPLE_ACCOUNTS:
                    // The total comes before the header, so both appear above the account rows
                    // that setBalances appends later.
                    mAccountBalanceList.add(new AccountHeaderAndBalances(null, null, AccountHeaderAndBalances.TYPE_TOTAL_BALANCE));
                    mAccountBalanceList.add(new AccountHeaderAndBalances(null, null, AccountHeaderAndBalances.TYPE_CATEGORY_HEADER));
                    break;
            }
        }

        /**
         * Appends the items for one account using only its first balance named account-value, with
         * the layout picked by the current mode.
         */
        public void setBalances(LoginSession.Account account, Balances balanceList) {
            int accountDisplayMode = getAccountDisplayMode();

            switch (accountDisplayMode) {
                case MODE_SINGLE_ACCOUNT:
                    for (Balances.Balance balance : balanceList.getBalances()) {
                        // Without an account-value balance the value item is left out, but the
                        // four tab rows below are still added.
                        if ("account-value".equals(balance.getName())) {
                            mAccountBalanceList.add(new AccountHeaderAndBalances(account, balance, AccountHeaderAndBalances.TYPE_TOTAL_BALANCE));
                            break;
                        }
                    }

                    // These four rows fix the order that onItemClick uses to compute the index it
                    // passes to the detail activity.
                    mAccountBalanceList.add(new AccountHeaderAndBalances(AccountHeaderAndBalances.TYPE_ROW, R.string.tab_balances));
                    mAccountBalanceList.add(new AccountHeaderAndBalances(AccountHeaderAndBalances.TYPE_ROW, R.string.tab_positions));
                    mAccountBalanceList.add(new AccountHeaderAndBalances(AccountHeaderAndBalances.TYPE_ROW, R.string.tab_orders));
                    mAccountBalanceList.add(new AccountHeaderAndBalances(AccountHeaderAndBalances.TYPE_ROW, R.string.tab_history));
                    break;
                case MODE_MULTIPLE_ACCOUNTS:
                    for (Balances.Balance balance : balanceList.getBalances()) {
                        if ("account-value".equals(balance.getName())) {
                            // The icon depends on this account's call count, while the banner
                            // lists calls from all accounts.
                            boolean hasCall = balanceList.getCallsCount() > 0;
                            AccountHeaderAndBalances accountHeaderAndBalances = new AccountHeaderAndBalances(account, balance, hasCall);

                            mAccountBalanceList.add(accountHeaderAndBalances);
                            break;
                        }
                    }
                    break;
            }
        }

        private int getAccountDisplayMode() {
            // Zero accounts also count as single-account mode, though updateData adds no items
            // then.
            return (mAccountList.size() <= 1) ? MODE_SINGLE_ACCOUNT : MODE_MULTIPLE_ACCOUNTS;
        }

        private int getChangeTextAppearance(double change) {
            // Three styles are chosen: one for zero change, one for negative and one for positive.
            return change == 0 ? R.style.TextAppearance_App_T6_GG
                    : change < 0 ? R.style.TextAppearance_App_T6_R
                    : R.style.TextAppearance_App_T6_G;
        }

    }

}
