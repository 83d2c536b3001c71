/*
 * Hosts every alert screen in one container: a tabbed alert list, alert details, create and edit
 * forms for price alerts and news-and-events alerts, and a bulk-cancel screen for news alerts. The
 * static intent builders set an "extraMode" extra (0 for the list, 1 for a create form) plus
 * optional symbol, tab and status extras, and onCreate reads that mode to choose the first
 * fragment. Hosted fragments call back through AlertActions to swap fragments, open quote or trade
 * screens, or ask to cancel an alert. A cancel request goes through a confirmation dialog whose
 * answer returns in onClick, and the result arrives later as an AlertEditEvent through @Subscribe.
 * mAlertTypeTab is updated by the tab fragment and decides which create form the add button opens.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.AlertActions;
import com.bralador.mobile3.alerts.AlertDetailsFragment;
import com.bralador.mobile3.alerts.AlertDetailsModel;
import com.bralador.mobile3.alerts.AlertTypesTabFragment;
import com.bralador.mobile3.alerts.CancelNewsAndEventsAlertFragment;
import com.bralador.mobile3.alerts.CreateNewsAndEventsAlertFragment;
import com.bralador.mobile3.alerts.CreatePriceAlertFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForType;
import com.bralador.xplat.core.PriceAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Also receives the confirmation dialog's button presses, so the cancel flow starts and ends in
 * this activity.
 */
public class AlertActivity extends BaseActivity implements AlertActions, MessageDialogFragment.OnMessageDialogClick{
    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = AlertActivity.class.getSimpleName();

    /**
     * Each tag serves as both the fragment tag and the back stack name. Whether a fragment tagged
     * TAG_LIST_ALERTS exists decides if later screens are pushed onto the back stack.
     */
    public static final String TAG_LIST_ALERTS = "viewAlerts";
    private static final String TAG_VIEW_ALERT_DETAILS = "viewAlertDetails";
    private static final String TAG_CREATE_OR_EDIT_PRICE_ALERT = "createOrEditPriceAlert";
    private static final String TAG_CREATE_OR_EDIT_NEWS_ALERT= "createOrEditNewsAlert";
    /**
     * Key for the alert parcelable stored in a confirmation dialog's arguments, which onClick
     * reads back.
     */
    public static final String ARG_ALERT = "alert";
    /**
     * These dialog tags tell onClick whether the answered dialog was for a price alert or a
     * news-and-events alert, and so which parcelable type to read.
     */
    public static final String DIALOG_CANCEL_PRICE_ALERT = "cancelPriceAlert";
    public static final String DIALOG_CANCEL_EVENT_ALERT = "cancelEventAlert";

    /**
     * Cached in onCreate; every fragment swap and dialog in this class goes through it.
     */
    private FragmentManager mFragmentManager;
    /**
     * Label of the alert tab the user is on. It starts as the price-and-volume label and is
     * compared by string equality with the string resources in onActionItemSelected.
     */
    private String mAlertTypeTab;

    /**
     * Mode 0 with no other extras, so onCreate opens the alert list on its default tab.
     */
    public static Intent newViewIntent(Context context) {
        return new Intent(context, AlertActivity.class)
                .putExtra("extraMode", 0);
    }

    /**
     * Maps a category and status onto the tab labels and status words the list expects. Example: a
     * category in the news list with status " canceled " gives the news tab and "Canceled". A null
     * or blank category keeps the price tab, and a null or unrecognised status (e.g. "EXPIRED")
     * keeps "Triggered".
     */
    public static Intent newDetailsIntent(Context context, String alertID, String alertStatus, String category) {

        String alertType = context.getString(R.string.price_and_volume_alerts);

        //default status is triggered
        String alertStatusRef = "Triggered";
        if(category != null && !category.trim().isEmpty()) {
            List<String> newsAlertCategories = new ArrayList<String>();
            List<String> accountAlertCategories = new ArrayList<String>();

            AlertManager alertManager = Base.getAlertManager();
            // With no alert manager both category lists stay empty, so any category falls to the
            // price-and-volume tab.
            if(alertManager != null) {
                newsAlertCategories = alertManager.getNewsEventsCategories();
                accountAlertCategories = alertManager.getAccountCategories();
            }

            if(newsAlertCategories.contains(category)) {
                alertType = context.getString(R.string.news_and_events_alerts);
            } else if(accountAlertCategories.contains(category)) {
                alertType = context.getString(R.string.account_alerts);
            } else {
                alertType = context.getString(R.string.price_and_volume_alerts);
            }
        }

        if(alertStatus != null) {
            // Trimming and upper-casing make the match ignore surrounding spaces and letter case.
            switch(alertStatus.trim().toUpperCase()) {
                case "ACTIVE" :
                    alertStatusRef = "Active";
                    break;
                case "TRIGGERED" :
                    alertStatusRef = "Triggered";
                    break;
                case "CANCELED" :
                    alertStatusRef = "Canceled";
                    break;
            }
        }

        // Each chosen value is written under two keys, tab and type or tab and status, and the
        // alert ID goes in as given, possibly null.
        return new Intent(context, AlertActivity.class)
                .putExtra("extraMode", 0)
                .putExtra("extraId", alertID)
                .putExtra("extraTypeTab", alertType)
                .putExtra("extraAlertType", alertType)
                .putExtra("extraTab", alertStatusRef)
                .putExtra("extraAlertStatus", alertStatusRef);
    }

