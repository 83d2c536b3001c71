/*
 * Builds the form for a new funds transfer in one of three modes (ACH deposit, ACH withdrawal or
 * internal transfer), chosen by the integer that newInstance stores in the arguments. onCreateView
 * wires spinners for the brokerage account, the bank or internal account, the IRA contribution
 * type and the frequency, and their listeners keep the shared fields account, bankingAccount,
 * contributionCode and frequency in step through updateBankingAccount, updateIraTypes and
 * onIraTypeChange. Each amount edit reruns the IRA limit checks. The review button runs
 * validateError, stores a transaction in Banking.bankTransaction and notifies the host through
 * OnCreateTransfer. Dates come from a material date picker, and selections survive recreation
 * through onSaveInstanceState and onCreate.
 */
package com.bralador.mobile3.transfer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.BankingStatusDO;
import com.bralador.mobile.api.model.LoginDO;
import com.bralador.mobile.event.BankingStatusEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismBalancesViewObject;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CreateTransferActivity;
import com.bralador.mobile3.activities.DefinitionActivity;
import com.bralador.mobile3.dialog.MaterialDatePickerHelper;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.balances.DefinitionsContract;
import com.bralador.mobile3.util.DecimalDigitsInputFilter;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The host activity must implement OnCreateTransfer, because onAttach throws otherwise. It must
 * also be a CreateTransferActivity, because onItemSelected casts to it when the transfer type
 * changes. The listener interfaces cover the review and help clicks, message dialog buttons, the
 * keyboard Done action, the transfer-type spinner and date picker results.
 */
