/*
 * Base screen for one tab of price alerts, filtered by a status taken from the fragment arguments;
 * subclasses supply alert creation, list loading and detail opening. The view starts in a loading
 * state. Once the fragment is both resumed and visible, it subscribes to events, loads alerts and
 * opens any alert named in the host activity's intent extras. Loading waits on a device
 * registration id and shows a timeout message after 30 seconds. Subclasses report load results
 * through handleErrors and setState, which switch between the loading, error, empty and list
 * views. For logged-in users, a collapsible message card is filled with tranche-specific text from
 * transitionHubNewJson when several feature checks pass, and its expanded state is kept in shared
 * preferences.
 */
package com.bralador.mobile3.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.DataEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SettingsActivity;
import com.bralador.mobile3.app.Application;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride;
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.views.NotificationBanner;
import com.bralador.xplat.core.ClickstreamTrackingEvents;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import static com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson;

public abstract class BaseAlertsListFragment extends BaseFragment {
    /**
     * Action labels sent with every clickstream event fired when the message card shows a tranche
     * warning; the same list instance is passed to each Action.
     */
    private static final ArrayList<String> ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST = new ArrayList<>(
            Arrays.asList("transition", "last dates", "warning", "alerts not moving", "impression"));
    /**
     * Status names that match the strings recognised by getPriceAlertStatus.
     */
    public static final String ACTIVE = "Active";
    public static final String TRIGGERED = "Triggered";
    public static final String CANCELED = "Canceled";
    /**
     * Delay in milliseconds (30 seconds) before loadAlerts replaces the spinner with the
     * registration timeout message.
     */
    private static final long WAIT_TIME = 30000;
    /**
     * Simple name of the runtime subclass, so log lines from handleErrors name the concrete tab
     * fragment.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Tranche and date read in initAllTransitionHubCmsDependencies; LastDatesMessageUI
     * dereferences this, so it must be set first.
     */
    private DebugTrancheOverride.DebugTrancheData debugTrancheData;
    /**
     * Current expanded state of the message card, loaded from prefs and flipped by toggleClick.
     */
    private boolean isExpanded;
    /**
     * Preferences file for the card's expanded flag; it is assigned in LastDatesMessageUI, which
     * must run before toggleClick can use it.
     */
    private SharedPreferences prefs;
    /**
     * Status this tab shows, from the "status" argument; isWrongStatus compares it with intent
     * extras. Stays null when no arguments were given.
     */
    protected PriceAlertStatusType status;
    protected String alertTabTag;
    /**
     * Holds the views resolved in onCreateView; every UI helper here reads it, so none may run
     * before the view is created.
     */
    protected ViewHolder mHolder;
    /**
     * One timer per fragment instance; its tasks run on the timer's background thread, not on the
     * main thread.
     */
    protected Timer registrationTimer = new Timer();
    /**
     * Pending timeout from loadAlerts; handleErrors cancels it once a load result arrives.
     */
    protected TimerTask registrationTimeoutTask;
    // Shows the registration timeout message in place of the spinner
    Runnable updateRegistrationTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread because loadAlerts posts it with runOnUiThread; only the
            // spinner is hidden, and progress_bar_container keeps whatever visibility setState
            // gave it.
            mHolder.setTextViewText(R.id.progress_bar_text, R.string.timeout_registration_message);
            mHolder.setViewVisible(R.id.progress_bar, false);
        }
    };
    /**
     * Host activity, cast in onAttach and available to subclasses.
     */
    protected AlertActions alertActionsListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AlertActions; any other context fails attachment with
        // IllegalArgumentException.
        if (context instanceof AlertActions) {
            alertActionsListener = (AlertActions) context;
        } else {
            throw new IllegalArgumentException("Parent must implement AlertActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments both fields stay null, so isWrongStatus treats every intent status as
        // wrong and shouldShowQuoteDisclaimer returns false.
        if (args != null) {
            // Whenever arguments exist, the "status" key must be present: getPriceAlertStatus
            // switches on it, and a null string throws NullPointerException.
            status = getPriceAlertStatus(getArguments().getString("status"));
            alertTabTag = getArguments().getString("alert_tab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.title_alerts));
        }
        View view = inflater.inflate(R.layout.fragment_alerts_list, container, false);
        // The holder must exist before the setState call below, which reads it.
        mHolder = ViewHolder.resolveViewHolder(view,
                R.id.alert_error,
                R.id.alert_main,
                R.id.alert_setting_notification,
                R.id.alert_empty_view,
                R.id.alert_add,
                R.id.alert_list_view,
                R.id.alert_list,
                R.id.alert_expandable_list,
                R.id.alert_quote_disclaimer,
                R.id.alert_outside_app_div,
                R.id.alert_outside_app_disclaimer,
                R.id.progress_bar_container,
                R.id.progress_bar_text,
                R.id.progress_bar,
                R.id.alerts_msg_card_layout,
                R.id.alerts_msg_card_toggle,
                R.id.alerts_msg_card_header,
                R.id.alerts_msg_card_body,
                R.id.alerts_msg_card_icon_arrow_right,
                R.id.alerts_msg_card_icon_arrow_down,
                R.id.alerts_msg_card_body,
                R.id.alert_setting_notification_divider);
        // Alert creation is delegated to the subclass.
        mHolder.getView(R.id.alert_add).setOnClickListener(v -> createAlert());
        NotificationBanner alert_setting_notification = ((NotificationBanner) mHolder.getView(R.id.alert_setting_notification));
        // Centers the banner's title view, which is looked up by the platform title id.
        TextView title = alert_setting_notification.findViewById(android.R.id.title);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // The subtitle link opens the settings screen; setState shows the banner itself only when
        // price alerts are disabled in account settings.
        alert_setting_notification.showClickableSubtitle(R.string.alerts_setting_button_title, R.string.alerts_setting_button_title_bold, v -> {
            Intent settingsIntent = SettingsActivity.Companion.createIntent(getActivity());
            startActivity(settingsIntent);
        });
        // Every freshly created view starts with the spinner until a load or login event changes
        // the state.
        setState(UIState.LOADING);
        return view;
    }

    /**
     * Receives the field value at click time, because the listener reads the field rather than a
     * copy. True collapses the card and false expands it, and the new value is saved. Example:
     * with a saved value of true, a click collapses the card and stores false.
     */
    private void toggleClick(Boolean isExpanded) {
        if (isExpanded) {
            setCollapsed();
            this.isExpanded = false;
        } else {
            setExpanded();
            this.isExpanded = true;
        }

        // Uses the prefs set in LastDatesMessageUI; the listener that calls this is attached only
        // after that assignment.
        prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded), this.isExpanded).apply();
    }

    /**
     * Right arrow shown; the down arrow is hidden but still takes space; the body is removed from
     * layout.
     */
    private void setCollapsed() {
        mHolder.getView(R.id.alerts_msg_card_icon_arrow_right).setVisibility(View.VISIBLE);
        mHolder.getView(R.id.alerts_msg_card_icon_arrow_down).setVisibility(View.INVISIBLE);
        mHolder.getView(R.id.alerts_msg_card_body).setVisibility(View.GONE);
    }

    /**
     * Down arrow shown; the right arrow is hidden but keeps its space; the body is visible.
     */
    private void setExpanded() {
        mHolder.getView(R.id.alerts_msg_card_icon_arrow_right).setVisibility(View.INVISIBLE);
        mHolder.getView(R.id.alerts_msg_card_icon_arrow_down).setVisibility(View.VISIBLE);
        mHolder.getView(R.id.alerts_msg_card_body).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the message card only when five conditions hold: an active tranche, a non-null
     * granular toggle, alerts enabled on that toggle, a non-null date from
     * threeFridayBeforeCd1Millis, and the remote-config switch. The && chain stops at the first
     * failure, so the toggle is null-checked before getAlertsEnabled is called. Any failure hides
     * the card.
     */
    private void routeToNewCmsLogic() {
        if (DebugTrancheOverride.isActiveTranche()
                && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle != null
                && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle.getAlertsEnabled()
                && TransitionHubDateUtil.INSTANCE.threeFridayBeforeCd1Millis() != null
                && MyFirebaseRemoteConfig.enabledLastDatesMessages()) {
            // Tranche data must load before LastDatesMessageUI, which reads it.
            initAllTransitionHubCmsDependencies();
            LastDatesMessageUI();
        } else {
            mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume work runs here only if the fragment is already visible; setUserVisibleHint covers
        // the case where visibility arrives after resume.
        if (getUserVisibleHint()) {
            performOnResumeActions();
        }

        // The card logic is separate from list loading and runs on every resume regardless of
        // visibility; logged-out users never see the card.
        if (Base.getAccountManager().isLoggedIn()) {
            routeToNewCmsLogic();
        } else {
            mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
        }
    }

    private void initAllTransitionHubCmsDependencies() {
        // Re-read on every path that reaches the card rather than cached once.
        debugTrancheData = DebugTrancheOverride.returnDebugTranche();
    }

    /**
     * Fills the card text, restores its expanded state and applies dark-mode colors. The tranche
     * check repeats the one in routeToNewCmsLogic; when it fails, the card is hidden but the
     * remaining setup below still runs.
     */
    private void LastDatesMessageUI() {
        if (DebugTrancheOverride.isActiveTranche()) {
            // Interprets the selected date in the device's default time zone and converts it to
            // epoch milliseconds.
            populateBasedOnSelectedDate(debugTrancheData.getSelectedDate().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), debugTrancheData.getSelectedTranche());
        } else {
            mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
        }

        prefs = Application.getInstance().getSharedPreferences(Application.getInstance().getString(R.string.alerts_msg_card_sp), Context.MODE_PRIVATE);
        // Masks uiMode down to its night bits. Only UI_MODE_NIGHT_YES counts as dark, so an
        // undefined night mode keeps the layout's own colors.
        int nightModeFlags =
                Objects.requireNonNull(getContext()).getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkModeOn = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        // Defaults to expanded when nothing has been saved yet, for example on the first visit.
        isExpanded = prefs.getBoolean(Application.getInstance().getString(R.string.isExpanded), true);
        if (isExpanded) {
            setExpanded();
        } else {
            setCollapsed();
        }

        // Reads the field at click time, so repeated clicks alternate between collapse and expand.
        mHolder.getView(R.id.alerts_msg_card_toggle).setOnClickListener(view -> toggleClick(isExpanded));

        // Colors are overridden only in dark mode; otherwise the layout's defaults stay.
        if (isDarkModeOn) {
            mHolder.getView(R.id.alerts_msg_card_layout).setBackgroundColor(Color.parseColor("#4C2106"));
            ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setTextColor(Color.parseColor("#FFFFFF")); //title
            ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setTextColor(Color.parseColor("#FFFFFF")); //body
        }
    }

    /**
     * Picks the alerts message of the named tranche, "T0" through "T9", from transitionHubNewJson
     * and passes its header and body through relDateFormat. Each time the card is filled, a
     * clickstream event is logged. Any other tranche name, or toShowAlerts returning false, hides
     * the card instead.
     */
    private void populateBasedOnSelectedDate(long selectedDate, String selectedTranche) {

        // The ten tranche branches differ only in which get_Tn accessor they read; otherwise they
        // are identical.
        if ("T0".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                // Fires on every fill, so each resume that shows the card logs another event.
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T0().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T0().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T1".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T1().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T1().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T2".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T2().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T2().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T3".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T3().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T3().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T4".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T4().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T4().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T5".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T5().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T5().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T6".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T6().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T6().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T7".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T7().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T7().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T8".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T8().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T8().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else if ("T9".equals(selectedTranche)) {
            if (TransitionHubDateUtil.toShowAlerts()) {
                Action warningChanges = new Action(
                        "Alerts Page",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name(),
                        ALERTS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                );
                Tracker.track(warningChanges);

                ((TextView) mHolder.getView(R.id.alerts_msg_card_header)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T9().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_messageHeader()
                ));

                ((TextView) mHolder.getView(R.id.alerts_msg_card_body)).setText(TransitionHubDateUtil.INSTANCE.relDateFormat(
                        transitionHubNewJson.get_tranches().get_T9().get_features().get_messages().get_alerts().warningChangesFilteredValue().get_message()
                ));
            } else {
                mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
            }
        } else {
            // Unknown or null tranche names land here; calling equals on the literal keeps a null
            // name from throwing.
            mHolder.getView(R.id.alerts_msg_card_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the resume work when an already resumed fragment becomes visible; together with
        // onResume, the work happens whichever of the two comes second.
        if (isResumed() && isVisibleToUser) {
            performOnResumeActions();
        }
    }

    /**
     * Subscribes this fragment for event-bus callbacks such as onLogin, then loads alerts and
     * handles intent extras; for a logged-out user it closes the host activity instead.
     */
    private void performOnResumeActions() {
        Base.getSubscriptionManager().subscribe(this);
        if (Base.getAccountManager().isLoggedIn()) {
            loadAlerts();
            checkForAlertDetails();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the subscribe in performOnResumeActions, so no events arrive while the fragment
        // is paused.
        Base.getSubscriptionManager().unsubscribe(this);
    }

    @Override
    @SuppressWarnings("unused")
    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login shows the error view; a successful one shows the list state and reloads,
        // and loadAlerts switches back to loading.
        if (event.isError()) {
            setState(UIState.ERROR);
        } else {
            setState(UIState.NORMAL);
            loadAlerts();
        }
    }

    /**
     * Handles an alert named in the host activity's intent. A status extra that differs from this
     * tab's status leaves all extras in place; otherwise the status extra is consumed. Example: on
     * the Triggered tab, an extra of "Active" maps to ACTIVE, isWrongStatus returns true, and the
     * method returns.
     */
    private void checkForAlertDetails() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent.hasExtra("extraAlertStatus")) {
                final PriceAlertStatusType myStatus = getPriceAlertStatus(intent.getStringExtra("extraAlertStatus"));
                if (isWrongStatus(myStatus)) {
                    return;
                } else {
                    intent.removeExtra("extraAlertStatus");
                }
            }

            if (intent != null && intent.hasExtra("extraId")) {
                String type = intent.getStringExtra("extraAlertType");
                String id = intent.getStringExtra("extraId");
                // Type and id are removed only when the subclass reports success, so a failed open
                // is tried again on the next resume.
                if (loadAlertDetailsImpl(type, id)) {
                    intent.removeExtra("extraAlertType");
                    intent.removeExtra("extraId");
                }
            }
        }
    }

    protected abstract void createAlert();

    /**
     * Returns true once the detail view for this type and id has been handled; the caller then
     * clears the extras.
     */
    protected abstract boolean loadAlertDetailsImpl(String type, String id);

    protected void showUneditableDisclaimer(boolean show) {
        // Shows or hides the divider and the disclaimer together.
        mHolder.setViewVisible(show, R.id.alert_outside_app_div, R.id.alert_outside_app_disclaimer);
    }

    /**
     * After each call, exactly one of the plain and expandable lists is visible.
     */
    protected void useExpandableList(boolean show) {
        mHolder.setViewVisible(!show, R.id.alert_list);
        mHolder.setViewVisible(show, R.id.alert_expandable_list);
    }

    /**
     * Each view is shown for its own state and hidden otherwise. Example: EMPTY shows the empty
     * view and alert_main, hides the spinner, error and list, and shows the settings banner only
     * if price alerts are disabled in account settings.
     */
    protected void setState(UIState state) {
        mHolder.setViewVisible(state == UIState.LOADING, R.id.progress_bar);
        mHolder.setViewVisible(state == UIState.LOADING, R.id.progress_bar_container);
        mHolder.setViewVisible(state == UIState.ERROR, R.id.alert_error);
        mHolder.setViewVisible(state == UIState.EMPTY, R.id.alert_empty_view);
        mHolder.setViewVisible(state == UIState.NORMAL, R.id.alert_list_view);
        mHolder.setViewVisible((state == UIState.NORMAL || state == UIState.EMPTY) && !AccountSettings.isPriceAlertsEnabled(), R.id.alert_setting_notification);
        mHolder.setViewVisible(state == UIState.NORMAL || state == UIState.EMPTY, R.id.alert_main);
    }

    protected abstract void loadAlertsImpl();

    protected boolean isWrongStatus(PriceAlertStatusType myStatus) {
        // Compares enum identity; since getPriceAlertStatus never returns null, a null status
        // never matches.
        return status != myStatus;
    }

    /**
     * Subclasses call this with each load result. It cancels the pending registration timeout so
     * its message cannot overwrite the result, refreshes the options menu, and on error logs the
     * failure and shows the error view. Returns true when the caller should go on to show the
     * data.
     */
    protected boolean handleErrors(DataEvent event) {
        if (registrationTimeoutTask != null) {
            registrationTimeoutTask.cancel();
        }
        supportInvalidateOptionsMenu();
        if (event.isError()) {
            TDALog.d(TAG, "Error loading alerts: " + event.getError() + " Http Status Code: " + event.getStatusCode());
            setState(UIState.ERROR);
        }
        return !event.isError();
    }

    /**
     * Maps the exact strings "Triggered" and "Canceled"; any other string, including "Active" and
     * unknown values, gives ACTIVE. A null string throws NullPointerException from the switch.
     */
    protected PriceAlertStatusType getPriceAlertStatus(String s) {
        switch (s) {
            case "Triggered":
                return PriceAlertStatusType.TRIGGERED;
            case "Canceled":
                return PriceAlertStatusType.CANCELED;
            case "Active":
            default:
                return PriceAlertStatusType.ACTIVE;
        }
    }

    /**
     * Starts in the loading state. If a registration id is already stored, it loads at once.
     * Otherwise it only schedules a timeout that shows the timeout message after WAIT_TIME if the
     * id is still missing, and the progress text stays visible while waiting.
     */
    protected void loadAlerts() {
        setState(UIState.LOADING);
        final boolean finished = Util.hasRegistrationId(getActivity());
        mHolder.setViewVisible(!finished, R.id.progress_bar_text);
        if (finished) {
            loadAlertsImpl();
        } else {
            registrationTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, so the UI update is posted to the main thread; a
                    // null activity means the fragment is detached, and the update is skipped.
                    final boolean finished = Util.hasRegistrationId(getActivity());
                    if (!finished) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(updateRegistrationTask);
                    }
                }
            };
            // Each call made without an id schedules another task on the same timer.
            registrationTimer.schedule(registrationTimeoutTask, WAIT_TIME);
        }
    }

    /**
     * Only the Triggered tab shows the quote disclaimer; a null status returns false.
     */
    protected boolean shouldShowQuoteDisclaimer() {
        return status == PriceAlertStatusType.TRIGGERED;
    }

}