    /**
     * Mode 1 makes onCreate open the price alert create form straight away, with the symbol and
     * list position passed on to it.
     */
    public static Intent newCreateIntent(Context context, String symbol, int selectedPosition) {
        return new Intent(context, AlertActivity.class)
                .putExtra("extraMode", 1)
                .putExtra("extraSymbol", symbol)
                .putExtra("extraKey", selectedPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        getAppActionBar().setDisplayShadow(false);

        mFragmentManager = getSupportFragmentManager();

        // A missing mode counts as 0, the list view.
        final int alertMode = getIntent().getIntExtra("extraMode", 0);
        int selectedPosition = getIntent().getIntExtra("extraKey", 0);
        String selectedSymbol = getIntent().getStringExtra("extraSymbol");
        mAlertTypeTab = getString(R.string.price_and_volume_alerts);
        getAppActionBar().addDisplayFlags(5);

        // The create form is requested on every onCreate, including recreation. When a restored
        // CreatePriceAlertFragment already fills the container, the same-class check in
        // showInAlertContainer turns this into a no-op. The list is only added on a fresh start,
        // because after recreation the fragment manager restores it.
        if(1 == alertMode) {
            initializeCreateAlertFragment(selectedSymbol, selectedPosition);
        } else {
            if (savedInstanceState == null) {
                initializeListAlertsFragment();
            }
        }
    }

    /**
     * Launch currently active create/edit fragment
     *
     * @param symbol symbol value
     * @param selectedPosition selected item
     */
    private void initializeCreateAlertFragment(String symbol, int selectedPosition) {
        showCreateStockPriceAlertFragment(symbol, selectedPosition);
    }

    /**
     * Launch alert list fragment
     *
     */
    private void initializeListAlertsFragment() {
        // Called before the list exists, so addToBackStack() is false and the list itself is not
        // pushed. Screens shown after it are pushed, so Back returns to it.
        showInAlertContainer(new AlertTypesTabFragment(), TAG_LIST_ALERTS);
        Tracker.track(new ViewState("android:alerts:list", VendorType.ANALYTICS));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks run on every resume, so the activity closes on return after a logout or when
        // the alert manager is gone. Later code calls Base.getAlertManager() without a null check
        // because of this guard.
        if(!Base.getAccountManager().isLoggedIn()) {
            finish();
        }
        if(Base.getAlertManager() == null) {
            Base.toastLong(this, R.string.alert_error_unavailable);
            finish();
        }
    }

    @Override
    public boolean onActionItemSelected(MenuItem item) {
        // Picks the create form by the current tab: news-and-events opens the news form. Every
        // other tab, e.g. the account alerts tab, falls back to the price form and logs the price
        // event.
        if(item.getItemId() == R.id.action_alert_add_top) {
            if(mAlertTypeTab.equals(getString(R.string.price_and_volume_alerts))) {
                Tracker.track(new Action("android:alert:pv:alert icon", VendorType.ANALYTICS));
                showCreateStockPriceAlertFragment(null, 0);
            } else if(mAlertTypeTab.equals(getString(R.string.news_and_events_alerts))) {
                Tracker.track(new Action("android:alert:news & events:alert icon", VendorType.ANALYTICS));
                showCreateNewsAndEventsAlertFragment(null);
            } else {
                Tracker.track(new Action("android:alert:pv:alert icon", VendorType.ANALYTICS));
                showCreateStockPriceAlertFragment(null, 0);
            }
            return true;
        }
        return super.onActionItemSelected(item);
    }

    /**
     * Launch create a new alert fragment.
     *
     * @param symbol symbol value to be used in title wherever applicable
     * @param selectedPosition check symbol position for e.g. COMPANIES, ETFs
     */
    private void showCreateStockPriceAlertFragment(String symbol, int selectedPosition) {
        // With a null symbol and position 0 this opens a blank create form, as the add button and
        // onCreatePriceAlert do.
        showInAlertContainer(CreatePriceAlertFragment.createInstance(symbol, selectedPosition), TAG_CREATE_OR_EDIT_PRICE_ALERT);
    }

    /**
     * Launch create news and events alert fragment.
     *
     * @param symbol symbol value to be used in title wherever applicable
     */
    private void showCreateNewsAndEventsAlertFragment(String symbol) {
        showInAlertContainer(CreateNewsAndEventsAlertFragment.createInstance(symbol), TAG_CREATE_OR_EDIT_NEWS_ALERT);
    }

    /**
     * Launch create a new alert fragment with similar alert parameters.
     *
     * @param priceAlert existing alert value for create a new alert
     */
    private void showCreateSimilarPriceAlertFragment(@CheckForNull PriceAlert priceAlert) {
        // Create, similar and edit all use CreatePriceAlertFragment, so when one of them already
        // fills the container, requesting another is ignored by showInAlertContainer.
        showInAlertContainer(CreatePriceAlertFragment.createSimilarInstance(priceAlert), TAG_CREATE_OR_EDIT_PRICE_ALERT);
    }

    /**
     * Launch edit existing alert fragment.
     *
     * @param priceAlert alert value to be edited
     */
    private void showEditStockPriceAlertFragment(@CheckForNull PriceAlert priceAlert) {
        showInAlertContainer(CreatePriceAlertFragment.editInstance(priceAlert), TAG_CREATE_OR_EDIT_PRICE_ALERT);
    }

    /**
     * Launch details for selected alert.
     *
     * @param priceAlert alert value for to view details
     */
    private void showPriceAlertDetailsFragment(@CheckForNull PriceAlert priceAlert) {
        showInAlertContainer(AlertDetailsFragment.newInstance(priceAlert), TAG_VIEW_ALERT_DETAILS);
        Tracker.track(new ViewState("android:alerts:details", VendorType.ANALYTICS));
        // Dereferences priceAlert for the status and symbol, so a null alert reaching this point
        // throws after the fragment transaction is committed. The tracked path reads e.g.
        // "android:alert:pv:alert selected:active:XYZ".
        Tracker.track(new Action("android:alert:pv:alert selected:" + priceAlert.getStatus().toString().toLowerCase() + ":" + priceAlert.getSymbol(), VendorType.ANALYTICS));
    }

    /**
     * Launch details for selected alert.
     *
     * @param newsAlert alert value for to view details
     */
    private void showNewsEventsAlertDetailsFragment(@CheckForNull NewsEventsAlert newsAlert) {
        showInAlertContainer(AlertDetailsFragment.newInstance(newsAlert), TAG_VIEW_ALERT_DETAILS);
        Tracker.track(new ViewState("android:alerts:details", VendorType.ANALYTICS));
        // Same trace as the price details, under the "news & events" prefix.
        Tracker.track(new Action("android:alert:news & events:alert selected:" + newsAlert.getStatus().toString().toLowerCase() + ":" + newsAlert.getSymbol(), VendorType.ANALYTICS));
    }

    /**
     * Launch cancel division alerts fragment
     *
     */
    private void showAlertsCancelFragment(String accountSection, List<NewsEventsAlertsForType> alertsForTypes, boolean checkAll) {
        // Bulk cancel is shown under the price create/edit tag.
        showInAlertContainer(CancelNewsAndEventsAlertFragment.createInstance(accountSection, alertsForTypes, checkAll), TAG_CREATE_OR_EDIT_PRICE_ALERT);
    }

    /**
     * Every screen swap goes through here, always replacing the single alert_container. The class
     * check compares runtime classes only, so a new instance with different arguments is dropped
     * if the same class is already shown.
     */
    private void showInAlertContainer(Fragment fragment, String tag) {
        Fragment frag = mFragmentManager.findFragmentById(R.id.alert_container);
        // avoid showing same class of fragment back to back
        if (frag != null && fragment.getClass() == frag.getClass()) {
            return;
        }
        // Back stack use depends on the list existing. In create mode (launched with mode 1) the
        // list was never added, so the form is not pushed and Back leaves the activity.
        if (addToBackStack()) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.alert_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            mFragmentManager.beginTransaction()
                    .replace(R.id.alert_container, fragment, tag)
                    .commit();
        }
    }

