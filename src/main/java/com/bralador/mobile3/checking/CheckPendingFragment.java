/*
 * Lists the pending check deposits of one account, which the user picks from a spinner. onResume
 * shows a progress bar and asks the cash manager to load checking info. The event-bus
 * CheckingInfoEvent then attaches the deposit adapter and calls onAccountChanged. That method
 * either shows an ineligibility dialog and the cached deposits at once, or requests the account's
 * history; the list is then filled by populate when a CheckingStatusEvent for the selected account
 * arrives. selectedAccount is shared by the spinner listener, these handlers and onCreateView.
 * Logging out, a missing login, a failed info load or the history button all leave the screen.
 */
package com.bralador.mobile3.checking;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.CashManager;
import com.bralador.mobile.event.CheckingInfoEvent;
import com.bralador.mobile.event.CheckingStatusEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.Checking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.DefinitionActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.balances.DefinitionsContract;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.CheckDeposit;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the target fragment of its message dialogs, whose button taps arrive in
 * onClick(MessageDialogFragment, int).
 */
public class CheckPendingFragment extends BaseListContentFragment implements MessageDialogFragment.OnMessageDialogClick, View.OnClickListener {

    public static final String TAG = CheckPendingFragment.class.getSimpleName();

    /**
     * Fragment-manager tags for the dialogs; the dialog click handler compares a dialog's tag with
     * these to decide whether to navigate back.
     */
    private static final String TAG_IneligibleDialog = "IneligibleDialog";
    private static final String TAG_UNAVAILABLE_DIALOG = "UnavailableDialog";
    private static final String TAG_WARNING_DIALOG = "WarningDialog";
    private static final String TAG_DEFINITIONS_DIALOG = "DefinitionsDialog";
    private MessageDialogFragment termsFrag;
    private DepositAdapter adapter = null;

    /**
     * Account whose deposits are shown; it comes from the argument id, from the spinner's item at
     * the computed position, or from a spinner pick.
     */
    private LoginSession.Account selectedAccount;

    private View mLoading;
    private Spinner mAccountSpinner;
    private ViewGroup mFooter;
    private AccountAdapter mAccountAdapter;

