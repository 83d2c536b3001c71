/*
 * Lists either active or inactive scheduled transfers for one account, chosen by the mode
 * argument, where 0 means active and any other value means inactive. The starting account comes
 * from the arguments and is shown in a spinner of all accounts. Each spinner change stores the
 * choice in the account manager and calls populate, which fetches that account's Banking, sorts
 * the chosen list and passes it to the list adapter. The list adapter puts a header row ahead of
 * the transactions, and a row click hands the transaction to the host activity through the static
 * Banking.bankTransaction field. onCreateView builds the adapter that onViewCreated then attaches,
 * so no adapter exists when the user is logged out.
 */
package com.bralador.mobile3.transfer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpComingTransferFragment extends BaseListContentFragment {
    public static final String TAG = UpComingTransferFragment.class.getSimpleName();

    List<Banking.BankTransaction> transactions = null;
    UpcomingTransferAdapter adapter = null;
    /**
     * Static, so every instance of this fragment shares the host that attached most recently;
     * onDetach clears it.
     */
    private static TransferFragment.OnTransfer mListener;
    Spinner mAccountSpinner;
    private LoginSession.Account selectedAccount;
    private AccountAdapter mAccountAdapter;
    /**
     * Read from "extraMode" in onCreateView; 0 selects active transactions and the title, anything
     * else the inactive ones.
     */
    int mMode;

    /**
     * The account id and mode are stored under "extraData" and "extraMode", which onCreateView
     * reads back.
     */
    public static UpComingTransferFragment newInstance(String account, int mode) {
        UpComingTransferFragment fragment = new UpComingTransferFragment();
        final Bundle args = new Bundle();
        args.putString("extraData", account);
        args.putInt("extraMode", mode);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host without OnTransfer fails at attach time rather than later at the first row click.
        if (activity instanceof TransferFragment.OnTransfer) {
            mListener = (TransferFragment.OnTransfer) activity;
        } else {
            throw new IllegalArgumentException("Parent must implement OnTransfer");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLoadingText("Transfer Loading");
        // Because the instance is retained, selectedAccount outlives a configuration change, so
        // the null check in onCreateView keeps the user's last spinner choice instead of
        // re-reading the argument.
        setRetainInstance(true);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This matches the login check in onCreateView: when logged out, adapter was never
        // created, so the list gets no adapter and shows only the login message.
        if (!Base.getAccountManager().isLoggedIn()) {
            setEmptyText(getString(R.string.login_message_title));
            setListAdapter(null);
        } else {
            setEmptyText(getString(R.string.transfer_empty));
            setListAdapter(adapter);

            getListView().setHeaderDividersEnabled(false);
            getListView().setFooterDividersEnabled(false);

            // The adapter must be attached before populate, because populate calls setData on it;
            // the spinner listener may call populate again when it reports its selection.
            populate();

            InstrumentationCallbacks.setOnItemClickListenerCalled(getListView(), adapter);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentShown(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateViewWrapped(R.layout.fragment_upcoming_transfer, inflater, container, savedInstanceState);

        if (Base.getAccountManager().isLoggedIn()) {
            String account = getArguments().getString("extraData");
            mMode = getArguments().getInt("extraMode");

            if (mMode == 0) {
                getActivity().setTitle(R.string.upcoming_transfers);
            } else {
                getActivity().setTitle(R.string.inactive_transfers);
            }

            adapter = new UpcomingTransferAdapter(getActivity());

            // Only the first creation resolves the argument id; a retained instance keeps its
            // earlier account.
            if (selectedAccount == null) {
                selectedAccount = Base.getAccountManager().getAccountById(account);
            }

            mAccountSpinner = (Spinner) view.findViewById(R.id.upcoming_transfer_spinner);
            mAccountAdapter = new AccountAdapter(getActivity());
            mAccountSpinner.setAdapter(mAccountAdapter);

            // Stays 0, the first account, when no account is selected or its id is not in the
            // spinner's list.
            int position = 0;
            if (selectedAccount != null) {
                for (int i = 0, ii = mAccountAdapter.getCount(); i < ii; i++) {
                    if (((LoginSession.Account) mAccountAdapter.getItem(i)).getId().equals(selectedAccount.getId())) {
                        position = i;
                        break;
                    }
                }
            }
            mAccountSpinner.setSelection(position);

            mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedAccount = (LoginSession.Account) parent.getItemAtPosition(position);
                    Base.getAccountManager().setSelectedAccount(selectedAccount);
                    populate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // DO NOTHING
                }
            });
        }
        return view;
    }

    /**
     * The mode picks which list to load; a missing Banking, a null list or an empty list all reach
     * setData(null), so getCount returns 0 and the empty text is shown.
     */
    private void populate() {
        Banking banking = Base.getCashManager().getBanking(selectedAccount);
        transactions = null;
        if (banking != null) {
            if (mMode == 0) {
                transactions = banking.getActiveTransactions();
            } else {
                transactions = banking.getInactiveTransactions();
            }
        }
        if (transactions != null && transactions.size() > 0) {
            // Collections.sort reorders the list object that Banking returned, in place.
            Collections.sort(transactions, Banking.TransactionComparator);
            adapter.setData(transactions);
        } else {
            adapter.setData(null);
        }

        setContentShownNoAnimation(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }
    }

    /**
     * Row 0 is always a disabled header, and row i shows transaction i - 1. With 3 transactions,
     * getCount is 4, position 1 maps to index 0, position 3 maps to index 2, and position 0
     * returns null.
     */
    private class UpcomingTransferAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_MAX = 2;

        private LayoutInflater mInflater;
        private List<Banking.BankTransaction> mUpcomingTransaction = new ArrayList<>();
        private Context mContext;

        /**
         * These are the view ids the ViewHolder looks up in each transaction row.
         */
        private final int[] mViewHolderFactory = new int[]{
            R.id.date,
            R.id.fromTransfer,
            R.id.toTransfer,
            R.id.amount,
            R.id.recurring_logo
        };

        public UpcomingTransferAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            // For the header row this is null, and only the TYPE_NORMAL branch reads it.
            final Banking.BankTransaction transaction =(Banking.BankTransaction)getItem(position);
            switch (type) {
                case TYPE_NORMAL:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_upcoming_transfer, parent, false);
                    }

                    String date = Utils.formatShortDate(transaction.getNextTransactionDate());
                    String transaction_from = "";
                    String transaction_to = "";

                    // Only deposits flip the direction: money comes from the transfer account into
                    // the local one, while internal transfers and withdrawals go from the local
                    // account to the transfer account.
                    if (transaction.isInternal()) { //is in case Internal Account Transfer
                        transaction_from = transaction.getLocalAccount().getDisplayName();
                        transaction_to = transaction.getTransferAccount().getNickname();
                    } else if (transaction.isDeposit()) { //is in case of ACH&Wire Deposit
                        transaction_from = transaction.getTransferAccount().getNickname();
                        transaction_to = transaction.getLocalAccount().getDisplayName();
                    } else { //condition is in case of Withdrawal
                        transaction_from = transaction.getLocalAccount().getDisplayName();
                        transaction_to = transaction.getTransferAccount().getNickname();
                    }

                    // The label and the account name fill %1 and %2 in order, each with the
                    // matching style: the label in caption style and the name in bold link style.
                    SpannableString fromTransfer= Utils.simpleFormatWithTextApperances(
                             mContext,
                             "%1 %2",
                             new String[]{getResources().getString(R.string.transfer_from), transaction_from},
                             new int[]{R.style.CaptionText_Primary, R.style.CaptionBoldText_Link});
                    SpannableString toTransfer= Utils.simpleFormatWithTextApperances(
                            mContext,
                            "%1 %2",
                            new String[]{getResources().getString(R.string.transfer_to), transaction_to},
                            new int[]{R.style.CaptionText_Primary, R.style.CaptionBoldText_Link});

                    // Deposits and withdrawals both take the ACH label; only internal transfers
                    // take the ICT label.
                    if (transaction.isInternal())
                    date+=", "+getResources().getString(R.string.transfer_ict);
                    else
                    date+=", "+getResources().getString(R.string.transfer_ach);

                    ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                    holder.setTextViewText(R.id.date, date);
                    holder.setTextViewText(R.id.fromTransfer, fromTransfer);
                    holder.setTextViewText(R.id.toTransfer, toTransfer);
                    holder.setTextViewText(R.id.amount, Utils.formatCurrency(transaction.getAmount()));
                    holder.setViewVisible(R.id.recurring_logo, transaction.isRecurring());
                    break;

                case TYPE_HEADER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_upcoming_transfer_header, parent, false);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Null is accepted, and getCount and getItem both treat it as an empty list.
         */
        private void setData(List<Banking.BankTransaction> upcomingTransaction) {
            mUpcomingTransaction = upcomingTransaction;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Shifts the position down by one to skip the header, and returns null for the header
            // or any position past the last transaction.
            return position > 0 && mUpcomingTransaction != null && position < mUpcomingTransaction.size() + 1 ? mUpcomingTransaction.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling row 0 keeps clicks on the header from reaching onItemClick, where getItem
            // would return null.
            return position != 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_NORMAL;
        }

        @Override
        public int getCount() {
            // An empty or null list gives 0 rather than 1, so a lone header never hides the empty
            // text.
            int count = 0;
            if (mUpcomingTransaction != null) {
                count = mUpcomingTransaction.size();
                if (count != 0) {
                    count += 1;
                }
            }
            return count;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only enabled rows (position 1 and up) reach here, so getItem returns a real
            // transaction. It goes into the static field before the host is called with code 4.
            Banking.BankTransaction transaction = (Banking.BankTransaction) getItem(position);
            Banking.bankTransaction = transaction;
            mListener.onTransferClick("",4);
        }
    }
    /**
     * Reads the account list once, at construction. The closed spinner shows the display name
     * only, and the drop-down shows the name and the description.
     */
    private static class AccountAdapter extends BaseAdapter {
        private List<LoginSession.Account> mValues;
        private LayoutInflater mInflater;
        private final int[] mViewHolderFactory = new int[]{
                R.id.account_name,
                R.id.account_description
        };
        public AccountAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mValues = Base.getAccountManager().getAccounts();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.transfer_type_item, parent, false);
            }
            LoginSession.Account value = (LoginSession.Account) getItem(position);
            ((TextView) convertView).setText(value.getDisplayName());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }
            LoginSession.Account value = (LoginSession.Account) getItem(position);
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            holder.setTextViewText(R.id.account_name, value.getDisplayName());
            holder.setTextViewText(R.id.account_description, value.getDescription());
            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