    private boolean addToBackStack() {
        // Looks up by tag in the whole manager, so the list counts even while replaced and held
        // only by the back stack.
        return mFragmentManager.findFragmentByTag(TAG_LIST_ALERTS) != null;
    }

    @Override
    public void onAlertTypeTabChanged(String alertTypeTab) {
        mAlertTypeTab = alertTypeTab;
    }

    /**
     * Return to the alerts list on the active tab.
     *
     * @param alertID id of the alert to show
     */
    @Override
    public void onViewAlerts(long alertID) {
        // The activity's own intent is rewritten so the list, when rebuilt, is aimed at the
        // current tab, Active status and the given alert id. The new id goes under "alertId", not
        // "extraId".
        getIntent().putExtra("extraTypeTab", mAlertTypeTab);
        getIntent().putExtra("extraTab", "Active");
        getIntent().putExtra("alertId", alertID);
        getIntent().putExtra("extraAlertStatus", "Active");
        // In create mode there is no list underneath, so the mode extra is removed and the list is
        // built now. A later call then sees mode 0 and takes the pop branch.
        if (getIntent().getIntExtra("extraMode", 0) == 1) {
            getIntent().removeExtra("extraMode");
            initializeListAlertsFragment();
        } else {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, so popping up to and including the first entry
            // clears every screen pushed on top of the list. This needs at least one back stack
            // entry; getBackStackEntryAt(0) throws on an empty stack.
            FragmentManager.BackStackEntry first = mFragmentManager.getBackStackEntryAt(0);
            mFragmentManager.popBackStackImmediate(first.getId(), 1);
        }
    }

