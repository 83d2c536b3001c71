/*
 * Shows the cash-transfer landing screen for the chosen account and switches it among a loading
 * state, an unavailable or setup-needed state, and an eligible state with balances, transfer
 * counts and IRA contribution panels. load() hides the content and asks the cash manager for
 * banking info. The BankingStatusEvent that follows refills the account spinner and calls
 * populate(), which picks the state from the Banking result for the account. Events are received
 * only between onResume and onPause. The expanded or collapsed state of the two IRA panels lives
 * in showPrior and showCurrent and survives recreation through the saved-instance Bundle. Taps are
 * handed to the host activity through OnTransfer with an account id and an int code.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.CashManager;
import com.bralador.mobile.event.BankingStatusEvent;
import com.bralador.mobile.event.TransferEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismBalancesViewObject;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.DefinitionActivity;
import com.bralador.mobile3.presenter.balances.DefinitionsContract;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.util.Utils;

import java.util.List;
import java.util.Objects;

/**
 * Provides a home page for Cash Transfer activities.
 */
public class TransferFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = TransferFragment.class.getSimpleName();

    /**
     * Ids given to the ViewHolder in onCreateView; they cover the views this fragment reaches
     * through mHolder, from the account spinner and balance containers to the IRA panels and
     * action buttons.
     */
    private static final int[] mViewIds = {
        R.id.account_spinner_box, R.id.account_spinner,
        R.id.transfer_fragment, R.id.transfer_fragment_eligible,   R.id.cash_transfer_unavailable,
        R.id.fragment_transfer_balances_container_cash,
            R.id.fragment_transfer_balances_cash_account_value,
            R.id.fragment_transfer_balances_cash_available_value,
            R.id.fragment_transfer_balances_margin_help_icon,
            R.id.fragment_transfer_balances_cash_help_icon,
        R.id.fragment_transfer_balances_container_margin,
            R.id.fragment_transfer_balances_margin_account_value,
            R.id.fragment_transfer_balances_margin_cash_available_value,
            R.id.fragment_transfer_balances_margin_available_value,
            R.id.fragment_transfer_balances_margin_total_value,
        R.id.upcoming_transfer_row, R.id.upcoming_transfer_count,
        R.id.inactive_transfer_row, R.id.inactive_transfer_count,
        R.id.transfer_prior_year, R.id.priorYear_header, R.id.priorYearTitle, R.id.priorYearPercent, R.id.fragment_transfer_prior_year_chevron, R.id.priorYear_row, R.id.priorYearLabel, R.id.priorYearValue, // iras
        R.id.transfer_current_year, R.id.currentYear_header, R.id.currentYearTitle, R.id.currentYearPercent, R.id.fragment_transfer_current_year_chevron, R.id.currentYear_row, R.id.currentYearLabel, R.id.currentYearValue,
        R.id.button_transfer, R.id.button_transfer_brokerage, R.id.transfer_brokerage_message, R.id.fragment_transfer_manage_connections_button,
        R.id.login_progress_bar,
        R.id.wire_instruction, R.id.wire_instruction_transfer_unavailable, R.id.transfer_unavailable, R.id.fragment_transfer_setup_required_title, R.id.fragment_transfer_setup_required_body,
        R.id.fragment_transfer_current_bottom_divider, R.id.fragment_transfer_prior_bottom_divider,
    };

    private ViewHolder mHolder;
    /**
     * Account that the click handlers pass to the host; it is set at construction, on spinner
     * selection and on each banking status event.
     */
    private LoginSession.Account selectedAccount;
    private final CashManager mgr;
    private AccountAdapter mAccountAdapter;
    private Spinner mAccountSpinner;
    private OnTransfer mListener;

    private Context mContext;
    /**
     * Prior-year IRA panel state: -1 means not yet decided or the panel is absent, 1 expanded, 0
     * collapsed.
     */
    private int showPrior = -1;
    /**
     * Current-year IRA panel state, with the same -1, 0 and 1 values as showPrior.
     */
    private int showCurrent = -1;

    /**
     * Reads the selected account and the cash manager when the fragment is constructed, so both
     * are set before any lifecycle callback runs.
     */
    public TransferFragment() {
        selectedAccount = Base.getAccountManager().getSelectedAccount();
        mgr = Base.getCashManager();
    }

    /**
     * Contract the host activity must implement; it receives the selected account id and an int
     * code that tells which tap happened.
     */
    public interface OnTransfer {
        void onTransferClick(String accountStr, int bundle);
    }

    /**
     * Fails fast with IllegalArgumentException when the host activity does not implement
     * OnTransfer, so later taps can forward to mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnTransfer) {
            mListener = (OnTransfer) activity;
        } else {
            throw new IllegalArgumentException("Parent must implement OnTransfer");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Restores the IRA panel states; a missing key falls back to -1, which lets
        // populateIraField choose the defaults again.
        if (savedInstanceState != null) {
            showPrior = savedInstanceState.getInt("showPrior", -1);
            showCurrent = savedInstanceState.getInt("showCurrent", -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the soft keyboard using the fragment view's window token; requireNonNull throws if
        // the activity or view is absent at this point.
        Utils.hideInputMethod(Objects.requireNonNull(
                getActivity()), Objects.requireNonNull(getView()).getWindowToken());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the panel states under the same keys that onCreate reads back.
        outState.putInt("showPrior", showPrior);
        outState.putInt("showCurrent", showCurrent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transfer, container, false);
        Objects.requireNonNull(getActivity()).setTitle(R.string.transfers_title);
        // The holder is rebuilt for each new view, and every later lookup through mHolder relies
        // on it.
        mHolder = new ViewHolder(v, mViewIds);
        mAccountSpinner = (Spinner) mHolder.getView(R.id.account_spinner);

        // Content stays hidden while logged out; load() applies the same rule again on each
        // resume.
        mHolder.setViewVisible(R.id.account_spinner_box, Base.getAccountManager().isLoggedIn());
        mHolder.setViewVisible(R.id.transfer_fragment, Base.getAccountManager().isLoggedIn());

        // Registers these rows and buttons for this fragment's onClick, whose switch handles each
        // of these ids.
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.upcoming_transfer_row), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.inactive_transfer_row), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.wire_instruction), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.wire_instruction_transfer_unavailable), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.button_transfer), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.button_transfer_brokerage), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.fragment_transfer_manage_connections_button), this);
        // The adapter is created only once and kept when the view is recreated, so the account
        // list it holds survives a view rebuild.
        if (mAccountAdapter == null) {
            mAccountAdapter = new AccountAdapter(getActivity());
        }

        mAccountSpinner.setAdapter(mAccountAdapter);
        // Picking an account stores it in both the field and the AccountManager and then redraws
        // the page for it from the cached banking data.
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAccount = (LoginSession.Account) parent.getItemAtPosition(position);
                Base.getAccountManager().setSelectedAccount(selectedAccount);
                populate(selectedAccount);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause limits event handling to the resumed
        // state; load() runs after subscribing so the resulting status event is received.
        Base.subscribe(this);

        load(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Base.unsubscribe(this);
    }

    /**
     * Starts a banking-info fetch and puts the page into its loading state; reload is passed
     * straight to loadBankingInfo. The brokerage and manage-connections controls are hidden first
     * so they do not linger from an earlier state.
     */
    protected void load(boolean reload) {
        mHolder.setViewVisible(R.id.fragment_transfer_manage_connections_button, false);
        mHolder.setViewVisible(R.id.button_transfer_brokerage, false);
        mHolder.setViewVisible(R.id.transfer_brokerage_message, false);

        /*
          Won't fetch data when user is loggedOut.
         */
        if (!Base.getAccountManager().isLoggedIn()) {
            mHolder.setViewVisible(R.id.account_spinner_box, false);
            mHolder.setViewVisible(R.id.transfer_fragment, false);
            return;
        }

        // While the fetch runs, only the progress bar is visible; onBankingStatus restores the
        // spinner box and content.
        mHolder.setViewVisible(R.id.login_progress_bar, true);
        mHolder.setViewVisible(R.id.account_spinner_box, false);
        mHolder.setViewVisible(R.id.transfer_fragment, false);

        mgr.loadBankingInfo(reload);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        if (event.isError()) {
            return;
        }
        load(false);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Logging out closes the whole host activity rather than only clearing this screen.
        Objects.requireNonNull(getActivity()).finish();
    }

    @Subscribe
    public void onBankingStatus(BankingStatusEvent result) {
        if (result.account == null) {
            final AccountManager am = Base.getAccountManager();
            mHolder.setViewVisible(R.id.login_progress_bar, false);
            mHolder.setViewVisible(R.id.account_spinner_box, true);
            mHolder.setViewVisible(R.id.transfer_fragment, true);

            // The manage-connections button is shown in every loaded state; populate() later sets
            // its style.
            mHolder.setViewVisible(R.id.fragment_transfer_manage_connections_button, true);
            selectedAccount = Base.getAccountManager().getSelectedAccount();
            mAccountAdapter.setData(am.getAccounts());
            populate(selectedAccount);
        }
    }

    /**
     * Fills the page for one account in three stages: sync the spinner to the account, pick a
     * state from the Banking result, then show that state's views. The error case is info null or
     * in error; the unavailable case is when neither ACH nor ICT status is available; otherwise
     * the eligible case shows balances. The parameter shadows the field, so the field is not
     * updated here.
     */
    private void populate(LoginSession.Account selectedAccount) {
        Banking info = mgr.getBanking(selectedAccount);

        int selectedPosition = 0;
        // compute selected account position; falls back to the first account
        int count = mAccountAdapter.getCount();
        // Accounts are matched by id, not by reference; when no id matches, position 0 is kept and
        // the first adapter entry becomes the selected account.
        for (int i = 0; i < count; i++) {
            LoginSession.Account a = (LoginSession.Account) mAccountAdapter.getItem(i);
            if (a.getId().equals(selectedAccount.getId())) {
                selectedPosition = i;
                break;
            }
        }

        LoginSession.Account defaultAccount = (LoginSession.Account) mAccountAdapter.getItem(selectedPosition);
        // The manager is given the adapter's entry at that position, so on a fallback it stores
        // the first account rather than the argument.
        Base.getAccountManager().setSelectedAccount(defaultAccount);

        mAccountSpinner.setSelection(selectedPosition);

        // Error state: balances and the eligible block are hidden, the brokerage button and
        // message are shown with the filled manage-connections style, and a generic error text is
        // shown; the IRA panels are hidden too.
        if ((info == null) || info.isError()) {
            String errorString = getString(R.string.transfer_landing_page_error);
            hideBalances();
            mHolder.setViewVisible(R.id.transfer_fragment_eligible, false);
            mHolder.setViewVisible(R.id.button_transfer_brokerage, true);
            mHolder.setViewVisible(R.id.transfer_brokerage_message, true);
            updateManageConnectionsState(true);
            mHolder.setViewVisible(R.id.transfer_unavailable, true);
            mHolder.setTextViewText(R.id.cash_transfer_unavailable, errorString);
            mHolder.setViewVisible(R.id.transfer_prior_year, false);
            mHolder.setViewVisible(R.id.transfer_current_year, false);
            return; // early return
        }
        else if (!info.isAchBankingStatusAvailable() && !info.isIctBankingStatusAvailable()) {
            // Picks the message from the best instruction status. An IRA-ineligible account type
            // wins over the status: a null status gives the IRA or general unavailable text, any
            // other status gives the unavailable-now text. Otherwise the status is compared
            // case-insensitively: "new" and "expired" both give the new text, "pending" gives the
            // pending text, and anything else, null included, gives the generic error. Calling
            // equalsIgnoreCase on the literal lets a null status fall through without an
            // exception.
            String instructionStatus = info.getBestInstructionStatusIndex();

            String errorString;
            if (info.isIraIneligibleAccountType()) {
                if (instructionStatus == null) {
                    errorString = info.isIraAccount() ? getString(R.string.transfer_landing_page_ira_unavailable)
                            : getString(R.string.transfer_landing_page_unavailable);
                } else {
                    errorString = getActivity().getString(R.string.transfer_landing_page_unavailable_now);
                }
            } else if ("new".equalsIgnoreCase(instructionStatus)) {
                errorString = getString(R.string.transfer_landing_page_new);
            } else if ("pending".equalsIgnoreCase(instructionStatus)) {
                errorString = getString(R.string.transfer_landing_page_pending);
            } else if ("expired".equalsIgnoreCase(instructionStatus)) {
                errorString = getString(R.string.transfer_landing_page_new);
            } else {
                errorString = getActivity().getString(R.string.transfer_landing_page_error);
            }

            // The same layout as the error state, except that the message text is applied only
            // when showStatusMessage is true.
            hideBalances();
            mHolder.setViewVisible(R.id.transfer_fragment_eligible, false);
            mHolder.setViewVisible(R.id.button_transfer_brokerage, true);
            mHolder.setViewVisible(R.id.transfer_brokerage_message, true);
            updateManageConnectionsState(true);
            mHolder.setViewVisible(R.id.transfer_unavailable, true);
            mHolder.setViewVisible(R.id.transfer_prior_year, false);
            mHolder.setViewVisible(R.id.transfer_current_year, false);
            // A null instruction status means no instruction exists yet. Unless the account type is
            // IRA-ineligible, the setup-required title and body are then shown in place of the
            // status message.
            boolean showStatusMessage = instructionStatus != null || info.isIraIneligibleAccountType();
            if (showStatusMessage) {
                mHolder.setTextViewText(R.id.cash_transfer_unavailable, errorString);
            }
            // The two setViewVisible calls use the boolean-first form, which applies one
            // visibility to each id that follows; the status text and the setup-required title and
            // body therefore always show opposite of each other.
            mHolder.setViewVisible(showStatusMessage, R.id.cash_transfer_unavailable);
            mHolder.setViewVisible(!showStatusMessage, R.id.fragment_transfer_setup_required_title, R.id.fragment_transfer_setup_required_body);
        } else {
            // Balances come from the shared ApismBalances model, not from the Banking object. A
            // margin model selects the margin container; any other model, null included, selects
            // the cash container.
            ApismBalancesViewObject.TransfersModel row = ApismBalances.INSTANCE.getTransferModel();
            boolean showMarginLayout = row instanceof ApismBalancesViewObject.TransfersModelMargin;

            mHolder.setViewVisible(R.id.fragment_transfer_balances_container_cash, !showMarginLayout);
            mHolder.setViewVisible(R.id.fragment_transfer_balances_container_margin, showMarginLayout);
            // false gives the manage-connections button its clear background and primary text
            // colour, the lighter style used when transfers are available.
            updateManageConnectionsState(false);

            // A margin model fills four values: account value, cash available, margin available
            // and total. A plain model fills only account value and cash available. A null model
            // sets no values. Each branch also registers the matching help icon for onClick.
            if (showMarginLayout) {
                ApismBalancesViewObject.TransfersModelMargin margin = (ApismBalancesViewObject.TransfersModelMargin) row;

                mHolder.setTextViewText(R.id.fragment_transfer_balances_margin_account_value, margin.getAccountValue());
                mHolder.setTextViewText(R.id.fragment_transfer_balances_margin_cash_available_value, margin.getCashAvailable());
                mHolder.setTextViewText(R.id.fragment_transfer_balances_margin_available_value, margin.getMarginAvailable());
                mHolder.setTextViewText(R.id.fragment_transfer_balances_margin_total_value, margin.getTotal());

                InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.fragment_transfer_balances_margin_help_icon), this);
            } else if (row != null) {
                mHolder.setTextViewText(R.id.fragment_transfer_balances_cash_account_value, row.getAccountValue());
                mHolder.setTextViewText(R.id.fragment_transfer_balances_cash_available_value, row.getCashAvailable());

                InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.fragment_transfer_balances_cash_help_icon), this);
            }

            // only now show the button to proceed
            mHolder.setViewVisible(R.id.transfer_fragment_eligible, true);
            mHolder.setViewVisible(R.id.button_transfer_brokerage, false);
            mHolder.setViewVisible(R.id.transfer_brokerage_message, false);
            mHolder.setViewVisible(R.id.transfer_unavailable, false);
            mHolder.setViewVisible(R.id.wire_instruction_transfer_unavailable, false);
            // The counts are the sizes of the active and inactive transaction lists; for example,
            // three active transactions display as "3".
            mHolder.setTextViewText(R.id.upcoming_transfer_count, String.valueOf(info.getActiveTransactions().size()));
            mHolder.setTextViewText(R.id.inactive_transfer_count, String.valueOf(info.getInactiveTransactions().size()));

            // Show or hide IRA info
            populateIraField(defaultAccount, info);
        }
    }

    /**
     * Shows the prior-year and current-year IRA panels only for an IRA account that is
     * IRA-eligible. A panel exists only when its contribution type is non-null. When no state was
     * saved, prior opens expanded and current opens collapsed if prior is shown, else expanded.
     * For example, with both types present and no saved state, showPrior becomes 1 and showCurrent
     * becomes 0. With only the current type present, showPrior becomes -1 and showCurrent becomes
     * 1.
     */
    private void populateIraField(LoginSession.Account selectedAccount, Banking info) {
        if (info.isIraAccount() && info.isIraEligible()) {
            Banking.IraContributionType prior = info.getPriorYearIraContributionType();
            int showPrior;
            if (prior != null) {
                showPrior = this.showPrior == -1 ? 1 : this.showPrior;
            } else {
                showPrior = -1;
            }

            Banking.IraContributionType current = info.getCurrentYearIraContributionType();
            int showCurrent;
            if (current != null) {
                showCurrent = this.showCurrent == -1 ? (showPrior == 1 ? 0 : 1) : this.showCurrent;
            } else {
                showCurrent = -1;
            }

            mHolder.setViewVisible(R.id.transfer_prior_year, showPrior != -1);
            mHolder.setViewVisible(R.id.transfer_current_year, showCurrent != -1);

            // Four label lines joined with newlines, each styled as secondary body text; the same
            // labels are shared by both panels.
            SpannableString labels = Utils.simpleFormatWithTextApperances(mContext, "%1\n%2\n%3\n%4",
                    new String[] {
                            getString(R.string.maximum_contributed),
                            getString(R.string.current_contributed),
                            getString(R.string.pending_contributions),
                            getString(R.string.remaining_contributed)},
                    new int[] {
                            R.style.Body2Text_Secondary,
                            R.style.Body2Text_Secondary,
                            R.style.Body2Text_Secondary,
                            R.style.Body2Text_Secondary});

            // The local value is written back to the field only when the panel is shown, so a
            // missing panel leaves the saved state untouched. The header gets the toggle listener,
            // and the row, chevron and divider follow the expanded flag.
            if (showPrior != -1) {
                this.showPrior = showPrior;
                InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.priorYear_header), priorClickListener);
                mHolder.setViewVisible(R.id.priorYear_row, showPrior == 1);
                mHolder.getView(R.id.fragment_transfer_prior_year_chevron).setActivated(showPrior == 1);
                mHolder.setViewVisible(R.id.fragment_transfer_prior_bottom_divider, showPrior == 1);

                double limit = prior.getLimit();
                double contributed = prior.getAmountContributed();
                // Contributed amount as a percent of the limit; a limit of zero or less shows 0
                // and avoids a division by zero. For example, 1500 contributed against a 6000
                // limit gives 25.
                double percent = (limit > 0d) ? (contributed / limit) * 100d : 0d;

                mHolder.setTextViewText(R.id.priorYearTitle, prior.getYear());
                mHolder.setTextViewText(R.id.priorYearPercent, getString(R.string.percent_contributed,
                        Utils.formatPercentage(percent, true)));

                // Values in the same order as the labels: limit, contributed, pending and
                // remaining, each formatted as currency.
                SpannableString values = Utils.simpleFormatWithTextApperances(mContext, "%1\n%2\n%3\n%4",
                        new String[] {
                                Utils.formatCurrency(limit),
                                Utils.formatCurrency(contributed),
                                Utils.formatCurrency(prior.getAmountPending()),
                                Utils.formatCurrency(prior.getRemaining())},
                        new int[] {
                                R.style.Body1Text_Primary,
                                R.style.Body1Text_Primary,
                                R.style.Body1Text_Primary,
                                R.style.Body1Text_Primary});

                mHolder.setTextViewText(R.id.priorYearLabel, labels);
                mHolder.setTextViewText(R.id.priorYearValue, values);
            }

            // Mirrors the prior-year block for the current year, using the current contribution
            // type and the current-year views.
            if (showCurrent != -1) {
                this.showCurrent = showCurrent;
                InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.currentYear_header), currentClickListener);
                mHolder.setViewVisible(R.id.currentYear_row, showCurrent == 1);
                mHolder.getView(R.id.fragment_transfer_current_year_chevron).setActivated(showCurrent == 1);
                mHolder.setViewVisible(R.id.fragment_transfer_current_bottom_divider, showCurrent == 1);

                double limit = current.getLimit();
                double contributed = current.getAmountContributed();
                double percent = (limit > 0d) ? (contributed / limit) * 100d : 0d;

                mHolder.setTextViewText(R.id.currentYearTitle, current.getYear());
                mHolder.setTextViewText(R.id.currentYearPercent, getString(R.string.percent_contributed,
                        Utils.formatPercentage(percent, true)));

                SpannableString values = Utils.simpleFormatWithTextApperances(mContext, "%1\n%2\n%3\n%4",
                        new String[] {
                                Utils.formatCurrency(limit),
                                Utils.formatCurrency(contributed),
                                Utils.formatCurrency(current.getAmountPending()),
                                Utils.formatCurrency(current.getRemaining())},
                        new int[] {
                                R.style.Body1Text_Primary,
                                R.style.Body1Text_Primary,
                                R.style.Body1Text_Primary,
                                R.style.Body1Text_Primary});

                mHolder.setTextViewText(R.id.currentYearLabel, labels);
                mHolder.setTextViewText(R.id.currentYearValue, values);
            }
        } else {
            // Non-IRA or ineligible accounts show neither panel, and both stored panel states keep
            // their values.
            mHolder.setViewVisible(R.id.transfer_prior_year, false);
            mHolder.setViewVisible(R.id.transfer_current_year, false);
        }
    }

    /**
     * Flips the prior-year panel between 1 and 0; a -1 state becomes 1. It updates the row,
     * chevron and divider in place without repopulating, and the new value is saved with the
     * instance state.
     */
    private final View.OnClickListener priorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPrior = showPrior == 1 ? 0 : 1;

            mHolder.setViewVisible(R.id.priorYear_row, showPrior == 1);
            mHolder.getView(R.id.fragment_transfer_prior_year_chevron).setActivated(showPrior == 1);
            mHolder.setViewVisible(R.id.fragment_transfer_prior_bottom_divider, showPrior == 1);
        }
    };

    /**
     * Same toggle as priorClickListener, applied to the current-year panel and showCurrent.
     */
    private final View.OnClickListener currentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCurrent = showCurrent == 1 ? 0 : 1;

            mHolder.setViewVisible(R.id.currentYear_row, showCurrent == 1);
            mHolder.getView(R.id.fragment_transfer_current_year_chevron).setActivated(showCurrent == 1);
            mHolder.setViewVisible(R.id.fragment_transfer_current_bottom_divider, showCurrent == 1);
        }
    };


    /**
     * Dispatches taps by view id. Most targets forward the selected field's account id and a fixed
     * code to the host, and both wire-instruction views share one code. The brokerage button
     * tracks a click and opens the web view at "transfers/account". The help icons log a
     * definitions view and open the definitions screen with the cash or margin layout. Ids not
     * listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_transfer:
                if (mListener != null) {
                    mListener.onTransferClick(selectedAccount.getId(), 7);
                }
                break;
            case R.id.button_transfer_brokerage:
                Tracker.track(new Action("android:transfer funds:Account Transfer", VendorType.CLICKSTREAM));
                startActivity(TDAXWebviewActivity.Companion.newIntent(getContext(), "transfers/account"));
                break;
            case R.id.upcoming_transfer_row:
                if (mListener != null) {
                    mListener.onTransferClick(selectedAccount.getId(), 0);
                }
                break;
            case R.id.inactive_transfer_row:
                if (mListener != null) {
                    mListener.onTransferClick(selectedAccount.getId(), 1);
                }
                break;
            case R.id.wire_instruction:
            case R.id.wire_instruction_transfer_unavailable:
                if (mListener != null) {
                    mListener.onTransferClick(selectedAccount.getId(), 5);
                }
                break;
            case R.id.fragment_transfer_manage_connections_button:
                // The page view is logged before the host is notified, and it is logged even when
                // there is no listener.
                reportManageConnectionsPageView();
                if (mListener != null) {
                    mListener.onTransferClick(selectedAccount.getId(), 6);
                }
                break;
            case R.id.fragment_transfer_balances_cash_help_icon:
                reportAnalyticsDefinitionsPageView();
                startActivity(DefinitionActivity.Companion.createIntent(Objects.requireNonNull(getContext()), DefinitionsContract.DefinitionViewsLayout.TRANSFER_FUNDS_CASH_ACCOUNT.toString(),
                        DefinitionsContract.DefinitionViewType.LIST.toString()));
                break;
            case R.id.fragment_transfer_balances_margin_help_icon:
                reportAnalyticsDefinitionsPageView();
                startActivity(DefinitionActivity.Companion.createIntent(Objects.requireNonNull(getContext()), DefinitionsContract.DefinitionViewsLayout.TRANSFER_FUNDS_MARGIN_ACCOUNT
                        .toString(), DefinitionsContract.DefinitionViewType.LIST.toString()));
                break;
        }
    }

    /**
     * Logs a view-state event for the balance definitions screen to all analytics vendors.
     */
    private void reportAnalyticsDefinitionsPageView() {
        final String eVar15 = "android:phone:transfer:cash_available:see_definitions";

        Tracker.track(new ViewState(eVar15, VendorType.ALL));
    }

    /**
     * Spinner adapter over the logged-in user's accounts: the closed spinner shows only the
     * display name, and the drop-down shows the name and description.
     */
    private static class AccountAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<LoginSession.Account> mValues;
        private final int[] mViewHolderFactory = new int[] { R.id.account_name, R.id.account_description };

        public AccountAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Starts with the manager's current account list; onBankingStatus later swaps in a
            // fresh one through setData.
            mValues = Base.getAccountManager().getAccounts();
            notifyDataSetChanged();
        }

        public void setData(List<LoginSession.Account> accounts) {
            // Stores the given list reference as is and tells the spinner to redraw.
            mValues = accounts;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.transfer_type_item, parent, false);
            }

            LoginSession.Account a = (LoginSession.Account) getItem(position);
            ((TextView) convertView).setText(a.getDisplayName());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }

            LoginSession.Account l = (LoginSession.Account) getItem(position);
            // Reuses the tags resolved for a recycled row so the two text views are not looked up
            // again on every bind.
            ViewHolder h = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            h.setTextViewText(R.id.account_name, l.getDisplayName());
            h.setTextViewText(R.id.account_description, l.getDescription());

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
            // Ids are plain positions, so they change whenever the list order changes.
            return position;
        }
    }

    /** after response to a transfer cancellation */
    @Subscribe
    public void onTransferCancelled(TransferEvent event) {
        // A cancelled transfer forces a fresh fetch (reload true) so the counts and balances
        // reflect it; when logged out, the content is only hidden.
        if (Base.getAccountManager().isLoggedIn()) {
            // Reload banking info
            load(true);
        } else {
            mHolder.setViewVisible(R.id.transfer_fragment, false);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Logs a page view each time the fragment's view is created, including after a
        // configuration change.
        Tracker.track(new ViewState("android:phone:transfer", VendorType.ALL));
    }

    /**
     * Hides both the cash and margin balance containers in one boolean-first setViewVisible call.
     */
    private void hideBalances() {
        mHolder.setViewVisible(false,
                R.id.fragment_transfer_balances_container_cash,
                R.id.fragment_transfer_balances_container_margin);
    }

    /**
     * true gives the manage-connections button the filled primary background with knockout text;
     * false gives the clear background with primary text. Nothing happens when the fragment has no
     * context.
     */
    private void updateManageConnectionsState(boolean isLastFourCharState) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        int bgResId;
        int colorResId;

        if (isLastFourCharState) {
            bgResId = R.drawable.bg_button_primary_rounded;
            colorResId = R.color.textKnockout;
        } else {
            bgResId = R.drawable.bg_button_primary_clear_rounded;
            colorResId = R.color.textPrimary;
        }

        mHolder.getButton(R.id.fragment_transfer_manage_connections_button)
                .setBackground(ContextCompat.getDrawable(context, bgResId));

        mHolder.getButton(R.id.fragment_transfer_manage_connections_button)
                .setTextColor(ContextCompat.getColor(context, colorResId));
    }

    /**
     * Logs a view-state event for the manage-connections screen to all analytics vendors.
     */
    private void reportManageConnectionsPageView() {
        final String eVar15 = "android:phone:transfer funds:manage connections";

        Tracker.track(new ViewState(eVar15, VendorType.ALL));
    }
}
