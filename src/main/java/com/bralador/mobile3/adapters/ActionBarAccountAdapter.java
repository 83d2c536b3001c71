/*
 * Supplies account names to a spinner in the action bar. When isCombined is true, a
 * combined-accounts label is inserted as row 0 and every account moves down one row. getView and
 * getDropDownView both delegate to getViewBoth. It fills either a single TextView layout or a
 * two-line layout that shows the account description as a second line.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.R;

import java.util.List;

public class ActionBarAccountAdapter extends BaseAdapter {

    /**
     * When true, row 0 is the combined entry, so getItem and getDropDownView read the account at
     * position - 1.
     */
    private final boolean isCombined;
    List<LoginSession.Account> accounts;
    LayoutInflater mInflater;
    Context mContext;

    public ActionBarAccountAdapter(Context context, boolean isCombined) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is read once at construction; nothing in this class reloads it.
        accounts = Base.getAccountManager().getAccounts();
        this.isCombined = isCombined;
    }

    private View getViewBoth (int layoutId, String line1, String line2, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(layoutId, parent, false);
        }
        // The layout's shape decides the branch. A two-line layout with text1 and text2 children
        // gets both lines. A bare TextView root is styled as a header with a drop-down arrow and
        // shows only line1.
        if (!(convertView instanceof TextView)) {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(line1);
            TextView second = (TextView) convertView.findViewById(android.R.id.text2);
            // A null or empty second line hides text2 with GONE, so the row collapses to one line.
            if (line2 != null && !line2.isEmpty()) {
                second.setText(line2);
                second.setVisibility(View.VISIBLE);
            } else {
                second.setVisibility(View.GONE);
            }
        } else {
            TextView tv = ((TextView) convertView);
            tv.setText(line1);
            tv.setTextAppearance(R.style.Header6Text_Primary);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String line1 = getItem(position);
        // The closed spinner never shows a description.
        String line2 = null;
        return getViewBoth(R.layout.actionbar_spinner_item,line1,line2,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String line1 = getItem(position);
        String line2 = null;
        if (isCombined) {
            // Example with isCombined and two accounts: getCount is 3, position 0 shows the
            // combined label with no description, and position 2 shows the name and description of
            // accounts.get(1).
            if (position > 0) {
                line2 = accounts.get(position-1).getDescription();
            }
        } else {
            line2 = accounts.get(position).getDescription();
        }
        return getViewBoth(
                R.layout.popup_simple_two_line,
                line1,
                line2,
                convertView,
                parent
        );
    }

    @Override
    public String getItem(int position) {
        if (isCombined) {
            if (position == 0) {
                return mContext.getResources().getString(R.string.combined_accounts);
            } else {
                return accounts.get(position - 1).getDisplayName();
            }
        } else {
            return accounts.get(position).getDisplayName();
        }

    }

    @Override
    public int getCount() {
        if (isCombined) {
            return accounts.size() + 1;
        } else {
            return accounts.size();
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
