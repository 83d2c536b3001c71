/*
 * Asks for the account password before running a transfer action on the shared
 * Banking.bankTransaction, with the action chosen by a mode string set through newInstance. A tap
 * on the button hides it, shows the progress bar and checks the password. A correct password sends
 * one of four CashManager requests. A wrong one counts down the remaining tries, and the last try
 * forces a logout. The fragment joins the Base event bus in onCreateView and leaves it in
 * onDestroyView. The outcome comes back as a BankingStatusEvent or BankingErrorEvent; each handler
 * builds a toast text and hands off to done, which closes the activity or clears the back stack.
 */
package com.bralador.mobile3.transfer;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.CashManager;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.event.BankingErrorEvent;
import com.bralador.mobile.event.BankingStatusEvent;
import com.bralador.mobile.event.TransferEvent;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;

public class PlaceTransferFragment extends Fragment{

    private static final String TAG = PlaceTransferFragment.class.getSimpleName();

    /**
     * View ids given to the ViewHolder so the password field, button and progress bar can later be
     * fetched through mHolder.
     */
    private static int[] mViewIds = {
        R.id.transfer_password,
        R.id.transfer_button,
        R.id.login_progress_bar
    };

    private ViewHolderFactory.ViewHolder mHolder;
    /**
     * Set only in onCreateView when the user is logged in. It is compared without case against
     * "submitTransfer", "activateTransfer", "deactivateTransfer" and "cancelTransfer".
     */
    public String mMode;

    private Button mSubmit;
    private ProgressBar throbber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The mode goes into the fragment arguments under "extraKey", the same key onCreateView reads
     * back, so it is kept when the framework recreates the fragment.
     */
    public static PlaceTransferFragment newInstance(String mode) {
        PlaceTransferFragment instance = new PlaceTransferFragment();

        Bundle bundle = new Bundle();
        bundle.putString("extraKey", mode);

        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transfer_place_order, container, false);

