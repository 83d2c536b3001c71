/*
 * Shows price and volume alerts for the status held by the base fragment in a flat list, opening
 * details on click and a context menu of actions on long press. loadAlertsImpl asks AlertManager
 * for alerts, and the answer arrives later on the event bus as an AlertGetEvent, which either
 * opens one requested alert or fills the adapter, highlights an alert named in the launching
 * intent and subscribes to quotes for active alerts. QuoteUpdateEvent then rewrites prices in
 * visible rows, and AlertEditEvent triggers a reload. The adapter's highlight id is shared by load
 * handling, a delayed clear task and onPause.
 */
package com.bralador.mobile3.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.AlertGetEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.PriceVolumeAlertsAdapter;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.List;

public class AlertsListFragment extends BaseAlertsListFragment implements ListDialogFragment.OnListDialogClick {
    public static final String TAG = AlertsListFragment.class.getSimpleName();

    /**
     * Used both when showing the context dialog and when recognising its clicks in onItemClick.
     */
    private static final String CONTEXT_DIALOG_TAG = "contextDialog";
    private ListView alertsListView;
    private PriceVolumeAlertsAdapter mAlertsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Turns off the expandable list before the flat alert_list view is wired to the adapter
        // and listeners.
        useExpandableList(false);

        mAlertsAdapter = new PriceVolumeAlertsAdapter(getActivity(), shouldShowQuoteDisclaimer());
        alertsListView = mHolder.getListView(R.id.alert_list);
        alertsListView.setAdapter(mAlertsAdapter);
        alertsListView.setOnItemClickListener(alertClickListener);
        alertsListView.setOnItemLongClickListener(alertLongClickListener);

