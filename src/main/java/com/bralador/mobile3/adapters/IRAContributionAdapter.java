/*
 * Lists the IRA contribution entries for an account's checking data, led by an empty prompt row
 * asking the user to select an account. updateData rebuilds the list from the cash manager, sorts
 * it and notifies observers. getView renders the prompt row from a string resource, and it gives
 * entries that have hit their limit a second styled line saying they are fully contributed.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.CheckingInfoDO;
import com.bralador.mobile.model.Checking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * Adapter to populate list of IRA accounts for Contribution transfers.
 * </p>
 */
public class IRAContributionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held weakly; getView reads it through get() whenever it needs strings or text styling.
     */
    private WeakReference<Context> mContext;
    private List<CheckingInfoDO.IRAInfoDO> mValues;
    private final int[] mViewHolderFactory = {
            R.id.header_title, R.id.account_description
    };

    /**
     * Creates a new IRAContributionAdapter.
     * @param context The Context the adapter is in.
     * @param section A Login Session Account.
     */
    public IRAContributionAdapter(final Context context, final LoginSession.Account section) {
        mContext = new WeakReference<Context>(context);
        mInflater = LayoutInflater.from(context);
        updateData(section);
    }

    public void updateData(final LoginSession.Account section) {
        //copy array list from checking IRA info
        Checking checking = Base.getCashManager().getChecking(section);
        // A new list is built on each update; when no checking data exists it stays empty and has
        // no prompt row.
        mValues = Lists.newArrayList();

        if (checking != null) {
            // The null entry is the prompt row; the comparator moves it to the top.
            mValues.add(null);
            mValues.addAll(checking.getIRAContributionInfoLists());
            // Comparator order: the null prompt first, then prior-year entries, then current-year
            // entries, then the rest. For example, comparing a current-year lhs with a prior-year
            // rhs returns 1, so the prior-year entry goes first.
            Collections.sort(mValues, new Comparator<CheckingInfoDO.IRAInfoDO>() {
                @Override public int compare(final CheckingInfoDO.IRAInfoDO lhs, final CheckingInfoDO.IRAInfoDO rhs) {
                    // A null lhs returns -1 and a null rhs returns 1, placing the null ahead
                    // either way.
                    if (lhs == null || rhs == null) {
                        return lhs != null ? 1 : -1; //always sort null objects to top
                    } else {
                        if (!lhs.isPriorYear() && !rhs.isPriorYear()) { //neither are prioryear
                            if (lhs.isCurrentYear() || rhs.isCurrentYear()) {
                                return lhs.isCurrentYear() ? -1 : 1;
                            }
                            return 1;
                        } else { //at least one is prioryear
                            return lhs.isPriorYear() ? -1 : 1; //sort lhs to top
                        }
                    }
                }
            });
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final int resId = R.layout.item_account_transfer_spinner;
            view = mInflater.inflate(resId, parent, false);
        }

        ViewHolder holder = ViewHolder.resolveViewHolder(view, mViewHolderFactory);
        // getItem returns Object, so the entry is cast back; null means the prompt row.
        CheckingInfoDO.IRAInfoDO item = (CheckingInfoDO.IRAInfoDO) getItem(position);

        if (item == null) {
            holder.setTextViewText(R.id.header_title, mContext.get().getString(R.string.checking_select_account));
            holder.setViewVisible(R.id.account_description, false);
        } else {
            String description = item.description;
            // The description view is hidden in both branches; only header_title carries text.
            holder.setViewVisible(R.id.account_description, false);

            // The plain description is used when there is no limit (0) or room remains; limit 6000
            // with 6000 contributed leaves 0 and takes the styled two-line branch.
            if (item.limit == 0 || item.limit - item.amountContributed != 0) {
                holder.setTextViewText(R.id.header_title, description);
            } else {
                int styles[] = {
                        R.style.Subtitle2Text_Primary, R.style.Subtitle2Text_Secondary
                };

                // "%1" and "%2" take the description and the fully contributed text, each styled
                // by the entry at the same index in styles.
                CharSequence txt = Utils.simpleFormatWithTextApperances(mContext.get(), "%1\n%2", new String[] {
                        description, mContext.get().getString(R.string.fully_contributed)
                }, styles);

                holder.setTextViewText(R.id.header_title, txt);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(final int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }
}