    @Override
    public void onCreatePriceAlert() {
        showCreateStockPriceAlertFragment(null, 0);
    }

    @Override
    public void onCreateNewsAlert(String symbol) {
        showCreateNewsAndEventsAlertFragment(symbol);
    }

    @Override
	public void onViewAlertDetails(PriceAlert priceAlert) {
        showPriceAlertDetailsFragment(priceAlert);
    }

    @Override
	public void onViewAlertDetails(NewsEventsAlert newsEventsAlert) {
        showNewsEventsAlertDetailsFragment(newsEventsAlert);
    }

    @Override
    public void handleAlertAction(PriceAlert priceAlert, int menuId, String tabPosition) {
        // The analytics path is the prefix plus the lower-cased status and the symbol. Example: an
        // ACTIVE alert on XYZ chosen for edit gives "android:alert:pv:active:XYZ:edit_alert". A
        // null alert or an unlisted menu id does nothing.
        String baseStr = "android:alert:pv:";
        if(priceAlert != null) {
            String alertType = priceAlert.getStatus().toString().toLowerCase();

            baseStr += alertType + ":";
            baseStr += priceAlert.getSymbol();
            switch (menuId) {
                case R.id.context_edit_alert:
                    showEditStockPriceAlertFragment(priceAlert);
                    Tracker.track(new Action(baseStr + ":edit_alert", VendorType.ANALYTICS));
                    break;
                case R.id.context_similar_alert:
                    showCreateSimilarPriceAlertFragment(priceAlert);
                    Tracker.track(new Action(baseStr + ":similar_alert", VendorType.ANALYTICS));
                    break;
                case R.id.context_cancel_alert:
                    handleCancelAlertAction(priceAlert);
                    Tracker.track(new Action(baseStr + ":cancel_alert", VendorType.ANALYTICS));
                    break;
                case R.id.context_quote_details:
                    // Quote details and similar orders open separate activities, so the alert
                    // container is left unchanged.
                    startActivity(SecurityDetailActivity.Companion.createIntent(this, priceAlert.getSymbol()));
                    Tracker.track(new Action(baseStr + ":quote_details", VendorType.ANALYTICS));
                    break;
                case R.id.context_similar_order:
                    handleSimilarOrderAction(priceAlert.getSymbol());
                    Tracker.track(new Action(baseStr + ":similar_order", VendorType.ANALYTICS));
                    break;
            }
        }
	}

