/*
 * Shows the symbols of one selected watchlist, either as a list in standard mode or as a sortable
 * table with configurable columns in custom mode, with a spinner for choosing among the user's
 * watchlists. Lists come from the watchlist manager and are ordered and selected in
 * orderWatchlist. setSelectedWatchList then fills the active adapter through setAdapterData. Each
 * time the selection changes, quote subscriptions are moved from the old list to the new one
 * through the subscription manager, and onPause releases them. Event-bus handlers react to
 * watchlist create, update, load and delete events, quote updates, login and logout. Menus and a
 * context dialog add or remove symbols and open the trade, detail and watchlist-editing screens;
 * their results come back through onActivityResult and the two dialog callbacks.
 */
package com.bralador.mobile3.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.WatchListManager;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.events.WatchListsLoadedEvent;
import com.bralador.mobile.events.WatchlistCreateEvent;
import com.bralador.mobile.events.WatchlistDeleteEvent;
import com.bralador.mobile.events.WatchlistUpdateEvent;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.UserFiguredOutSidewaysScrollingHelper;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.table.AbstractOnTableClickListener;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.NetworkUtil;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CustomColumnPickerActivity;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.activities.WatchlistActivity;
import com.bralador.mobile3.adapters.WatchListAdapter;
import com.bralador.mobile3.app.Application;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.mobile3.dashboard.MessagesFragment;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.dialog.WebviewDialogFragment;
import com.bralador.mobile3.presenter.MutualFundTradeRequestUtil;
import com.bralador.mobile3.presenter.UtilHelper;
import com.bralador.mobile3.presenter.dashboard.MessagesContract;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride;
import com.bralador.mobile3.schwabTransitionHub.THWarningMessageV1;
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.Constants;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.views.NotificationBanner;
import com.bralador.mobile3.watchlist.WatchlistOrdering;
import com.bralador.mobile3.widget.IcsSpinner;
import com.bralador.xplat.core.ClickstreamTrackingEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Implements both dialog callback interfaces so that QuoteContextMenu and the remove confirmation,
 * which are both targeted at this fragment, report their clicks to onItemClick and onClick.
 */
public class QuotesFragment extends BaseContentFragment implements ListDialogFragment.OnListDialogClick, MessageDialogFragment.OnMessageDialogClick {
    public static final String TAG = QuotesFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores mLastWatchlistId. onActivityCreated reads
     * it back, and the saved value takes precedence over the stored preference.
     */
    private static final String EXTRA_SELECTED_LIST = "extraSelectedList";
    /**
     * Fragment tag of the quote context dialog. onItemClick compares the dialog's tag against it
     * so that it acts only on clicks from that dialog.
     */
    private static final String TAG_CONTEXT_QUOTE = "tagContextQuote";
    /**
     * Fragment tag of the remove-symbol confirmation. onClick removes a symbol only when the
     * dialog carries this tag.
     */
    private static final String TAG_REMOVE_CONFIRM = "tagRemoveConfirm";
    private static final String TAG_DELAYED = "tagDelayed";
    private WatchListManager mWatchlistManager;
    /**
     * Adapter behind the watchlist spinner. It is created in onCreate and re-created in
     * onCreateView if still missing. The event handlers check it for null before reloading.
     */
    private WatchListAdapter mWatchlistAdapter;
    private IcsSpinner mWatchlistSpinner;
    /**
     * Only one of mListAdapter and mTableAdapter is non-null at a time.
     * switchBetweenCustomAndStandardView sets one and clears the other, and most methods choose
     * their path by which one is non-null.
     */
    private QuotesListAdapter mListAdapter;
    private QuotesTableAdapter mTableAdapter;
    private ViewHolder mHolder;
    /**
     * Id of the fallback list. orderWatchlist picks it once, on the first non-empty load, and
     * keeps it afterwards.
     */
    private String mDefaultWatchlistId = null;
    /**
     * Local id of the list to reselect on each reload. It is restored from preferences or saved
     * state and updated only when the user picks a list.
     */
    private String mLastWatchlistId = null;
    /**
     * The list whose symbols are shown and whose quotes are currently subscribed. A null value
     * means there are no lists and the adapters are empty.
     */
    private Watchlist mSelectedWatchlist;
    /**
     * Exists only in custom mode, together with mTableAdapter. It supplies the cell renderers used
     * for sorting and table quote updates.
     */
    private WatchListColumnFactory mColumnFactory;
    /**
     * When true, setSelectedWatchList also makes the chosen list's account the selected account.
     */
    private boolean changeAccountToMatch = false;

    /**
     * Ids passed to ViewHolder.resolveViewHolder in onCreateView. Every mHolder lookup in this
     * class uses one of these ids.
     */
    private final int VIEW_IDS[] = {
            R.id.watchlist_spinner,
            R.id.button_toggle_view, R.id.button_settings,
            R.id.streaming_quote_delayed_notification, R.id.streaming_quote_notification,
            R.id.watchlist_msg_card_layout, R.id.watchlist_msg_card_toggle, R.id.watchlist_msg_card_header, R.id.watchlist_msg_card_body,
            R.id.watchlist_msg_card_icon_arrow_right,R.id.watchlist_msg_card_icon_arrow_down, R.id.watchlist_msg_card_body,
            R.id.quotes_list, R.id.table_header, R.id.table_div,
            R.id.quotes_table, R.id.layout_quotes_calls_container
    };

    /**
     * Preferences file that holds the message card's expanded flag. It is assigned only in
     * routeToNewCmsLogic, which is also where the toggle listener that writes to it is attached.
     */
    private SharedPreferences prefs;
    /**
     * Current expanded state of the message card. It is mirrored into prefs on every toggle.
     */
    private boolean isExpanded;

