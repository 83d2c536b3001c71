/*
 * Lets the user pick a symbol and switch news-and-events alerts for it on or off, one row per
 * alert type. createInstance stores the symbol, or a flag to prompt for one. onResume subscribes
 * to the event bus, then either opens symbol search or requests the symbol's active alerts. The
 * alert manager answers asynchronously with a NewsEventsAlertGetEvent that fills the adapter.
 * Toggling a row's switch cancels or creates an alert, and the edit events that follow trigger a
 * reload. While loading, the progress bar is shown and the row controls are disabled. The host
 * activity must implement AlertActions.
 */
package com.bralador.mobile3.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.NewsEventsAlertEditEvent;
import com.bralador.mobile.events.NewsEventsAlertGetEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.util.Constants;
import com.bralador.mobile3.views.TradeTicketHeader;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForSymbol;
import com.bralador.xplat.core.NewsEventsAlertsForType;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.ArrayList;
import java.util.List;

public class CreateNewsAndEventsAlertFragment extends BaseFragment implements View.OnTouchListener {

	private static final String TAG = CreateNewsAndEventsAlertFragment.class.getName();

	private static final String ARG_SYMBOL = "symbol";

	/**
	 * These IDs are resolved into mHolder. The divider and disclaimer IDs are shown and hidden
	 * together by showDisclaimer.
	 */
	private static int[] mViewIds = new int[] { R.id.alert_header, R.id.alert_list, R.id.alert_progress_bar, R.id.div, R.id.alert_outside_app_disclaimer };
	private ViewHolder mHolder;

	protected TradeTicketHeader mAlertHeader;

	private String mSymbol;
	private AlertManager mAlertManager;

	private NewsAndEventAdapter mAlertListAdapter;

	private AlertActions alertActionsListener;

