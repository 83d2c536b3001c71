/*
 * Lists news and events alerts for one status: active ones in an expandable list grouped by
 * symbol, all others in a flat list. loadAlertsImpl and loadAlertDetailsImpl send requests through
 * the AlertManager, and the replies arrive in onNewsAlertGet. That method either opens one alert's
 * details or refills the list and reapplies the expanded groups. The expand and collapse listeners
 * track expanded group ids, which are kept across recreation, and user actions go to
 * alertActionsListener.
 */
package com.bralador.mobile3.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.NewsEventsAlertGetEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.ExpandableListHelper;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.ActiveAlertsAdapter;
import com.bralador.mobile3.adapters.InactiveAlertsAdapter;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForSymbol;
import com.bralador.xplat.core.NewsEventsAlertsForType;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsAndEventsAlertsFragment extends BaseAlertsListFragment {

    private ActiveAlertsAdapter activeAlertsAdapter;
    private InactiveAlertsAdapter inactiveAlertsAdapter;

    private static final String EXPANDED_IDS = "expanded";

    /**
     * Expanded active groups, keyed by adapter group id rather than position, so the expansion can
     * be reapplied after the data is refreshed.
     */
    private Set<Long> expandedIds = new HashSet<>();

    private View.OnClickListener alertCreateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag carries the symbol to create an alert for. The active adapter gets
            // this listener.
            String symbol = (String) v.getTag();
            Tracker.track(new Action("android:alert:news & events:active:create alert:" + symbol, VendorType.ANALYTICS));

            alertActionsListener.onCreateNewsAlert(symbol);
        }
    };

    private ExpandableListView.OnChildClickListener alertClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // A tap on any child opens the manage flow for the whole symbol group, not for the
            // tapped child. Returning true marks the click as handled.
            NewsEventsAlertsForSymbol alertForSymbol = activeAlertsAdapter.getGroup(groupPosition);
            String symbol = alertForSymbol.getDisplayableSymbol();

            ArrayList<NewsEventsAlertsForType> newsEventsAlerts = alertForSymbol.getNewsEventsAlerts();

            Tracker.track(new Action("android:alert:news & events:active:manage alerts:" + symbol, VendorType.ANALYTICS));

            alertActionsListener.onCancelNewsEventsAlertsList(symbol, newsEventsAlerts, true);
            return true;
        }
    };

    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Expand and collapse keep expandedIds in step with the list, so onSaveInstanceState
            // and later refreshes see the current groups.
            expandedIds.add(activeAlertsAdapter.getGroupId(groupPosition));
            Tracker.track(new Action("android:alert:news & events:active:expand alert", VendorType.ANALYTICS));

        }
    };

    private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            expandedIds.remove(activeAlertsAdapter.getGroupId(groupPosition));
            Tracker.track(new Action("android:alert:news & events:active:collapse alert", VendorType.ANALYTICS));
        }
    };

    private AdapterView.OnItemClickListener inactiveClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // If either the listener or the item is null, the tap does nothing.
            if (alertActionsListener != null) {
                NewsEventsAlert item = inactiveAlertsAdapter.getItem(position);

                if (item != null) {
                    alertActionsListener.onViewAlertDetails(item);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = super.onCreateView(inflater, container, savedState);

        // The status field decides the list kind, and only one of the two adapters is ever
        // created. Code that uses an adapter checks the same status first.
        useExpandableList(status == PriceAlertStatusType.ACTIVE);

        if (status == PriceAlertStatusType.ACTIVE) {
            activeAlertsAdapter = new ActiveAlertsAdapter(getContext(), alertCreateListener);

            ExpandableListView expandableListView = mHolder.getExpandableListView(R.id.alert_expandable_list);
            expandableListView.setAdapter(activeAlertsAdapter);
            expandableListView.setOnChildClickListener(alertClickListener);
            expandableListView.setOnGroupExpandListener(groupExpandListener);
            expandableListView.setOnGroupCollapseListener(groupCollapseListener);

            // The restored ids are applied once onNewsAlertGet fills the adapter.
            if (savedState != null) {
                long[] expandedArray = savedState.getLongArray(EXPANDED_IDS);
                expandedIds = ExpandableListHelper.convertToSet(expandedArray);
            }
        } else {
            inactiveAlertsAdapter = new InactiveAlertsAdapter(getContext(), shouldShowQuoteDisclaimer());

            ListView listView = mHolder.getListView(R.id.alert_list);
            listView.setAdapter(inactiveAlertsAdapter);
            listView.setOnItemClickListener(inactiveClickListener);
        }


        mHolder.setViewVisible(R.id.alert_setting_notification_divider, false);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the active list has expansion state to keep.
        if (status == PriceAlertStatusType.ACTIVE) {
            long[] expandedArray = ExpandableListHelper.convertToArray(expandedIds);
            outState.putLongArray(EXPANDED_IDS, expandedArray);
        }
    }

    @Override
    protected void loadAlertsImpl() {
        AlertManager alertManager = Base.getAlertManager();
        // With no AlertManager, nothing is requested and no event arrives.
        if (alertManager != null) {
            alertManager.getNewsEventsAlerts(status);
        }
    }

    @Override
    protected boolean loadAlertDetailsImpl(String alertType, String alertId) {
        AlertManager alertManager = Base.getAlertManager();
        // Returns true only when a manager exists and the type matches the news and events label,
        // which tells the caller this fragment took the request.
        if (alertManager != null && getString(R.string.news_and_events_alerts).equals(alertType)) {
            alertManager.getNewsEventsAlert(Format.parseLong(alertId), status);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void createAlert() {
        Tracker.track(new Action("android:alert:news & events:" + status.toString().toLowerCase() +
                ":add alert", VendorType.ANALYTICS));
        // A null symbol asks for an alert with no preset symbol.
        alertActionsListener.onCreateNewsAlert(null);
    }

    @Subscribe
    public void onNewsAlertGet(NewsEventsAlertGetEvent event) {
        // Events for which isWrongStatus returns true are dropped before any other field is read.
        if (isWrongStatus(event.requestedStatusType)) {
            return;
        }

        // single alert
        if (event.requestedAlertId != -1L) {
            if (!event.isError() && event.newsEventsAlert != null) {
                alertActionsListener.onViewAlertDetails(event.newsEventsAlert);
            } else {
                // error toast
                String errorMessage = getString(R.string.alert_error_not_found, String.valueOf(event.requestedAlertId));
                Base.toastLong(errorMessage);
            }
            return;
        }

        // list of all alerts
        boolean isContinue = handleErrors(event);
        if (isContinue) {
            updateEditDisclaimer(event.newsEventsAlertsList);
            if (event.newsEventsAlertsList.isEmpty()) {
                setState(UIState.EMPTY);
            } else {
                setState(UIState.NORMAL);

                // refresh the data and restore the expanded groups
                if (status == PriceAlertStatusType.ACTIVE) {
                    activeAlertsAdapter.setData(event.newsEventsAlertsList);

                    ExpandableListView expandableList = mHolder.getExpandableListView(R.id.alert_expandable_list);
                    // Detaching the expand listener stops the reapplied expansions from sending
                    // expand analytics events. The ids are already in expandedIds, so nothing
                    // needs to be recorded.
                    expandableList.setOnGroupExpandListener(null);
                    ExpandableListHelper.applyExpandedGroupIds(expandableList, expandedIds);
                    expandableList.setOnGroupExpandListener(groupExpandListener);
                } else {

                    inactiveAlertsAdapter.setData(event.newsEventsAlertsList);
                }
            }
        }
    }

    /**
     * Shows the disclaimer if any alert anywhere in the nested symbol, type and alert lists is not
     * editable; a null list hides it. The break leaves only the innermost loop, but once the flag
     * is true it stays true, so the result does not change.
     */
    private void updateEditDisclaimer(List<NewsEventsAlertsForSymbol> newsEventsAlertsList) {
        boolean isUneditable = false;
        if (newsEventsAlertsList != null) {
            for (NewsEventsAlertsForSymbol symbol : newsEventsAlertsList) {
                ArrayList<NewsEventsAlertsForType> types = symbol.getNewsEventsAlerts();
                for (NewsEventsAlertsForType type : types) {
                    ArrayList<NewsEventsAlert> alert = type.getNewsEventsAlerts();
                    for (NewsEventsAlert newsEventsAlert : alert) {
                        if (!newsEventsAlert.getEditable()) {
                            isUneditable = true;
                            break;
                        }
                    }
                }
            }
        }
        showUneditableDisclaimer(isUneditable);
    }
}