        return v;
    }

    @Override public void onPause() {
        super.onPause();
        // Drops a pending highlight clear and resets the id at once, so a highlight does not carry
        // over after leaving the screen.
        MessageBus.getHandler().removeCallbacks(clearHighlightRunner);
        mAlertsAdapter.setHighlightAlertWithIdOnLoad(0);
    }

    /**
     * Posted 2000 ms after a load that had a highlight; resetting the id to 0 and notifying the
     * adapter redraws the rows without it.
     */
    private Runnable clearHighlightRunner = new Runnable() {
        @Override public void run() {
            mAlertsAdapter.setHighlightAlertWithIdOnLoad(0L);
            mAlertsAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener alertClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (alertActionsListener != null) {
                // Nothing happens without a listener or when the adapter returns no alert for that
                // position.
                PriceAlert alert = mAlertsAdapter.getItem(position);

                if (alert != null) {
                    alertActionsListener.onViewAlertDetails(alert);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener alertLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            PriceAlert alert = mAlertsAdapter.getItem(position);

            if (alert != null) {
                // A result of 0 means no actions apply to this alert, so the long press is
                // returned unconsumed.
                int menu = CreatePriceAlertFragment.getMenuItemsAlert(alert.getStatus(), alert.getEditable(), alert.getAssetType(), alert.getSymbol());

                if (menu == 0) {
                    return false;
                }

                ListDialogFragment dialogFragment = new ListDialogFragment();

                Bundle args = new Bundle();
                // The alert travels in the dialog arguments under "extraData" so onItemClick can
                // retrieve it when the dialog reports a choice.
                args.putParcelable("extraData", alert);
                dialogFragment.setArguments(args);

                dialogFragment.setTitle(alert.getAlertDescription());
                dialogFragment.setItemsFromMenu(menu);
                dialogFragment.setCanceledOnTouchOutside(true);
                dialogFragment.show(getFragmentManager(), AlertsListFragment.this, 1, CONTEXT_DIALOG_TAG);
                return true;
            }
            return false;
        }
    };

    private void setHighlightOnLoad(long alertId) {
        mAlertsAdapter.setHighlightAlertWithIdOnLoad(alertId);
    }

    @Subscribe
    public void onAlertGet(AlertGetEvent alertGetEvent) {
        // Events requested for another status are ignored.
        if (isWrongStatus(alertGetEvent.requestedStatusType)) {
            return;
        }

        // A requested id other than -1 marks a lookup of one alert; -1 means the whole list was
        // loaded.
        if (alertGetEvent.requestedAlertId != -1) {
            if (alertGetEvent.isError() || alertGetEvent.priceAlerts == null || alertGetEvent.priceAlerts.isEmpty()) {
                // An error or empty result for a single lookup becomes a toast naming the
                // requested id.
                Base.toastLong(getString(R.string.alert_error_not_found, String.valueOf(alertGetEvent.requestedAlertId)));
            } else {
                //viewing a single alert
                alertActionsListener.onViewAlertDetails(alertGetEvent.priceAlerts.get(0));
            }
        } else {
            //loading the entire list
            if (handleErrors(alertGetEvent)) {
                // Runs before setData so a highlight id from the launching intent is already in
                // the adapter when the check below reads it.
                checkIntentForDetails();
                List<PriceAlert> alerts = alertGetEvent.priceAlerts;
                updateEditDisclaimer(alerts);
                // A null or empty list shows the empty state and leaves quote subscriptions
                // unchanged.
                if (alerts == null || alerts.isEmpty()) {
                    setState(UIState.EMPTY);
                } else {
                    mAlertsAdapter.setData(alerts);
                    setState(UIState.NORMAL);

                    // A non-zero id means a highlight is active: the list scrolls to the top and
                    // the highlight is cleared 2000 ms later.
                    if (mAlertsAdapter.getHighlightAlertWithIdOnLoad() != 0) {
                        mHolder.getListView(R.id.alert_list).smoothScrollToPosition(0);
                        MessageBus.getHandler().postDelayed(clearHighlightRunner, 2000L);
                    }
                    updateStreamer(alerts);
                }
            }
        }
    }

    private void updateStreamer(List<PriceAlert> alerts) {
        // Subscribes only while showing ACTIVE alerts and only for alerts whose own status is
        // ACTIVE; a symbol shared by several alerts is added once per alert.
        if (status == PriceAlertStatusType.ACTIVE) {
            List<String> symbols = Lists.newArrayList();
            if (alerts != null) {
                for(PriceAlert alert : alerts) {
                    if (PriceAlertStatusType.ACTIVE == alert.getStatus()) {
                        symbols.add(alert.getSymbol());
                    }
                }
                Base.getSubscriptionManager().addLevel1Immediately(this, symbols.toArray(new String[symbols.size()]));
            }
        }
    }

    @Subscribe
    public void onAlertEdit(AlertEditEvent alertEdited) {
        // Any edit reloads the whole list for the current status instead of patching one row.
        loadAlerts();
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        Quote quote = event.quote;
        if (alertsListView == null) {
            return;
        }

        // Only rows currently on screen are touched; each row carries its symbol and adapter
        // position as tags, and the position tag is parsed back to find the alert whose price is
        // rewritten.
        for (int i = 0; i < alertsListView.getChildCount(); ++i) {
            View view = alertsListView.getChildAt(i);
            if (view.getTag(R.id.TAG_ITEM_TYPE) != null &&
                    view.getTag(R.id.TAG_ITEM_TYPE).equals(quote.getSymbol().getSymbol())) {
                PriceAlert alert = mAlertsAdapter.getItem(Integer.parseInt(
                        view.getTag(R.id.TAG_POSITION).toString()));

                mAlertsAdapter.setFormattedPrice(alert, event.getQuote(), view);
            }
        }
    }

    // Shows the disclaimer when at least one alert is not editable
    private void updateEditDisclaimer(List<PriceAlert> alerts) {
        // Stops at the first non-editable alert; a null or empty list hides the disclaimer.
        boolean showDisclaimer = false;
        if (alerts != null) {
            for (PriceAlert priceAlert : alerts) {
                if (!priceAlert.getEditable()) {
                    showDisclaimer = true;
                    break;
                }
            }
        }

        showUneditableDisclaimer(showDisclaimer);
    }

    private void checkIntentForDetails() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null && intent.hasExtra("alertId")) {
                final long alertLookupId = intent.getLongExtra("alertId", 0);
                // The extra is removed after reading so later loads do not highlight the same
                // alert again; a missing value reads as 0, which means no highlight.
                intent.removeExtra("alertId");

                setHighlightOnLoad(alertLookupId);
            }
        }
    }

    //
    //
    // Overridden methods
    //
    //

    @Override protected void loadAlertsImpl() {
        AlertManager manager = Base.getAlertManager();

        if (manager != null) {
            manager.getAlerts(status);
        }
    }

    @Override protected boolean loadAlertDetailsImpl(String alertType, String alertId) {
        AlertManager manager = Base.getAlertManager();
        // Handles only lookups whose type string equals the price and volume alerts label; the id
        // string is parsed with Format.parseLong and the answer arrives later as an AlertGetEvent.
        // Otherwise it returns false without a request.
        if (manager != null && getString(R.string.price_and_volume_alerts).equals(alertType)) {
            manager.getAlert(Format.parseLong(alertId), status);
            return true;
        }
        return false;
    }

    @Override protected void createAlert() {
        if (alertActionsListener != null) {
            // For example, a status that prints as ACTIVE yields the action name
            // "android:alert:pv:active:add alert".
            Tracker.track(new Action(
                    "android:alert:pv:" + status.toString().toLowerCase() + ":add alert",
                    VendorType.ANALYTICS));
            alertActionsListener.onCreatePriceAlert();
        }
    }

    //
    //
    // ListDialogFragment.OnListDialogClick implementation
    //
    //

    @Override public void onItemClick(ListDialogFragment listDialog, AdapterView<?> adapterView, View view, int position, long id) {
        // Only clicks from the context dialog are handled; the dialog is dismissed before the
        // chosen action runs.
        if (CONTEXT_DIALOG_TAG.equals(listDialog.getTag())) {
            listDialog.dismiss();

            Bundle args = listDialog.getArguments();
            if (args != null) {
                PriceAlert alert = (PriceAlert) args.getParcelable("extraData");
                // The clicked row's id is passed as the action code, cast to int, with "menu" as
                // the source.
                alertActionsListener.handleAlertAction(alert, (int) id, "menu");
            }
        }
    }
}
