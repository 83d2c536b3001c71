/*
 * Shows one expandable list that totals balance fields across every account the account manager
 * returns. Each group is one entry of the combined_balance_fields resource array, and each of its
 * children is one account's value for that entry. A call-warning banner row is put first when any
 * account has calls. The inner adapter reads all data once in its constructor. Login and
 * balance-change events therefore build a fresh adapter, and logout removes it. Tapping an account
 * row asks for confirmation through a message dialog, unless that warning was turned off, and then
 * switches to that account's detail screen.
 */
package com.bralador.mobile3.accounts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.BalanceEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.CallBanner;

import java.util.ArrayList;
import java.util.List;

public class CombinedBalancesFragment extends BaseListContentFragment implements MessageDialogFragment.OnMessageDialogClick {
    public static final String TAG = CombinedBalancesFragment.class.getSimpleName();
    private static final String TAG_LEAVE = "LEAVE_PAGE";
    /**
     * When true, a group with exactly one account drops its children and the group row itself
     * opens that account; when false, single-account groups stay expandable like the rest.
     */
    private static boolean INLINE_SINGLE = false;

    /**
     * Stays null until the user is logged in; isContentEmpty treats null as empty.
     */
    private CombinedBalanceAdapter mAdapter;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(getBaseActivity().getString(R.string.balances_empty));
        setLoadingText(getBaseActivity().getString(R.string.balances_loading));
    }
    /* (non-Javadoc)
     * @see com.bralador.mobile3.app.BaseListContentFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When nobody is logged in, no adapter is built and the content stays hidden until onLogin
        // runs.
        if (Base.getAccountManager().isLoggedIn()) {
            mAdapter = new CombinedBalanceAdapter(getView().getContext(), getFragmentManager());
            ExpandableListView elv = (ExpandableListView) getListView();
            elv.setAdapter(mAdapter);
            // The adapter is also the click listener, so both listeners must be re-set each time
            // the adapter is replaced, or clicks would reach an adapter whose rows are no longer
            // shown.
            elv.setOnGroupClickListener(mAdapter);
            elv.setOnChildClickListener(mAdapter);
            setContentShown(true);
        }
    }

    @Override
    public ListView onCreateListView(Context context, LayoutInflater inflater, Bundle savedInstanceState) {
    	// The layout root must be an ExpandableListView, because every other method casts
    	// getListView() to that type.
    	ExpandableListView list = (ExpandableListView) inflater.inflate(R.layout.include_expandable_list, null, false);
    	list.setChildDivider(new ColorDrawable(getResources().getColor(R.color.bg_borders)));
    	return list;
    }

    /* (non-Javadoc)
     * @see com.bralador.mobile3.app.BaseListContentFragment#isContentEmpty()
     */
    @Override
    public boolean isContentEmpty() {
        // The call-warning banner counts as a group, so a list holding only calls still reports
        // non-empty.
        return mAdapter == null || mAdapter.getGroupCount() <= 0;
    }

    @Subscribe
    @Override
    public void onLogin(LoginEvent event) {
        // Does the same as onActivityCreated without the login check, because the event itself
        // shows a session now exists.
        mAdapter = new CombinedBalanceAdapter(getView().getContext(), getFragmentManager());
        ((ExpandableListView) getListView()).setAdapter(mAdapter);
        ((ExpandableListView) getListView()).setOnGroupClickListener(mAdapter);
        ((ExpandableListView) getListView()).setOnChildClickListener(mAdapter);
        setContentShown(true);
    }

    @Subscribe
    @Override
    public void onLogout(LogoutEvent event) {
        ((ExpandableListView) getListView()).setAdapter((ExpandableListAdapter) null);
        // Hides the list, because no adapter is attached after logout.
        setContentShown(false);
    }

    @Subscribe
    public void onBalanceChange(BalanceEvent event) {
        // Other balance events are ignored. A real change builds a whole new adapter, because the
        // adapter loads its data only when constructed.
        if (event.isBalanceChange()) {
        	mAdapter = new CombinedBalanceAdapter(getView().getContext(), getFragmentManager());
        	((ExpandableListView) getListView()).setAdapter(mAdapter);
        	// the clicks go to the new adapter, which holds the rows now shown
        	((ExpandableListView) getListView()).setOnGroupClickListener(mAdapter);
        	((ExpandableListView) getListView()).setOnChildClickListener(mAdapter);
        }
    }

	@Override
	public void onClick(MessageDialogFragment frag, int which) {
		// Only the leave-page confirmation is handled here. The button index is not inspected.
		if (frag != null && TAG_LEAVE.equals(frag.getTag())) {
			frag.dismiss();
			// The account id was put into the dialog arguments by handleClick.
			showAccountBalances(frag.getArguments().getString("accountId"));
			// Ticking the checkbox turns the warning setting off, so later taps go straight to
			// showAccountBalances.
			if (frag.isConfirmCheckboxSelected()) {
				Base.getSettingsManager().setCombinedBalanceWarning(false);
			}
		}
	}

	private void showAccountBalances(String accountId) {
		int tab = 0; // always show balances on this page

		Activity activity = getActivity();
		// The intent carries only the tab and two flags, not the account id, so the selection is
		// recorded on the account manager before the activity starts.
		Base.getAccountManager().setSelectedAccount(accountId);
		startActivity(AccountDetailActivity.Companion.createIntent(activity, tab, true, false));
		// This screen is finished and the transition animation is set to none, so the detail
		// screen takes its place without a visible switch.
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:accounts:combinedbalances");
	}

	/**
	 * Backs the list with groups of per-account balance rows and also handles group and child
	 * clicks.
	 */
	private class CombinedBalanceAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

        /**
         * One list row. It is a summed balance group, one account's share of that group, or the
         * call-warning banner, as given by mType.
         */
        private class CombinedBalancesDataOrHeader {
        	private static final int TYPE_BALANCE_GROUP = 0;
        	private static final int TYPE_BALANCE_ACCOUNT = 1;
        	private static final int TYPE_CALL_WARNING = 2;

        	private int mType;
        	private String label;
            private String name;
            /**
             * For a group these hold the sum over its children; for a child they hold that
             * account's own values.
             */
            private double current = 0;
            private double change = 0;
            /**
             * Filled only for groups. Children and the call-warning row keep this list empty, so
             * they cannot expand.
             */
            List<CombinedBalancesDataOrHeader> children = new ArrayList<CombinedBalancesDataOrHeader>();
            public List<Balances.Call> mCalls;
            /**
             * Set on every child. A group gets it only when it has exactly one child; otherwise it
             * stays null.
             */
            private LoginSession.Account account;

			public CombinedBalancesDataOrHeader(int type, LoginSession.Account account) {
				this.account = account;
            	this.mType = type;
			}

			public CombinedBalancesDataOrHeader(List<Balances.Call> calls) {
				mType = TYPE_CALL_WARNING;
				mCalls = calls;
			}

			@Override
            public String toString() {
                return "CombinedBal[account=" + account + ",label=" + label +
                        ",name=" + name + ",current=" + current +
                        ",change=" + change +
                        (children.size() > 0 ? ",children=" + children : "") + "]";
            }
        }

        /**
         * Top-level rows. When calls exist, the call-warning row is at index 0 and the balance
         * groups follow.
         */
        private ArrayList<CombinedBalancesDataOrHeader> mBalancesData = new ArrayList<CombinedBalancesDataOrHeader>();
        /**
         * Caches lookups of the two text views and the divider inside each recycled row view.
         */
        private final ViewHolderFactory rowVHF = new ViewHolderFactory(android.R.id.text1, android.R.id.text2,
				R.id.groupDivider);
        private Context mContext;
        private LayoutInflater mInflater;
        private FragmentManager mFragmentManager;
		/**
		 * One banner view is reused for the call-warning row and is rebuilt after setBalances
		 * clears it.
		 */
		private CallBanner mCallBanner = null;

        public CombinedBalanceAdapter(Context context, FragmentManager fm) {
            mContext = context;
            mFragmentManager = fm;
            mInflater = LayoutInflater.from(context);
            setBalances();
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroupCount()
         */
        @Override
        public int getGroupCount() {
            return mBalancesData.size();
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroupId(int)
         */
        @Override
        public long getGroupId(int groupPosition) {
            // Ids come from positions: group g has id g*10000 and its child c has g*10000+c, so
            // group 2 child 3 gets 20003. They stay distinct while no group has 10000 children,
            // and they stay stable because the data is never changed after construction.
            return groupPosition * 10000;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroup(int)
         */
        @Override
        public Object getGroup(int groupPosition) {
            return mBalancesData.get(groupPosition);
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            CombinedBalancesDataOrHeader balanceData = mBalancesData.get(groupPosition);
            return createView(balanceData, isExpanded, convertView, parent, groupPosition);
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChildrenCount(int)
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return mBalancesData.get(groupPosition).children.size();
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChildId(int, int)
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * 10000 + childPosition;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChild(int, int)
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mBalancesData.get(groupPosition).children.get(childPosition);
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            CombinedBalancesDataOrHeader balanceData = mBalancesData.get(groupPosition).children.get(childPosition);
            // The child position is passed, but for children it only feeds createView, which hides
            // the divider for children anyway.
            return createView(balanceData, false, convertView, parent, childPosition);
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#isChildSelectable(int, int)
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#hasStableIds()
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

		private View createView(CombinedBalancesDataOrHeader data,
				boolean isExpanded, View convertView, ViewGroup parent, int position) {
            Spannable label;
            String curr;
            String chng;

			// The shared banner gets the fragment manager and is reset before the new calls are
			// set, so nothing from an earlier bind remains.
			if (data.mType == CombinedBalancesDataOrHeader.TYPE_CALL_WARNING) {
				if (mCallBanner == null) {
					mCallBanner = new CallBanner(mContext);
				}
				mCallBanner.setFragmentManager(mFragmentManager);
				mCallBanner.reset();
				mCallBanner.setCalls(data.mCalls);
				convertView = mCallBanner;
			} else {
				boolean isGroup = data.mType == CombinedBalancesDataOrHeader.TYPE_BALANCE_GROUP;
				// Groups share one recycling pool, so the banner can come back as convertView for
				// a balance group. It must be replaced with a freshly inflated row, never reused.
				if (convertView == null || convertView instanceof CallBanner) {
					convertView = mInflater.inflate(
							isGroup ? R.layout.item_account_group : R.layout.item_account, parent, false);
				}
				ViewHolderFactory.ViewHolder balanceRowVH = rowVHF.resolveViewHolder(convertView);
				// Recycled views get their background reset to white before being bound again.
				convertView.setBackgroundColor(Color.WHITE);
				if (isGroup) {
					// The divider shows above every group except the one at position 0. When the
					// banner holds position 0, the first balance group at position 1 does show it.
					balanceRowVH.setViewVisible(R.id.groupDivider, position > 0);
					// With several accounts, the second line shows the account count through the
					// combined_balances_multiple_accts format, for example 3 for three accounts.
					// With one account, it shows that account's name instead.
					if (data.children.size() > 1) {
						label = Utils.simpleFormatWithTextApperances(mContext,
								"%1\n%2", new String[] {
										data.label,
										String.format(getString(R.string.combined_balances_multiple_accts),
												data.children.size()) },
								new int[] { R.style.TextAppearance_App_T5,
										R.style.TextAppearance_App_T8 });
						balanceRowVH.setTextViewText(android.R.id.text1, label);
					} else {
						// Groups reaching here always have at least one child, and setBalances
						// sets account on a group with exactly one child, so data.account is
						// filled in this branch.
						label = Utils.simpleFormatWithTextApperances(mContext,
								"%1\n%2", new String[] { data.label,
										data.account.getDisplayName() },
								new int[] { R.style.TextAppearance_App_T5,
										R.style.TextAppearance_App_T8 });
						balanceRowVH.setTextViewText(android.R.id.text1, label);
						if (INLINE_SINGLE) {
						} else {
						}

					}
				} else {
					// Child rows never show the divider and are labelled with the account's
					// display name.
					balanceRowVH.setViewVisible(R.id.groupDivider, false);
					balanceRowVH.setTextViewText(android.R.id.text1, data.label);
				}

				curr = Utils.formatCurrency(data.current);
				chng = Utils.formatCurrency(data.change);
				// The value is formatted as currency, except for the balance named
				// equity-percentage, which is formatted as a percentage for both the current value
				// and the change.
				if ("equity-percentage".equals(data.name)) {
					curr = Utils.formatPercentage(data.current);
					chng = Utils.formatPercentage(data.change);
				}

				// Two lines: the current value, then the change styled by its sign.
				label = Utils.simpleFormatWithTextApperances(mContext,
						"%1\n%2", new String[] { curr, chng }, new int[] {
								R.style.TextAppearance_App_T5,
								getChangeTextAppearance(data.change) });
				balanceRowVH.setTextViewText(android.R.id.text2, label);
			}
			return convertView;
        }

        private int getChangeTextAppearance(double change) {
            // Zero uses T6_GG, a negative value uses T6_R and a positive value uses T6_G. A change
            // of -12.5 gets T6_R.
            return (change == 0 ? R.style.TextAppearance_App_T6_GG :
                (change < 0 ? R.style.TextAppearance_App_T6_R : R.style.TextAppearance_App_T6_G));
        }

        /**
         * Load combined balance totals based on the field arrays in resources
         */
        private void setBalances() {
        	// Clearing the banner makes createView build a new one for the new call list.
        	mCallBanner = null;
            List<LoginSession.Account> accounts = Base.getAccountManager().getAccounts();
            ArrayList<CombinedBalancesDataOrHeader> data = new ArrayList<CombinedBalancesDataOrHeader>();
            // When there are no accounts, the data stays empty: no groups and no banner.
            if (accounts != null) {
				List<Balances.Call> calls = new ArrayList<Balances.Call>();
                for (LoginSession.Account account : accounts) {
					// Calls from every account are gathered into one list, and each call is tagged
					// with its account's display name so the banner can tell them apart.
					Balances balances = Base.getAccountManager().getBalances(account);
					for (Balances.Call call : balances.getCalls()) {
						call.accountLabel = account.getDisplayName();
						calls.add(call);
					}
                }
                // Each array entry is a comma-separated list of balance names and becomes at most
                // one group.
                String fields[] = getResources().getStringArray(R.array.combined_balance_fields);
                for (int i = 0; i < fields.length; i++) {
                    CombinedBalancesDataOrHeader group = new CombinedBalancesDataOrHeader(CombinedBalancesDataOrHeader.TYPE_BALANCE_GROUP, null);
                    for (LoginSession.Account account : accounts) {
                        List<Balances.Balance> balances = getBalances(account, fields[i]);
                        if (balances.size() != 0) {
                            Balances.Balance balance;
                            double current = 0;
                            double change = 0;
                            // A single matching name gives its values directly. Several matches
                            // are summed, and the first match supplies the name. Matches with
                            // current values of 100 and 50 give a child current of 150.
                            if(balances.size() == 1) {
                                balance = balances.get(0);
                                current = Utils.nonNaN(balance.getCurrent());
                                change = Utils.nonNaN(balance.getChange());
                            } else {
                                for (Balances.Balance bal : balances) {
                                    current += Utils.nonNaN(bal.getCurrent());
                                    change += Utils.nonNaN(bal.getChange());
                                }
                                balance = balances.get(0); // generic
                            }
                            // The group takes its label and name from the first account that has
                            // any match.
                            if (group.label == null) {
                                group.label = balance.getDisplayName();
                                group.name = balance.getName();
                            }

                            // The group total adds each account's figure: accounts at 1000 and 250
                            // give 1250.
                            group.current += current;
                            group.change += change;

                            CombinedBalancesDataOrHeader child = new CombinedBalancesDataOrHeader(CombinedBalancesDataOrHeader.TYPE_BALANCE_ACCOUNT, account);
                            group.children.add(child);
                            child.label = account.getDisplayName();
                            child.name = balance.getName();
                            child.current = current;
                            child.change = change;
                        }
                    }
                    // An entry that no account has yields no children and is left out of the list.
                    if (group.children.size() > 0) {
                        data.add(group);
                    }
                    if (group.children.size() == 1) {
                        // The single child's account is copied up so the group row can show the
                        // account name and, in inline mode, open it.
                        group.account = group.children.get(0).account;
                        if (INLINE_SINGLE) {
                            // for inline row, we want the group to act like
                            // child of group. Make it non-expandable.
                            group.children.clear();
                        }

                    }
                }

                if (calls.size() > 0) {
    				// Inserted at index 0 after all groups are built, which shifts every group
    				// position by one.
    				data.add(0, new CombinedBalancesDataOrHeader(calls));
    			}

            }
            mBalancesData = data;
            // The data list is replaced whole, then listeners are told to redraw.
            notifyDataSetChanged();
        }

        private List<Balances.Balance> getBalances(LoginSession.Account account, String fields) {
            ArrayList<Balances.Balance> balances = new ArrayList<Balances.Balance>();
            // The names are split on commas with no trimming. Names that match nothing are
            // skipped, and matches keep the order of the entry.
            String[] fieldList = fields.split(",");
            for (int i = 0; i < fieldList.length; i++) {
                Balances.Balance b = getBalanceField(account, fieldList[i]);
                if (b != null) {
                    balances.add(b);
                }
            }
            return balances;
        }

        private Balances.Balance getBalanceField(LoginSession.Account account, String name) {
            Balances balances = Base.getAccountManager().getBalances(account);
            // Regular balances are searched before buying powers. The first exact name match wins,
            // and null means neither list has the name.
            for (Balances.Balance balance : balances.getBalances()) {
                if (balance.getName().equals(name)) {
                    return balance;
                }
            }
            for (Balances.Balance balance : balances.getBuyingPowers()) {
                if (balance.getName().equals(name)) {
                    return balance;
                }
            }
            return null;
        }

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returns false except in inline mode, so the list's normal expand and collapse
			// handles the click.
			boolean handled = false;
			CombinedBalancesDataOrHeader item = (CombinedBalancesDataOrHeader) getGroup(groupPosition);
            if (INLINE_SINGLE && item.account != null) {
                // inline groups must act like single children. So just like onChildClick.
                handleClick(item.account);
                handled = true;
            } else {
                // multi-children groups should follow group expand/collapse rules
            }
			return handled;
		}

		@Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            CombinedBalancesDataOrHeader item = (CombinedBalancesDataOrHeader) getChild(groupPosition, childPosition);
            // Children always carry an account. The click is always reported as handled.
            if (item.account != null) {
                handleClick(item.account);
            }
            return true;
        }

        protected void handleClick(LoginSession.Account account) {
            if (account != null) {
                // The warning setting defaults to true. While it is on, the user confirms in a
                // dialog first, and the answer comes back to onClick of the outer fragment.
                if(Base.getSettingsManager().getCombinedBalanceWarning(true)) {
                	Bundle args = new Bundle();
                	args.putString("accountId", account.getId());
    				String msg = String.format(mContext.getResources().getString(
							R.string.combined_balances_leave),
							account.getDisplayName());
                	MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(null, msg,
                			R.string.dialog_ok);
                	dialog.setConfirmCheckbox(R.string.combined_balances_no_warning);
                	dialog.setCanceledOnTouchOutside(false);
                	// Making the outer fragment the target lets the dialog call its onClick with
                	// the result.
                	dialog.setTargetFragment(CombinedBalancesFragment.this, 0);
                	dialog.setArguments(args);
                	// This tag is what onClick checks before it navigates.
                	dialog.show(mFragmentManager, TAG_LEAVE);
                } else {
                	// With the warning turned off, the switch happens immediately and no dialog is
                	// shown.
                	showAccountBalances(account.getId());
                }
            }
        }
    }
}
