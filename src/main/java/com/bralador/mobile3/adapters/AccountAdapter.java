/*
 * Feeds an account spinner from the account manager's getAccountsSelect list, which updateData
 * re-reads. The closed spinner shows only the account name. Each drop-down row adds the account
 * description and, for accounts the cash manager flags, a smaller ineligible label. A null entry
 * in the list is drawn as a select-account prompt in both views.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Provides view binding for the account spinner used on the transfer screens
 */

public class AccountAdapter extends BaseAdapter {

    /**
     * These are the view ids passed to ViewHolder.resolveViewHolder for every row, and both views
     * bind only these two.
     */
    private final int[] mViewHolderFactory = new int[] {R.id.account_name, R.id.account_description};

    private List<LoginSession.Account> mValues;
    /**
     * The context is held weakly, so the adapter does not keep it alive; it is read only to load
     * strings.
     */
    private WeakReference<Context> mContext;
    private LayoutInflater mInflater;

    public AccountAdapter(Context context) {
        mContext = new WeakReference<>(context);
        mInflater = LayoutInflater.from(context);
        // Filling the list here lets getCount and getItem use mValues as soon as the adapter
        // exists.
        updateData();
    }

    /**
     * Updates the list of accounts
     */
    public void updateData() {
        mValues = Base.getAccountManager().getAccountsSelect();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
        }

        ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);

        LoginSession.Account account = (LoginSession.Account) getItem(position);
        // A null account in the list stands for the no-selection entry and shows prompt text
        // instead of a name.
        if (account == null) {
            holder.setTextViewText(R.id.account_name, mContext.get().getString(R.string.checking_select_account));
            holder.setViewVisible(R.id.account_description, false);
        } else {
            holder.setTextViewText(R.id.account_name, account.getDisplayName());
            // The description is hidden for real accounts too, which keeps the closed spinner to
            // one line.
            holder.setViewVisible(R.id.account_description, false);
        }

        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
        }

        final LoginSession.Account account = (LoginSession.Account) getItem(position);

        ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);

        if (account == null) {
            holder.setTextViewText(R.id.account_name, mContext.get().getString(R.string.checking_select_account));
            holder.setViewVisible(R.id.account_description, false);
        } else {
            SpannableStringBuilder nameText = new SpannableStringBuilder(account.getDisplayName());
            // A SPAN_INCLUSIVE_EXCLUSIVE span does not grow when text is appended at its end, so
            // this normal-style span stays on the name and never covers the suffix.
            nameText.setSpan(new StyleSpan(Typeface.NORMAL), 0, nameText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // A non-null result from isAccountEligible is what marks the account for the
            // ineligible suffix.
            if (Base.getCashManager().isAccountEligible(account) != null) {
                // For a name of length 8, i is 8 and the 0.75 size span runs from index 8 to the
                // end. That shrinks the added space and label but not the name.
                int i = account.getDisplayName().length();
                nameText.append(" ").append(mContext.get().getString(R.string.checking_ineligible));
                nameText.setSpan(new RelativeSizeSpan(0.75f), i, nameText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.setTextViewText(R.id.account_name, nameText);
            holder.setTextViewText(R.id.account_description, account.getDescription());
            holder.setViewVisible(R.id.account_description, true);
        }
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