    @Override
    public void handleAlertAction(NewsEventsAlert newsEventsAlert, int menuId, String tabPosition) {
        String baseStr = "android:alert:news & events:";
        if(newsEventsAlert != null) {
            String alertType = newsEventsAlert.getStatus().toString().toLowerCase();

            baseStr += alertType + ":";
            baseStr += newsEventsAlert.getSymbol();



            switch (menuId) {
                case R.id.context_edit_alert:
                    // Edit and similar both open the news create form seeded only with the symbol;
                    // no other alert field is passed.
                    showCreateNewsAndEventsAlertFragment(newsEventsAlert.getSymbol());
                    Tracker.track(new Action(baseStr + ":edit_alert", VendorType.ANALYTICS));
                    break;
                case R.id.context_similar_alert:
                    showCreateNewsAndEventsAlertFragment(newsEventsAlert.getSymbol());
                    Tracker.track(new Action(baseStr + ":similar_alert", VendorType.ANALYTICS));
                    break;
                case R.id.context_cancel_alert:
                    // Resolves to the NewsEventsAlert overload, which tags its dialog for the
                    // event-alert path.
                    handleCancelAlertAction(newsEventsAlert);
                    Tracker.track(new Action(baseStr + ":cancel_alert", VendorType.ANALYTICS));
                    break;
                case R.id.context_quote_details:
                    startActivity(SecurityDetailActivity.Companion.createIntent(this, newsEventsAlert.getSymbol()));
                    Tracker.track(new Action(baseStr + ":quote_details", VendorType.ANALYTICS));
                    break;
                case R.id.context_similar_order:
                    handleSimilarOrderAction(newsEventsAlert.getSymbol());
                    Tracker.track(new Action(baseStr + ":similar_order", VendorType.ANALYTICS));
                    break;
            }
        }
    }

    @Override
    public void onCancelNewsEventsAlertsList(String accountSection, List<NewsEventsAlertsForType> newsEventsAlertsForType, boolean checkAll) {
        showAlertsCancelFragment(accountSection, newsEventsAlertsForType, checkAll);
    }

    /**
     * Create similar order on selected symbol.
     *
     * @param symbol used to create similar order
     */
    private void handleSimilarOrderAction(String symbol) {
        // The order starts from the symbol and the order type stored in CoreSettings; the trade
        // screen takes it from there.
        TradeRequest request = new TradeRequest(symbol);
        request.setOrderType(CoreSettings.getTradeOrderType());

        startActivity(TradeActivity.createIntent(this, request));
    }

