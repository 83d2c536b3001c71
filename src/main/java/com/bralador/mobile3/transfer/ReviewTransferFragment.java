/*
 * Shows a read-only review of the bank transfer held in the shared Banking.bankTransaction and
 * lets the user submit a new one or activate, deactivate or cancel an existing one. onCreateView
 * builds labelled detail rows and chooses which action buttons and description text to show from
 * the transaction's state. A click either submits directly or opens a confirmation dialog whose
 * tag names the action. Confirming calls submitTransfer, which records the action in mode, asks
 * for identity validation and then calls the matching cash manager operation. The result comes
 * back as a banking status or error event, and done() shows a toast and either finishes the
 * activity or clears the back stack; loading state, the request sent and the result message all
 * branch on mode.
 */
package com.bralador.mobile3.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.CashManager;
import com.bralador.mobile.event.BankingErrorEvent;
import com.bralador.mobile.event.BankingStatusEvent;
import com.bralador.mobile.event.TransferEvent;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.dialog.TransferDialogFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.HashMap;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Acts as the click listener for the four action buttons and as the listener for message dialog
 * buttons.
 */
public class ReviewTransferFragment extends BaseTransferFragment implements View.OnClickListener,
        MessageDialogFragment.OnMessageDialogClick {
    /**
     * Tag of the authentication-failure message; onClick(MessageDialogFragment, int) uses it to
     * tell that message apart from the confirmation dialogs.
     */
    public static final String TAG_TRANSFER_MESSAGE = "TransferMessage";
    /**
     * Set while building the view when the activate or deactivate button is made visible, so
     * showLoading in cancel mode hides only the buttons the user could see.
     */
    private boolean isDeactivateShown = false;
    private boolean isActivateShown = false;
    /**
     * Copied from the transaction so the confirmation dialogs can pick the recurring wording.
     */
    private boolean isRecurring;
    /**
     * Holds the amount, from label, source, to label and destination, in that order, for the
     * confirmation dialogs; stays null when no transaction was present.
     */
    private String[] mValues;
    /**
     * Names the action in progress: submitTransfer, activateTransfer, deactivateTransfer or
     * cancelTransfer, compared ignoring case by the loading, request and result handlers.
     */
    private String mode;

    /**
     * Row labels, paired by index with the values array built in onCreateView; both must keep the
     * same nine entries in the same order.
     */
    private static final int[] itemLabels = {
            R.string.transfer_review_type,
            R.string.transfer_contribution_type,
            R.string.transfer_review_frequency,
            R.string.transfer_start_date,
            R.string.transfer_request_date,
            R.string.transfer_scheduled_date,
            R.string.transfer_end_date,
            R.string.transfer_review_bank_account_number,
            R.string.transfer_review_fee
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Objects.requireNonNull(getActivity()).setTitle(R.string.transfer);

        View v = inflater.inflate(R.layout.fragment_transfer_review, container, false);
        // Controls are wired and filled only for a logged-in user with a pending transaction;
        // otherwise the bare layout is returned.
        if (Base.getAccountManager().isLoggedIn()) {
            Button submit = (Button) v.findViewById(R.id.submit_transfer_button);
            Button cancel = (Button) v.findViewById(R.id.cancel_transfer_button);
            Button deactivate = (Button) v.findViewById(R.id.deactivate_transfer_button);
            Button activate = (Button) v.findViewById(R.id.activate_transfer_button);
            TextView transferDesc = (TextView) v.findViewById(R.id.transfer_desc);
            TextView tvHeader = (TextView) v.findViewById(R.id.fragment_transfer_review_info_header);
            TextView tvValue = (TextView) v.findViewById(R.id.fragment_transfer_review_info_header_total);
            TextView tvFrom = (TextView) v.findViewById(R.id.fragment_transfer_review_from);
            TextView tvTo = (TextView) v.findViewById(R.id.fragment_transfer_review_to);
            // Registers this fragment as the click listener for all four buttons through the
            // instrumentation helper.
            InstrumentationCallbacks.setOnClickListenerCalled(submit, this);
            InstrumentationCallbacks.setOnClickListenerCalled(cancel, this);
            InstrumentationCallbacks.setOnClickListenerCalled(deactivate, this);
            InstrumentationCallbacks.setOnClickListenerCalled(activate, this);

            // The transaction under review is shared static state; the later request and result
            // handlers read this same field again rather than a copy kept here.
            Banking.BankTransaction trans = Banking.bankTransaction;
            if (trans != null) {
                this.isRecurring = trans.isRecurring();
                String frequency = getTransactionFrequency(trans);
                String accountNumber = "";
                // Internal transfers have no account number, which leaves that row's value empty
                // so the row is skipped.
                if (!trans.isInternal()) {
                    accountNumber = trans.getTransferAccount().getAccountNumber();
                }

                // The selected account's banking data supplies contribution types for every case
                // except internal transfers into an IRA.
                CashManager cashmgr = Base.getCashManager();
                Banking banking = cashmgr.getBanking(Base.getAccountManager()
                        .getSelectedAccount());

                double fee = trans.getFeeAmount();

                String from = "";
                String to = "";
                // The local account is the source for internal transfers and external withdrawals;
                // only an external deposit flows from the linked account into the local one.
                if (trans.isInternal() || !trans.isDeposit()) {
                    from = trans.getLocalAccount().getDisplayName();
                    to = trans.getTransferAccount().getNickname();
                } else {
                    from = trans.getTransferAccount().getNickname();
                    to = trans.getLocalAccount().getDisplayName();
                }

                // Type row reads as ICT or ACH depending only on whether the transfer is internal.
                String type = getResources().getString(trans.isInternal() ? R.string.transfer_ict : R.string.transfer_ach);
                String contribution = "";
                // An internal transfer into an IRA looks up the contribution type on the
                // destination account and shows n/a when unknown; other cases fall back to an
                // empty string, which hides the contribution row.
                if (trans.isInternal() && trans.getTransferAccount().isIraAccount()) {
                    Banking.IraContributionType ictype = trans.getTransferAccount()
                            .getContributionType(trans.getContributionCode());
                    contribution = ictype == null ? "n/a" : ictype.getDescription();
                } else {
                    Banking.IraContributionType contributionType = banking
                            .getContributionType(trans.getContributionCode());

                    contribution = contributionType == null ? "" : contributionType
                            .getDescription();
                }

                String header = getResources().getString(R.string.transfer);
                // External transfers replace the generic header with deposit or withdrawal and
                // relabel the submit button; for example, if the deposit string is Deposit, the
                // header reads Deposit: and the button Submit deposit.
                if (!trans.isInternal()) {
                    String direction = (trans.isDeposit()) ?
                            getResources().getString(R.string.deposit) : getResources().getString(
                                    R.string.withdrawal);
                    header = direction;
                    submit.setText("Submit " + header.toLowerCase());
                }

                tvHeader.setText(header + ":");
                tvValue.setText(Utils.formatCurrency(trans.getAmount(), 1.0));
                tvFrom.setText(from);
                tvTo.setText(to);

                String startDateStr = null;
                // A start date is shown only for a transaction not yet created; for existing ones
                // it stays null and its row is left out.
                if (trans.isNew()) {
                    startDateStr = Utils.formatShortDate(trans.getStartDate());
                }

                String endDateStr = Utils.formatShortDate(trans.getEndDate());
                // A recurring transfer with no end date shows -- so the open end is still listed;
                // a one-off transfer with no end date omits the row.
                if (Strings.isNullOrEmpty(endDateStr) && trans.isRecurring()) {
                    endDateStr = "--";
                }

                String scheduledDateStr = Utils.formatShortDate(trans.getNextTransactionDate());
                String requestedDateStr = Utils.formatShortDate(trans.getDateSubmitted());
                String feeStr = Utils.formatCurrency(fee);
                String accountNumberStr = accountNumber;
                String typeStr = type;
                String contributionStr = contribution;
                String frequencyStr = frequency;
                // Order must match itemLabels, since the loop below pairs them by index.
                String[] values = new String[]{
                        typeStr,
                        contributionStr,
                        frequencyStr,
                        startDateStr,
                        requestedDateStr,
                        scheduledDateStr,
                        endDateStr,
                        accountNumberStr,
                        feeStr
                };

                ViewGroup itemsLayout = (ViewGroup) v.findViewById(R.id.transfer_review_inner);
                // Clears any children already in the layout before adding one row per non-empty
                // value.
                itemsLayout.removeAllViews();

                for (int i = 0; i < itemLabels.length; i++) {
                    // A null or empty value drops its label too, so, for example, an internal
                    // transfer gets no account number row.
                    if (values[i] == null || values[i].equalsIgnoreCase("")) continue;

                    View detailItem = inflater.inflate(R.layout.item_generic_two_column, itemsLayout, false);

                    TextView tvTextLabel = (TextView) detailItem.findViewById(android.R.id.text1);
                    TextView tvTextBody = (TextView) detailItem.findViewById(android.R.id.text2);

                    tvTextLabel.setText(itemLabels[i]);
                    tvTextBody.setText(values[i]);

                    tvTextLabel.setTextAppearance(R.style.Body2Text_Secondary);
                    tvTextBody.setTextAppearance(R.style.Subtitle2Text_Primary);

                    itemsLayout.addView(detailItem);
                }



                String desc = getString(R.string.transfer_review_desc);

                // A new transaction can only be submitted; an existing one gets cancel, activate
                // or deactivate depending on timing, direction and state.
                if (trans.isNew()) {
                    submit.setVisibility(View.VISIBLE);
                } else {
                    // Anything not running today can be cancelled, with the text chosen by whether
                    // it recurs.
                    if (!trans.isToday()) {
                        cancel.setVisibility(View.VISIBLE);
                        if (trans.isRecurring()) {
                            desc = getString(R.string.transfer_recurring_not_today);
                        } else {
                            desc = getString(R.string.transfer_non_recurring_not_today);
                        }
                    } else if (!trans.isInternal()
                            && (!trans.isDeposit() || trans.isRecurring())) {
                        // ACH withdrawals and recurring ACH deposits can't be
                        // cancelled on the day they run.
                        cancel.setVisibility(View.GONE);
                        desc = getString(R.string.transfer_ach_today_not_cancellable);
                    } else {
                        // The remaining same-day cases are internal transfers and one-off external
                        // deposits, which depend on the transaction's own cancelable flag.
                        if (trans.isCancelable()) {
                            cancel.setVisibility(View.VISIBLE);
                            desc = getString(R.string.transfer_cancellable_today);
                        } else {
                            cancel.setVisibility(View.GONE);
                            desc = getString(R.string.transfer_not_cancellable_today);
                        }
                    }

                    // Only ACH transactions offer activate or deactivate: an inactive one can be
                    // activated, while an active one can be deactivated only if it recurs and does
                    // not run today.
                    if (trans instanceof Banking.AchTransaction) {
                        if (!trans.isActive()) {
                            isActivateShown = true;
                            activate.setVisibility(View.VISIBLE);
                        } else {
                            if (!trans.isToday() &&
                                    trans.isRecurring()) {
                                isDeactivateShown = true;
                                deactivate.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                transferDesc.setText(desc);

                // Built after the rows so the confirmation dialogs show the same amount and
                // from/to text as the screen.
                mValues = new String[]{
                        Utils.formatCurrency(trans.getAmount()), getString(R.string.date_from),
                        from, getString(R.string.to), to};

            }
        }

        return v;
    }

    /**
     * Resolves the frequency code to display text. For internal transfers, the code's position in
     * achValues indexes the display array: a code of 8 sits at position 2, so entry 2 is shown,
     * and an unmatched code keeps position 0. For ACH transfers, the code minus one indexes the
     * ACH array directly, so code 3 shows entry 2 and code 0 falls into the catch.
     */
    private String getTransactionFrequency(Banking.BankTransaction trans) {
        int selectedIndex = 0;
        int[] achValues = {1, 7, 8, 10, 12, 2, 11, 3, 13, 4, 16, 5, 17, 6, 14, 9, 15};

        for (int i = 0; i < achValues.length; i++) {
            if (trans.getFrequency() == achValues[i]) {
                selectedIndex = i;
            }
        }

        // Display-only, so any lookup failure falls back to "--".
        try {
            String frequency;
            if (trans.isInternal()) {
                final String[] mTransferFrequencyDisplay = getResources().getStringArray(
                        R.array.ict_transfer_frequency_display);
                frequency = mTransferFrequencyDisplay[selectedIndex];
            } else {
                final String[] mAchTransferFrequency = getResources().getStringArray(
                        R.array.ach_transfer_frequency);
                // ACH frequencies start counting from 1
                selectedIndex = trans.getFrequency() - 1;

                frequency = mAchTransferFrequency[selectedIndex];
            }
            return frequency;
        } catch (Exception e) {
            return "--";
        }
    }

    /**
     * Submit goes straight to identity validation, while activate, deactivate and cancel first
     * open a confirmation dialog; the tag passed to show() is the mode string that a confirm press
     * later hands to submitTransfer.
     */
    @Override
    public void onClick(View v) {
        // A new dialog is built on every click, preloaded with mValues and confirm and cancel
        // buttons.
        TransferDialogFragment dialog = (TransferDialogFragment) getDialogFragment();
        switch (v.getId()) {
            case R.id.submit_transfer_button: {
                submitTransfer("submitTransfer");
                Tracker.track(new Action("TUNE:android:phone:deposit submitted", VendorType.CLICKSTREAM));
            }
            break;

            case R.id.activate_transfer_button: {
                if (dialog != null) {
                    dialog.setTitle(R.string.transfer_activate);
                    dialog.setValue(mValues);
                    dialog.setConfirmation(
                            this.isRecurring ? R.string.transfer_activate_recurring_confirmation
                                    : R.string.transfer_activate_confirmation);
                    // Targeting this fragment lets the dialog report its button presses back here.
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "activateTransfer");
                }

            }
            break;
            case R.id.deactivate_transfer_button: {
                if (dialog != null) {
                    dialog.setTitle(R.string.transfer_deactivate);
                    dialog
                            .setConfirmation(
                                    this.isRecurring ? R.string.transfer_deactivate_recurring_confirmation
                                            : R.string.transfer_deactivate_confirmation);
                    dialog.setValue(mValues);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "deactivateTransfer");
                }

            }
            break;
            case R.id.cancel_transfer_button: {
                if (dialog != null) {
                    dialog.setValue(mValues);
                    dialog.setTitle(R.string.transfer_cancel);
                    dialog
                            .setConfirmation(this.isRecurring ? R.string.transfer_cancel_recurring_confirmation
                                    : R.string.transfer_cancel_confirmation);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "cancelTransfer");
                }
            }
            break;
        }
    }

    /**
     * Records the action, hides the related buttons and asks the core library to validate the
     * user's identity before any request is sent. Only an OK result goes on; any other result
     * restores the buttons, and INVALID also shows the authentication-failure message, whose
     * button logs the user out.
     */
    private void submitTransfer(String mode) {
        // mode must be set before showLoading, which branches on it.
        this.mode = mode;

        showLoading(true);

        // Turned on for the duration of the identity prompt and back off in the callback, whatever
        // the result.
        Utils.toggleScreenShare(true);

        // Raised around the prompt and cleared in the callback for every result.
        Base.getAccountManager().authDialogVisible = true;
        XplatCoreLib.getXplatCore().getAuthorizationApi().unlockCash(new ValidateIdentityCallback() {
            @Override
            public void result(@Nonnull ValidateIdentityResult identityResult) {
                Utils.toggleScreenShare(false);
                Base.getAccountManager().authDialogVisible = false;

                if (identityResult == ValidateIdentityResult.OK) {
                    // Loading stays on here; done() clears it once the banking status or error
                    // event arrives.
                    reallySubmitTransfer(mode);
                } else {
                    showLoading(false);

                    if (identityResult == ValidateIdentityResult.INVALID) {
                        showMessage(R.string.settings_authentication_failed, R.string.settings_authentication_failed_message);
                    }
                }
            }
        });
    }

    /**
     * Maps the mode to the cash manager call on the shared transaction; an unrecognised mode sends
     * nothing. Only a new submission is tracked, with its ICT or ACH type.
     */
    private void reallySubmitTransfer(String mode) {
        CashManager mCashManager = Base.getCashManager();

        if (mode.equalsIgnoreCase("submitTransfer")) {
            HashMap<String, String> map = Maps.newHashMap();
            map.put("authentication", "pwd");
            map.put("type", localyticsAttributeForTransaction());
            Tracker.track(new Action("New Transfer", VendorType.LOCALYTICS, map, "Transfer Funds"));

            mCashManager.createBankTransaction(Banking.bankTransaction);
        } else if (mode.equalsIgnoreCase("activateTransfer")) {
            mCashManager.activateBankTransaction(Banking.bankTransaction);
        } else if (mode.equalsIgnoreCase("deactivateTransfer")) {
            mCashManager.deactivateBankTransaction(Banking.bankTransaction);
        } else if (mode.equalsIgnoreCase("cancelTransfer")) {
            mCashManager.deleteBankTransaction(Banking.bankTransaction);
        }
    }

    /**
     * Request code 88 and the fixed tag identify this message when its button is pressed; touching
     * outside the dialog does not dismiss it.
     */
    protected void showMessage(int title, int message) {
        MessageDialogFragment fragment = MessageDialogFragment.newInstance(title, message);
        fragment.setButtonDismiss(2, R.string.dialog_ok, true);
        fragment.setCanceledOnTouchOutside(false);
        fragment.setTargetFragment(this, 88);
        fragment.show(getFragmentManager(), ReviewTransferFragment.TAG_TRANSFER_MESSAGE);
    }

    /**
     * Hides and disables the buttons tied to the current mode while a request runs, and toggles
     * the progress bar. Activate and deactivate also hide cancel, and cancel hides whichever of
     * activate or deactivate was shown, so no second action can start in the meantime.
     */
    protected void showLoading(boolean show) {
        final View v = getView();
        if (v != null) {
            if (mode.equalsIgnoreCase("submitTransfer")) {
                showLoading(v.findViewById(R.id.submit_transfer_button), show);
            } else if (mode.equalsIgnoreCase("activateTransfer")) {
                showLoading(v.findViewById(R.id.activate_transfer_button), show);
                showLoading(v.findViewById(R.id.cancel_transfer_button), show);
            } else if (mode.equalsIgnoreCase("deactivateTransfer")) {
                showLoading(v.findViewById(R.id.deactivate_transfer_button), show);
                showLoading(v.findViewById(R.id.cancel_transfer_button), show);
            } else if (mode.equalsIgnoreCase("cancelTransfer")) {
                if (isActivateShown) {
                    showLoading(v.findViewById(R.id.activate_transfer_button), show);
                }

                if (isDeactivateShown) {
                    showLoading(v.findViewById(R.id.deactivate_transfer_button), show);
                }
                showLoading(v.findViewById(R.id.cancel_transfer_button), show);
            }

            final View progressBar = v.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Disabled buttons are also removed from view and come back when show is false; a missing view
     * is ignored.
     */
    protected void showLoading(View v, boolean show) {
        if (v != null) {
            v.setEnabled(!show);
            v.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Handles success for the action in mode. Only a submission finishes the activity; other
     * actions report the transaction id and then clear the back stack. A null account skips the
     * message and the transfer event but still ends loading through done().
     */
    @Subscribe
    public void onBankingStatus(BankingStatusEvent ev) {
        LoginSession.Account account = ev.account;
        String message = null;
        boolean finish = false;
        if (account != null) {
            if (mode.equalsIgnoreCase("submitTransfer")) {
                String amount = Utils.formatCurrency(Banking.bankTransaction.getAmount());
                message = "Transfer request submitted for " + amount;
                finish = true;
            } else if (mode.equalsIgnoreCase("activateTransfer") || mode.equalsIgnoreCase("deactivateTransfer")) {
                String trId = Banking.bankTransaction.getId();
                boolean isActive = mode.equalsIgnoreCase("activateTransfer");
                message = (isActive ? "Activate" : "Deactivate") + " transfer request submitted for id " + trId;
            } else if (mode.equalsIgnoreCase("cancelTransfer")) {
                String trId = Banking.bankTransaction.getId();
                message = "Cancel transfer request submitted for id " + trId;
            }
            // Announces the change so other subscribers can refresh.
            Base.postEvent(new TransferEvent());
        }

        done(message, finish);
    }

    /**
     * Turns the failure into a toast, falling back to an action-specific message when the error
     * text is null or empty.
     */
    @Subscribe
    public void onBankingError(BankingErrorEvent ev) {
        String error;
        boolean finish = false;
        if (mode.equalsIgnoreCase("submitTransfer")) {
            error = ev.error.getMessage();
            if (Strings.isNullOrEmpty(error)) {
                error = "Not able to submit the transfer";
            } else {
                // Submission errors keep only the second pipe-separated segment, cut before its
                // last semicolon; for example, E12|Amount too high; ref 9 becomes Amount too high.
                // Text without a pipe is shown unchanged.
                String[] parts = error.split("\\|");
                if (parts.length > 1) {
                    error = parts[1];
                    if (!Strings.isNullOrEmpty(error)) {
                        int idx = error.lastIndexOf(';');
                        if (idx != -1) {
                            error = error.substring(0, idx).trim();
                        }
                    }
                }
            }
            // A failed submission still finishes the activity, as a successful one does.
            finish = true;
        } else if (mode.equalsIgnoreCase("activateTransfer") || mode.equalsIgnoreCase("deactivateTransfer")) {
            boolean isActive = mode.equalsIgnoreCase("activateTransfer");
            error = ev.error.getMessage();
            if (Strings.isNullOrEmpty(error)) {
                error = isActive ? "Not able to activate the transfer" : "Not able to deactivate the transfer";
            }
        } else if (mode.equalsIgnoreCase("cancelTransfer")) {
            error = ev.error.getMessage();
            if (Strings.isNullOrEmpty(error)) {
                error = "Not able to cancel the transfer";
            }
        } else {
            error = null;
        }
        done(error, finish);
    }

    /**
     * Common ending for both events: show any message, restore the buttons, then either finish the
     * activity or pop the back stack. A null name with the inclusive flag removes every entry.
     */
    private void done(String error, boolean finish) {
        if (error != null) {
            Base.toastLong(error);
        }
        showLoading(false);
        if (finish) {
            Activity act = getActivity();
            if (act != null) {
                act.finish();
            }
        } else {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Analytics type is ICT for anything that is not an ACH transaction, otherwise ACH in or ACH
     * out depending on whether the transaction type equals Deposit, ignoring case.
     */
    private String localyticsAttributeForTransaction() {
        String type = "ICT";
        if (Banking.bankTransaction instanceof Banking.AchTransaction) {
            type = Banking.bankTransaction.getTransactionType().equalsIgnoreCase
                    ("Deposit") ? "ACH in" : "ACH out";
        }
        return type;
    }

    /**
     * Button 0 confirms and button 1 dismisses; onClick(MessageDialogFragment, int) relies on
     * confirm being index 0.
     */
    public DialogFragment getDialogFragment() {
        DialogFragment dialog = new TransferDialogFragment();
        dialog.setArguments(new Bundle());
        ((TransferDialogFragment) dialog).setButton(0,
                R.string.dialog_confirm);
        ((TransferDialogFragment) dialog).setButtonDismiss(1,
                R.string.dialog_cancel, true);
        ((TransferDialogFragment) dialog).setValue(mValues);
        return dialog;
    }

    /**
     * The authentication-failure message ends the session: the activity is finished and the user
     * is logged out, whatever button was pressed. For any other dialog, button 0 starts the action
     * named by the dialog's tag; every dialog is dismissed afterwards.
     */
    @Override
    public void onClick(MessageDialogFragment fragment, int which) {
        String tag = fragment.getTag();
        if (ReviewTransferFragment.TAG_TRANSFER_MESSAGE.equals(tag)) {
            Activity act = getActivity();
            if (act != null) {
                act.finish();
            }
            Base.getAccountManager().logout();
        } else if (which == 0) {
            submitTransfer(fragment.getTag());
        }
        fragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // track screen
        Tracker.track(new ViewState("android:phone:transfer:review", VendorType.ANALYTICS));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the soft keyboard using this view's window token; the activity and view must both
        // exist at this point.
        Utils.hideInputMethod(Objects.requireNonNull(getActivity()), Objects.requireNonNull(getView()).getWindowToken());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unsubscribe in onPause, so the event handlers are registered only
        // between resume and pause.
        Base.subscribe(this);

        // If the user is no longer logged in, the screen is closed.
        if (!Base.getAccountManager().isLoggedIn()) {
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Base.unsubscribe(this);
    }
}