	/**
	 * @param symbol can be null, in which case the user is prompted for a symbol
	 * @return the newly created fragment
	 */
	public static CreateNewsAndEventsAlertFragment createInstance(final String symbol) {

		// Create this fragment
		final CreateNewsAndEventsAlertFragment alertEditor = new CreateNewsAndEventsAlertFragment();

		// Fill arguments
		final Bundle args = new Bundle();
		args.putString(ARG_SYMBOL, symbol);
		// With no symbol, an extraQuery flag is stored. onResume reads it once, removes it and
		// opens symbol search instead of loading alerts.
		if (symbol == null) {
			args.putBoolean("extraQuery", true);
		}

		alertEditor.setArguments(args);

		return alertEditor;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host is needed later to return to the alerts list and to open the cancel list.
		// Attaching to a host that doesn't implement AlertActions throws at once rather than
		// failing on first use.
		if (context instanceof AlertActions) {
			alertActionsListener = (AlertActions) context;
		} else {
			throw new IllegalArgumentException("Parent must implement AlertActions");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setTitle(getString(R.string.title_alert_editor));
		}

		// Read from the arguments, which onActivityResult rewrites with each newly picked symbol,
		// so a recreated view starts with the latest choice.
		if (getArguments() != null) {
			mSymbol = getArguments().getString(ARG_SYMBOL);
		}

		View v = inflater.inflate(R.layout.fragment_news_and_events_alert_editor, container, false);

		mHolder = new ViewHolder(v, mViewIds);

		mAlertHeader = (TradeTicketHeader) mHolder.getView(R.id.alert_header);
		mAlertHeader.setViewMode(TradeTicketHeader.MODE_NORMAL);
		// Any touch on the header is routed to onTouch, which opens symbol search to change the
		// symbol.
		mAlertHeader.setOnTouchListener(this);
		mAlertHeader.setSymbol(mSymbol);
		mAlertHeader.setShowMark(true);

		mAlertManager = Base.getAlertManager();
		mAlertListAdapter = new NewsAndEventAdapter(getActivity(), mAlertManager);
		mHolder.getListView(R.id.alert_list).setAdapter(mAlertListAdapter);

		return v;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// Masking removes pointer-index bits, so only the final lift of a press opens search.
		// Every touch action is still consumed by returning true.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				view.requestFocus();
				// Goto symbol search
				openSymbolSearch();
				break;
		}
		return true;
	}

	private void loadNewsEventsAlerts() {
		if (mAlertManager != null) {
			// The request is asynchronous. Its result reaches onAlertGet only while the fragment
			// is subscribed, between onResume and onPause.
			mAlertManager.getNewsEventsAlertsForSymbol(mSymbol, PriceAlertStatusType.ACTIVE);
			setState(UIState.LOADING);
		}
	}

	@Subscribe
	public void onAlertGet(final NewsEventsAlertGetEvent event) {
		// Only the first symbol group fills the list, while the disclaimer check below scans every
		// group in the event.
		mAlertListAdapter.setData(event.newsEventsAlertsList.get(0));

		// updating the disclaimer to show/hide it based on whether there are any non-editable alerts shown
		updateEditDisclaimer(event.newsEventsAlertsList);

		setState(UIState.NORMAL);
	}

	@Subscribe
	public void onAlertCreate(final NewsEventsAlertEditEvent event) {
		// Every edit event reloads the list, but only CREATE events are tracked for analytics.
		loadNewsEventsAlerts();

		if (event.type == NewsEventsAlertEditEvent.EventType.CREATE) {
			Tracker.track(new Action("android:alert:news & events:alert created" + getAlertTaggingDetails(event.newsEventsAlert), VendorType.ANALYTICS));
		}
	}

	@Subscribe
	public void onAlertCancel(final AlertEditEvent event) {
		loadNewsEventsAlerts();
	}

	/**
	 * Builds the analytics suffix. For example, symbol "AAPL", description "Earnings" and label
	 * "Corporate" give ":aapl:Earnings:Corporate". Without an alert manager, the last part and its
	 * colon are left out.
	 */
	private String getAlertTaggingDetails(final NewsEventsAlert alert) {
		AlertManager alertManager = Base.getAlertManager();

		StringBuilder sb = new StringBuilder();
		sb.append(":");
		sb.append(alert.getSymbol().toLowerCase());
		sb.append(":");
		sb.append(alert.getAlertDescription());

		if (alertManager != null) {
			sb.append(":");
			sb.append(alertManager.getAlertTypeLabel(alert.getAlertType()));
		}

		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();

		SubscriptionManager subMgr = Base.getSubscriptionManager();
		// Subscribing comes before updateForm below, so the answer to its load request can be
		// received.
		subMgr.subscribe(this);

		// A logged-out user's activity is finished, but the rest of this method still runs.
		if (!Base.getAccountManager().isLoggedIn()) {
			if (getActivity() != null)
				getActivity().finish();
		}

		// The flag is removed before opening search, so resuming after search returns loads the
		// form instead of reopening search.
		if (getArguments() != null && getArguments().getBoolean("extraQuery", false)) {
			getArguments().remove("extraQuery");
			openSymbolSearch();
		} else {
			updateForm();
		}

		mAlertHeader.onResume();

		// Android delivers onActivityResult before onResume, so this uses any newly picked symbol,
		// and onPause removes the same one.
		if (mSymbol != null) {
			subMgr.addLevel1Immediately(this, mSymbol);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// CODE_SEARCH matches the request code used by openSymbolSearch.
		if (requestCode == Constants.CODE_SEARCH) {
			String newSymbol = null;
			// On cancel, newSymbol stays null, so the current symbol is kept, or the user is sent
			// back if there is none.
			if (resultCode == Activity.RESULT_OK) {

				// Get the selected search result
				final MarkitLookupDO.ResultDO result = (MarkitLookupDO.ResultDO) data.getSerializableExtra("extraResult");

				// Exit if the symbol hasn't changed
				if (mSymbol != null && mSymbol.equals(result.getSymbol())) {
					// Picking the same symbol again changes nothing and skips a reload.
					return;
				}

				String localSymbol = result.getSymbol();
				AssetType type = SymbolUtils.findAssetType(result.getType());

				// An unsupported asset type only shows a toast. newSymbol stays null, so the old
				// symbol is kept.
				if (type == AssetType.NONE) {
					Base.toastLong(getString(R.string.alert_unsupported_type, localSymbol));
				} else {
					newSymbol = localSymbol;
				}
			}

			if (newSymbol != null) {
				// The header and arguments are updated along with the field, so the display and
				// any recreated view agree on the symbol.
				mSymbol = newSymbol;
				mAlertHeader.setSymbol(mSymbol);
				if (getArguments() != null) {
					getArguments().putString(ARG_SYMBOL, mSymbol);
				}
				updateForm();
			} else if (mSymbol == null) {
				// Looks like a first time load and they didn't pick a symbol, kick them back to alerts manager
				alertActionsListener.onViewAlerts(0L);
			}

		} else {
			// Other request codes are left to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unsubscribing stops bus events from reaching a paused fragment. onResume subscribes
		// again.
		Base.getSubscriptionManager().unsubscribe(this);

		mAlertHeader.onPause();

		if (mSymbol != null) {
			Base.getSubscriptionManager().removeLevel1Immediately(this, mSymbol);
		}
	}

	private void setState(final UIState uiState) {
		// NORMAL enables the switches and triggers, and any other state disables them. Only
		// LOADING shows the progress bar.
		mAlertListAdapter.setTogglesEnabled((ListView) mHolder.getViewGroup(R.id.alert_list), uiState == UIState.NORMAL);
		mHolder.setViewVisible(uiState == UIState.LOADING, R.id.alert_progress_bar);
	}

	private void updateForm() {
		// With no symbol, the list is hidden and no load is requested.
		if (mSymbol == null) {
			mHolder.setViewVisible(R.id.alert_list, false);
		} else {
			mHolder.setViewVisible(R.id.alert_list, true);
			loadNewsEventsAlerts();
		}
	}

	private void openSymbolSearch() {
		Intent searchIntent = SearchActivity.createIntent(getActivity());
		startActivityForResult(searchIntent, Constants.CODE_SEARCH);
	}

	/**
	 * Non-editable alerts are ignored. Otherwise, an ACTIVE alert is cancelled by its ID and any
	 * other status is created. The loading state lasts until a later get event sets NORMAL.
	 */
	private void onSwitchChange(final NewsEventsAlert alert) {
		if (mAlertManager != null) {
			// return if we can't edit the current alert
			if (!alert.getEditable()) {
				return;
			}

			setState(UIState.LOADING);
			if (alert.getStatus() == PriceAlertStatusType.ACTIVE) {
				// Turn off alerts
				mAlertManager.cancelAlert(alert.getAlertId());
			} else {
				mAlertManager.createNewsEventsAlert(alert);
			}
		}
	}

	private void onTosAlertsClick(NewsEventsAlertsForType newsEventsAlertsForType) {

		// Without an alert manager, the enum's string form is used as the label.
		String alertTypeLabel = mAlertManager != null ? mAlertManager.getAlertTypeLabel(newsEventsAlertsForType.getAlertType()) : newsEventsAlertsForType.getAlertType().toString();
		Tracker.track(new Action("android:alert:news & events:create alert:manage alerts:" + mSymbol + ":" + alertTypeLabel, VendorType.ANALYTICS));

		List<NewsEventsAlertsForType> news = new ArrayList<>();
		news.add(newsEventsAlertsForType);

		// The host gets a single-item list holding just this row's type.
		alertActionsListener.onCancelNewsEventsAlertsList(mSymbol, news, false);
	}

	/**
	 * The disclaimer is shown if any alert in any group is non-editable. The break leaves only the
	 * innermost loop, but the result can't change after that. A null list hides the disclaimer.
	 */
	private void updateEditDisclaimer(List<NewsEventsAlertsForSymbol> newsEventsAlertsForSymbolList) {
		boolean editable = true;
		if (newsEventsAlertsForSymbolList != null) {
			for (NewsEventsAlertsForSymbol uid : newsEventsAlertsForSymbolList) {
				for (NewsEventsAlertsForType uit : uid.getNewsEventsAlerts()) {
					for (NewsEventsAlert uia : uit.getNewsEventsAlerts()) {
						if (!uia.getEditable()) {
							editable = false;
							break;
						}
					}
				}
			}
		}

		showDisclaimer(!editable);
	}

	private void showDisclaimer(boolean show) {
		mHolder.setViewVisible(show, R.id.div, R.id.alert_outside_app_disclaimer);
	}

	/**
	 * Backs the list with one row per alert type of the loaded symbol. Switch changes and trigger
	 * clicks call back into the enclosing fragment.
	 */
	public class NewsAndEventAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private AlertManager alertManager;

		private String symbol;

		private int[] mViewIds = new int[] { R.id.alert_type, R.id.alert_trigger, R.id.alert_switch, R.id.tos_alert_trigger };
		/**
		 * Starts empty, so getCount is zero until the first setData.
		 */
		private List<NewsEventsAlertsForType> newsEventsByTypeList = Lists.newArrayList();

		NewsAndEventAdapter(Context context, AlertManager alertManager) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.alertManager = alertManager;
		}

		public void setData(NewsEventsAlertsForSymbol newsEventsAlertsForSymbol) {
			symbol = newsEventsAlertsForSymbol.getSymbol();
			// The returned list is kept as is and read directly by getCount, getItem and getView.
			newsEventsByTypeList = newsEventsAlertsForSymbol.getNewsEventsAlerts();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return newsEventsByTypeList.size();
		}

		@Override
		public NewsEventsAlertsForType getItem(final int position) {
			return newsEventsByTypeList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The row position doubles as its ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			NewsEventsAlertsForType newsEventsAlertsForType = newsEventsByTypeList.get(position);
			newsEventsAlertsForType.getAlertType();

			StringBuilder builder = new StringBuilder();

			NewsEventsAlert editableAlert = null;
			// If several alerts are editable, the last one drives the row. Each non-editable
			// description is appended with "*, ".
			for (NewsEventsAlert currentAlert : newsEventsAlertsForType.getNewsEventsAlerts()) {
				if (currentAlert.getEditable()) {
					editableAlert = currentAlert;
				} else {
					builder.append(currentAlert.getAlertDescription());
					builder.append("*, ");
				}
			}

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_news_alert_editor, parent, false);
			}

			ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewIds);
			if (!Strings.isNullOrEmpty(builder.toString())) {
				holder.setViewVisible(R.id.tos_alert_trigger, true);
				// Drops the trailing ", " and keeps the asterisk. For example, "Earnings*,
				// Dividends*, " becomes "Earnings*, Dividends*".
				holder.setTextViewText(R.id.tos_alert_trigger, new StringBuilder(builder.substring(0, builder.length() - 2)).toString());
			} else {
				holder.setViewVisible(R.id.tos_alert_trigger, false);

			}

			// With no editable alert, the label comes from the group's type and the switch is
			// forced off. Its listener is cleared first, so a recycled row's old listener can't
			// fire onSwitchChange.
			if (editableAlert != null) {
				holder.setTextViewText(R.id.alert_type, alertManager.getAlertTypeLabel(editableAlert.getAlertType()));
				holder.setTextViewText(R.id.alert_trigger, editableAlert.getAlertDescription());
				setSwitchProgrammatically(holder, editableAlert);
			} else {
				holder.setTextViewText(R.id.alert_type, alertManager.getAlertTypeLabel(newsEventsAlertsForType.getAlertType()));
				holder.setTextViewText(R.id.alert_trigger, "");
				holder.getSwitchCompatView(R.id.alert_switch).setOnCheckedChangeListener(null);
				holder.setSwitchCompatState(R.id.alert_switch, false);
			}
			// Tapping the non-editable alerts text opens the host's cancel list for this row's
			// type.
			holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTosAlertsClick(getItem(position));
				}
			}, R.id.tos_alert_trigger);

			return convertView;
		}

		private void setSwitchProgrammatically(final ViewHolder holder, final NewsEventsAlert alert) {
			// The listener is detached before the state is set, so restoring a recycled row's
			// state doesn't count as a user toggle. The switch is on when the alert's ID is
			// non-zero.
			holder.getSwitchCompatView(R.id.alert_switch).setOnCheckedChangeListener(null);
			holder.setSwitchCompatState(R.id.alert_switch, alert.getAlertId() != 0);

			final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					onSwitchChange(alert);
				}
			};

			holder.getSwitchCompatView(R.id.alert_switch).setOnCheckedChangeListener(listener);
		}

		/**
		 * Only rows currently attached to the list are changed. Rows bound later by getView keep
		 * whatever enabled state their view already had.
		 */
		private void setTogglesEnabled(ListView listView, boolean enabled) {
			for (int listCounter = 0; listCounter < listView.getChildCount(); listCounter++) {
				ViewHolder holder = ViewHolder.resolveViewHolder(listView.getChildAt(listCounter), mViewIds);
				holder.setViewEnabled(enabled, R.id.alert_switch, R.id.tos_alert_trigger);
			}
		}
	}
}