    /**
     * Display dialog to confirm cancel alert action.
     *
     * @param priceAlert object to cancel
     */
    private void handleCancelAlertAction(PriceAlert priceAlert) {

        // The prefix stays in the normal weight. Bold spans run from the end of the prefix to the
        // end of the alert text, and the span is set after the text is appended so its end offset
        // covers it.
        final SpannableStringBuilder msgBuilder = new SpannableStringBuilder();
        msgBuilder.append(getString(R.string.alert_confirm_cancel_msg));
        final int boldStartPos = msgBuilder.length();
        msgBuilder.append(priceAlert.getAlertDescription()).append(" ").append(priceAlert.getLongDescription());
        msgBuilder.setSpan(new StyleSpan(Typeface.BOLD), boldStartPos, msgBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        final MessageDialogFragment df = MessageDialogFragment.newConfirmation(null, msgBuilder, R.string.dialog_no,
                R.string.dialog_yes);
        Bundle args = new Bundle();
        // The alert travels in the dialog's arguments so onClick can recover it from the dialog
        // after a recreation, with no field on this activity to hold it.
        args.putParcelable(ARG_ALERT, priceAlert);
        df.setArguments(args);
        df.setCanceledOnTouchOutside(true);
        // The last argument is the tag that onClick checks to choose the price path.
        df.show(mFragmentManager, mFragmentManager.findFragmentById(android.R.id.content), 0, DIALOG_CANCEL_PRICE_ALERT);
    }

    /**
     * Display dialog to confirm cancel alert action.
     *
     * @param newsEventsAlert object to cancel
     */
    private void handleCancelAlertAction(NewsEventsAlert newsEventsAlert) {

        AlertManager alertManager = Base.getAlertManager();

        final SpannableStringBuilder msgBuilder = new SpannableStringBuilder();
        msgBuilder.append(getString(R.string.alert_confirm_cancel_msg));
        final int boldStartPos = msgBuilder.length();
        // The bold part is the symbol followed by the condition text built by AlertDetailsModel,
        // not the alert's own descriptions as in the price overload.
        msgBuilder.append(newsEventsAlert.getSymbol()).append(" ").append(AlertDetailsModel.getAlertDescription(newsEventsAlert, true, AlertDetailsModel.DescType.CONDITION));

        msgBuilder.setSpan(new StyleSpan(Typeface.BOLD), boldStartPos, msgBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        final MessageDialogFragment df = MessageDialogFragment.newConfirmation(null, msgBuilder, R.string.dialog_no,
                R.string.dialog_yes);
        Bundle args = new Bundle();
        args.putParcelable(ARG_ALERT, newsEventsAlert);
        df.setArguments(args);
        df.setCanceledOnTouchOutside(true);
        // Tagged for the event-alert path in onClick.
        df.show(mFragmentManager, mFragmentManager.findFragmentById(android.R.id.content), 0, DIALOG_CANCEL_EVENT_ALERT);
    }

    @Override
    public void onClick(MessageDialogFragment messageDialogFragment, int which) {
        Bundle args = messageDialogFragment.getArguments();
        if (which == 0 && args != null) {
            if (DIALOG_CANCEL_PRICE_ALERT.equals(messageDialogFragment.getTag())) {
                // Reads the parcelable under the type implied by the tag, which matches what the
                // matching handleCancelAlertAction stored.
                PriceAlert priceAlert = args.getParcelable(ARG_ALERT);
                cancelAlert(priceAlert);
            } else if (DIALOG_CANCEL_EVENT_ALERT.equals(messageDialogFragment.getTag())) {
                NewsEventsAlert newsEventsAlert = args.getParcelable(ARG_ALERT);
                cancelAlert(newsEventsAlert);
            }
        }
        messageDialogFragment.dismiss();
    }

    /**
     * A null alert, e.g. arguments without ARG_ALERT, is skipped. Otherwise the cancel is
     * requested by alert id, and the toast for the outcome comes from onAlertEdit when the CANCEL
     * event arrives.
     */
    private void cancelAlert(PriceAlert priceAlert) {
        if (priceAlert != null) {
            Base.getAlertManager().cancelAlert(priceAlert.getAlertId());
            HashMap<String, String> map = Maps.newHashMap();
            map.put("type", "price");
            // The map records the alert kind, the asset type as text and the action, so events can
            // be split by security type.
            map.put("security type", SymbolUtils.getStringForAssetType(priceAlert.getAssetType()));
            map.put("action", "cancel");
            Tracker.track(new Action("Alerts", VendorType.LOCALYTICS, map, "Price Alert"));
        }
    }

    /**
     * Handle cancel alert action.
     *
     * @param newsEventsAlert object to cancel
     */
    private void cancelAlert(NewsEventsAlert newsEventsAlert) {
        if (newsEventsAlert != null) {
            // Same flow as the price overload: cancel by id, then log the news kind.
            Base.getAlertManager().cancelAlert(newsEventsAlert.getAlertId());
            HashMap<String, String> map = Maps.newHashMap();
            map.put("type", "news & events");
            map.put("security type", SymbolUtils.getStringForAssetType(newsEventsAlert.getAssetType()));
            map.put("action", "cancel");
            Tracker.track(new Action("Alerts", VendorType.LOCALYTICS, map, "News & Events Alert"));
        }
    }

    @SuppressWarnings("UnusedDeclaration")
	@Subscribe
    public void onAlertEdit(AlertEditEvent event) {
        // Only CANCEL events are handled here, and both outcomes give a long toast. An error is
        // also logged; a success shows the alert id in the message and is tracked.
        if (event.type == AlertEditEvent.EventType.CANCEL) {
            final String msg;
            if (event.isError()) {
                msg = getString(R.string.alert_cancel_error);
                TDALog.d(TAG, "Error canceling alert: " + event.getError());
            } else {
                msg = getString(R.string.alert_cancel_success, String.valueOf(event.alertId));
                Tracker.track(new Action("android:alert:canceled", VendorType.ANALYTICS));
            }
            Base.toastLong(msg);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
	@Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // A logout event closes the activity at once, matching the login check in onResume.
        finish();
    }
}
