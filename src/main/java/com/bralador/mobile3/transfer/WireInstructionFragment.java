/*
 * Shows wire-transfer instructions for one account, formatting the account id into a benefit text
 * and an account-number line next to fixed HTML texts whose links can be tapped. The account is
 * matched by id from the "extraKey" argument, with the account manager's selected account as a
 * fallback. A spinner lets the user switch accounts; each switch writes the choice back to the
 * account manager and rewrites the two account texts. The details icon opens a confirmation dialog
 * holding the fine print, and that dialog's button reports back here to dismiss it. Analytics
 * views are tracked when the view is created, when details open and when the user changes account.
 */
package com.bralador.mobile3.transfer;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;

import java.util.List;

public class WireInstructionFragment extends BaseTransferFragment implements View.OnClickListener, MessageDialogFragment.OnMessageDialogClick {
    /**
     * Created once for each fragment instance and reused when the view is rebuilt.
     */
    private AccountAdapter mAccountAdapter;
    private LoginSession.Account selectedAccount;
    private TextView accountNumber;
    private TextView benefitText1;
    // Suppresses the analytics event for the initial, programmatic spinner selection
    private boolean hideAnalyticsTag = false;

    /**
     * The account id goes under "extraKey", which onCreateView reads only on first creation.
     */
    public static WireInstructionFragment newInstance(String account) {
        WireInstructionFragment fragment = new WireInstructionFragment();
        final Bundle args = new Bundle();
        args.putString("extraKey", account);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().setTitle(R.string.wire_instruction);
        }

        View view = inflater.inflate(R.layout.fragment_wire_instruction, container, false);
        ImageView detailIcon = (ImageView) view.findViewById(R.id.details_icon);
        TextView outsideBody = (TextView) view.findViewById(R.id.fragment_wire_instruction_outside_body);
        TextView noteBody = (TextView) view.findViewById(R.id.fragment_wire_instruction_note_body);
        benefitText1 = (TextView) view.findViewById(R.id.fragment_wire_instruction_benefit_1);

        outsideBody.setText(HtmlCompat.fromHtml(getString(R.string.wire_instruction_address_outside_body), HtmlCompat.FROM_HTML_MODE_LEGACY));
        noteBody.setText(HtmlCompat.fromHtml(getString(R.string.wire_instruction_note_body), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // LinkMovementMethod makes the links inside the HTML text tappable; without it they would
        // render but not respond.
        outsideBody.setMovementMethod(LinkMovementMethod.getInstance());
        noteBody.setMovementMethod(LinkMovementMethod.getInstance());

        accountNumber = (TextView) view.findViewById(R.id.fragment_wire_instruction_account_number);

        InstrumentationCallbacks.setOnClickListenerCalled(detailIcon, this);

        // The argument is used only on a fresh start with no account yet. If no account id
        // matches, selectedAccount stays null and the fallback below applies.
        if (selectedAccount == null && savedInstanceState == null && getArguments() != null) {
            String requested = getArguments().getString("extraKey");
            if (requested != null) {
                for (LoginSession.Account candidate : Base.getAccountManager().getAccounts()) {
                    if (requested.equals(candidate.getId())) {
                        selectedAccount = candidate;
                        break;
                    }
                }
            }
        }

        if (selectedAccount == null) {
            selectedAccount = Base.getAccountManager().getSelectedAccount();
        }

        // Fills the account texts before the spinner exists, so they are set even before any
        // selection callback arrives.
        setAccount();

        Spinner accountSpinner = (Spinner) view.findViewById(R.id.account_spinner);
        if (mAccountAdapter == null) {
            mAccountAdapter = new AccountAdapter(getActivity());
        }
        accountSpinner.setAdapter(mAccountAdapter);

        // Stays 0, the first account, when no account is resolved or its id is not in the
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

        // Must be set before setSelection so that the callback for this selection skips tracking.
        // The listener clears the flag after every callback, so only one callback is skipped.
        hideAnalyticsTag = true;
        accountSpinner.setSelection(position);

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAccount = (LoginSession.Account) parent.getItemAtPosition(position);
                Base.getAccountManager().setSelectedAccount(selectedAccount);
                setAccount();
                if (!hideAnalyticsTag) {
                    Tracker.track(new ViewState("android:transfer funds:wire instructions:account changed", VendorType.ANALYTICS));
                }
                hideAnalyticsTag = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // DO NOTHING
            }
        });

        return view;
    }

    /**
     * The account id is the format argument for both strings.
     */
    private void setAccount() {
        String account = selectedAccount.getId();
        benefitText1.setText(getString(R.string.wire_instruction_benefit_body, account));
        accountNumber.setText(getString(R.string.account_number, account));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // The details icon is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.details_icon:
                MessageDialogFragment dialog = MessageDialogFragment.newConfirmation("Details", null, R.string.dialog_ok);
                dialog.setCanceledOnTouchOutside(false);
                // Setting the target fragment lets the dialog report its button press back to
                // onClick(MessageDialogFragment, int) below.
                dialog.setTargetFragment(this, 0);

                View customView = getLayoutInflater().inflate(R.layout.dialog_wire_instruction_info, null);
                TextView finePrintBody = (TextView) customView.findViewById(R.id.dialog_wire_instruction_info_fine_print_body);

                finePrintBody.setText(HtmlCompat.fromHtml(getString(R.string.wire_instruction_detail_fine_print_body), HtmlCompat.FROM_HTML_MODE_LEGACY));
                dialog.setCustomView(customView);
                dialog.show(getFragmentManager(), null);

                Tracker.track(new ViewState("android:transfer funds:wire instructions:details", VendorType.ANALYTICS));
                break;
        }
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker.track(new ViewState("android:transfer funds:wire instructions", VendorType.ALL));
    }

    /**
     * Both the closed and the drop-down views use the same item layout; the closed view hides the
     * description with GONE, and the drop-down fills it.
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
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }
            LoginSession.Account value = (LoginSession.Account) getItem(position);
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
            holder.setTextViewText(R.id.account_name, value.getDisplayName());
            holder.setViewVisibility(R.id.account_description, View.GONE);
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