    /**
     * On a pick, stores the account both here and as the account manager's selection, then reloads
     * through onAccountChanged.
     */
    private AdapterView.OnItemSelectedListener accountSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedAccount = (LoginSession.Account) parent.getItemAtPosition(position);
            Base.getAccountManager().setSelectedAccount(selectedAccount);
            onAccountChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    };

    /**
     * The account id is stored under the "extraData" key, which onCreateView reads back; if
     * getAccountById returns null for it, onCreateView falls back to a spinner item.
     */
    public static CheckPendingFragment newInstance(String accountId) {
        Bundle args = new Bundle();
        args.putString("extraData", accountId);

        CheckPendingFragment f = new CheckPendingFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingText(getResources().getString(R.string.checking_loading_deposits));
        // The instance is retained across configuration changes, so selectedAccount survives a
        // new view. onCreateView therefore only fills it when it is still null.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // While logged out, the list shows the login prompt as its empty text and has no adapter.
        if (!Base.getAccountManager().isLoggedIn()) {
            setEmptyText(getString(R.string.login_message_title));
            setListAdapter(null);
        }

        Tracker.track(new ViewState("android:phone:checks_pending", VendorType.ANALYTICS));
    }

    @Override
    public boolean isContentEmpty() {
        // Content counts as empty before onCreateView has created the adapter and whenever the
        // adapter holds no deposits.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = super.onCreateViewWrapped(R.layout.fragment_check_pending, inflater, container, savedInstanceState);

        // The footer is added before the later lookups, and mFooter has to exist before its
        // visibility is set further down.
        addFooter(view, inflater, container, savedInstanceState);

        String accountId = getArguments().getString("extraData");

        getActivity().setTitle(R.string.checking_pending);

        // Each new view gets a fresh, empty adapter; it only receives data in populate.
        adapter = new DepositAdapter(getActivity());

        // If a specific account was originally passed in, use it
        if (selectedAccount == null) selectedAccount = Base.getAccountManager().getAccountById(accountId);

        mLoading = view.findViewById(R.id.check_pending_progress_bar);
        mAccountSpinner = (Spinner)view.findViewById(R.id.check_pending_spinner);

        mAccountAdapter = new AccountAdapter(getActivity());

        mAccountSpinner.setAdapter(mAccountAdapter);

        // set the initial selection according to the selected account
        int accountPosition = 0;
        // Looks for the spinner entry with the same id as the selected account; if none matches,
        // position 0 stays. Example: accounts A, B, C with B selected give position 1.
        if (selectedAccount != null) {
            int count = mAccountAdapter.getCount();
            for (int i = 0; i < count; i++) {
                LoginSession.Account account = (LoginSession.Account) mAccountAdapter.getItem(i);
                if (account.getId().equals(selectedAccount.getId())) {
                    accountPosition = i;
                    break;
                }
            }
        }

        // With no resolved account, takes the item at accountPosition, which is 0 on this path;
        // with an empty account list selectedAccount stays null.
        if (selectedAccount == null && mAccountAdapter.getCount() > 0) {
            selectedAccount = (LoginSession.Account) mAccountAdapter.getItem(accountPosition);
        }

        mAccountSpinner.setSelection(accountPosition, false);
        mAccountSpinner.setOnItemSelectedListener(accountSelectionListener);

        // Footer and content stay hidden until populate runs after the data arrives.
        mFooter.setVisibility(View.GONE);
        setContentShown(false);

        return view;

    }

    /**
     * Adds the footer as the last child of the root, so the root view must be a ViewGroup; both
     * footer buttons are routed to onClick(View).
     */
    protected void addFooter(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFooter = (ViewGroup)inflater.inflate(R.layout.include_check_pending_footer, container, false);
        ((ViewGroup) view).addView(mFooter);

        InstrumentationCallbacks.setOnClickListenerCalled(mFooter.findViewById(R.id.button_definitions), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mFooter.findViewById(R.id.button_history), this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.button_definitions:
            showDefinitions();
            break;
        case R.id.button_history:
            // This activity is finished before the account detail screen starts, so back
            // navigation does not return to it.
            getActivity().finish();
            startActivity(AccountDetailActivity.Companion.createIntent(getActivity(), 3));
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume checks the login again and reloads checking info; the spinner stays hidden
        // until onCheckingInfo handles the result.
        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
            return;
        }

        mLoading.setVisibility(View.VISIBLE);
        mAccountSpinner.setVisibility(View.GONE);

        Base.getCashManager().loadCheckingInfo();
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        getActivity().finish();
    }

    @Subscribe
    public void onCheckingInfo(CheckingInfoEvent event) {
        // Only events of type 0 are handled; any other type is ignored and leaves the progress bar
        // as it is.
        if (event.type == 0) {
            mLoading.setVisibility(View.GONE);

            if (event.success) {
                mAccountSpinner.setVisibility(View.VISIBLE);
                setEmptyText(getString(R.string.checking_no_deposits));
                // The adapter is attached only after a successful load, so the "no deposits" empty
                // text applies from then on.
                setListAdapter(adapter);
                getListView().setId(R.id.checking_history_list);
                getListView().setDivider(null);
                InstrumentationCallbacks.setOnItemClickListenerCalled(getListView(), adapter);
                onAccountChanged();
            } else {
                // This dialog cannot be cancelled, so the user must press its button, and the
                // dialog click handler then navigates back.
                showInfoError();
            }
        }
    }

    @Subscribe
    public void onCheckingStatus(CheckingStatusEvent event) {
        // selectedAccount must be non-null here because equals is called on it; status events for
        // other accounts are ignored.
        if (selectedAccount.equals(event.account)) {
            populate();
        }
    }

    private void populate() {
        // Reads the cached checking data; getChecking has to return non-null for the selected
        // account at this point, since deposits is read directly.
        Checking ci = Base.getCashManager().getChecking(selectedAccount);
        adapter.setData(ci.deposits);
        setContentShown(true);
        mFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Hides content and footer first, so stale rows are not shown for a newly picked account while
     * its data is pending.
     */
    protected void onAccountChanged() {
        if ( !Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
            return;
        }

        setContentShown(false);
        mFooter.setVisibility(View.GONE);

        CashManager cm = Base.getCashManager();
        Checking ci = cm.getChecking(selectedAccount);
        // With no cached checking data (null), eligibility cannot be judged and history is
        // requested; the ineligible path fills the list from the cache instead of waiting for an
        // event.
        if (ci != null && !ci.isEligible()) {
            showIneligible(ci, ci.getIneligibleCodes(false));
            populate();
            return;
        }
        cm.getCheckingHistory(selectedAccount);
    }

    /**
     * Builds the dialog body as a bold title line followed by one bullet line per entry, passing
     * each map key as the error and each value as the code. The dialog cannot be cancelled, and
     * its target is this fragment, so its button lands in onClick, which only dismisses it.
     */
    protected  void showIneligible(Checking ci, Map<String, String> ineligibles) {
        final String title = getString(R.string.checking_ineligible_title);
        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        for (Map.Entry<String, String> e : ineligibles.entrySet()) {
            sb.append("\n\u2022 ").append(getErrorMsg(ci, e.getKey(), e.getValue()));
        }
        // The bold span covers only the title range; the bullet lines were appended after the
        // title and stay plain.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        MessageDialogFragment f = MessageDialogFragment.newConfirmation(selectedAccount.getDisplayName(), sb, android.R.string.ok);
        f.setCanceledOnTouchOutside(false);
        f.setCancelable(false);
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), TAG_IneligibleDialog);
    }

    /**
     * Looks up a string resource named checking_err_ followed by the error key, and a null or
     * empty key becomes "unknown". When no such resource exists, the generic unknown message is
     * used with the key and code appended. Example: key X1 with code 7 and no resource gives the
     * generic text followed by " (X1: 7)", or " (X1)" when the code is null.
     */
    protected String getErrorMsg(Checking ci, String error, String code) {
        if (Strings.isNullOrEmpty(error)) {
            error = "unknown";
        }
        String resName = "checking_err_"+error;
        boolean unknown = false;
        int resId = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
        // getIdentifier returns 0 when no resource has that name.
        if (resId == 0) {
            unknown = true;
            resId = R.string.checking_err_unknown;
        }
        String msg = getString(resId);

        if (unknown) {
            StringBuilder b = new StringBuilder(msg);
            b.append(" (").append(error);
            if (code != null) b.append(": ").append(code);
            b.append(")");
            msg = b.toString();
        }

        // client-side error message formatting:
        if ("RDC108".equals(error)) {
            // For these two keys the message is used as a format pattern and filled from the
            // checking limits: the maximum amount as currency, or the maximum check count as a
            // number.
            msg = String.format(msg, Utils.formatCurrency(ci.getMaxAmount()));
        } else if ("RDC158".equals(error)) {
            msg = String.format(msg, Utils.formatNumber(ci.getMaxChecks()));
        }

        return msg;
    }

    /**
     * Shown when checking info fails to load; because the dialog carries TAG_UNAVAILABLE_DIALOG,
     * tapping its button also navigates back.
     */
    protected void showInfoError() {
        MessageDialogFragment f = MessageDialogFragment.newInstance(
                R.string.checking_err_unknown_title, R.string.checking_err_unknown);
        f.setButtonDismiss(2, R.string.dialog_ok, true);
        f.setCancelable(false);
        f.setCanceledOnTouchOutside(false);
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), TAG_UNAVAILABLE_DIALOG);
    }

    /**
     * Uses TAG_WARNING_DIALOG and sets no target fragment here, unlike the other dialogs.
     */
    protected void showTermsError() {
        MessageDialogFragment f = MessageDialogFragment.newInstance(
                R.string.checking_err_generic_title, R.string.checking_save_terms_failed);
        f.setButtonDismiss(2, R.string.dialog_ok, true);
        f.setCanceledOnTouchOutside(false);
        f.show(getFragmentManager(), TAG_WARNING_DIALOG);
    }

    /**
     * Opens the definitions screen for check deposit statuses in its list layout, titled with the
     * status definitions string.
     */
    public void showDefinitions() {
        startActivity(DefinitionActivity.Companion.createIntent(
            getActivity(),
            DefinitionsContract.DefinitionViewsLayout.CHECK_DEPOSIT_STATUS.toString(),
            DefinitionsContract.DefinitionViewType.LIST.toString(),
            getString(R.string.checking_status_definitions)
            )
        );
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int button) {
        // Every handled dialog tap dismisses the dialog; only the unavailable dialog also triggers
        // back navigation.
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        String tag = dialog.getTag();
        if(TAG_UNAVAILABLE_DIALOG.equals(tag)) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Spinner adapter over the account manager's account list, which is read once at construction.
     * The closed spinner shows only the name, while the dropdown also shows the description and an
     * ineligible marker.
     */
    private static class AccountAdapter extends BaseAdapter {

        private final int[] mViewHolderFactory = {R.id.account_label, R.id.account_description};

        private Context mContext;
        private LayoutInflater mInflater;
        private List<LoginSession.Account> mValues;

        public AccountAdapter(Context context) {

            mContext = context;
            mInflater = LayoutInflater.from(context);
            mValues = Base.getAccountManager().getAccounts();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }

            ViewHolder holder = ViewHolder.resolveViewHolder(view, mViewHolderFactory);

            LoginSession.Account account = (LoginSession.Account)getItem(position);

            // A null entry shows the account prompt text instead of a name.
            if (account == null) {
                holder.setTextViewText(R.id.account_label, mContext.getString(R.string.filter_prompt_account));
            } else {
                holder.setTextViewText(R.id.account_label, account.getDisplayName());
            }

            // prevent the description from showing up in the selected view
            holder.setViewVisible(R.id.account_description, false);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }

            LoginSession.Account account = (LoginSession.Account)getItem(position);
            ViewHolder holder = ViewHolder.resolveViewHolder(view, mViewHolderFactory);

            if (account == null) {
                holder.setTextViewText(R.id.account_label, mContext.getString(R.string.filter_prompt_account));
                holder.setViewVisible(R.id.account_description, false);
            } else {
                SpannableStringBuilder title = new SpannableStringBuilder(account.getDisplayName());
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Accounts whose cached checking data is ineligible get a suffix at 75% size, from
                // the end of the name to the end of the text. Example: a 10-character name puts
                // the smaller span over indices 10 onward. Because the bold span's end is
                // exclusive, the appended suffix is not bold.
                Checking checking = Base.getCashManager().getChecking(account);
                if (checking != null && !checking.isEligible()) {
                    int len = account.getDisplayName().length();
                    title.append(" ").append(mContext.getString(R.string.checking_ineligible));
                    title.setSpan(new RelativeSizeSpan(.75f), len, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                holder.setTextViewText(R.id.account_label, title);
                holder.setTextViewText(R.id.account_description, account.getDescription());
                // The description row is visible only when the description is non-null and
                // non-empty.
                holder.setViewVisible(R.id.account_description, account.getDescription() != null && !account.getDescription().isEmpty());
            }

            return view;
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

    /**
     * List adapter with a header row at position 0 followed by one row per deposit, so list
     * position p shows deposit p-1. Example: 3 deposits give a count of 4, with positions 1 to 3
     * mapping to deposits 0 to 2. No deposits (or a null list) give a count of 0, so no header
     * appears either.
     */
    private class DepositAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NORMAL = 1;
        /**
         * Two view types, header and normal, so the list recycles each kind of row only as its own
         * kind.
         */
        public static final int TYPE_MAX = TYPE_NORMAL + 1;

        private final int[] mViewHolderFactory = {R.id.type, R.id.date, R.id.amount, R.id.status};

        private LayoutInflater mInflater;
        private List<CheckDeposit> mDeposits = new ArrayList<CheckDeposit>();


        public DepositAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference itself, which may be null; count and isEmpty both handle
         * null.
         */
        private void setData(List<CheckDeposit> data) {
            mDeposits = data;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return mDeposits == null || mDeposits.size() == 0;
        }

        @Override
        public Object getItem(int position) {
            // The header position and any position past the last deposit return null.
            if (position > 0 && mDeposits != null && position < mDeposits.size() + 1) {
                return mDeposits.get(position - 1);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return mDeposits != null ? mDeposits.size() + (mDeposits.size() > 0 ? 1 : 0) : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row at position 0 cannot be clicked or selected.
            return position != 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);
            CheckDeposit d = (CheckDeposit) getItem(position);

            switch (type) {
            case TYPE_NORMAL:
                // ListView hands back recycled views only for the same view type, so a reused
                // header layout never reaches this branch.
                view = view != null ? view : mInflater.inflate(R.layout.item_deposit_pending, parent, false);

                ViewHolder items = ViewHolder.resolveViewHolder(view, mViewHolderFactory);

                String date = "";
                // Parses insertTime with the timestamp format and reformats it for display; if
                // parsing fails, the date cell stays empty.
                try {
                    Date d2 = Format.DF_JODA_TIMESTAMP.parse(d.getInsertTime());
                    date = Format.DF_PENDING_CHECKS.format(d2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                items.setTextViewText(R.id.date, date);

                items.setTextViewText(R.id.amount, Utils.formatCurrency(d.getAmount()));

                items.setTextViewText(R.id.status, d.getStatus());

                break;
            case TYPE_HEADER:
                view = view != null ? view : mInflater.inflate(R.layout.item_deposit_pending_header, parent, false);
                break;
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