    /**
     * Action names attached to the clickstream impression that is tracked each time the message
     * card is made visible in populateBasedOnSelectedDate.
     */
    private static final ArrayList<String> QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST = new ArrayList<>(Arrays.asList("transition", "last dates", "warning", "app local watch list backup", "impression"));
    /**
     * Filled by initAllTransitionHubCmsDependencies. Its selected tranche decides which branch of
     * populateBasedOnSelectedDate runs.
     */
    private DebugTrancheOverride.DebugTrancheData debugTrancheData;
    /**
     * Registered as the table's sideways-scroll listener under the key "watchlist".
     */
    private UserFiguredOutSidewaysScrollingHelper sidewaysScrollingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns on the options menu so that onCreateOptionsMenu and onPrepareOptionsMenu are
        // called. The spinner adapter and the base class's empty and loading texts are also
        // prepared here, before any view exists.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mWatchlistManager = Base.getWatchListManager();
        mWatchlistAdapter = new WatchListAdapter(getActivity());
        setEmptyText(getString(R.string.quotes_empty));
        setLoadingText(getString(R.string.quote_loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the outer view and this fragment's layout becomes its content. The
        // spinner is found in the outer view, while the other controls are reached through
        // mHolder. mHolder must be resolved before any mHolder lookup below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_quotes, container, false);
        mHolder = ViewHolder.resolveViewHolder(contentView, VIEW_IDS);
        setContentView(contentView);
        // Replaces the generic loading text set in onCreate with the watchlist-specific one for
        // the whole lifetime of this view.
        setLoadingText(getString(R.string.watchlist_loading));
        if (mWatchlistAdapter == null) {
            mWatchlistAdapter = new WatchListAdapter(getActivity());
        }
        mWatchlistSpinner = (IcsSpinner) view.findViewById(R.id.watchlist_spinner);
        if (mWatchlistAdapter == null) {
            mWatchlistAdapter = new WatchListAdapter(getActivity());
        }
        mWatchlistSpinner.setAdapter(mWatchlistAdapter);
        // On a user pick, the old list is kept so the subscription manager can move quote
        // subscriptions from it to the new one. saveSelection is true so the pick persists as the
        // last list. The message card visibility is then recomputed, and the menu is invalidated
        // because the copy and edit items depend on mSelectedWatchlist.
        mWatchlistSpinner.setOnItemClickListener((parent, itemView, position, id) -> {
            Watchlist oldWatchlist = mSelectedWatchlist;
            setSelectedWatchList(mWatchlistAdapter.getItem(position), true);
            SubscriptionManager subManager = Base.getSubscriptionManager();
            subManager.subscribeWatchList(QuotesFragment.this, oldWatchlist, mSelectedWatchlist, true);
            transitionHubWatchListUpdate(mSelectedWatchlist);
            Tracker.track(new Action("android:phone:event83", VendorType.OMNITURE));
            supportInvalidateOptionsMenu();
        });


        // Aligns the toggle icon with the stored condensed setting: level 1 when condensed and 0
        // otherwise. The toggle listener uses the same mapping.
        ImageView veiwImageView = mHolder.getImageView(R.id.button_toggle_view);
        Drawable veiwButtonToggleStateImage = veiwImageView.getDrawable();
        boolean isQuotesCondensed = AccountSettings.getQuotesCondensed();
        veiwButtonToggleStateImage.setLevel(isQuotesCondensed ? 1 : 0);

        // Sets the nav weights for the mode that is current at creation.
        // switchBetweenCustomAndStandardView applies them again after a mode change.
        toggleWatchlistNavWeights();
        ((ImageButton) mHolder.getView(R.id.button_toggle_view)).setOnClickListener(createToggleButtonListener());

        ((ImageButton) mHolder.getView(R.id.button_settings)).setOnClickListener(createSettingsButtonListener());

        // List listeners serve standard mode and table listeners serve custom mode. Both sets are
        // attached up front because the mode can change while the view stays alive.
        mHolder.getListView(R.id.quotes_list).setOnItemClickListener(createQuotesListClickListener());
        mHolder.getListView(R.id.quotes_list).setOnItemLongClickListener(createQuotesListLongClickListener());

        TableView tableView = mHolder.getTableView(R.id.quotes_table);
        tableView.setOnTableClickListener(createOnTableClickListener());
        tableView.setOnTableSortListener(createOnTableSortListener());
        sidewaysScrollingHelper = new UserFiguredOutSidewaysScrollingHelper(getContext(), tableView, "watchlist");
        tableView.setOnSidewaysScrollListener(sidewaysScrollingHelper);

        // Creates the adapter for the current mode and binds it. It must come after mHolder and
        // the listeners are in place.
        switchBetweenCustomAndStandardView();

        // Passes contentView because getView() stays null until onCreateView has returned.
        updateStreamingQuoteBanner(contentView);

        return view;
    }

    // A local watchlist that differs from the built-in index list
    private boolean isNonDefaultLocalWatchList(Watchlist watchlist) {
        // A null list counts as not differing. Tickers are compared as a set, so order and
        // duplicates are ignored. For example, ["$SPX.X", "$DJI", "$COMPX"] gives false, and the
        // same three plus "AAPL" gives true.
        if (watchlist == null) return false;
        String[] strArr = watchlist.getTickers();
        Set<String> newWatchListsHashSet = new HashSet<String>(Arrays.asList(strArr));
        Set<String> defaultWatchListsHashSet = new HashSet<>();
        defaultWatchListsHashSet.add("$DJI");
        defaultWatchListsHashSet.add("$SPX.X");
        defaultWatchListsHashSet.add("$COMPX");
        // A list whose location contains the server marker text below also returns false, whatever
        // its tickers are.
        if (newWatchListsHashSet.equals(defaultWatchListsHashSet) ||
                watchlist.getLocation().contains("TD Ameritrade Server")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run before populateBasedOnSelectedDate, which reads the tranche from debugTrancheData.
     */
    private void initAllTransitionHubCmsDependencies() {
        debugTrancheData = DebugTrancheOverride.returnDebugTranche();
    }

    /**
     * The card content is filled only when all five conditions hold; otherwise the card is hidden.
     * The null check on granularFeatureToggle comes before getWatchlistEnabled so that the
     * short-circuit avoids dereferencing null. The rest of the method runs in both cases: loading
     * prefs, restoring the collapse state, wiring the toggle and applying night colors.
     */
    private void routeToNewCmsLogic() {
        if (DebugTrancheOverride.isActiveTranche() &&
                CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle != null &&
                CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle.getWatchlistEnabled()
                && TransitionHubDateUtil.INSTANCE.threeFridayBeforeCd1Millis() != null &&
                MyFirebaseRemoteConfig.enabledLastDatesMessages()) {
            initAllTransitionHubCmsDependencies();
            populateBasedOnSelectedDate(debugTrancheData.getSelectedTranche());
        } else {
            mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
        }

        prefs = Application.getInstance().getSharedPreferences(
                Application.getInstance().getString(R.string.watchlist_msg_card_sp), AppCompatActivity.MODE_PRIVATE);
        // Reads night mode from the uiMode mask. requireNonNull throws if the fragment is no
        // longer attached to a context.
        int currentMode = Objects.requireNonNull(getContext()).getResources().getConfiguration().uiMode;
        boolean isNightMode = (currentMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Defaults to true, so the card starts expanded until the user collapses it once.
        isExpanded = prefs.getBoolean(Application.getInstance().getString(R.string.isExpanded), true);

        if (isExpanded) {
            setExpanded();
        } else {
            setCollapsed();
        }

        // The lambda reads isExpanded when the click happens, not when it is registered, so each
        // click sees the state left by the previous one.
        mHolder.getView(R.id.watchlist_msg_card_toggle).setOnClickListener(v -> toggleClick(isExpanded));
        // Only night mode overrides the colors, using fixed literals. In other modes the layout's
        // own colors stay.
        if (isNightMode) {
            mHolder.getView(R.id.watchlist_msg_card_layout).setBackgroundColor(Color.parseColor("#4C2106"));
            ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the message card hidden at creation. onResume and onLogin decide later whether to
        // show it.
        mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);

    }

    /**
     * Maps tranche names "T0" through "T9" to the watchlist warning of the matching tranche in the
     * parsed CMS content. Each branch shows the card only if toShowWatchList allows it, records an
     * impression, and sets the header and body after relDateFormat. equals is called on the
     * literal, so a null tranche simply falls through to the final branch.
     */
    private void populateBasedOnSelectedDate(String selectedTranche) {
        if ("T0".equals(selectedTranche)) {
            // For example, with "T3" and toShowWatchList true, the card shows the T3 header and
            // body text; with toShowWatchList false, it is hidden instead.
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                // The impression is recorded every time this branch runs, so each onResume or
                // login that shows the card records another impression.
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t0WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T0().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t0WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t0WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T1".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t1WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T1().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t1WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t1WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T2".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t2WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T2().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t2WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t2WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T3".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t3WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T3().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t3WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t3WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T4".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t4WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T4().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t4WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t4WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T5".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t5WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T5().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t5WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t5WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T6".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t6WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T6().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t6WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t6WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T7".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t7WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T7().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t7WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t7WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T8".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t8WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T8().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t8WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t8WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T9".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
                Tracker.track(new Action("Watch List", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name(), QUOTES_CLICKSTREAM_WARNING_ACTION_ARRAYLIST));
                THWarningMessageV1 t9WarningMessage = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson.get_tranches().get_T9().get_features().get_messages().get_watchlist().warningChangesFilteredValue();
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t9WarningMessage.get_messageHeader()));
                ((TextView) mHolder.getView(R.id.watchlist_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(t9WarningMessage.get_messageAlt()));
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else {
            mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the state before the click. The UI is flipped, then the field, and the new
     * value is written with apply, which saves in the background. For example, expanded true
     * collapses the card and stores false.
     */
    private void toggleClick(Boolean expanded) {
        if (expanded) {
            setCollapsed();
            isExpanded = false;
            prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded), isExpanded).apply();
        } else {
            setExpanded();
            isExpanded = true;
            prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded), isExpanded).apply();
        }
    }

    /**
     * The down arrow becomes INVISIBLE, so it keeps its space, while the body becomes GONE and
     * frees its space.
     */
    private void setCollapsed() {
        mHolder.getView(R.id.watchlist_msg_card_icon_arrow_right).setVisibility(View.VISIBLE);
        mHolder.getView(R.id.watchlist_msg_card_icon_arrow_down).setVisibility(View.INVISIBLE);
        mHolder.getView(R.id.watchlist_msg_card_body).setVisibility(View.GONE);
    }

    private void setExpanded() {
        mHolder.getView(R.id.watchlist_msg_card_icon_arrow_right).setVisibility(View.INVISIBLE);
        mHolder.getView(R.id.watchlist_msg_card_icon_arrow_down).setVisibility(View.VISIBLE);
        mHolder.getView(R.id.watchlist_msg_card_body).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The stored preference is read first, and saved state overrides it after a recreation.
        // The saved value can be null if nothing was selected, and then orderWatchlist falls back
        // to the default list.
        mLastWatchlistId = AccountSettings.getQuotesLastList();
        if (savedInstanceState != null) {
            mLastWatchlistId = savedInstanceState.getString(EXTRA_SELECTED_LIST);
        }
        // If server lists are still loading, the spinner gets the lists copied so far; otherwise
        // the spinner is left for refreshWatchLists in onResume to fill. super is called last,
        // after the spinner has an adapter.
        mWatchlistSpinner.setAdapter(mWatchlistAdapter);
        List<Watchlist> watchListFromServer = Base.getWatchListManager().getAllListsCopy();
        if (Base.getWatchListManager().isLoadingServerLists()) {
            mWatchlistAdapter.setWatchlists(watchListFromServer, true);
            TDALog.v(TAG, "Watchlists are still loading");
        } else {
            TDALog.v(TAG, "Watchlists loaded");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The card is hidden first and may be shown again below. The fragment registers with the
        // subscription manager before refreshWatchLists(true), which subscribes the selected
        // list's quotes with no previous list because onPause dropped them.
        super.onResume();
        mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
        Base.getSubscriptionManager().subscribe(this);
        refreshWatchLists(true);
        // Runs after the refresh because isNonDefaultLocalWatchList inspects the
        // mSelectedWatchlist that the refresh has just set.
        if (isNonDefaultLocalWatchList(mSelectedWatchlist)) {
            routeToNewCmsLogic();
        }
        // The messages panel is shown only in standard mode, for a logged-in user who has a
        // selected account.
        if (Base.getAccountManager().isLoggedIn() &&
                AccountSettings.isWatchListsStandardMode() &&
                Base.getAccountManager().getSelectedAccount() != null) {
            MessagesFragment messagesFragment =
                    MessagesFragment.Companion.createFixedAccountInstance(MessagesContract.Source.Watchlist);
            showMessagesUI(messagesFragment);
        }
        updateStreamingQuoteBanner(getView());
        if (mListAdapter != null) mListAdapter.updateBidAskSetting();
        if (mTableAdapter != null) {
            // Posted to the message handler instead of being called directly, so the column
            // refresh runs after the current resume work has finished.
            MessageBus.getHandler().post(() -> updateColumns(false));
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // In custom mode the column factory's quote fields are removed. The selected list's
        // subscriptions are then moved to no list before the fragment unregisters, which mirrors
        // onResume.
        if (mTableAdapter != null) mColumnFactory.removeQuoteFields();
        if (mSelectedWatchlist != null) {
            Base.getSubscriptionManager().subscribeWatchList(this, mSelectedWatchlist, null, true);
        }
        Base.getSubscriptionManager().unsubscribe(this);
    }

    private void showMessagesUI(MessagesFragment messagesFragment) {
        // replace keeps a single child under the "MessagesFragment" tag even when called
        // repeatedly. commitNow runs the transaction immediately, so the container shows with its
        // content at once.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_quotes_calls_container, messagesFragment, "MessagesFragment")
                .commitNow();
        mHolder.getView(R.id.layout_quotes_calls_container).setVisibility(View.VISIBLE);
    }

    private void removeMessagesUI() {
        // Looks up the same tag used by showMessagesUI and removes the child with a non-immediate
        // commit. Nothing happens if no panel was added.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("MessagesFragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    protected void switchBetweenCustomAndStandardView() {
        // Reads the mode once and uses it for visibility, adapters and tracking. The toggle button
        // is visible only in standard mode.
        boolean watchListsStandardMode = AccountSettings.isWatchListsStandardMode();

        mHolder.setViewVisible(watchListsStandardMode, R.id.quotes_list, R.id.button_toggle_view);
        mHolder.setViewVisible(!watchListsStandardMode, R.id.table_header, R.id.quotes_table);

        // Removes any messages panel first, so that standard mode adds a fresh one and custom mode
        // is left without one.
        removeMessagesUI();
        if (watchListsStandardMode) { //Standard View
            // Standard mode drops the table side: the factory's quote fields are removed before
            // the factory and table adapter are set to null.
            if (mColumnFactory != null) {
                mColumnFactory.removeQuoteFields();
            }
            mColumnFactory = null;
            mTableAdapter = null;
            if (Base.getAccountManager().isLoggedIn() &&
                    Base.getAccountManager().getSelectedAccount() != null) {
                MessagesFragment messagesFragment =
                        MessagesFragment.Companion.createFixedAccountInstance(MessagesContract.Source.Watchlist);
                showMessagesUI(messagesFragment);
            }

            mListAdapter = new QuotesListAdapter(getActivity(), this);
            mListAdapter.updateBidAskSetting();
        } else { //Custom View
            mListAdapter = null;
            mColumnFactory = new WatchListColumnFactory(getActivity());
            mTableAdapter = new QuotesTableAdapter(mColumnFactory, getContext());
        }

        // Both views are given their adapter on every switch. The view for the inactive mode
        // receives null, which detaches its previous adapter.
        mHolder.getListView(R.id.quotes_list).setAdapter(mListAdapter);
        mHolder.getListView(R.id.quotes_list).setRecyclerListener(mListAdapter);
        mHolder.getTableView(R.id.quotes_table).setTableAdapter(mTableAdapter);

        // A new table adapter needs its columns before data is set, so updateColumns runs before
        // setAdapterData.
        if (mTableAdapter != null) updateColumns(true);

        if (mSelectedWatchlist != null) {
            setAdapterData();
        }
        toggleWatchlistNavWeights();

        String eventName = watchListsStandardMode ?
                "android:phone:quotes:watchlist:standard" :
                "android:phone:quotes:watchlist:custom";
        // Each event name is tracked at most once per app restart, so switching modes back and
        // forth records each mode only once.
        Tracker.trackOncePerAppRestart(new KeyedTrackingEvent(eventName, new ViewState(eventName,
                VendorType.CLICKSTREAM)));
    }

    /**
     * Splits the nav row by mode. Standard mode uses spinner 1.5, toggle 0.25 and settings 0.25.
     * Custom mode uses spinner 1.75, toggle 0 and settings 0.25, so the spinner takes over the
     * hidden toggle's 0.25 share.
     */
    private void toggleWatchlistNavWeights() {
        float watchListSpinnerWeight;
        float toggleButtonWeight;
        if (AccountSettings.isWatchListsStandardMode()) {
            watchListSpinnerWeight = 1.5f;
            toggleButtonWeight = 0.25f;
        } else {
            watchListSpinnerWeight = 1.75f;
            toggleButtonWeight = 0.0f;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWatchlistSpinner.getLayoutParams();
        params.weight = watchListSpinnerWeight;
        mWatchlistSpinner.setLayoutParams(params);

        ImageButton toggleButton = mHolder.getImageButton(R.id.button_toggle_view);
        params = (LinearLayout.LayoutParams) toggleButton.getLayoutParams();
        params.weight = toggleButtonWeight;
        toggleButton.setLayoutParams(params);

        ImageButton settingsButton = mHolder.getImageButton(R.id.button_settings);
        params = (LinearLayout.LayoutParams) settingsButton.getLayoutParams();
        params.weight = 0.25f;
        settingsButton.setLayoutParams(params);
    }

    private void updateStreamingQuoteBanner(View rootView) {
        // A null root, meaning no view yet or none left, returns before any lookup.
        if (rootView == null) return;
        NotificationBanner banner = rootView.findViewById(R.id.streaming_quote_notification);
        NotificationBanner bannerDelayed = rootView.findViewById(R.id.streaming_quote_delayed_notification);
        // The info button is re-wired on every call. It opens the per-exchange real-time or
        // delayed table.
        bannerDelayed.showInfoButton(v -> {showDelayedInfo();});
        AccountManager am = Base.getAccountManager();
        // The checks run in order. A logged-in user with streaming disabled, or whose primary
        // account has no streamer, sees the regular banner even if they also lack real-time
        // entitlement. Logged-in users without all real-time quotes see the delayed banner.
        // Everyone else, including logged-out users, sees neither.
        if (am.isLoggedIn() && (!CoreSettings.areStreamingQuotesEnabled() || !am.getPrimaryAccount().hasStreamer())) {
            bannerDelayed.hide(); banner.show();
        } else if (am.isLoggedIn() && !Base.getEntitlementsManager().isAllRealTimeQuotes()){
            banner.hide(); bannerDelayed.show();
        } else {
            banner.hide(); bannerDelayed.hide();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_quotes, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Copy is enabled only for a logged-in user with a selected list. Its title is also
        // recolored, in addition to being disabled. Both findItem results are null-checked before
        // use.
        MenuItem item = menu.findItem(R.id.action_copy_wl);

        if (item != null) {
            item.setEnabled(Base.getAccountManager().isLoggedIn() && mSelectedWatchlist != null);
            int currentMode = Objects.requireNonNull(getContext()).getResources().getConfiguration().uiMode;
            boolean isDaMode = (currentMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
            boolean isNightMode = (currentMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            // Night mode uses the white-or-gray variant. Day mode and an undefined night mode both
            // use the black-or-gray variant.
            if (isNightMode) {
                grayedOutCopyMenuItemNightMode(item, Base.getAccountManager().isLoggedIn() && mSelectedWatchlist != null);
            } else if (isDaMode) {
                grayedOutCopyMenuItemDayMode(item, Base.getAccountManager().isLoggedIn() && mSelectedWatchlist != null);
            } else if ((currentMode & Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_UNDEFINED) {
                grayedOutCopyMenuItemDayMode(item, Base.getAccountManager().isLoggedIn() && mSelectedWatchlist != null);
            }
        }

        item = menu.findItem(R.id.action_edit_wl);
        if (item != null) {
            // Edit needs only a selected list; login is not required.
            item.setEnabled(mSelectedWatchlist != null);
        }
    }

    /**
     * Wraps the whole current title in one color span: black when flag is true and gray_stone when
     * false. The span runs from index 0 to the title's length.
     */
    private void grayedOutCopyMenuItemDayMode(MenuItem item, boolean flag) {
        final SpannableString spanString = new SpannableString(item.getTitle());
        if (flag) {
            final ForegroundColorSpan fgSpan = new ForegroundColorSpan(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.black));
            int end = spanString.length();
            spanString.setSpan(fgSpan, 0, end, 0);
        } else {
            final ForegroundColorSpan fgSpan = new ForegroundColorSpan(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.gray_stone));
            int end = spanString.length();
            spanString.setSpan(fgSpan, 0, end, 0);
        }
        item.setTitle(spanString);

    }

    /**
     * Same as the day variant, except that white replaces black for the enabled state.
     */
    private void grayedOutCopyMenuItemNightMode(MenuItem item, boolean flag) {
        final SpannableString spanString = new SpannableString(item.getTitle());
        if (flag) {
            final ForegroundColorSpan fgSpan = new ForegroundColorSpan(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            int end = spanString.length();
            spanString.setSpan(fgSpan, 0, end, 0);
        } else {
            final ForegroundColorSpan fgSpan = new ForegroundColorSpan(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.gray_stone));
            int end = spanString.length();
            spanString.setSpan(fgSpan, 0, end, 0);
        }
        item.setTitle(spanString);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is captured once, so every branch checks the same list.
        Watchlist currentList = mSelectedWatchlist;
        switch (item.getItemId()) {
            case R.id.action_add:
                startSearchActivityForAdd();
                return true;
            case R.id.action_copy_wl:
                // Copy and edit also refuse position lists; isPositionsWatchlist shows its own
                // toast. These branches return true even when blocked, so the click counts as
                // handled.
                if (currentList != null && !isPositionsWatchlist()) {
                    Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:wl_pencil_icon:copy"));
                    // Every WatchlistActivity flow started here returns under CODE_REFRESH, and
                    // onActivityResult only reloads the lists for that code.
                    startActivityForResult(WatchlistActivity.createCopyIntent(getActivity(), currentList), Constants.CODE_REFRESH);
                }
                return true;
            case R.id.action_create_wl:
                Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:wl_pencil_icon:create"));
                startActivityForResult(WatchlistActivity.createNewIntent(getActivity()), Constants.CODE_REFRESH);
                return true;
            case R.id.action_edit:
                Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:wl_pencil_icon"));
                // action_edit only records the tap and then falls through to super, so it is not
                // reported as handled here.
                break;
            case R.id.action_edit_wl:
                if (currentList != null && !isPositionsWatchlist()) {
                    Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:wl_pencil_icon:edit"));
                    startActivityForResult(WatchlistActivity.createEditIntent(getActivity(), currentList), Constants.CODE_REFRESH);
                }
                return true;
            case R.id.action_manage_wl:
                Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:wl_pencil_icon:manage"));
                startActivityForResult(WatchlistActivity.createManageIntent(getActivity()), Constants.CODE_REFRESH);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshWatchLists(boolean subscribe) {
        TDALog.v(TAG, "QuotesFragment refreshData start");
        // Works on a copy taken from the manager. orderWatchlist reorders it and re-picks the
        // selection, and the subscribe flag is passed through unchanged.
        List<Watchlist> newWatchlist = Base.getWatchListManager().getAllListsCopy();
        orderWatchlist(newWatchlist, subscribe);
    }

    private void updateColumns(boolean dataChanged) {

        // Dereferences mColumnFactory, so it is called only in custom mode; each caller checks
        // mTableAdapter or runs just after the factory is created. The "watchlist" key is the same
        // one used for column sort settings and the column picker.
        mColumnFactory.updateColumns(
                "last,change,change_pct,volume,bid,ask",
                R.raw.columns_watchlists,
                "watchlist",
                mHolder.getTableView(R.id.quotes_table),
                dataChanged,
                true);
    }

    /**
     * This method only binds data. The caller is responsible for moving quote subscriptions
     * between the old and new list.
     */
    public void setSelectedWatchList(Watchlist currentList, boolean saveSelection) {

        mSelectedWatchlist = currentList;

        if (mSelectedWatchlist != null) {
            // When enabled, choosing a list switches to that list's account, but only if the list
            // has one.
            if (changeAccountToMatch) {
                LoginSession.Account act = mSelectedWatchlist.getAccount();
                if (act != null) Base.getAccountManager().setSelectedAccount(act);
            }

            // Only user picks pass true. orderWatchlist passes false, so an automatic fallback
            // never overwrites the remembered last list.
            if (saveSelection) {
                mLastWatchlistId = mSelectedWatchlist.getLocalId();
                AccountSettings.setQuotesLastList(mLastWatchlistId);
            }
            setAdapterData();
            setContentShown(true);
        } else {
            // A null list clears both adapters and leaves the content-shown state unchanged.
            clearAdapterData();
        }
    }

    /**
     * Both adapters are checked because only one exists at a time, depending on standard or custom
     * mode. The table gets a copy of the symbols, so sorting it never reorders the watchlist
     * itself. A saved sort direction other than 0 is applied again after each reload. A sort
     * column index at or above the renderer count falls back to column 0.
     */
    private void setAdapterData() {
        if (mListAdapter != null) {
            mListAdapter.setData(mSelectedWatchlist);
        }
        if (mTableAdapter != null) {
            mTableAdapter.setData(copySymbolList(mSelectedWatchlist.getSymbols()));
            TableView tv = mHolder.getTableView(R.id.quotes_table);
            if (tv.getSortDirection() != 0) {
                int columnIndex = tv.getSortColumnIndex();
                if (columnIndex >= mColumnFactory.getCellRendererCount()) columnIndex = 0;
                // Sort direction 2 is passed to sort as true, and any other non-zero direction as
                // false.
                mTableAdapter.sort(mColumnFactory.getCellRenderer(columnIndex),
                        tv.getSortDirection() == 2);
            }
        }
    }

    /**
     * Shallow copy: the list is new, but the Symbol objects are the same. Sorting therefore
     * reorders only the copy, while quote changes on those symbols still reach the table.
     */
    private List<Symbol> copySymbolList(List<Symbol> symbols) {
        List<Symbol> symbolList = Lists.newArrayListWithCapacity(symbols.size());
        symbolList.addAll(symbols);
        return symbolList;
    }

    private void clearAdapterData() {
        if (mListAdapter != null) mListAdapter.clearData();
        if (mTableAdapter != null) mTableAdapter.clearData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id is saved, not the list itself. The list is looked up again by id on the next
        // reload.
        outState.putString(EXTRA_SELECTED_LIST, mLastWatchlistId);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onWatchlistCreate(WatchlistCreateEvent event) {
        // Failed creations are ignored. Passing false means orderWatchlist moves subscriptions
        // only if the selected list actually changed.
        if (mWatchlistAdapter != null && (!event.isError())) {
            refreshWatchLists(false);
        }
    }

    @Subscribe
    public void onWatchlistUpdate(WatchlistUpdateEvent event) {
        // Reacts only when the updated list has the same local id as the selection. It rebinds
        // from mSelectedWatchlist, not from the event's list object.
        if (event.watchlist != null && mSelectedWatchlist != null) {
            if (event.watchlist.getLocalId().equals(mSelectedWatchlist.getLocalId())) {
                setAdapterData();
                setContentShown(true);
            }
        }
    }

    @Subscribe
    public void onWatchListsLoaded(WatchListsLoadedEvent event) {
        // Reloads the lists the same way as after a create, without subscribing from scratch.
        if (mWatchlistAdapter != null) {
            TDALog.v(TAG, "WatchlistLoadedEvent called");
            refreshWatchLists(false);
        }
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        // The quote goes to whichever adapter matches the current mode. The table path uses the
        // column factory to decide which cells to refresh.
        if(mListAdapter != null) mListAdapter.updateQuoteView(event.getQuote());
        if(mTableAdapter != null)
            CellRenderer.updateQuoteableTable(mHolder.getTableView(R.id.quotes_table), event.quote, mColumnFactory);
    }

    @Subscribe
    public void onWatchlistDelete(WatchlistDeleteEvent event) {
        // Only refreshes the spinner rows; the selection is not recomputed here.
        if (mWatchlistAdapter != null) mWatchlistAdapter.notifyDataSetChanged();
    }

    @Subscribe @Override
    public void onLogout(LogoutEvent event) {
        // transitionHubWatchListUpdate runs before the card is hidden, so the card always ends up
        // hidden after logout, whatever that method decided.
        updateStreamingQuoteBanner(getView());
        removeMessagesUI();
        transitionHubWatchListUpdate(mSelectedWatchlist);
        mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);

    }

    @Subscribe @Override
    public void onLogin(LoginEvent event) {
        // A failed login changes nothing. Otherwise the steps match onResume: update the banner,
        // reload and subscribe, evaluate the card, and show the messages panel in standard mode.
        if(event.isError()) return;
        updateStreamingQuoteBanner(getView());
        refreshWatchLists(true);
        if (isNonDefaultLocalWatchList(mSelectedWatchlist)) {
            routeToNewCmsLogic();
        }
        if (Base.getAccountManager().isLoggedIn() &&
                AccountSettings.isWatchListsStandardMode() &&
                Base.getAccountManager().getSelectedAccount() != null) {
            MessagesFragment messagesFragment =
                    MessagesFragment.Companion.createFixedAccountInstance(MessagesContract.Source.Watchlist);
            showMessagesUI(messagesFragment);
        }
    }

    private void handleSymbolClick(Symbol symbol) {
        // Clicks on null symbols, symbols without a quote and futures are ignored.
        if(symbol != null && symbol.hasQuote() && !symbol.isFuture()){
            if(!NetworkUtil.isConnected(getActivity())){
                ToastHelper.showToastLong(getContext(), "No Network Connection");
            } else if (symbol.isInvalid() || symbol.isUnSupportedSymbol()){
                showContextMenu(symbol);
            } else {
                startActivity(SecurityDetailActivity.Companion.createIntent(Objects.requireNonNull(getActivity()), symbol.getTicker()));
            }
        }
    }

    /**
     * Returns false when there is no symbol or no selected list, which lets the long-click
     * listeners report the event as not handled.
     */
    public boolean showContextMenu(Symbol symbol) {
        Watchlist watchlist = mSelectedWatchlist;
        if(symbol == null || watchlist == null) return false;
        QuoteContextMenu quoteContextMenu = QuoteContextMenu.newInstance(this, watchlist, symbol);
        quoteContextMenu.show(getFragmentManager(), TAG_CONTEXT_QUOTE);
        return true;
    }

    public @Override void onItemClick(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first. The item id is the menu item id from the resource that
        // QuoteContextMenu loaded, cast to int for the switch.
        dialog.dismiss();
       if (TAG_CONTEXT_QUOTE.equals(dialog.getTag())) {
            QuoteContextMenu menu = (QuoteContextMenu) dialog;
            switch ((int)id) {
                case R.id.context_details:
                    startActivity(SecurityDetailActivity.Companion.createIntent(getActivity(), menu.getTicker()));
                    break;
                case R.id.context_trade:
                    if (Base.getAccountManager().isLoggedIn()) {
                        // The mutual-fund trade path also depends on a remote config flag. When
                        // the flag is off, a toast is shown instead of opening the fund trade
                        // screen.
                        if(menu.isMutualFund()){
                            if(MyFirebaseRemoteConfig.Companion.showMutualFund()){
                                Tracker.track(new Tag(4, "android:phone:watchlist:mutual_fund_trade"));
                                Tracker.track(new Action("android:phone:watchlist:mutual_fund_trade", VendorType.ANALYTICS));
                                Tracker.track(new ViewState("android:phone:watchlist:mutual_fund_trade", VendorType.LOCALYTICS));
                                menu.startActivity(TradeActivity.createMutualFundTradeIntent(getActivity(), MutualFundTradeRequestUtil.createBuyTradeRequest(menu.getTicker())));
                            } else {
                                ToastHelper.showToastLong(dialog.getContext(), R.string.mutual_funds_trading_unavailable);
                                dialog.dismiss();
                            }
                        } else {
                            // Both arms of the ternary build a TradeRequest from the ticker alone.
                            startActivity(
                                    TradeActivity.createIntent(
                                            getActivity(), menu.isEquity() ? new TradeRequest(
                                                    menu.getTicker()) : new TradeRequest(menu.getTicker())));
                        }
                    } else {
                        ToastHelper.showToastShort(getActivity(), getResources().getString(R.string.toast_login_to_trade));
                    }
                    break;
                case R.id.context_delete:
                    // Does not remove the symbol directly; it opens the confirmation dialog, and
                    // the removal happens in onClick.
                    removeSymbolFromWatchlist(Symbol.createSymbol(menu.getTicker()));
                    break;
            }
        }
    }

    public @Override void onClick(MessageDialogFragment dialog, int position) {
        dialog.dismiss();
        // Position 0 is the first button passed to newConfirmation in removeSymbolFromWatchlist,
        // which is the OK label.
        if (TAG_REMOVE_CONFIRM.equals(dialog.getTag()) && position == 0) {
            if (mSelectedWatchlist != null && !isPositionsWatchlist()) {
                SubscriptionManager subManager = Base.getSubscriptionManager();
                // Subscriptions are dropped before the list changes and restored afterwards. The
                // restore call sits outside the try, so it runs even when saving throws.
                subManager.subscribeWatchList(this, mSelectedWatchlist, null, false);
                // The Symbol is rebuilt from the ticker saved in the dialog's arguments and
                // removed by equality from the live symbol list.
                mSelectedWatchlist.getSymbols().remove(Symbol.createSymbol(dialog.getArguments().getString("extraSymbol")));
                try {
                    mWatchlistManager.saveWatchList(mSelectedWatchlist);
                } catch (IllegalArgumentException e) {
                    ToastHelper.showToastLong(getActivity(), Objects.requireNonNull(e.getMessage()));
                }
                subManager.subscribeWatchList(this, null, mSelectedWatchlist, true);
            }
        }
    }

    /**
     * CODE_ADD_SYMBOL is the symbol search started by startSearchActivityForAdd. CODE_REFRESH is
     * any WatchlistActivity flow from the options menu, which only needs a reload of the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful search with a selected list adds a symbol; a cancelled search does
        // nothing.
        if (requestCode == Constants.CODE_ADD_SYMBOL && resultCode == Activity.RESULT_OK) {
            if (mSelectedWatchlist != null) {
                // The search screen returns its pick as a serializable result under "extraResult".
                // A null result skips the whole subscription cycle.
                MarkitLookupDO.ResultDO result = (MarkitLookupDO.ResultDO)data.getSerializableExtra("extraResult");
                if (result != null) {
                    SubscriptionManager subManager = Base.getSubscriptionManager();
                    // Subscriptions for the list are dropped while it is edited. Every path below
                    // resubscribes, either at the end of the method or before the early return.
                    subManager.subscribeWatchList(this, mSelectedWatchlist, null, false);
                    try {
                        Symbol addedSymbol = Symbol.createSymbol(result.getSymbol());
                        List<Symbol> symbolList = mSelectedWatchlist.getSymbols();
                        // Duplicates are detected by Symbol equality. The user gets a toast and
                        // nothing is saved.
                        if (symbolList.contains(addedSymbol)) {
                            Base.toastShort(getString(R.string.watchlist_symbol_exists, result.getSymbol()));
                        } else {
                            Tracker.track(new Action("android:phone:event84", VendorType.OMNITURE));
                            // Limit of 300 symbols: a list that already holds 300 is refused,
                            // while one with 299 accepts the new symbol and reaches 300. The early
                            // return skips the final resubscribe, so it resubscribes first.
                            if(symbolList.size() >= 300) {
                                Base.toastShort(getString(R.string.watchlist_symbol_limit));
                                subManager.subscribeWatchList(this, null, mSelectedWatchlist, true);
                                return;
                            }
                            symbolList.add(addedSymbol);
                            // Saves the list and then re-evaluates the message card, since the
                            // tickers that decide whether it shows may have changed.
                            mWatchlistManager.saveWatchList(mSelectedWatchlist);
                            transitionHubWatchListUpdate(mSelectedWatchlist);
                        }
                    } catch (IllegalArgumentException e){
                        ToastHelper.showToastLong(getActivity(), Objects.requireNonNull(e.getMessage()));
                    }
                    subManager.subscribeWatchList(this, null, mSelectedWatchlist, true);
                }
            }
        } else if (requestCode == Constants.CODE_REFRESH) {
            refreshWatchLists(false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Changes only visibility, not text. The card shows only for a non-default local list with an
     * active tranche, and only when toShowWatchList allows it.
     */
    private void transitionHubWatchListUpdate(Watchlist selectedWatchlist) {
        if(isNonDefaultLocalWatchList(selectedWatchlist)) {
            if(DebugTrancheOverride.isActiveTranche() && TransitionHubDateUtil.toShowWatchList()) {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.VISIBLE);
            } else {
                mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
            }
        } else {
            mHolder.getView(R.id.watchlist_msg_card_layout).setVisibility(View.GONE);
        }
        
    }

    /**
     * Returns true for position lists and shows a toast each time, so every caller that is blocked
     * also informs the user.
     */
    private boolean isPositionsWatchlist() {
        if (mSelectedWatchlist instanceof LocalWatchlist.PositionWatchlist) {
            ToastHelper.showToastLong(getActivity(), "You cannot modify position watchlists.");
            return true;
        }

        return false;
    }

    private void startSearchActivityForAdd() {
        // Position lists cannot gain symbols, so the search is never started for them.
        if(isPositionsWatchlist()) return;
        startActivityForResult(SearchActivity.createIntent(getActivity()), Constants.CODE_ADD_SYMBOL);
    }

    private void removeSymbolFromWatchlist(Symbol symbol) {
        if (mSelectedWatchlist == null || isPositionsWatchlist()) return;
        // A list must keep at least one symbol. With a single symbol, a toast is shown instead of
        // the dialog.
        if (mSelectedWatchlist.getSymbols().size() > 1) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newConfirmation(null, getString(R.string.quote_remove_symbol, symbol.getDisplayTicker()), getString(R.string.dialog_ok), getString(R.string.dialog_cancel));
            messageDialogFragment.setCanceledOnTouchOutside(false);
            Bundle args = new Bundle();
            // The ticker goes into the dialog's arguments so onClick can rebuild the Symbol after
            // recreation. The target fragment routes the click back to this fragment.
            args.putString("extraSymbol", symbol.getTicker());
            messageDialogFragment.setArguments(args);
            messageDialogFragment.setTargetFragment(this, 0);
            messageDialogFragment.show(getFragmentManager(), TAG_REMOVE_CONFIRM);
        } else {
            ToastHelper.showToastShort(getActivity(), R.string.watchlist_error_last_symbol);
        }
    }

    private void showDelayedInfo() {
        boolean isLoggedIn = Base.getAccountManager().isLoggedIn();
        // When the user is logged out, the short-circuit means session is never dereferenced and
        // every exchange shows as delayed.
        LoginSession session = Base.getAccountManager().getSession();
        String message = "<html>" +
                "<body>" +
                "<style>th, td { padding-right: 20px;  padding-left: 15px;}</style>" +
                "<table style=\"color:gray\" width=\"100%\">";

        // Each of the four rows reads its own session flag. For example, a logged-in user with
        // only NASDAQ real-time gets NASDAQ real-time and AMEX, NYSE and OPRA delayed.
        message += "<tr><td>AMEX</td><td align=\"right\">" +
                (isLoggedIn && session.hasRealtimeAmexQuotes() ?
                        getString(R.string.realtime) : getString(R.string.delayed)) + "</td></tr>";

        message += "<tr><td>NASDAQ</td><td align=\"right\">" +
                (isLoggedIn && session.hasRealtimeNasdaqQuotes() ?
                        getString(R.string.realtime) : getString(R.string.delayed)) + "</td></tr>";

        message += "<tr><td>NYSE</td><td align=\"right\">" +
                (isLoggedIn && session.hasRealtimeNyseQuotes() ?
                        getString(R.string.realtime) : getString(R.string.delayed)) + "</td></tr>";

        message += "<tr><td>OPRA</td><td align=\"right\">" +
                (isLoggedIn && session.hasRealtimeOpraQuotes() ?
                        getString(R.string.realtime) : getString(R.string.delayed)) + "</td></tr>";

        message += "</table>" +
                "</body>" +
                "</html>";
        WebviewDialogFragment messageDialogFragment = new WebviewDialogFragment();
        messageDialogFragment.setHtml(message);
        messageDialogFragment.setButton(2, R.string.dialog_ok);
        messageDialogFragment.setCanceledOnTouchOutside(false);
        messageDialogFragment.setTargetFragment(this, 0);
        messageDialogFragment.show(getFragmentManager(), TAG_DELAYED);
    }

    @Override
    public boolean isContentEmpty() {
        // Always false, so the empty state is never chosen by this check; visibility goes through
        // setContentShown instead.
        return false;
    }

    public void orderWatchlist(List<Watchlist> result, boolean subscribe) {
        WatchlistOrdering watchlistOrdering = new WatchlistOrdering(Objects.requireNonNull(getActivity()));
        // Ordering is applied before selection, so the indexes below refer to the ordered list,
        // which the spinner also receives.
        List<Watchlist> sortedWatchlist = watchlistOrdering.loadWatchListOrder(result);
        Watchlist oldSavedWatchlist = mSelectedWatchlist;
        mWatchlistAdapter.setWatchlists(sortedWatchlist, false);

        if (sortedWatchlist.size() > 0) {
            // if none set, default to the first local watchlist, or else the first watchlist
            int i = getIndexofLocalWatchlist(sortedWatchlist);

            if (mDefaultWatchlistId == null) mDefaultWatchlistId = sortedWatchlist.get(i).getLocalId();
            if (mLastWatchlistId == null) mLastWatchlistId = mDefaultWatchlistId; // no last selected yet

            int defaultIndex = -1;
            int selIndex = -1;
            // find the default and selected ids
            for (int j = 0; j < sortedWatchlist.size(); j++) {
                if (sortedWatchlist.get(j).getLocalId().equals(mDefaultWatchlistId))
                    defaultIndex = j;
                if (sortedWatchlist.get(j).getLocalId().equals(mLastWatchlistId)) {
                    selIndex = j;
                    break;
                }
            }

            // For example, if the remembered list D was deleted, selIndex stays -1 and falls back
            // to the default's index, or to i if the default is gone too.
            if (selIndex == -1) {   // the last id is not in the list then go default
                selIndex = defaultIndex == -1 ? i : defaultIndex;
            }

            mWatchlistSpinner.setSelection(selIndex);
            // Passes false so that an automatic pick does not overwrite the remembered list.
            setSelectedWatchList(mWatchlistAdapter.getItem(selIndex), false);       // don't save over the last selected watch list
            // subscribe=true subscribes the selection with no previous list. Otherwise
            // subscriptions move only when compareLists reports a change in id or tickers.
            if (subscribe) {
                SubscriptionManager subManager = Base.getSubscriptionManager();
                subManager.subscribeWatchList(this, null, mSelectedWatchlist, true);
            } else {
                if (!compareLists(oldSavedWatchlist, mSelectedWatchlist)) {
                    SubscriptionManager subManager = Base.getSubscriptionManager();
                    subManager.subscribeWatchList(this, oldSavedWatchlist, mSelectedWatchlist, true);
                }
            }
            setContentShown(true);
        } else { // no watchlists available
            // With no lists, any previous subscription is released and both adapters are cleared.
            if (oldSavedWatchlist != null) {
                SubscriptionManager subManager = Base.getSubscriptionManager();
                subManager.subscribeWatchList(this, oldSavedWatchlist, null, true);
            }
            setSelectedWatchList(null, false);
            clearAdapterData();
        }

    }

    /**
     * Returns the first list whose name matches the string resource, ignoring case, or 0 if none
     * matches.
     */
    private int getIndexofLocalWatchlist(List<Watchlist> sortedWatchlist) {
        for (int i = 0; i < sortedWatchlist.size(); i++) {
            if (getString(R.string.first_local_watchlist).equalsIgnoreCase(sortedWatchlist.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    private boolean compareLists(Watchlist oldSavedWatchlist, Watchlist mSelectedWatchlist) {
        // Two nulls count as equal, while one null against a list does not.
        if (oldSavedWatchlist == null || mSelectedWatchlist == null) return oldSavedWatchlist == mSelectedWatchlist;
        if (!oldSavedWatchlist.getLocalId().equals(mSelectedWatchlist.getLocalId())) return false;
        List<Symbol> oldSyms = oldSavedWatchlist.getSymbols();
        List<Symbol> newSyms = mSelectedWatchlist.getSymbols();
        if (oldSyms.size() != newSyms.size()) return false;
        // Tickers are compared in order. For example, [AAPL, MSFT] against [MSFT, AAPL] with the
        // same id returns false, so a reordered list is resubscribed.
        for (int i = 0; i < oldSyms.size(); i++) {
            if (!oldSyms.get(i).getTicker().equals(newSyms.get(i).getTicker())) return false;
        }
        return true;
    }

    /**
     * Same steps as the spinner click in onCreateView, except that the message card is not
     * updated.
     */
    private AdapterView.OnItemSelectedListener createWatchListClickListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
                Watchlist oldWatchlist = mSelectedWatchlist;
                setSelectedWatchList(mWatchlistAdapter.getItem(position), true);
                SubscriptionManager subManager = Base.getSubscriptionManager();
                subManager.subscribeWatchList(QuotesFragment.this, oldWatchlist, mSelectedWatchlist, true);
                Tracker.track(new Action("android:phone:event83", VendorType.OMNITURE));
				supportInvalidateOptionsMenu();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    private View.OnClickListener createEditButtonListener() {
        return v -> {
            // Opens the column picker with the watchlist column definitions under the "watchlist"
            // key.
            startActivity(CustomColumnPickerActivity.createIntent(getActivity(), R.raw.columns_watchlists, "watchlist"));
        };
    }
    
    private View.OnClickListener createToggleButtonListener() {
        return v -> {
            // Acts only in standard mode. The icon is set to level 0 when the list leaves
            // condensed and to 1 when it becomes condensed, and the new state is persisted.
            if (mListAdapter != null){
                ImageButton imageButton = (ImageButton)v;
                Drawable imageButtonDrawable = imageButton.getDrawable();
                boolean condensed = mListAdapter.getCondensed();
                int imageLevel = condensed ? 0 : 1;
                imageButtonDrawable.setLevel(imageLevel);
                mListAdapter.setCondensed(!condensed);
                AccountSettings.setQuotesCondensed(!condensed);
            }
        };
    }

    private View.OnClickListener createSettingsButtonListener() {
        return v -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            // The mode is captured when the popup opens. Standard mode inflates the custom menu
            // and custom mode the standard menu, so the menu offers the other mode.
            boolean watchListsStandardMode = AccountSettings.isWatchListsStandardMode();
            popup.inflate(watchListsStandardMode ? R.menu.action_pos_custom_top : R.menu.action_pos_standard_top);
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_pos_settings_top) {
                    startActivity(CustomColumnPickerActivity.createIntent(getActivity(), R.raw.columns_watchlists, "watchlist"));
                } else {
                    AccountSettings.setWatchListsStandardMode(!watchListsStandardMode);
                    switchBetweenCustomAndStandardView();
                    String actionName = watchListsStandardMode ? "android:phone:event31" : "android:phone:event32";
                    Tracker.track(new Action(actionName, VendorType.OMNITURE));
                }
                return true;
            });
            popup.show();
        };
    }

    private AdapterView.OnItemClickListener createQuotesListClickListener() {
        return (parent, view, position, id) -> {
            // The add-symbol row is recognized by its view id. Every other row is treated as a
            // Symbol.
            if (view.getId() == R.id.quote_add_symbol) {
                startSearchActivityForAdd();
            } else {
                handleSymbolClick((Symbol)parent.getItemAtPosition(position));
            }
        };
    }

    private AdapterView.OnItemLongClickListener createQuotesListLongClickListener() {
        return (parent, view, position, id) -> showContextMenu((Symbol) parent.getItemAtPosition(position));
    }

    private AbstractOnTableClickListener createOnTableClickListener() {
        return new AbstractOnTableClickListener() {
            @Override
            public void onRowClick(int rowPosition, int columnIndex) {
                // Rows index into mTableAdapter, which holds the sorted copy, so the row position
                // matches the order on screen.
                handleSymbolClick(mTableAdapter.getItem(rowPosition));
            }
            @Override
            public boolean onRowLongClick(int rowPosition, int columnIndex) {
                return showContextMenu(mTableAdapter.getItem(rowPosition));
            }
        };
    }

    private void sendSortAnalytics(CellRenderer renderer, int direction) {
        // A null renderer sends nothing. Otherwise the action is "general:watchlists:", then the
        // column label, a colon, and the direction string.
        if (renderer == null) { return; }
        String sort_direction = UtilHelper.Companion.getDirectionString(direction);
        String sortLabel = renderer.getColumn().label + ":" + sort_direction;
        Tracker.track(new Action("general:watchlists:" + sortLabel, VendorType.CLICKSTREAM));
    }

    private TableView.OnTableSortListener createOnTableSortListener() {
        return (columnIndex, direction) -> {
            // Direction 0 restores the list order by rebinding a fresh copy. Any other direction
            // sorts, with 2 passed as true. The choice is stored under the "watchlist" key.
            if (direction == 0) {
                setAdapterData();
            } else {
                mTableAdapter.sort(mColumnFactory.getCellRenderer(columnIndex), direction == 2);
            }
            AccountSettings.setColumnSort("watchlist", columnIndex, direction);
            sendSortAnalytics(mColumnFactory.getCellRenderer(columnIndex), direction);
        };
    }

    /**
     * Context dialog for one quote. The ticker, equity flag and fund flag live in its arguments so
     * they can be read back through the getters after the dialog is recreated.
     */
    public static class QuoteContextMenu extends ListDialogFragment {
        public static final String ARG_SYMBOL = "argSymbol";
        public static final String ARG_ISEQUITY = "argIsEquity";
        public static final String ARG_ISMUTUALFUND = "argIsMutualFund";

        public static QuoteContextMenu newInstance(Fragment parent, Watchlist watchlist, Symbol symbol) {
            QuoteContextMenu dialogFragment = new QuoteContextMenu();
            Bundle args = new Bundle();
            boolean isInvalid = symbol.isInvalid();

            // An unsupported symbol gets a title, the invalid menu, a target and its ticker in
            // arguments. If it also has no quote, it is returned right after this block.
            if(symbol.isUnSupportedSymbol()){
                dialogFragment.setTitle(symbol.getDisplayTicker() + " (" + Objects.requireNonNull(parent.getActivity()).getString(R.string.quote_unsupported) + ")");
                dialogFragment.setItemsFromMenu(R.menu.context_quote_invalid);
                dialogFragment.setTargetFragment(parent, 0);
                args.putString(ARG_SYMBOL, symbol.getTicker());
                dialogFragment.setArguments(args);
            }

            // Without a quote, the menu selection and flags below are skipped.
            if(symbol.getQuote() == null) return dialogFragment;
            int quoteType = symbol.getQuote().getQuoteType();

            dialogFragment.setTitle(!isInvalid ? symbol.getDisplayTicker() :
                    symbol.getDisplayTicker() + " (" + Objects.requireNonNull(parent.getActivity()).getString(R.string.quote_invalid) + ")");
            boolean canTrade = Base.getEntitlementsManager().canTrade();
            // Position lists use their own menu, with or without trading. Invalid symbols get the
            // invalid menu. Other symbols use the normal menu according to canTrade.
            if (watchlist instanceof LocalWatchlist.PositionWatchlist) {
                dialogFragment.setItemsFromMenu(canTrade ? R.menu.context_quote_position : R.menu.context_quote_position_notrade);
            } else if(isInvalid) {
                dialogFragment.setItemsFromMenu(R.menu.context_quote_invalid);
            } else {
                // Index and bond quotes never offer trading, and neither do funds while the remote
                // config flag is off. For example, a fund quote with the flag off gets the
                // no-trade menu even when canTrade is true.
                dialogFragment.setItemsFromMenu((quoteType == Quote.TYPE_INDEX || quoteType == Quote.TYPE_BOND
                        || (quoteType == Quote.TYPE_FUND && !MyFirebaseRemoteConfig.Companion.showMutualFund()))
                        ? R.menu.context_quote_normal_notrade : (canTrade ? R.menu.context_quote_normal : R.menu.context_quote_normal_notrade));
            }

            dialogFragment.setTargetFragment(parent, 0);

            // A symbol is treated as equity unless its quote is an option. A mutual fund shown
            // under the remote config flag clears the equity flag, so onItemClick takes the fund
            // path.
            boolean isEquity = !symbol.hasQuote() || !(symbol.getQuote() instanceof Quote.Option);
            boolean isMutualFund = symbol.hasQuote() && (symbol.getQuote() instanceof Quote.MutualFund) && MyFirebaseRemoteConfig.Companion.showMutualFund();
            if(isMutualFund) { isEquity = false;}
            args.putString(ARG_SYMBOL, symbol.getTicker());
            args.putBoolean(ARG_ISEQUITY, isEquity);
            args.putBoolean(ARG_ISMUTUALFUND, isMutualFund);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }
        public String getTicker() {
            return getArguments().getString(ARG_SYMBOL);
        }
        public boolean isEquity() {
            return getArguments().getBoolean(ARG_ISEQUITY);
        }
        public boolean isMutualFund() {
            return getArguments().getBoolean(ARG_ISMUTUALFUND);
        }
    }
}