public class NewTransferFragment extends Fragment implements View.OnClickListener,
        MessageDialogFragment.OnMessageDialogClick, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, MaterialDatePickerHelper.MaterialDatePickerListener {

    /**
     * Keys passed to the date picker and handed back in onDatePickerPositiveButtonClicked, which
     * uses them to decide whether the chosen date is the start date or the end date.
     */
    private static final String DIALOG_KEY_START_DATE = "start_date";
    private static final String DIALOG_KEY_END_DATE = "end_date";

    /**
     * The mode values double as positions in the transfer-type spinner. onCreateView selects
     * position mode, and onItemSelected compares the picked position with mode, so the order of
     * R.array.transfer_options has to match 0, 1 and 2.
     */
    public static final int MODE_ACH_DEPOSIT = 0;
    public static final int MODE_ACH_WITHDRAWAL = 1;
    public static final int MODE_INTERNAL = 2;
    /**
     * Placeholder labels. NO_ACCOUNTS is the display name of the account made by
     * createDummyAccount, and the other two are nicknames of the entry made by
     * createDummyBankAccount. validateError and updateBankingAccount detect placeholders by a
     * case-insensitive comparison with these strings.
     */
    private static final String NO_ACCOUNTS = "Not available";
    private static final String NO_INTERNAL_ACCOUNTS = "No accounts set up";
    private static final String NO_BANK_ACCOUNTS = "No bank set up";
    /**
     * Request code given to the fully-contributed dialog. onClick(MessageDialogFragment, int)
     * compares it with the dialog's target request code, so that only that dialog clears
     * reachedMaxShown.
     */
    public static final int MAX_CONTRIBUTION = 2;

    /**
     * Set from the fragment arguments on every onCreateView and compared against the MODE_
     * constants throughout.
     */
    int mode;

    /**
     * Bank account (ACH) or internal destination account (internal mode) for the transfer. After
     * onCreateView reads it back from the spinner, it can be the placeholder entry when the
     * brokerage account has no banks, which validateError detects by its nickname.
     */
    Banking.BankAccount bankingAccount;
    /**
     * Selected brokerage account. getAccountPosition and the account spinner listeners also push
     * it to the account manager as the selected account, and updateIraTypes reads it back from
     * there in deposit mode.
     */
    LoginSession.Account account;
    /**
     * Ids restored from saved state. bankId chooses the initial bank position in onCreateView. In
     * the shown code localId is read again only by onSaveInstanceState, when account is still
     * null.
     */
    String localId = null;
    String bankId = null;
    /**
     * Code of the chosen IRA contribution type. It is null whenever the type spinner is hidden,
     * and it is saved in state so that updateIraTypes can keep the same type after recreation.
     */
    String contributionCode;
    /**
     * Raw text of the amount field. It is refreshed by the text watcher, by hideKeyboard and by
     * validateError, and parsed with Utils.parseDouble wherever a number is needed.
     */
    String amount;
    /**
     * Start and end dates in epoch milliseconds. A fresh fragment sets both to local midnight
     * today, so a recurring transfer fails validation until the end date is moved past the start
     * date.
     */
    long startDate;
    long endDate;
    /**
     * Position in the frequency spinner. Position 0 is the single-transfer choice: it hides the
     * end date and relabels the start date as the request date. The transaction receives frequency
     * + 1.
     */
    int frequency;
    /**
     * Upper bounds for the date pickers: today's UTC midnight plus two years and plus twenty
     * years. They are computed once in onCreateView.
     */
    Date maxStartDate;
    Date maxEndDate;
    /**
     * Flags that stop the RMD and fully-contributed dialogs from appearing on each type refresh.
     * Both are saved in state. reachedMaxShown is cleared again when the user taps the
     * fully-contributed dialog's button, so that dialog can return after a later type change.
     */
    private boolean rmdShown = false;
    private boolean reachedMaxShown = false;

    /**
     * Set only when a user is logged in during onCreateView. The date wiring at the end of
     * onCreateView is skipped while it is null.
     */
    private ViewHolder mHolder;
    private BankingAccountAdapter bankingAccountAdapter;
    private IraTypesAdapter typesAdapter;
    private AccountAdapter accountAdapter;
    private List<Banking.BankAccount> bankingAccountList;
    private OnCreateTransfer mListener;
    /**
     * Transfer-type spinner. Its selection listener is attached only between onResume and onPause,
     * so the programmatic selection made in onCreateView does not swap fragments.
     */
    private Spinner spinner;

    /**
     * False only in MODE_INTERNAL. It picks the ACH or internal strings, the frequency spinner,
     * the bank list source and the learn-more texts.
     */
    boolean isAchTransaction = true;

    /**
     * View ids handed to ViewHolder for the inflated layout: the views this fragment reads and
     * updates through mHolder.
     */
    private static int[] mViewIds = new int[]{
            R.id.transfer_type,
            R.id.transfer_def,
            R.id.from_transfer_spinner,
            R.id.fragment_new_transfer_balances_container_cash,
            R.id.fragment_new_transfer_balances_cash_available_value,
            R.id.fragment_new_transfer_balances_container_margin,
            R.id.fragment_new_transfer_balances_margin_cash_available_value,
            R.id.fragment_new_transfer_balances_margin_available_value,
            R.id.fragment_new_transfer_balances_margin_total_value,
            R.id.fragment_new_transfer_balances_margin_help_icon,
            R.id.fragment_new_transfer_balances_cash_help_icon,
            R.id.to_transfer_spinner,
            R.id.type_transfer_label,
            R.id.type_transfer_spinner_box,
            R.id.type_transfer_spinner,
            R.id.type_available_message,
            R.id.type_available_cash_label,
            R.id.type_available_cash,
            R.id.type_learn_more,
            R.id.amount,
            R.id.amount_error,
            R.id.fragment_new_transfer_start_date_label,
            R.id.fragment_new_transfer_start_date,
            R.id.fragment_new_transfer_end_date_label,
            R.id.fragment_new_transfer_end_date,
            R.id.fragment_new_transfer_end_date_container,
            R.id.review_transfer_button,
            R.id.ach_frequency_spinner,
            R.id.ict_frequency_spinner,
            R.id.transfer_learn_more,
            R.id.transfer_type_spinner,
            R.id.fragment_new_transfer_start_date_container,
    };

    public NewTransferFragment() {
    }

    /**
     * The mode travels under the "extraKey" argument, which onCreateView reads with
     * getArguments().getInt. An instance created without this factory has no arguments and fails
     * there.
     */
    public static NewTransferFragment newInstance(int mode) {
        NewTransferFragment fragment = new NewTransferFragment();
        Bundle args = new Bundle();
        args.putInt("extraKey", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A saved date replaces the field only when it is not -1. Account, bank, frequency, IRA
        // code and dialog flags are restored before onCreateView runs, and onCreateView uses them
        // to rebuild the selections.
        if (savedInstanceState != null) {
            if (savedInstanceState.getLong("END_DATE", -1) != -1) {
                endDate = savedInstanceState.getLong("END_DATE");
            }
            if (savedInstanceState.getLong("START_DATE", -1) != -1) {
                startDate = savedInstanceState.getLong("START_DATE");
            }
            localId = savedInstanceState.getString("LOCAL");
            bankId = savedInstanceState.getString("BANK");
            frequency = savedInstanceState.getInt("FREQUENCY");
            contributionCode = savedInstanceState.getString("IRA_CODE");
            rmdShown = savedInstanceState.getBoolean("RMD_SHOWN");
            reachedMaxShown = savedInstanceState.getBoolean("REACHED_MAX_SHOWN");
        } else {
            // On fresh creation both dates are today's local midnight, so the single-transfer
            // default is a request for today.
            startDate = getTodayDate().getTime();
            endDate = startDate;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every view creation, so a recreated view keeps the mode it was built with.
        mode = getArguments().getInt("extraKey");
        isAchTransaction = mode != MODE_INTERNAL;
        View v = inflater.inflate(R.layout.fragment_new_transfer, container, false);
        // UTC midnight of the current UTC day. It is the minimum for both pickers and the base for
        // the maximum dates below.
        long todayDateUTC = getTodayDateUTC().getTime();

        // When no user is logged in, none of the form is wired and mHolder stays null. onResume
        // then finishes the activity.
        if (Base.getAccountManager().isLoggedIn()) {
            mHolder = new ViewHolder(v, mViewIds);
            spinner = mHolder.getSpinner(R.id.transfer_type_spinner);
            spinner.setAdapter(new NavAdapter(requireActivity()));
            // Shows the current mode without animation. The listener that replaces fragments is
            // attached only in onResume, so this call does not trigger a switch.
            spinner.setSelection(mode, false);

            mHolder.getTextView(R.id.amount).requestFocus();

            // Only one frequency spinner is visible per mode, but both route to updateFrequency
            // and both receive the same option list in onIraTypeChange.
            mHolder.setViewVisible(R.id.ach_frequency_spinner, isAchTransaction);
            mHolder.setViewVisible(R.id.ict_frequency_spinner, !isAchTransaction);

            // For today's UTC midnight T, maxStartDate becomes T plus two calendar years and
            // maxEndDate T plus twenty, both computed with the device's default calendar.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(todayDateUTC);
            calendar.add(Calendar.YEAR, 2);
            maxStartDate = calendar.getTime();

            calendar.setTimeInMillis(todayDateUTC);
            calendar.add(Calendar.YEAR, 20);
            maxEndDate = calendar.getTime();

            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.review_transfer_button), this);

            mHolder.setTextViewText(R.id.transfer_type, getString(isAchTransaction ? R.string.ach_transfer : R.string.ict_transfer));
            mHolder.setTextViewText(R.id.transfer_learn_more, getString(isAchTransaction ? R.string.type_ach_learn_more : R.string.type_learn_more));

            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.transfer_learn_more), this);
            // LinkMovementMethod lets links inside the mode description respond to taps.
            mHolder.getTextView(R.id.transfer_def).setMovementMethod(LinkMovementMethod.getInstance());
            mHolder.setTextViewText(R.id.transfer_def, getTransferDescription());
            mHolder.getTextView(R.id.amount).setOnEditorActionListener(this);
            mHolder.getTextView(R.id.amount).setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
            // Each edit stores the text in amount and runs validateAmount, which checks only the
            // IRA limits. Any message is shown under the field and the review button is disabled.
            // The wider checks in validateError run only when review is tapped.
            mHolder.getTextView(R.id.amount).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    amount = String.valueOf(mHolder.getTextView(R.id.amount).getText());

                    String error = validateAmount();
                    mHolder.setTextViewText(R.id.amount_error, error == null ? "" : error);
                    mHolder.setViewVisible(R.id.amount_error, error != null);

                    mHolder.getView(R.id.review_transfer_button).setEnabled(error == null);
                }
            });
            mHolder.setViewVisible(R.id.amount_error, false);

            // Restores the saved frequency on the ACH spinner and applies the same label and
            // end-date rule as updateFrequency, so a restored recurring transfer shows its end
            // date at once.
            mHolder.getSpinner(R.id.ach_frequency_spinner).setSelection(frequency, false);
            mHolder.setTextViewText(R.id.fragment_new_transfer_start_date_label,
                    getString(frequency == 0 ? R.string.transfer_request_date : R.string.start_date));

            mHolder.setViewVisible(R.id.fragment_new_transfer_end_date_label, frequency != 0);
            mHolder.setViewVisible(R.id.fragment_new_transfer_end_date_container, frequency != 0);

            typesAdapter = new IraTypesAdapter(getActivity());
            mHolder.getSpinner(R.id.type_transfer_spinner).setAdapter(typesAdapter);

            mHolder.getSpinner(R.id.ach_frequency_spinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    updateFrequency(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            mHolder.getSpinner(R.id.ict_frequency_spinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    updateFrequency(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Both adapters exist before the account list is chosen, because getAccountPosition
            // and updateBankingAccount fill them in the steps below.
            accountAdapter = new AccountAdapter(getActivity());
            bankingAccountAdapter = new BankingAccountAdapter(getActivity());

            // Only accounts eligible for the mode are offered. If the filtered list is empty,
            // getAccountPosition replaces it with the placeholder account.
            if (mode == MODE_ACH_DEPOSIT) {
                accountAdapter.setData(getFilteredACHDepositAccount());
            } else if (mode == MODE_ACH_WITHDRAWAL) {
                accountAdapter.setData(getFilteredACHWithdrawAccount());
            } else if (mode == MODE_INTERNAL) {
                accountAdapter.setData(getFilteredICTTransferAccount());
            }

            // On first creation the fragment starts from the account already selected in the
            // account manager. A later view recreation keeps the account chosen in this fragment.
            if (account == null) {
                account = Base.getAccountManager().getSelectedAccount();
            }

            // The order matters. getAccountPosition may install the placeholder account and always
            // replaces account with the adapter's own instance, and updateBankingAccount then
            // reads account's display name and Banking to build the bank list.
            int accountPosition = getAccountPosition();
            updateBankingAccount(false);

            // A bank id restored from saved state wins. Otherwise the current bankingAccount is
            // located, and either lookup falls back to position 0 when nothing matches.
            int bankAccountPosition;
            if (bankId != null) {
                bankAccountPosition = getBankAccountPosition(bankId);
            } else {
                bankAccountPosition = getBankAccountPosition();
            }

            // In deposit mode money flows into the brokerage account, so accounts go on the "to"
            // spinner and banks on the "from" spinner. Here fromSpinner and toSpinner really mean
            // the account side and the bank side.
            int fromSpinner = mode == MODE_ACH_DEPOSIT ? R.id.to_transfer_spinner : R.id.from_transfer_spinner;
            int toSpinner = mode == MODE_ACH_DEPOSIT ? R.id.from_transfer_spinner : R.id.to_transfer_spinner;

            mHolder.getSpinner(fromSpinner).setAdapter(accountAdapter);
            mHolder.getSpinner(toSpinner).setAdapter(bankingAccountAdapter);

            setSelection(accountPosition, bankAccountPosition);

            // Reading the bank back from the spinner keeps bankingAccount equal to what is
            // displayed. This includes the placeholder entry when the account has no banks,
            // because updateBankingAccount left the field null in that case.
            bankingAccount = (Banking.BankAccount) mHolder.getSpinner(toSpinner).getItemAtPosition(bankAccountPosition);

            // In withdrawal and internal modes this spinner holds brokerage accounts. A new
            // account becomes the globally selected one, bankingAccount is cleared so that
            // updateBankingAccount takes the first bank of the new account, the bank spinner is
            // reset to 0 and the balances are redrawn. In deposit mode it simply records the
            // chosen bank. The IRA types are refreshed in every case.
            mHolder.getSpinner(R.id.from_transfer_spinner).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (mode == MODE_ACH_WITHDRAWAL || mode == MODE_INTERNAL) {
                                // getAccountPosition returns the index of the current account, so
                                // a callback for the row that is already selected ends here
                                // without touching state.
                                if (getAccountPosition() == position) return;
                                account = (LoginSession.Account) adapterView.getItemAtPosition(position);
                                Base.getAccountManager().setSelectedAccount(account);
                                bankingAccount = null;
                                updateBankingAccount(false);
                                setSelection(position, 0);
                                updateBalanceUI();
                            } else {
                                bankingAccount = (Banking.BankAccount) adapterView.getItemAtPosition(position);
                            }
                            updateIraTypes();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

            // Mirrors the listener above for deposit mode, where this spinner holds the brokerage
            // accounts. Balances are not redrawn here because updateBalanceUI always hides them in
            // deposit mode.
            mHolder.getSpinner(R.id.to_transfer_spinner).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (mode == MODE_ACH_DEPOSIT) {
                                if (getAccountPosition() == position) return;
                                account = (LoginSession.Account) adapterView.getItemAtPosition(position);
                                Base.getAccountManager().setSelectedAccount(account);
                                bankingAccount = null;
                                updateBankingAccount(false);
                                setSelection(position, 0);
                            } else {
                                bankingAccount = (Banking.BankAccount) adapterView.getItemAtPosition(position);
                            }
                            updateIraTypes();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

            updateBalanceUI();

            // getIraContributionType returns null while the type box is hidden, in which case
            // contributionCode is cleared before the limits and frequency options are recomputed.
            mHolder.getSpinner(R.id.type_transfer_spinner).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            Banking.IraContributionType t = getIraContributionType();
                            contributionCode = t == null ? null : t.getCode();
                            onIraTypeChange();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.type_learn_more), learnMoreIra);

            // Runs after bankingAccount and typesAdapter are set, because updateIraTypes reads
            // both and ends in onIraTypeChange.
            updateIraTypes();
        }

        // These calls run after updateIraTypes, so they replace the picker bounds it set. Right
        // after creation the start picker reaches two years ahead and the end picker twenty. A
        // later account, bank or type change narrows both to the bound computed in
        // onIraTypeChange.
        if (mHolder != null) {
            this.updateDateText();
            this.setStartDateOnClick(todayDateUTC, this.maxStartDate.getTime());
            this.setEndDateOnClick(todayDateUTC, this.maxEndDate.getTime());
        }
        return v;
    }

    /**
     * Chooses one of three description strings: deposit, withdrawal or internal.
     */
    private String getTransferDescription() {
        if (isAchTransaction) {
            return getString(mode == MODE_ACH_DEPOSIT ? R.string.ach_deposit_transfer_desc : R.string.ach_withdrawal_transfer_desc);
        }
        return getString(R.string.ict_transfer_desc);
    }

    /**
     * Keeps only accounts whose Banking is loaded, has no error and is not ACH-restricted. IRA
     * accounts are kept only when they are IRA-eligible, and accounts without Banking info are
     * dropped. The result is a new list built by Guava.
     */
    public List<LoginSession.Account> getFilteredACHDepositAccount() {
        Predicate<LoginSession.Account> predicate = new Predicate<LoginSession.Account>() {
            @Override
            public boolean apply(LoginSession.Account account) {
                Banking banking = Base.getCashManager().getBanking(account);
                if (banking != null) {
                    if (banking.isError()) {
                        return false;
                    } else if (banking.isAchRestricted()) {
                        return false;
                    } else if (banking.isIraAccount() && !banking.isIraEligible()) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        };
        return Lists.newArrayList(Iterables.filter(Base.getAccountManager().getAccounts(), predicate));
    }

    /**
     * Same base checks as the deposit filter, but every IRA account and every account for which
     * isAmerivest() is true is excluded.
     */
    public List<LoginSession.Account> getFilteredACHWithdrawAccount() {
        Predicate<LoginSession.Account> predicate = new Predicate<LoginSession.Account>() {
            @Override
            public boolean apply(LoginSession.Account account) {
                Banking banking = Base.getCashManager().getBanking(account);
                if (banking != null) {
                    if (banking.isError()) {
                        return false;
                    } else if (banking.isAchRestricted()) {
                        return false;
                    } else if (banking.isIraAccount()) {
                        return false;
                    } else if (account.isAmerivest()) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        };
        return Lists.newArrayList(Iterables.filter(Base.getAccountManager().getAccounts(), predicate));
    }

    /**
     * Needs loaded Banking and excludes IRA accounts, isAmerivest() accounts and ICT-restricted
     * accounts. The error and ACH-restriction flags are not consulted here.
     */
    public List<LoginSession.Account> getFilteredICTTransferAccount() {
        Predicate<LoginSession.Account> predicate = new Predicate<LoginSession.Account>() {
            @Override
            public boolean apply(LoginSession.Account account) {
                Banking banking = Base.getCashManager().getBanking(account);
                return banking != null && !banking.isIraAccount()
                        && !account.isAmerivest()
                        && !banking.isIctRestricted();
            }
        };
        return Lists.newArrayList(Iterables.filter(Base.getAccountManager().getAccounts(), predicate));
    }

    /**
     * Called by either frequency spinner. It changes only the label and the end-date visibility,
     * so endDate keeps its value while hidden and is ignored by validateError when i is 0.
     */
    private void updateFrequency(int i) {
        frequency = i;
        mHolder.setTextViewText(R.id.fragment_new_transfer_start_date_label,
                getString(frequency == 0 ? R.string.transfer_request_date : R.string.start_date));
        mHolder.setViewVisible(R.id.fragment_new_transfer_end_date_container, frequency != 0);
        mHolder.setViewVisible(R.id.fragment_new_transfer_end_date_label, frequency != 0);
    }

    /**
     * Deposit mode takes the types from the selected account's Banking, and internal mode takes
     * them from the destination bankingAccount. Withdrawal mode never gets a list, so the type
     * controls stay hidden and contributionCode stays null.
     */
    private void updateIraTypes() {
        List<Banking.IraContributionType> types = null;
        if (mode == MODE_ACH_DEPOSIT) {
            Banking selectedBanking = Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount());
            if (selectedBanking != null) {
                types = selectedBanking.getIraContributionTypes();
            }
        }
        if (mode == MODE_INTERNAL && bankingAccount != null) {
            types = bankingAccount.getIraContributionTypes();
        }
        boolean show = types != null && types.size() > 0;

        if (show) {
            typesAdapter.setData(types);

            // try to persist selection
            int idx = 0;
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).getCode().equals(contributionCode)) {
                    idx = i;
                    break;
                }
            }
            mHolder.getSpinner(R.id.type_transfer_spinner).setSelection(idx, false);
            contributionCode = types.get(idx).getCode();
        } else {
            contributionCode = null;
        }

        // The box visibility must be set before onIraTypeChange runs, because
        // getIraContributionType reads the selected type only while this box is visible.
        mHolder.setViewVisible(R.id.type_transfer_label, show);
        mHolder.setViewVisible(R.id.type_transfer_spinner_box, show);
        mHolder.setViewVisible(R.id.type_available_message, show);

        onIraTypeChange();
    }

    /**
     * A hidden type box counts as no type, so validateAmount and onClick ignore whatever the
     * hidden spinner last held.
     */
    private Banking.IraContributionType getIraContributionType() {
        return mHolder.isViewVisible(R.id.type_transfer_spinner_box) ?
                (Banking.IraContributionType) mHolder.getSpinner(R.id.type_transfer_spinner).getSelectedItem()
                : null;
    }

    /**
     * Chooses the frequency options (internal or ACH), an upper date bound, and the label and
     * amount shown for the selected IRA type. It also raises the one-time RMD and
     * fully-contributed dialogs.
     */
    private void onIraTypeChange() {
        String[] frequencyValues = mode == MODE_INTERNAL ?
                getResources().getStringArray(R.array.ict_transfer_frequency_display_new)
                : getResources().getStringArray(R.array.ach_transfer_frequency_new);

        // This local variable hides the field of the same name. It starts at maxStartDate, two
        // years out, and only a prior-year type with a tax deadline lowers it. Both pickers
        // receive the same value at the end.
        Date maxEndDate = this.maxStartDate;
        if (contributionCode != null) {
            Banking.IraContributionType type = getIraContributionType();
            final String maxContribution;
            // -1 keeps the amount view hidden. The rollover branch never sets a value, so
            // rollovers show only their label.
            double amount = -1;

            // SEP types show the amount contributed year to date, not a remaining allowance.
            if (type.isSep()) {
                maxContribution = getString(R.string.type_sep_contirbution_year_to_date);
                amount = type.getAmountContributed();
            } else if (type.isRollover()) {
                // Rollovers and prior-year types offer a single frequency option, so the spinners
                // below are clamped to position 0 and disabled.
                frequencyValues = getResources().getStringArray(R.array.ach_transfer_frequency_one);
                maxContribution = getString(R.string.type_what_rollover);

                // The RMD notice appears once per fragment, including across recreation, because
                // rmdShown is saved in state.
                if (type.isRmdRequired() && !rmdShown) {
                    rmdShown = true;
                    showMessage(R.string.ira_rollover_rmd_title, R.string.ira_rollover_rmd);
                }
            } else {
                if (type.isPriorYear()) {
                    frequencyValues = getResources().getStringArray(R.array.ach_transfer_frequency_one);
                }

                if (type.isPriorYear() && type.getTaxDeadlineDate() != null) {
                    maxEndDate = type.getTaxDeadlineDate();
                }

                maxContribution = getString(R.string.type_max_allowable);
                amount = type.getRemaining();

                // The request code MAX_CONTRIBUTION lets the dialog's button clear reachedMaxShown
                // again, so the notice can reappear after a later type change.
                if (type.isFullyContributed() && !reachedMaxShown) {
                    reachedMaxShown = true;
                    showMessage(R.string.ira_full_title, R.string.ira_full, MAX_CONTRIBUTION);
                }
            }

            // Every branch assigns a label, so the label is visible whenever a type is selected.
            mHolder.setViewVisible(R.id.type_available_cash_label, maxContribution != null);
            mHolder.setTextViewText(R.id.type_available_cash_label, maxContribution);
            mHolder.setViewVisible(R.id.type_available_cash, amount >= 0);
            mHolder.setTextViewText(R.id.type_available_cash, Utils.formatCurrency(amount));
        }
        mHolder.setViewVisible(R.id.type_available_message, contributionCode != null);

        // update ach transfer frequency

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_ach_frequency, frequencyValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int txtSelection = Math.min(frequencyValues.length - 1, mHolder.getSpinner(R.id.ach_frequency_spinner).getSelectedItemPosition());
        mHolder.getSpinner(R.id.ach_frequency_spinner).setAdapter(adapter);
        mHolder.getSpinner(R.id.ach_frequency_spinner).setSelection(txtSelection);
        mHolder.getSpinner(R.id.ach_frequency_spinner).setEnabled(frequencyValues.length > 1);

        txtSelection = Math.min(frequencyValues.length - 1, mHolder.getSpinner(R.id.ict_frequency_spinner).getSelectedItemPosition());
        mHolder.getSpinner(R.id.ict_frequency_spinner).setAdapter(adapter);
        mHolder.getSpinner(R.id.ict_frequency_spinner).setSelection(txtSelection, false);
        mHolder.getSpinner(R.id.ict_frequency_spinner).setEnabled(frequencyValues.length > 1);

        // Both pickers get today's UTC midnight as the minimum and the same upper bound from
        // above.
        long todayUTC = getTodayDateUTC().getTime();
        setStartDateOnClick(todayUTC, maxEndDate.getTime());
        setEndDateOnClick(todayUTC, maxEndDate.getTime());
    }

    /**
     * Linear search by bank id that returns 0 when nothing matches. For ids [x, y, z], searching y
     * gives 1 and searching w gives 0.
     */
    private int getBankAccountPosition(String bankAccountId) {
        int m = 0;
        int p = bankingAccountAdapter.getCount();
        for (int i = 0; i < p; i++) {
            Banking.BankAccount nBankingAccount = (Banking.BankAccount) bankingAccountAdapter.getItem(i);
            if (nBankingAccount.getId().equals(bankAccountId)) {
                m = i;
                break;
            }
        }
        return m;
    }


    /**
     * Position of the current bankingAccount, or 0 when none is set.
     */
    private int getBankAccountPosition() {
        if (bankingAccount != null) {
            return getBankAccountPosition(bankingAccount.getId());
        } else {
            return 0;
        }
    }

    /**
     * Has side effects. When account is null or the adapter is empty, it installs the placeholder
     * account and returns 0. Otherwise it finds the account by id (0 when absent, which falls back
     * to the first eligible account), replaces account with the adapter's instance and marks it
     * selected in the account manager.
     */
    private int getAccountPosition() {
        int accountPosition = 0;
        if (account == null || accountAdapter.getCount() <= 0) {
            createDummyAccount();
        } else {
            int count = accountAdapter.getCount();
            for (int i = 0; i < count; i++) {
                LoginSession.Account existingAccount = (LoginSession.Account) accountAdapter.getItem(i);
                if (existingAccount.getId().equals(account.getId())) {
                    accountPosition = i;
                    break;
                }
            }
            account = (LoginSession.Account) accountAdapter.getItem(accountPosition);
            Base.getAccountManager().setSelectedAccount(account);
        }
        return accountPosition;
    }

    /**
     * Translates account and bank positions to spinners. Deposit mode swaps them, matching the
     * adapter placement in onCreateView.
     */
    public void setSelection(int localAccountPosition, int bankingAccountPosition) {
        if (mode == MODE_ACH_DEPOSIT) {
            mHolder.getSpinner(R.id.from_transfer_spinner).setSelection(bankingAccountPosition, false);
            mHolder.getSpinner(R.id.to_transfer_spinner).setSelection(localAccountPosition, false);
        } else {
            mHolder.getSpinner(R.id.from_transfer_spinner).setSelection(localAccountPosition, false);
            mHolder.getSpinner(R.id.to_transfer_spinner).setSelection(bankingAccountPosition, false);
        }
    }

    /**
     * Fails fast with IllegalArgumentException when the host cannot receive onCreateTransfer,
     * which the review button needs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCreateTransfer) {
            mListener = (OnCreateTransfer) activity;
        } else {
            throw new IllegalArgumentException("Parent must implement OnCreateTransfer");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // hideKeyboard runs first so that amount holds the normalised field text. The first
            // validation error is shown as a long toast and nothing is built.
            case R.id.review_transfer_button:
                if (mListener != null) {
                    hideKeyboard();
                    String errorMessage = validateError();
                    if (errorMessage != null) {
                        ToastHelper.showToastLong(getActivity(), errorMessage);
                        return;
                    } else {
                        String code = null;
                        // The IRA code is sent only while the type box is visible, and withdrawals
                        // never send one. The spinner position is shifted by one, so position 0 is
                        // sent as frequency 1. The transaction is stored in the static
                        // Banking.bankTransaction before the host is notified with the mode.
                        if (mode == MODE_ACH_DEPOSIT) {
                            if (mHolder.isViewVisible(R.id.type_transfer_spinner_box)) {
                                code = contributionCode;
                            }
                            Banking.bankTransaction = Banking.AchTransaction.createAchTransaction(
                                    account,
                                    bankingAccount,
                                    Utils.parseDouble(amount),
                                    code,
                                    frequency + 1,
                                    new Date(startDate),
                                    new Date(endDate),
                                    null,
                                    "Deposit");
                        } else if (mode == MODE_ACH_WITHDRAWAL) {
                            Banking.bankTransaction = Banking.AchTransaction.createAchTransaction(
                                    account,
                                    bankingAccount,
                                    Utils.parseDouble(amount),
                                    null,
                                    frequency + 1,
                                    new Date(startDate),
                                    new Date(endDate),
                                    null,
                                    "Withdrawl");
                        } else if (mode == MODE_INTERNAL) {
                            if (mHolder.isViewVisible(R.id.type_transfer_spinner_box)) {
                                code = contributionCode;
                            }
                            Banking.bankTransaction = Banking.IctTransaction.createIctTransaction(
                                    account,
                                    bankingAccount,
                                    Utils.parseDouble(amount),
                                    code,
                                    frequency + 1,
                                    new Date(startDate),
                                    new Date(endDate));
                        }
                        mListener.onCreateTransfer(4, mode);
                    }
                }
                break;
            case R.id.transfer_learn_more:
                showMessage(
                        isAchTransaction ? R.string.ach_learn_more_title : R.string.ict_learn_more_title,
                        isAchTransaction ? R.string.ach_learn_more : R.string.ict_learn_more);
                break;
            // Both help icons record the same analytics view and open the definitions screen as a
            // list. The cash and margin icons differ only in the layout name passed.
            case R.id.fragment_new_transfer_balances_cash_help_icon:
                reportAnalyticsDefinitionsPageView();
                startActivity(DefinitionActivity.Companion.createIntent(
                        getContext(),
                        DefinitionsContract.DefinitionViewsLayout.TRANSFER_FUNDS_CASH_ACCOUNT.toString(),
                        DefinitionsContract.DefinitionViewType.LIST.toString()
                ));
                break;
            case R.id.fragment_new_transfer_balances_margin_help_icon:
                reportAnalyticsDefinitionsPageView();
                startActivity(DefinitionActivity.Companion.createIntent(
                        getContext(),
                        DefinitionsContract.DefinitionViewsLayout.TRANSFER_FUNDS_MARGIN_ACCOUNT.toString(),
                        DefinitionsContract.DefinitionViewType.LIST.toString()
                ));
                break;
        }
    }

    private void reportAnalyticsDefinitionsPageView() {
        Tracker.track(new ViewState("android:phone:transfer:cash_available:see_definitions", VendorType.ALL));
    }

    /**
     * Only the dialog shown with MAX_CONTRIBUTION re-arms the fully-contributed notice. Every
     * dialog is dismissed on any button.
     */
    @Override
    public void onClick(MessageDialogFragment messageDialogFragment, int which) {
        int targetCode = messageDialogFragment.getTargetRequestCode();
        if (targetCode == MAX_CONTRIBUTION) {
            reachedMaxShown = false;
        }
        messageDialogFragment.dismiss();
    }

    /**
     * -1 is a request code that onClick does not treat specially.
     */
    protected void showMessage(int titleId, int messageId) {
        showMessage(titleId, messageId, -1);
    }

    /**
     * The dialog has a single OK button and ignores touches outside it. This fragment is its
     * target with the given request code, which onClick reads back through getTargetRequestCode.
     */
    protected void showMessage(int titleId, int messageId, int requestCode) {
        MessageDialogFragment frag = MessageDialogFragment.newInstance(titleId, messageId);
        frag.setButton(0, R.string.dialog_ok);
        frag.setCanceledOnTouchOutside(false);
        frag.setTargetFragment(this, requestCode);
        frag.show(getFragmentManager(), "TransferMessage");
    }

    /**
     * Checks run in order and the first failure wins: the withdrawal cut-off at 16:30, the cut-off
     * at 19:00 for every mode, an empty or non-positive amount, a recurring transfer whose end is
     * not after its start, a missing or placeholder account or bank, and finally the IRA limits.
     * For example, a withdrawal dated today fails at 17:00, while a deposit dated today still
     * passes until 19:00.
     */
    public String validateError() {
        //rebind those values
        amount = String.valueOf(mHolder.getTextView(R.id.amount).getText());

        Date startDateLocal = new Date(startDate);
        Date endDateLocal = new Date(endDate);


        if (mode == MODE_ACH_WITHDRAWAL) {
            if (isCutOffTimePassed(16, 30)) {
                return "The cut-off time has passed for this transfer - please select the next business day.";
            }
        }
        if (isCutOffTimePassed(19, 0)) {
            return "The cut-off time has passed for this transfer - please select the next business day.";
        }
        //amount can't be empty or non-positive
        else if (Strings.isNullOrEmpty(amount) || (!Strings.isNullOrEmpty(amount) && Utils.parseDouble(amount) <= 0)) {
            return "Amount is invalid.";
        }//start date and end date in correct order
        else if ((frequency != 0 && endDateLocal.before(startDateLocal))
                || (frequency != 0 && startDate == endDate)) {
            return "End Date cannot be before Start Date";
        } else if (account == null || account.getDisplayName().equalsIgnoreCase(NO_ACCOUNTS)
                || bankingAccount == null || bankingAccount.getNickname()
                .equalsIgnoreCase(NO_INTERNAL_ACCOUNTS) || bankingAccount.getNickname()
                .equalsIgnoreCase(NO_BANK_ACCOUNTS)) {
            return "No account setup for transfer";
        }

        return validateAmount();
    }

    /**
     * Rollovers fail when the amount exceeds the type's limit. Other types fail when the limit is
     * 0, or when the frequency is single (position 0) and the amount exceeds what remains. For
     * example, with 1,500 remaining, a single transfer of 2,000 fails and a recurring one passes
     * this check.
     */
    private String validateAmount() {
        double value = Utils.parseDouble(amount);

        final Banking.IraContributionType type = getIraContributionType();
        if (type != null) {
            if (type.isRollover()) {
                if (value > type.getLimit()) {
                    return "The ACH transfer limit for 60-day rollovers is $250,000 per account per day. That limit includes all combined mobile and web ACH transfers.";
                }
            } else {
                if (type.getLimit() == 0)
                    return "You have already contributed the maximum amount allowed for this year.";

                if (mHolder.getSpinner(isAchTransaction ? R.id.ach_frequency_spinner : R.id.ict_frequency_spinner).getSelectedItemPosition() == 0
                        && value > type.getRemaining()) {
                    return "The amount entered exceeds the maximum remaining allowable contribution.";
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-item list holding a bank entry that has only its nickname set, chosen by mode,
     * so the bank spinner always has something to show.
     */
    public List<Banking.BankAccount> createDummyBankAccount() {
        BankingStatusDO.InstructionDO dummy = new BankingStatusDO.InstructionDO();
        if (mode == MODE_INTERNAL) {
            dummy.nickname = NO_INTERNAL_ACCOUNTS;
        } else {
            dummy.nickname = NO_BANK_ACCOUNTS;
        }
        List<Banking.BankAccount> bankingList = Lists.newArrayList();
        bankingList.add(new Banking.BankAccount(dummy));
        return bankingList;
    }

    /**
     * Creates the placeholder account named NO_ACCOUNTS and makes it the adapter's only item.
     * updateBankingAccount and validateError recognise it by its display name.
     */
    public void createDummyAccount() {
        LoginDO.AccountDO a = new LoginDO.AccountDO();
        a.displayName = NO_ACCOUNTS;
        a.accountId = "111111";
        account = new LoginSession.Account(a);
        List<LoginSession.Account> list = Lists.newArrayList();
        list.add(account);
        accountAdapter.setData(list);
    }

    /**
     * The placeholder account gets an empty list. Other accounts take their ACH or internal banks
     * from their Banking, which the mode filters require to be non-null. An empty list is replaced
     * by the placeholder bank and bankingAccount is cleared. A bankingAccount that is kept is not
     * checked against the new list, and every call in this class passes false, so the first bank
     * is chosen only when bankingAccount is null.
     */
    public void updateBankingAccount(boolean updateSelection) {
        Banking banking = Base.getCashManager().getBanking(account);
        if (account.getDisplayName().equalsIgnoreCase(NO_ACCOUNTS)) {
            bankingAccountList = new ArrayList<Banking.BankAccount>();
        } else {
            if (isAchTransaction) {
                bankingAccountList = banking.getAchAccounts();
            } else {
                bankingAccountList = banking.getIctAccounts();
            }
        }
        if (bankingAccountList.size() == 0) {
            bankingAccountList = createDummyBankAccount();
            bankingAccount = null;
        } else {
            if (bankingAccount == null || updateSelection) {
                bankingAccount = bankingAccountList.get(0);
            }
        }
        bankingAccountAdapter.setData(bankingAccountList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records the setup screen view with the analytics tracker each time the view is created.
        Tracker.track(new ViewState("android:phone:transfer:setup", VendorType.ANALYTICS));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only the Done action, so that other editor actions keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Besides hiding the keyboard, it rewrites a non-empty amount as Utils.formatNumber's
     * rendering with any commas removed, so the field and the amount field hold the same plain
     * number.
     */
    private void hideKeyboard() {
        if (getView() != null) {
            Utils.hideInputMethod(getActivity(), getView().getWindowToken());

            amount = String.valueOf(mHolder.getTextView(R.id.amount).getText());
            if (!Strings.isNullOrEmpty(amount)) {
                amount = Utils.formatNumber(Utils.parseDouble(amount));
                amount = amount.replaceAll(",", "");
                mHolder.setTextViewText(R.id.amount, amount);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not stop this method, so the subscription and listener below still run and
        // are undone in onPause.
        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }
        Base.subscribe(this);

        // Requests a forced reload when no Banking is cached for the current account. The result
        // arrives later through onBankingStatus while the fragment is subscribed.
        Banking banking = Base.getCashManager().getBanking(account);
        //check banking status, refresh if necessary
        if (banking == null) {
            Base.getCashManager().loadBankingInfo(true);
        }
        // Attaching here rather than in onCreateView keeps setup selections from replacing the
        // fragment. onItemSelected also ignores a report of the current mode.
        if (spinner != null) {
            spinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so events and type changes are not handled while paused.
        Base.unsubscribe(this);
        if (spinner != null) {
            spinner.setOnItemSelectedListener(null);
        }
    }

    @Subscribe
    public void onBankingStatus(BankingStatusEvent event) {
        // Only events without an account refresh the bank list. The current bank stays selected
        // when it is still in the list.
        if (event.account == null) {
            // Runs only while the fragment is subscribed, between onResume and onPause. If the
            // refreshed list is empty, bankingAccount stays null and the bank spinner is not
            // reselected. Otherwise the bank spinner is chosen by mode exactly as in onCreateView.
            updateBankingAccount(false);
            if (bankingAccount != null) {
                int bankAccountPosition = getBankAccountPosition();
                bankingAccount = (Banking.BankAccount) bankingAccountAdapter.getItem(bankAccountPosition);
                mHolder.getSpinner(mode == MODE_ACH_DEPOSIT ? R.id.from_transfer_spinner : R.id.to_transfer_spinner)
                        .setSelection(bankAccountPosition, false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Falls back to the restored ids when the objects are null, so the ids survive repeated
        // recreation before a view is built.
        outState.putLong("END_DATE", endDate);
        outState.putLong("START_DATE", startDate);
        if (account != null) {
            outState.putString("LOCAL", account.getId());
        } else
            outState.putString("LOCAL", localId);
        if (bankingAccount != null) {
            outState.putString("BANK", bankingAccount.getId());
        } else
            outState.putString("BANK", bankId);
        outState.putInt("FREQUENCY", frequency);
        outState.putString("IRA_CODE", contributionCode);
        outState.putBoolean("RMD_SHOWN", rmdShown);
        outState.putBoolean("REACHED_MAX_SHOWN", reachedMaxShown);
    }

    /**
     * A prior-year type takes precedence over rollover, rollover over SEP, and anything else
     * counts as current-year. For prior-year and current-year types the message depends on ACH
     * versus internal, and rollover and SEP messages are shared.
     */
    private View.OnClickListener learnMoreIra = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Banking.IraContributionType type = getIraContributionType();
            int titleId;
            int messageId = isAchTransaction ? R.string.ira_current_learn : R.string.ira_ict_current_learn;

            if (type.isPriorYear()) {
                titleId = R.string.ira_prior_learn_title;
                messageId = isAchTransaction ? R.string.ira_prior_learn : R.string.ira_ict_prior_learn;
            } else if (type.isRollover()) {
                titleId = R.string.ira_rollover_learn_title;
                messageId = R.string.ira_rollover_learn;
            } else if (type.isSep()) {
                titleId = R.string.sep_contribution_learn_title;
                messageId = R.string.sep_contribution_learn;
            } else {
                titleId = R.string.ira_current_learn_title;
            }
            showMessage(titleId, messageId);
        }
    };


    /**
     * Midnight of the current UTC day. At 22:00 in a zone five hours behind UTC, it is already
     * 03:00 of the next UTC day, so this returns that next day's 00:00 UTC, one day later than
     * getTodayDate's local date.
     */
    public static Date getTodayDateUTC() {
        Date today = new Date();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(today);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Local midnight. It supplies the default dates and the "is today" test in isCutOffTimePassed.
     */
    public Date getTodayDate() {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    /**
     * Switches to a fresh fragment for the transfer type picked in the type spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long id) {
        // The replacement is built by newInstance with no saved state, so the new mode starts from
        // today's dates and a blank amount.
        if (selected != mode) {
            ((CreateTransferActivity) requireActivity()).setTransferSpinner(selected);

            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.create_transfer_fragment_container, newInstance(selected)).commit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Serves the strings of R.array.transfer_options, with positions matching the mode constants.
     * Both layouts must have a TextView at their root, because getViewBoth casts the row to one.
     */
    private static class NavAdapter extends BaseAdapter {

        Context context;
        LayoutInflater mInflater;
        String[] transferOptions;

        public NavAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.transferOptions = context.getResources().getStringArray(R.array.transfer_options);
        }

        private View getViewBoth(int layoutToUse, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(layoutToUse, parent, false);
            }

            ((TextView) convertView).setText(getItem(position));
            return convertView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewBoth(R.layout.transfer_type_item, position, convertView, parent);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getViewBoth(R.layout.popup_simple_item, position, convertView, parent);
        }

        @Override
        public String getItem(int position) {
            return transferOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return transferOptions.length;
        }
    }

    /**
     * Starts with every account from the account manager. onCreateView replaces that with the
     * mode's filtered list, or getAccountPosition replaces it with the placeholder. The closed
     * spinner shows only the display name, and the drop-down also shows the description.
     */
    private static class AccountAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private final int[] mViewHolderFactory = new int[]{
                R.id.account_name,
                R.id.account_description
        };
        private List<LoginSession.Account> mValues;

        public AccountAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.mValues = Base.getAccountManager().getAccounts();
            notifyDataSetChanged();
        }

        /**
         * Holds the given list itself and redraws the spinner.
         */
        public void setData(List<LoginSession.Account> values) {
            mValues = values;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_account_transfer_spinner, viewGroup, false);
            }
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            LoginSession.Account account = (LoginSession.Account) getItem(i);
            holder.setTextViewText(R.id.account_name, account.getDisplayName());
            holder.setViewVisibility(R.id.account_description, View.GONE);

            return convertView;
        }

        @Override
        public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_account_transfer_spinner, viewGroup, false);
            }
            final LoginSession.Account account = (LoginSession.Account) getItem(i);
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            holder.setTextViewText(R.id.account_name, account.getDisplayName());
            holder.setTextViewText(R.id.account_description, account.getDescription());

            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public Object getItem(int i) {
            return mValues.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Starts empty until updateBankingAccount supplies a list. Rows show the nickname, and
     * drop-down rows add the account number.
     */
    private static class BankingAccountAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Banking.BankAccount> mValues;
        private final int[] mViewHolderFactory = new int[]{
                R.id.account_name,
                R.id.account_description
        };

        public BankingAccountAdapter(Context context) {
            this.mValues = new ArrayList<>();
            this.mInflater = LayoutInflater.from(context);
            notifyDataSetChanged();
        }

        public void setData(List<Banking.BankAccount> values) {
            mValues = values;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_account_transfer_spinner, viewGroup, false);
            }
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            Banking.BankAccount account = (Banking.BankAccount) getItem(i);
            holder.setTextViewText(R.id.account_name, account.getNickname());
            holder.setViewVisibility(R.id.account_description, View.GONE);

            return convertView;
        }

        @Override
        public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_account_transfer_spinner, viewGroup, false);
            }
            final Banking.BankAccount account = (Banking.BankAccount) getItem(i);
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            holder.setTextViewText(R.id.account_name, account.getNickname());
            holder.setViewVisibility(R.id.account_description, View.VISIBLE);
            holder.setTextViewText(R.id.account_description, account.getAccountNumber());

            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public Object getItem(int i) {
            return mValues.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Both the closed view and the drop-down show the type description, plus a fully-contributed
     * note when the type reports it.
     */
    private static class IraTypesAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Banking.IraContributionType> mValues;
        private final int[] mViewHolderFactory = new int[]{
                R.id.account_name,
                R.id.account_description
        };

        public IraTypesAdapter(Context context) {
            this.mValues = new ArrayList<>();
            this.mInflater = LayoutInflater.from(context);
            notifyDataSetChanged();
        }

        public void setData(List<Banking.IraContributionType> values) {
            mValues = values;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_account_transfer_spinner, viewGroup, false);
            }
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            Banking.IraContributionType account = (Banking.IraContributionType) getItem(i);
            holder.setTextViewText(R.id.account_name, account.getDescription());
            if (account.isFullyContributed()) {
                holder.setTextViewText(R.id.account_description, convertView.getContext().getString(R.string.fully_contributed));
                holder.setViewVisibility(R.id.account_description, View.VISIBLE);
            } else {
                holder.setViewVisibility(R.id.account_description, View.GONE);
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_account_transfer_spinner, viewGroup, false);
            }
            final Banking.IraContributionType account = (Banking.IraContributionType) getItem(i);
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            holder.setTextViewText(R.id.account_name, account.getDescription());
            if (account.isFullyContributed()) {
                holder.setTextViewText(R.id.account_description, convertView.getContext().getString(R.string.fully_contributed));
                holder.setViewVisibility(R.id.account_description, View.VISIBLE);
            } else {
                holder.setViewVisibility(R.id.account_description, View.GONE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public Object getItem(int i) {
            return mValues.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Returns true only when startDate falls on today's local date and the time now is later than
     * today's hour:min in the calendar from Util.getCalendar(). Any other start date returns false.
     */
    boolean isCutOffTimePassed(int hour, int min) {
        // Seconds are zeroed but milliseconds keep their current value. With hour 16 and min 30
        // and a start date of today, the method is true at 16:45 and false at 16:15, and a start
        // date of tomorrow is false at any time.
        Calendar calendar = Util.getCalendar();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        Date dt = calendar.getTime();

        Date startCheck = new Date(startDate);

        return Util.removeTime(startCheck).equals(getTodayDate()) ? new Date().after(dt) : false;
    }

    /**
     * Deposit mode hides both balance boxes. Otherwise the type of the transfer model held by
     * ApismBalances selects the margin box or the cash box. A null model counts as cash, which
     * shows the cash box but leaves its value and help icon untouched.
     */
    private void updateBalanceUI() {
        if (mode == MODE_ACH_DEPOSIT) {
            mHolder.setViewVisible(R.id.fragment_new_transfer_balances_container_cash, false);
            mHolder.setViewVisible(R.id.fragment_new_transfer_balances_container_margin, false);

            return;
        }

        ApismBalancesViewObject.TransfersModel model = ApismBalances.INSTANCE.getTransferModel();
        boolean isMargin = model instanceof ApismBalancesViewObject.TransfersModelMargin;
        mHolder.setViewVisible(R.id.fragment_new_transfer_balances_container_cash, !isMargin);
        mHolder.setViewVisible(R.id.fragment_new_transfer_balances_container_margin, isMargin);

        if (isMargin) {
            ApismBalancesViewObject.TransfersModelMargin mModel =
                    (ApismBalancesViewObject.TransfersModelMargin) model;
            mHolder.setTextViewText(R.id.fragment_new_transfer_balances_margin_cash_available_value, mModel.getCashAvailable());
            mHolder.setTextViewText(R.id.fragment_new_transfer_balances_margin_available_value, mModel.getMarginAvailable());
            mHolder.setTextViewText(R.id.fragment_new_transfer_balances_margin_total_value, mModel.getTotal());
            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.fragment_new_transfer_balances_margin_help_icon), this);
        } else {
            if (model != null) {
                mHolder.setTextViewText(R.id.fragment_new_transfer_balances_cash_available_value, model.getCashAvailable());
                InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.fragment_new_transfer_balances_cash_help_icon), this);
            }
        }
    }

    /**
     * Writes both dates even while the end date is hidden, so it is already current when a
     * recurring frequency is chosen.
     */
    private void updateDateText() {
        mHolder.setTextViewText(R.id.fragment_new_transfer_start_date, Format.formatStandardDate(startDate));
        mHolder.setTextViewText(R.id.fragment_new_transfer_end_date, Format.formatStandardDate(endDate));
    }

    /**
     * minDate and maxDate are fixed when the listener is set, while startDate is read when the
     * user taps. Each call to this method replaces the previous listener with new bounds.
     */
    private void setStartDateOnClick(long minDate, long maxDate) {
        InstrumentationCallbacks.setOnClickListenerCalled(
                mHolder.getView(R.id.fragment_new_transfer_start_date_container),
                v -> openDatePicker(startDate, minDate, maxDate, DIALOG_KEY_START_DATE));
    }

    private void setEndDateOnClick(long minDate, long maxDate) {
        InstrumentationCallbacks.setOnClickListenerCalled(
                mHolder.getView(R.id.fragment_new_transfer_end_date_container),
                v -> openDatePicker(endDate, minDate, maxDate, DIALOG_KEY_END_DATE));
    }

    /**
     * Does nothing once the fragment is detached. The key comes back in the picker callbacks to
     * say which field to update.
     */
    private void openDatePicker(long defaultDate, long minDate, long maxDate, String key) {
        if (getActivity() != null) {
            MaterialDatePickerHelper.showPickerDialog(
                    getActivity().getSupportFragmentManager(),
                    this,
                    key,
                    defaultDate,
                    minDate,
                    maxDate,
                    getString(R.string.calendar_picker_dialog_title)
            );
        }
    }

    /**
     * Stores the picked instant and redraws both date texts. Start and end are not compared here,
     * and validateError rejects a bad order when review is tapped.
     */
    @Override
    public void onDatePickerPositiveButtonClicked(@NonNull String key, @NonNull Date selectedDate) {
        if (DIALOG_KEY_START_DATE.equals(key)) {
            this.startDate = selectedDate.getTime();
            this.updateDateText();
        }
        if (DIALOG_KEY_END_DATE.equals(key)) {
            this.endDate = selectedDate.getTime();
            this.updateDateText();
        }
    }

    @Override
    public void onDatePickerPositiveButtonClicked(@NonNull String key, @NonNull Date dateFrom, @NonNull Date dateTo) {

    }

    @Override
    public void onDatePickerNegativeButtonClicked(@NonNull String key) {

    }

    @Override
    public void onDatePickerDialogDismissed(@NonNull String key) {

    }
}
