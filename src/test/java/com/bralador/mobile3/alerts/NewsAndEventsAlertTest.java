package com.bralador.mobile3.alerts;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.events.NewsEventsAlertEditEvent;
import com.bralador.mobile.events.NewsEventsAlertGetEvent;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AlertActivity;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.AlertType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.PriceAlertStatusType;
import com.google.android.material.tabs.TabLayout;
import com.google.common.eventbus.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** News and events alerts in AlertActivity: create one from the editor, see it listed, cancel it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp") // a tall screen: every row of the lists is laid out
public class NewsAndEventsAlertTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: views are laid out
    }

    private static Fragment shown(AlertActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.alert_container);
    }

    /** The row of the list whose TextView textId reads text, or null. */
    private static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The row's switch is on and enabled again (the editor disables the switches while it waits for the core). */
    private static boolean on(View row) {
        SwitchCompat toggle = row == null ? null : row.findViewById(R.id.alert_switch);
        return toggle != null && toggle.isChecked() && toggle.isEnabled();
    }

    /** Answers the symbol search the editor opened with the search screen's pick. */
    private static void pick(AlertActivity activity, String symbol, String type) {
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        MarkitLookupDO.ResultDO result = new MarkitLookupDO.ResultDO();
        result.s = symbol;
        result.i = type;
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra(SearchActivity.EXTRA_RESULT, result));
        idle();
    }

    private static AlertActivity openNewsAlerts() throws Exception {
        LogIn.as("demo", "demo123");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.newViewIntent(RuntimeEnvironment.getApplication())).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.fragment_alert_tab_tabs);
        tabs.getTabAt(1).select();
        idle();
        return activity;
    }

    @Test
    public void newsAlertIsCreatedListedAndCanceled() throws Exception {
        AlertActivity activity = openNewsAlerts();

        // The add action on the News & Events tab: the editor asks for a symbol first.
        activity.onActionItemSelected(new RoboMenuItem(R.id.action_alert_add_top));
        idle();
        assertTrue(shown(activity) instanceof CreateNewsAndEventsAlertFragment);
        pick(activity, "AAPL", "E");

        // One row per news and events type, all off; switching Earnings on creates the alert.
        ListView editor = shown(activity).requireView().findViewById(R.id.alert_list);
        waitFor("the alert types", () -> { idle(); return row(editor, R.id.alert_type, "Earnings") != null; });
        assertEquals(8, editor.getAdapter().getCount());
        SwitchCompat earnings = row(editor, R.id.alert_type, "Earnings").findViewById(R.id.alert_switch);
        assertFalse(earnings.isChecked());
        earnings.performClick();
        waitFor("the created alert", () -> on(row(editor, R.id.alert_type, "Earnings")));

        // Back on the active news and events list, AAPL's alert is listed.
        activity.onBackPressed();
        idle();
        ExpandableListView list = activity.findViewById(R.id.alert_expandable_list);
        // once the list shows it (not while it loads again, hidden with its old rows)
        waitFor("the listed alert", () -> list.isShown() && list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // grouped under its symbol
        assertEquals("AAPL", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)
                .findViewById(R.id.alert_symbol)).getText().toString());
        assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.alert_empty_view).getVisibility());
        list.expandGroup(0);
        idle();
        View child = list.getChildAt(1);
        assertNotNull(child);
        list.performItemClick(child, 1, list.getExpandableListAdapter().getChildId(0, 0));
        idle();

        // Manage alerts: tick it and cancel; the list is empty again.
        assertTrue(shown(activity) instanceof CancelNewsAndEventsAlertFragment);
        ExpandableListView manage = shown(activity).requireView().findViewById(R.id.alert_list);
        View earningsRow = row(manage, R.id.tos_alert_trigger, "At the event");
        assertNotNull(earningsRow);
        earningsRow.findViewById(R.id.alert_checkbox).performClick();
        assertTrue(((CheckBox) earningsRow.findViewById(R.id.alert_checkbox)).isChecked());
        shown(activity).requireView().findViewById(R.id.button_cancel).performClick();
        waitFor("the list after the cancel", () -> shown(activity) instanceof AlertTypesTabFragment);
        View listed = (View) activity.findViewById(R.id.alert_expandable_list).getParent().getParent();
        waitFor("the empty list", () -> listed.findViewById(R.id.alert_empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editorWithoutASupportedSymbolGoesBackAndItsSwitchCancelsAnActiveAlert() throws Exception {
        AlertActivity activity = openNewsAlerts();

        // A pick of a type alerts don't support is refused; with no symbol yet the editor returns to the list.
        activity.onActionItemSelected(new RoboMenuItem(R.id.action_alert_add_top));
        idle();
        pick(activity, "XYZ", "Z");
        assertEquals("Alerts are not supported for XYZ", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof AlertTypesTabFragment);

        // The editor of a list row's symbol: an active alert's switch turned off cancels that alert.
        activity.onCreateNewsAlert("MSFT");
        idle();
        ListView editor = shown(activity).requireView().findViewById(R.id.alert_list);
        waitFor("the alert types", () -> row(editor, R.id.alert_type, "News") != null);
        row(editor, R.id.alert_type, "News").findViewById(R.id.alert_switch).performClick();
        waitFor("the created alert", () -> on(row(editor, R.id.alert_type, "News")));
        row(editor, R.id.alert_type, "News").findViewById(R.id.alert_switch).performClick();
        waitFor("the cancel message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Alert \\d+ canceled"));
        waitFor("the row off again", () -> {
            SwitchCompat toggle = row(editor, R.id.alert_type, "News").findViewById(R.id.alert_switch);
            return !toggle.isChecked() && toggle.isEnabled();
        });
    }

    /** Collects the news and events alert events the app posts. */
    public static class Events {
        final List<NewsEventsAlertGetEvent> lists = new ArrayList<>();
        final List<NewsEventsAlertEditEvent> edits = new ArrayList<>();

        @Subscribe public void onGet(NewsEventsAlertGetEvent e) { lists.add(e); }
        @Subscribe public void onEdit(NewsEventsAlertEditEvent e) { edits.add(e); }
    }

    @Test
    public void pushedNewsAlertOpensItsDetailWhoseCancelActionCancelsIt() throws Exception {
        LogIn.as("demo", "demo123");
        Events events = new Events();
        Base.subscribe(events);
        Base.getAlertManager().getNewsEventsAlertsForSymbol("TSLA", PriceAlertStatusType.ACTIVE);
        waitFor("TSLA's alert types", () -> !events.lists.isEmpty());
        NewsEventsAlert earnings = events.lists.get(0).newsEventsAlertsList.get(0).getNewsEventsAlerts().stream()
                .filter(t -> t.getAlertType() == AlertType.EARNING).findFirst().get().getNewsEventsAlerts().get(0);
        Base.getAlertManager().createNewsEventsAlert(earnings);
        waitFor("the created alert", () -> !events.edits.isEmpty());
        Base.unsubscribe(events);
        long id = events.edits.get(0).newsEventsAlert.getAlertId();

        // The notification's intent: the news and events tab opens the alert's detail.
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, AlertActivity.newDetailsIntent(
                RuntimeEnvironment.getApplication(), String.valueOf(id), "ACTIVE", "EARNING")).setup().get();
        waitFor("the alert's detail", () -> shown(activity) instanceof AlertDetailsFragment);
        View detail = shown(activity).requireView();
        assertEquals("#" + id, ((TextView) detail.findViewById(R.id.alert_id)).getText().toString());

        // Its cancel action asks first; Yes cancels it and closes the detail.
        detail.findViewById(R.id.context_cancel_alert).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertActivity.DIALOG_CANCEL_EVENT_ALERT);
        assertNotNull(confirm);
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        waitFor("the cancel message", () -> ("Alert " + id + " canceled").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        waitFor("the list", () -> shown(activity) instanceof AlertTypesTabFragment);
    }
}
