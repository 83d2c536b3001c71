/*
 * Lists the account manager's accounts for a spinner, showing each account's display name in both
 * the closed view and the drop-down rows. It also finds the row index of the account manager's
 * selected account.
 */
package com.bralador.mobile3.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.R;

import java.util.List;

public class AccountSpinnerAdapter extends BaseAdapter {

    private List<LoginSession.Account> mValues;
    private LayoutInflater mInflater;
    private int gravity;

    public AccountSpinnerAdapter (LayoutInflater inflater, int gravity) {
        this.gravity = gravity;
        mInflater = inflater;
        // With no account manager, mValues stays null and getCount reports an empty list.
        if (Base.getAccountManager() != null) {
            mValues = Base.getAccountManager().getAccounts();
        }
        notifyDataSetChanged();
    }

    public AccountSpinnerAdapter(LayoutInflater inflater) {
        this(inflater, Gravity.RIGHT);
    }

    @Override
    public int getCount() {
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both views cast their inflated layout directly to TextView, so each layout's root
            // element must be a TextView.
            convertView = mInflater.inflate(R.layout.dialog_item_select, parent, false);
        }
        LoginSession.Account account = getItem(position);
        ((TextView) convertView).setText(account.getDisplayName());
        return convertView;
    }

    @Override
    public LoginSession.Account getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_trade_account, parent, false);
        }
        LoginSession.Account account = getItem(position);
        TextView textView = (TextView) convertView;
            textView.setText(account.getDisplayName());

        return convertView;
    }

    /**
     * Rows are matched on getId().equals(...) rather than on object identity.
     */
    public int getSelectedAccountPosition() {
        AccountManager accountManager = Base.getAccountManager();
        if (accountManager != null) {
            LoginSession.Account selectedAccount = Base.getAccountManager().getSelectedAccount();
            if (selectedAccount != null) {
                for (int i = 0, count = getCount(); i < count; i++) {
                    if (getItem(i).getId().equals(selectedAccount.getId())) {
                        return i;
                    }
                }
            }
        }

        // Falls back to position 0 when there is no manager, no selected account, or no id match.
        return 0;
    }
}
