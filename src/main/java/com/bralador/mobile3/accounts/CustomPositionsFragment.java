/*
 * Shows an account's positions in a sortable table with custom columns, a balance header, and,
 * outside the dashboard, cost basis and DRIP buttons and a messages panel. onCreate and onResume
 * rebuild the position models through initialize. updatePositions then gives a list to
 * PositionsAdapter, which turns it into position rows plus optional footer rows and subscribes
 * their symbols for streaming quotes. While the fragment is resumed, balance, position and quote
 * events from the subscription manager refresh the totals, the rows and single cells. A row click
 * opens a context dialog, and its choice may open an options dialog; the stored position and menu
 * result carry state between these callbacks.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.event.ApismBalancesEvent;
import com.bralador.mobile.event.ApismPositionsEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismBalancesViewObject;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.CombinedPositions;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quoteable;
import com.bralador.mobile.model.QuoteableWrapper;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.UserFiguredOutSidewaysScrollingHelper;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.table.AbstractOnTableClickListener;
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.DirectionalComparator;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.mobile3.dashboard.MessagesFragment;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.dashboard.MessagesContract;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.util.DarkModeUtils;

import java.util.Collections;
import java.util.List;

public class CustomPositionsFragment extends BaseContentFragment
        implements ListDialogFragment.OnListDialogClick, MessageDialogFragment.OnMessageDialogClick, View.OnClickListener {
	/**
	 * Row type codes returned by getRowType; position rows use 0, so getRowTypeCount must stay 3
	 * to cover 0, 1 and 2.
	 */
	private static int ROW_TYPE_PAIR = 1;
	private static int ROW_TYPE_SHOW_ALL = 2;

	/**
	 * View ids that ViewHolder.resolveViewHolder looks up once in onCreateView, so that mHolder
	 * can reach them later by id.
	 */
	private final int[] mFactory = new int[] {
			R.id.position_label,
			R.id.account_total,
			R.id.account_change,
			R.id.positions_table,
			R.id.balance_header
	};
	/**
	 * Id of the account selected in the account manager when the fragment was created; initialize
	 * prefers it over the primary account.
	 */
	private String mSelectedAccount;
	private PositionsAdapter mTableAdapter;
	private ViewHolder mHolder;
	private UserFiguredOutSidewaysScrollingHelper sidewaysScrollingHelper;
	private TableView mTable;
	private PositionColumnFactory mColumnFactory;
    private boolean isDashboardModule = false;


	private LoginSession.Account account;
    /**
     * Static, so the value read from the arguments in onCreateView is shared by every instance,
     * including the "show all" row's activity intent.
     */
    public static boolean isCombined;
    AccountManager mgr = Base.getAccountManager();
    private PositionsHelper.MenuResult menuResult;
    private Context fragmentContext;

    private Button drip;
    private Button costBasis;
    /**
     * Prefix for sort analytics tags; onCreate replaces the middle part with the "extraTagSource"
     * argument when arguments exist.
     */
    private String analyticsTagBaseGeneral = "general:unknown:pos:";

    private ApismPositions apismPositions;
    private CombinedPositions combinedPositions;
    /**
     * Position whose row was last clicked, kept so onItemClick can act on it after the context
     * dialog returns.
     */
    private ApismPositions.ApismPosition apismPosition;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Dashboard mode caps the table at 20 rows, hides the balance header and buttons, and
			// fixes the table height.
			isDashboardModule = getArguments().getBoolean("dashboardModule");
            analyticsTagBaseGeneral = "general:" + getArguments().getString("extraTagSource") + ":pos:";
		}

        // Models are only built for a logged-in session; otherwise apismPositions stays null and
        // updatePositions shows an empty list.
        if (mgr.isLoggedIn()) {
            mSelectedAccount = Base.getAccountManager().getSelectedAccount().getId();
            initialize();
        }

	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.fragmentContext = context;
	}

	public void initializeForDashboard() {
		if (isDashboardModule) {
			updateColumns(false);
		}
	}

	private void initialize() {
        // Falls back to the primary account when no selected id is known; if neither lookup finds
        // an account, ApismPositions is built with a null id.
        account = mgr.getPrimaryAccount();
        if (!TextUtils.isEmpty(mSelectedAccount)) {
            account = mgr.getAccountById(mSelectedAccount);
        }
        // Fresh model objects are created on each call, so onResume and every balance event
        // rebuild them rather than reuse stale ones.
        combinedPositions = new CombinedPositions();
        apismPositions = new ApismPositions(account != null ? account.getId() : null);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
		final View superView = super.onCreateView(inflater, container, savedState);

		final View view = inflater.inflate(R.layout.fragment_positions, container, false);
		mHolder = ViewHolder.resolveViewHolder(view, mFactory);

        // Chooses between the combined list and the single-account list for both the rows and the
        // balance header.
        isCombined = getArguments().getBoolean("isCombined");

		mColumnFactory = new PositionColumnFactory(getContext());

		mTableAdapter = new PositionsAdapter();

		// The table gets its adapter and its click, sort and sideways-scroll listeners here;
		// onActivate depends on sidewaysScrollingHelper being created at this point.
		mTable = ((TableView)mHolder.getView(R.id.positions_table));
		mTable.setTableAdapter(mTableAdapter);
		mTable.setOnTableClickListener(createOnTableClickListener());
		mTable.setOnTableSortListener(createOnTableSortListener());
		sidewaysScrollingHelper = new UserFiguredOutSidewaysScrollingHelper(
				getContext(), mTable, "positions");
		mTable.setOnSidewaysScrollListener(sidewaysScrollingHelper);

		// The inflated layout goes through setContentView, and the view from the base class is
		// what gets returned.
		setContentView(view);

		setLoadingText(getString(R.string.positions_loading));

		initializeForDashboard();

		// Only the full positions screen adds the footer with the cost basis and DRIP buttons;
		// this fragment handles their clicks in onClick(View).
		if (!isDashboardModule) {
            View footerView = getLayoutInflater().inflate(R.layout.layout_button_vertical, null);
            costBasis = (Button) footerView.findViewById(R.id.cost_basis);
            InstrumentationCallbacks.setOnClickListenerCalled(costBasis, this);
            costBasis.setVisibility(View.VISIBLE);
            drip = (Button) footerView.findViewById(R.id.drip);
            InstrumentationCallbacks.setOnClickListenerCalled(drip, this);
            drip.setVisibility(View.VISIBLE);
            mTable.addFooterView(footerView);
		} else {
			mTable.setIsFixedHeight(true);
		}
		return superView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showCustomColumnsGear(true);
		// The subscription goes in before the refresh, so the event handlers below start receiving
		// events; onPause removes it again.
		Base.getSubscriptionManager().subscribe(this);
		// A refresh needs both a login and loaded balances; otherwise the table keeps its previous
		// content until an event arrives.
		if (Base.getAccountManager().isLoggedIn() && mgr.hasLoadedBalances) {
			// initialize must run before updatePositions and updateTotals, because they read the
			// models it rebuilds.
			initialize();
			updateColumns(false);
			updatePositions();
			updateTotals();
            showMessagesUI(MessagesFragment.Companion.createFixedAccountInstance(MessagesContract.Source.Positions));
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		showCustomColumnsGear(false);
		final SubscriptionManager subscriptionManager = Base.getSubscriptionManager();
		subscriptionManager.unsubscribe(this);
		// Removes the column factory's equity, option and future field subscriptions, then the
		// adapter's level 1 symbols, so no streaming continues while the fragment is paused.
		subscriptionManager.removeEquityFields(mColumnFactory);
		subscriptionManager.removeOptionFields(mColumnFactory);
		subscriptionManager.removeFutureFields(mColumnFactory);
		mTableAdapter.unsubscribe(true);
	}

	private void showCustomColumnsGear(boolean isShown) {
		// The gear menu belongs to AccountDetailActivity, so it is toggled only when hosted there
		// and not in dashboard mode.
		if (!isDashboardModule && fragmentContext instanceof AccountDetailActivity) {
			((AccountDetailActivity)fragmentContext).showCustomColumnsGearMenu(isShown);
		}
	}

	private void showMessagesUI(MessagesFragment fragment) {
		// In dashboard mode there is no messages panel, so the child fragment is never placed.
		if (isDashboardModule) return;
		getChildFragmentManager().beginTransaction()
				.replace(R.id.layout_positions_calls_container,
						fragment, "MessagesFragment")
				.commit();
	}

	@Override
	public boolean isContentEmpty() {
		// Before onCreateView has run, the adapter is null and the content counts as empty.
		return mTableAdapter == null || mTableAdapter.isEmpty();
	}

	@Subscribe
	public void onBalanceChange(ApismBalancesEvent event) {
		// Rebuilds the models and refreshes the totals on every balance event.
		initialize();
		updateTotals();
    }

	@Subscribe
	public void onPositionsChange(ApismPositionsEvent event) {
		updatePositions();
	}

	@Subscribe
	public void onQuote(final QuoteUpdateEvent event) {
		// Updates only the cells affected by the quote instead of rebuilding the whole table.
		CellRenderer.updateQuoteableTable(mTable, event.quote, mColumnFactory);
	}

	private AbstractOnTableClickListener createOnTableClickListener() {
		return new AbstractOnTableClickListener() {
			@Override
			public void onRowClick(int row, int column) {
				handleRowClick(row);
			}
		};
	}

	private TableView.OnTableSortListener createOnTableSortListener() {
		return new TableView.OnTableSortListener() {
			@Override
			public void onSortChanged(int columnIndex, int dir) {
				final CellRenderer renderer = mColumnFactory.getCellRenderer(columnIndex);
				// Direction codes: 0 unsorted, 1 descending, 2 ascending; for example, dir 1 sorts
				// descending and is tracked as "dsc".
				final boolean ascending = dir == 2;

				// direction 0 means unsorted: reload positions in their original order
				if (dir == 0) {
					updatePositions();
				} else {
					mTableAdapter.sort(renderer, ascending);
				}

				// The chosen column and direction are saved under "positions" after the table is
				// updated.
				AccountSettings.setColumnSort("positions", columnIndex, dir);

				sendSortAnalytics(renderer, dir);
			}
		};
	}

	private void sendSortAnalytics(final CellRenderer renderer, final int dir) {
		// A column index with no renderer sends no analytics event.
		if (renderer == null) {
			return;
		}
		String dirName = getDirectionString(dir);
		// The tag is the column label and direction name, e.g. label "Last" with dir 2 gives
		// "Last:asc" after the "custom:" prefix.
		String tag = renderer.getColumn().label + ":" + dirName;
		Tracker.track(new Action(analyticsTagBaseGeneral + "custom:" + tag, VendorType.ANALYTICS));
	}

	private void updateTotals() {

		if (isDashboardModule) {
			// The dashboard never shows the balance header, so the totals are not filled in.
			mHolder.setViewVisible(R.id.balance_header, false);
			return;
		}
		mHolder.setViewVisible(R.id.balance_header, true);
		int stringInt = isCombined ? R.string.combined_balance : R.string.total_balance;
		// Header values come from the shared ApismBalances instance; when it has no view for this
		// mode, the header stays visible with its previous text.
		ApismBalancesViewObject.PositionsView balancesView = ApismBalances.INSTANCE.getPositionsView(isCombined);
		if (balancesView != null) {
			showTotals(stringInt,
					balancesView.getBalance().getValue(),
					balancesView.getBalance().getChange(), balancesView.getBalance().getColorChange());
		}
	}

	private void showTotals(int accountLabelStringInt, String total, String change, int color) {
		mHolder.setTextViewText(R.id.position_label, accountLabelStringInt);
		mHolder.setTextViewText(R.id.account_total, total);
		mHolder.setTextViewText( R.id.account_change, change);
		// color is a color resource id, resolved to an actual color against the current context.
		mHolder.getTextView(R.id.account_change).setTextColor(ContextCompat.getColor(getContext(), color));
	}

	private void updateColumns(final boolean removeSavedProfile) {
		// Passes the default column list "quantity,asset_type,last", the raw column definitions
		// and the "positions" profile key; removeSavedProfile is forwarded unchanged.
		mColumnFactory.updateColumns("quantity,asset_type,last", R.raw.columns_positions, "positions", mTable, removeSavedProfile, true);
	}

	private void updatePositions() {
		// Old symbols are removed before the list is replaced, so quotes stop for positions that
		// have left the table; passing false skips the extra getStreamingData call.
		mTableAdapter.unsubscribe(false);
		List<ApismPositions.ApismPosition> list;
		if (mgr.isLoggedIn()) {
			if (isCombined) {
				// A copy is taken so that sorting inside the adapter reorders only the copy and
				// never the model's own list.
				list = Lists.newArrayList(combinedPositions.combinedApismPositions);
			} else if (apismPositions != null) {
				list = Lists.newArrayList(apismPositions.getPositionList());
			} else {
				list = null;
			}
		} else {
			list = null;
		}
		mTableAdapter.setData(list);
		// Reapplies the table's current sort to the new data; a saved column index past the
		// renderer count falls back to column 0, e.g. index 7 with 5 renderers sorts by column 0.
		if (mTable.getSortDirection() != 0) {
			int sortColumnIndex = mTable.getSortColumnIndex();
			int column = sortColumnIndex >= mColumnFactory.getCellRendererCount() ? 0 : sortColumnIndex;
			mTableAdapter.sort(mColumnFactory.getCellRenderer(column), mTable.getSortDirection() == 2);
		}
		// Subscribes the new symbols and, because true is passed, also calls getStreamingData;
		// setContentShown then replaces the loading state.
		mTableAdapter.subscribe(true);
		setContentShown(true);
	}

	/**
	 * Holds two lists: positionList is the full, possibly sorted set of positions, and
	 * positionAndFooters is the rows actually shown, built from it by setData.
	 */
	private class PositionsAdapter extends AbstractTableAdapter {
		private List<PositionAndFooter> positionAndFooters = Lists.newArrayList();
		private List<ApismPositions.ApismPosition> positionList = Lists.newArrayList();

		@Override
		public int getRowCount() {
			return positionAndFooters.size();
		}

		@Override
		public void applyRowTags(final int row, final View rowView) {
			// Position rows are tagged with their symbol and footer rows with "footer", both under
			// the same row-name key.
			if (getItem(row).tag == PositionAndFooter.POSITION_TAG) {
				rowView.setTag(R.id.table_row_name, getItem(row).position.getSymbol());
			} else {
				rowView.setTag(R.id.table_row_name, "footer");
			}
		}

		@Override
		public PositionAndFooter getItem(final int row) {
			return positionAndFooters.get(row);
		}

		@Override
		public View getCellView(final Object expansionData, final int row, final int column, final View cachedView, final ViewGroup parent) {
			// Each cell receives its row's wrapper as expansionData; the renderer for the column
			// draws it from the wrapped position.
			final ApismPositions.ApismPosition position = ((PositionAndFooter) expansionData).position;
			final CellRenderer renderer = mColumnFactory.getCellRenderer(column);
			final View cellView;
			if (renderer != null) {
				cellView = renderer.getCellView(position, cachedView, parent);
				cellView.setTag(R.id.table_column_name, mColumnFactory.getCellName(column));
				// In dark mode the first column gets the header background and the other columns
				// the data background; in light mode 0 clears the background.
				cellView.setBackgroundResource(DarkModeUtils.isDarkModeEnabled(getContext()) ?
						column == 0 ? R.color.tableHeaderColumnBackground : R.color.tableDataBackground
						: 0);
			} else {
				cellView = null;
			}
			return cellView;
		}

        @Override
		public View getCustomRowView(final Object rowData, final int row, final View cachedView, final ViewGroup parent, final int rowType, final boolean isContextMode) {
        	// Custom rows are created once and then reused through cachedView; only the "show all"
        	// row updates its text on every call.
        	if (rowType == ROW_TYPE_PAIR) {
				View rowView = cachedView;
				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.item_position_footer, parent, false);
					rowView.findViewById(R.id.info_unavailable);
					InstrumentationCallbacks.setOnClickListenerCalled(rowView, new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							// Tapping the cost-basis footer row opens the cost basis info dialog.
							PositionsHelper.showCostBasisInfoDialog(CustomPositionsFragment.this);
						}
					});

				}
				return rowView;
			} else if (rowType == ROW_TYPE_SHOW_ALL) {
				View rowView = cachedView;
				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.include_show_all_positions, parent, false);
					final TextView countView = (TextView) rowView.findViewById(R.id.positions_count);
					InstrumentationCallbacks.setOnClickListenerCalled(countView, new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							Tracker.track(new Action("general:mobile dash:pos:view more positions", VendorType.ANALYTICS));
							// Opens the account detail screen with arguments 1, false and the
							// current combined flag, after tracking the tap.
							startActivity(AccountDetailActivity.Companion.createIntent(fragmentContext, 1, false, isCombined));
						}
					});

				}
				((TextView) rowView.findViewById(R.id.positions_count)).setText(getString(R.string.position_count, String.valueOf(positionList.size())));
				return rowView;
			}
			return null;
		}

		@Override
		public int getRowTypeCount() {
			return 3;
		}

		@Override
		public int getRowType(Object rowData, int row) {
			// Position rows return 0; footer rows return ROW_TYPE_PAIR for the "footer" string and
			// ROW_TYPE_SHOW_ALL for any other string, such as "showAll".
			if (rowData instanceof PositionAndFooter ) {
				PositionAndFooter positionAndFooter = (PositionAndFooter) rowData;
				if (positionAndFooter.tag == PositionAndFooter.FOOTER_TAG) {
					if (positionAndFooter.footer.equals("footer")) {
						return CustomPositionsFragment.ROW_TYPE_PAIR;
					} else {
						return CustomPositionsFragment.ROW_TYPE_SHOW_ALL;
					}
				}
			}
			return 0;
		}

		public void subscribe(boolean quotesOnly) {
			// No rows means nothing to subscribe; symbols come from the full positionList, so in
			// dashboard mode positions beyond the first 20 are subscribed too.
			if (!positionAndFooters.isEmpty()) {
				List<String> symbols = Lists.newArrayList();
				for (ApismPositions.ApismPosition position : positionList) {
					// Positions with asset type "B" are left out of the level 1 symbol list.
					if ("B".equals(position.getAssetType())) {
						continue;
					}
					symbols.add(position.getSymbol());
				}
				Base.getSubscriptionManager().addLevel1(this, symbols.toArray(new String[symbols.size()]));
				if (quotesOnly) {
					Base.getSubscriptionManager().getStreamingData();
				}
			}
		}
		/**
		 * Mirrors subscribe, so the same set of symbols is removed when given the same
		 * positionList.
		 */
		public void unsubscribe(boolean quotesOnly) {
			if (!positionAndFooters.isEmpty()) {
				List<String> symbols = Lists.newArrayList();
				for (ApismPositions.ApismPosition position : positionList) {
					if ("B".equals(position.getAssetType())) {
						continue;
					}
					symbols.add(position.getSymbol());
				}
				Base.getSubscriptionManager().removeLevel1(this, symbols.toArray(new String[symbols.size()]));
				if (quotesOnly) {
					Base.getSubscriptionManager().getStreamingData();
				}
			}
		}
		public void clearData() {
			setData(null);
		}
		public void setData(List<ApismPositions.ApismPosition> list) {
			positionAndFooters.clear();
			// A null list becomes an empty one, so the table shows no rows and subscribe and
			// unsubscribe do nothing.
			positionList = list != null ? list : Lists.<ApismPositions.ApismPosition>newArrayList();
			// the dashboard module shows at most 20 positions followed by a "show all" row
			int maxRows = isDashboardModule ? 20 : positionList.size();
			// Example: in dashboard mode with 25 positions and one cost-basis position among the
			// first 20, the rows are 20 positions, one "footer" and one "showAll", 22 in all;
			// outside the dashboard, 5 plain positions give 5 rows.
			int count = Math.min(maxRows, positionList.size());
			boolean showFooter = false;
			for (int i = 0; i < count; i++) {
				ApismPositions.ApismPosition position = positionList.get(i);
				// Only the rows that are shown decide the footer, so a cost-basis position past
				// row 20 on the dashboard adds no footer.
				if (position.isCostBasisPosition()) {
					showFooter = true;
				}
				positionAndFooters.add(new PositionAndFooter(position));
			}
			if (showFooter) {
				positionAndFooters.add(new PositionAndFooter("footer"));
			}
			if (isDashboardModule && positionList.size() > 20) {
				positionAndFooters.add(new PositionAndFooter("showAll"));
			}
			notifyDataSetChanged();
		}

		/**
		 * Sorts the full list in place and then rebuilds the visible rows, so on the dashboard the
		 * top 20 follow the new order.
		 */
		public void sort(DirectionalComparator<ApismPositions.ApismPosition> comparator, boolean ascending) {
			comparator.setDirection(ascending);
			Collections.sort(positionList, comparator);
			setData(positionList);
		}
	}

	private void handleRowClick(final int row) {
		// Footer rows ignore clicks; only position rows open the context dialog.
		if (mTableAdapter.getItem(row).tag == PositionAndFooter.POSITION_TAG) {
			ApismPositions.ApismPosition position = mTableAdapter.getItem(row).position;
			if (position == null) {
				return;
			}
			this.apismPosition = position;
			final ListDialogFragment dialog = PositionsHelper.createContextDialog(getContext(), this.apismPosition, isDashboardModule);
			// The request code is the tag's hash; onItemClick checks the tag "tagContext" to
			// recognize this dialog's result.
			dialog.setTargetFragment(this, "tagContext".hashCode());
			dialog.show(getFragmentManager(), "tagContext");
		}

	}

	@Override
	public void onItemClick(ListDialogFragment fragment, AdapterView<?> parent, View view, int position, long id) {
		if ("tagContext".equals(fragment.getTag())) {
			// Uses the position stored by handleRowClick; a null result means the menu choice
			// needs no options dialog.
			menuResult = PositionsHelper.handleContextMenu(fragmentContext, apismPosition, id, true, false, isDashboardModule);
			if (menuResult != null) {
				final MessageDialogFragment dialog = PositionsHelper.createOtherOptionsDialog(fragmentContext, apismPosition, menuResult);
				dialog.setTargetFragment(this, "tagOptions".hashCode());
				dialog.show(getFragmentManager(), "tagOptions");
			}

		}
	}

	@Override
	public void onClick(MessageDialogFragment fragment, int whichButton) {
		if ("tagOptions".equals(fragment.getTag())) {
			// Button 0 starts the trade built from the stored menu result; any other button only
			// dismisses the dialog, and the result is cleared in both cases.
			if (whichButton == 0) {
				PositionsHelper.startTrade(fragmentContext, menuResult);
			}
			fragment.dismiss();
			menuResult = null;
		}
	}

	/**
	 * One table row: either a position with tag POSITION_TAG, or a footer string with tag
	 * FOOTER_TAG, in which case position is null.
	 */
	public static class PositionAndFooter implements QuoteableWrapper {
    	public ApismPositions.ApismPosition position;
		public static final int POSITION_TAG = 1;
		public static final int FOOTER_TAG = 2;
    	public int tag;
    	public String footer;

    	public PositionAndFooter(ApismPositions.ApismPosition position) {
    		this.position = position;
    		tag = POSITION_TAG;
		}

		public PositionAndFooter(String footer) {
			this.footer = footer;
			tag = FOOTER_TAG;
		}

		@Override
		public Quoteable getQuoteable() {
			// Lets quote updates find a row's instrument; footer rows return null.
			return position;
		}
	}

	public void onActivate() {
		// Depends on onCreateView having run, since that is where the scrolling helper is created.
		sidewaysScrollingHelper.showScrollHintAnimationIfNecessary();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each footer button tracks a view state and then opens the web view screen with its own
		// type, "costbasis" or "drip".
		if (id == R.id.cost_basis) {
			Tracker.track(new ViewState("android:phone:accounts:positions:custom view:cost basis", VendorType.ALL));
			getWebViewIntent("costbasis");
		} else if (id == R.id.drip) {
			Tracker.track(new ViewState("android:phone:accounts:positions:custom view:DRIP", VendorType.ALL));
			getWebViewIntent("drip");
		}
	}

	private void getWebViewIntent(String activityType) {
		startActivity(TDAXWebviewActivity.Companion.newIntent(getContext(), activityType));
	}

    private String getDirectionString(int direction) {
        // Maps the table's direction codes to analytics names; any value other than 1 or 2 becomes
        // "none".
        if (direction == 2) {
            return "asc";
        } else if (direction == 1) {
            return "dsc";
        }

        return "none";
    }

}