        // The mode, holder, button and listener are set up only for a logged-in user;
        // onViewCreated closes the activity in the other case.
        if (Base.getAccountManager().isLoggedIn()) {
            mMode = getArguments().getString("extraKey");

            mHolder = new ViewHolderFactory.ViewHolder(view, mViewIds);

            // Setup the place order click listeners.
            mSubmit = (Button) mHolder.getView(R.id.transfer_button);
            throbber = (ProgressBar) mHolder.getView(R.id.login_progress_bar);

            // The button is hidden before the password check, so only the progress bar shows until
            // a wrong password or a banking event calls enableView(true) again.
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hide submit button and show throbber
                    enableView(false);

                    // hide the virtual keyboard
                    Utils.hideInputMethod(getActivity(), getView().getWindowToken());

                    validatePassword();
                }
            });
        }

        // Registers even when not logged in; the matching unsubscribe in onDestroyView stops
        // events from reaching this fragment after its view is gone.
        Base.subscribe(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Base.unsubscribe(this);
    }

    private void validatePassword() {
        CashManager cm = Base.getCashManager();
        SettingsManager sm = Base.getSettingsManager();

        TextView v = (TextView) mHolder.getView(R.id.transfer_password);
        String pwd = v.getText().toString();

        // A correct password resets the try counter and sends the request for the current mode. A
        // mode matching none of the four sends nothing and leaves the button hidden.
        boolean result = Base.getAccountManager().validatePassword(pwd);

        if (result) {
            // Reset the retry tries.
            sm.resetPasswordTries();

            if (mMode.equalsIgnoreCase("submitTransfer")) {

                // Every request acts on the static Banking.bankTransaction, so that object must be
                // filled in before the user can press the button.
                cm.createBankTransaction(Banking.bankTransaction);

            } else if (mMode.equalsIgnoreCase("activateTransfer")) {

                cm.activateBankTransaction(Banking.bankTransaction);

            } else if (mMode.equalsIgnoreCase("deactivateTransfer")) {

                cm.deactivateBankTransaction(Banking.bankTransaction);

            } else if (mMode.equalsIgnoreCase("cancelTransfer")) {

                cm.deleteBankTransaction(Banking.bankTransaction);

            }

        } else {
            // clear the wrong password
            v.setText("");
            v.requestFocus(); // bring up the keyboard

            // show the submit button again
            enableView(true);

            // decrementPasswordTries returns the count still left, and only a result of exactly
            // zero forces the logout.
            int triesLeft = sm.decrementPasswordTries();

            if (triesLeft == 0) {
                // The remember flag and saved password are cleared before logout. Any exception is
                // only logged, so the activity is still finished afterwards.
                try {
                    sm.setRememberPassword(false);
                    sm.setSavedPassword(null);

                    // We need to trigger the log out.
                    Base.getAccountManager().logout();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // Forced logout.
                getActivity().finish();
                ToastHelper.showToastShort(getActivity(), R.string.settings_password_forceout);
            } else {
                // Show error message.
                showMessage(R.string.settings_authentication_failed, R.string.settings_authentication_failed_message);
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it, with a single OK button,
     * under the fragment tag "TransferMessage".
     */
    protected void showMessage(int title, int message) {
        MessageDialogFragment frag = MessageDialogFragment.newInstance(title, message);
        frag.setButtonDismiss(2, R.string.dialog_ok, true);

        frag.setCanceledOnTouchOutside(false);
        frag.show(getFragmentManager(), "TransferMessage");
    }

    /**
     * true shows and enables the button and hides the progress bar; false does the reverse. This
     * needs mSubmit and throbber, which are set only for a logged-in user.
     */
    protected void enableView(boolean enabled) {
        mSubmit.setEnabled(enabled);
        mSubmit.setVisibility(enabled ? View.VISIBLE : View.GONE);
        throbber.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onBankingStatus(BankingStatusEvent event) {
        enableView(true);

        boolean finish = false;
        String msg = null;
        // A null account means no message and no TransferEvent. done is still called with a null
        // text and finish false, so the back stack is cleared without a toast.
        if (event.account != null) {
            if (mMode.equalsIgnoreCase("submitTransfer")) {
                // Only a submit closes the whole activity; the other modes return by clearing the
                // back stack.
                finish = true;
                double amount = Banking.bankTransaction.getAmount();
                msg = "Transfer request submitted for " + Utils.formatCurrency(amount);
            } else if (mMode.equalsIgnoreCase("activateTransfer") || mMode.equalsIgnoreCase("deactivateTransfer")) {
                boolean activate = mMode.equalsIgnoreCase("activateTransfer");
                String id = Banking.bankTransaction.getId();
                msg = (activate ? "Activate" : "Deactivate") + " transfer request submitted for id " + id;
            } else if (mMode.equalsIgnoreCase("cancelTransfer")) {
                String id = Banking.bankTransaction.getId();
                msg = ("Cancel") + " transfer request submitted for id " + id;
            }

            // Tells other bus subscribers that a transfer changed, sent only when the status
            // carries an account.
            Base.postEvent(new TransferEvent());
        }

        done(msg, finish);
    }

    @Subscribe
    public void onBankingError(BankingErrorEvent event) {
        boolean finish = false;
        String msg = null;
        // Submit errors close the activity, while errors in the other modes clear the back stack.
        if (mMode.equalsIgnoreCase("submitTransfer")) {
            finish = true;

            msg = event.error.getMessage();
            if (Strings.isNullOrEmpty(msg)) {
                msg = "Not able to create the transfer";
            } else {
                // use the second '|' separated part of the message if present
                String[] parts = msg.split("\\|");
                if (parts.length > 1) {
                    msg = parts[1];
                    if (!Strings.isNullOrEmpty(msg)) {
                        // chop off the text after the last semicolon if it exists
                        int sc = msg.lastIndexOf(';');
                        if (sc != -1) {
                            msg = msg.substring(0, sc).trim();
                        }
                    }
                }
            }
        } else if (mMode.equalsIgnoreCase("activateTransfer") || mMode.equalsIgnoreCase("deactivateTransfer")) {
            boolean activate = mMode.equalsIgnoreCase("activateTransfer");
            msg = event.error.getMessage();
            if (Strings.isNullOrEmpty(msg)) {
                msg = activate ?
                                "Not able to activate the transfer" :
                                "Not able to deactivate the transfer";
            }
        } else if (mMode.equalsIgnoreCase("cancelTransfer")) {
            msg = event.error.getMessage();
            if (Strings.isNullOrEmpty(msg)) {
                msg = "Not able to cancel the transfer";
            }
        }

        done(msg, finish);
    }

    /**
     * A null message skips the toast. With a null name and POP_BACK_STACK_INCLUSIVE,
     * popBackStackImmediate removes every back stack entry at once.
     */
    private void done(String msg, boolean finish) {
        if (msg != null) {
            Base.toastLong(msg);
        }

        if (finish) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sends this screen's view state on each view creation, before the login check below.
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:transfer:place");

        // Leave the screen when the user is no longer logged in.
        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }
    }
}
