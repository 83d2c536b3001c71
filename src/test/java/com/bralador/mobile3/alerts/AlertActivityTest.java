/*
 * Exercises price alerts against the shared back end through both the alert manager and the alert
 * screen. The Events collector, subscribed on Base's event bus, records the AlertEditEvent and
 * AlertGetEvent objects posted while it is registered. Tests make a manager call and then wait for
 * the matching event. alerts() asks for one status's list and takes the answer whose
 * requestedStatusType matches. Other tests drive the form's Stock and Options tabs, recreate the
 * activity to check what survives, open it from push details, and swap the form's symbol through a
 * search result.
 */
package com.bralador.mobile3.alerts;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.AlertGetEvent;
import com.bralador.mobile3.activities.AlertActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertExchangeType;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertOperatorType;
import com.bralador.xplat.core.PriceAlertStatusType;
import com.bralador.xplat.core.VolumeAlertThreshold;
import com.google.common.eventbus.Subscribe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Collects the alert events the app posts. */
    public static class Events {
        final List<AlertEditEvent> edits = new ArrayList<>();
        final List<AlertGetEvent> lists = new ArrayList<>();

        @Subscribe public void onEdit(AlertEditEvent e) { edits.add(e); }
        @Subscribe public void onGet(AlertGetEvent e) { lists.add(e); }
    }

    /**
     * Builds an ACTIVE equity alert on the last price with the given id, symbol, operator and
     * threshold. The create call passes id 0, and later calls use the id carried by the created
     * alert's edit event.
     */
    private static PriceAlert alert(long id, String symbol, PriceAlertOperatorType operator, double threshold) {
        Date now = new Date();
        return new PriceAlert("", PriceAlertFieldType.LAST, operator, PriceAlertExchangeType.BEST, PriceAlertStatusType.ACTIVE,
                AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0, threshold, symbol, now, now, id, "", "", "", "", 0,
                false, "", true);
    }

    private static List<PriceAlert> activeAlerts(Events events) throws InterruptedException {
        return alerts(events, PriceAlertStatusType.ACTIVE);
    }

    /**
     * The recorded lists are cleared before asking, so an answer to an earlier request cannot
     * satisfy the wait.
     */
    private static List<PriceAlert> alerts(Events events, PriceAlertStatusType status) throws InterruptedException {
        events.lists.clear();
        Base.getAlertManager().getAlerts(status);
        // the open screen refreshes its own list too: take the answer to this status
        waitFor("the alert list", () -> events.lists.stream().anyMatch(e -> e.requestedStatusType == status));
        // findFirst takes the earliest answer for this status, and the wait above guarantees one
        // exists, so get() cannot throw.
        AlertGetEvent answer = events.lists.stream().filter(e -> e.requestedStatusType == status).findFirst().get();
        assertNotNull(answer.priceAlerts);
        return answer.priceAlerts;
    }

    @Test
    public void priceAlertIsCreatedListedEditedAndDeleted() throws Exception {
        LogIn.as("demo", "demo123");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.newViewIntent(RuntimeEnvironment.getApplication())).setup().get();
        // the screen's first list has come (no answer of the core in flight): each list taken below answers a later ask
        com.bralador.mobile3.home.StandInLogIn.settle();
        // The fragment in alert_container shows the screen has built its content before the
        // manager calls begin.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(com.bralador.mobile3.R.id.alert_container));

        Events events = new Events();
        // Subscribed only after the screen settles, so the screen's opening list answers are not
        // recorded.
        Base.subscribe(events);
        Base.getAlertManager().createAlert(alert(0, "AAPL", PriceAlertOperatorType.GREATER_OR_EQUAL, 100000));
        waitFor("the created alert", () -> !events.edits.isEmpty());
        PriceAlert created = events.edits.get(0).priceAlert;
        assertEquals("AAPL", created.getSymbol());
        assertEquals(PriceAlertStatusType.ACTIVE, created.getStatus());
        // The created alert must appear in a freshly asked ACTIVE list, matched by id, not only be
        // echoed in the edit event.
        assertTrue(activeAlerts(events).stream().anyMatch(a -> a.getAlertId() == created.getAlertId()));

        // Cleared so the next wait is met by the edit's own event, not the create's.
        events.edits.clear();
        Base.getAlertManager().editAlert(alert(created.getAlertId(), "AAPL", PriceAlertOperatorType.GREATER_OR_EQUAL, 200000));
        waitFor("the edited alert", () -> !events.edits.isEmpty());
        PriceAlert edited = events.edits.get(0).priceAlert;
        // The 0.001 delta allows for double rounding in the threshold's round trip.
        assertEquals(200000, edited.getThreshold(), 0.001);
        List<PriceAlert> active = activeAlerts(events);
        // Together with the next check this requires the edited alert to come back under a new id:
        // the created id is gone from the active list and the edited id is present.
        assertTrue(active.stream().noneMatch(a -> a.getAlertId() == created.getAlertId()));
        assertTrue(active.stream().anyMatch(a -> a.getAlertId() == edited.getAlertId()));

        events.edits.clear();
        Base.getAlertManager().cancelAlert(edited.getAlertId());
        waitFor("the deleted alert", () -> !events.edits.isEmpty());
        // A cancel is reported through the same AlertEditEvent, with type CANCEL.
        assertEquals(AlertEditEvent.EventType.CANCEL, events.edits.get(0).type);
        assertTrue(activeAlerts(events).stream().noneMatch(a -> a.getAlertId() == edited.getAlertId()));
        // the Canceled tab's list holds it
        assertTrue(alerts(events, PriceAlertStatusType.CANCELED).stream().anyMatch(a -> a.getAlertId() == edited.getAlertId()));
        Base.unsubscribe(events);
    }

    @Test
    public void priceAlertIsCreatedFromItsForm() throws Exception {
        LogIn.as("demo", "demo123");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.newCreateIntent(RuntimeEnvironment.getApplication(), "MSFT", 0)).setup().get();
        Events events = new Events();
        Base.subscribe(events);
        // The form is up once its save button exists, and this wait keeps the tab switch below
        // from racing the form's first build.
        waitFor("the price alert form", () -> activity.findViewById(com.bralador.mobile3.R.id.button_save_alert) != null);
        // the Options tab turns the form into the symbol's option picker, the Stock tab back
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(com.bralador.mobile3.R.id.tabLayout);
        tabs.getTabAt(1).select();
        // The option picker sits as a child fragment of one of the activity's fragments, so each
        // top-level fragment's child manager is searched. The save button's absence shows the form
        // itself was replaced.
        waitFor("the option picker", () -> activity.findViewById(com.bralador.mobile3.R.id.button_save_alert) == null
                && activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getChildFragmentManager().getFragments()
                        .stream().anyMatch(c -> c instanceof com.bralador.mobile3.trade.OptionPickerFragment)));
        tabs.getTabAt(0).select();
        waitFor("the price alert form", () -> activity.findViewById(com.bralador.mobile3.R.id.button_save_alert) != null);
        android.widget.TextView price = activity.findViewById(com.bralador.mobile3.R.id.alert_price);
        price.setText("9999.5"); // above the market: it stays active
        activity.findViewById(com.bralador.mobile3.R.id.button_save_alert).performClick();
        waitFor("the created alert", () -> !events.edits.isEmpty());
        // A null error means the server accepted the alert; only then are the created alert's
        // fields checked.
        assertEquals(null, events.edits.get(0).getError());
        PriceAlert created = events.edits.get(0).priceAlert;
        assertEquals("MSFT", created.getSymbol());
        assertEquals(PriceAlertFieldType.LAST, created.getAlertField()); // the form's first choices
        assertEquals(PriceAlertOperatorType.GREATER_OR_EQUAL, created.getOperatorType());
        assertEquals(9999.5, created.getThreshold(), 0.001);
        assertTrue(activeAlerts(events).stream().anyMatch(a -> a.getAlertId() == created.getAlertId()));
        Base.unsubscribe(events);
    }

    @Test
    public void optionsTabStaysChosenWhenTheFormIsRecreated() throws Exception {
        LogIn.as("demo", "demo123");
        // The controller is kept so the activity can be recreated, and controller.get() is called
        // inside each wait so it reads the current instance.
        org.robolectric.android.controller.ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.newCreateIntent(RuntimeEnvironment.getApplication(), "MSFT", 0)).setup();
        waitFor("the price alert form", () -> controller.get().findViewById(com.bralador.mobile3.R.id.button_save_alert) != null);
        ((com.google.android.material.tabs.TabLayout) controller.get().findViewById(com.bralador.mobile3.R.id.tabLayout)).getTabAt(1).select();
        waitFor("the option picker", () -> controller.get().findViewById(com.bralador.mobile3.R.id.button_save_alert) == null);
        // the screen is rotated: the option picker comes back under the Options tab
        controller.recreate();
        // Idling the main looper lets the recreated activity restore its fragments and tab before
        // the selection is read.
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout tabs = controller.get().findViewById(com.bralador.mobile3.R.id.tabLayout);
        // The selected tab is compared by its text, so this expects the English label "Options".
        assertEquals("Options", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void triggeredAlertFromAPushOpensOnTheTriggeredTab() throws Exception {
        LogIn.as("demo", "demo123");
        // The details intent carries alert id "42", status TRIGGERED and type PRICE. The check
        // reads the sub-tab bar fragment_alert_sub_tab_tabs, not the form's tabLayout.
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, AlertActivity.newDetailsIntent(
                RuntimeEnvironment.getApplication(), "42", "TRIGGERED", "PRICE")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(com.bralador.mobile3.R.id.fragment_alert_sub_tab_tabs);
        assertEquals("Triggered", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void symbolPickedInARecreatedFormSeedsItsOwnPrice() throws Exception {
        LogIn.as("demo", "demo123");
        org.robolectric.android.controller.ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.newCreateIntent(RuntimeEnvironment.getApplication(), "MSFT", 0)).setup();
        // the form's price comes from MSFT's first quote
        waitFor("MSFT's price in the form", () -> controller.get().findViewById(com.bralador.mobile3.R.id.alert_price) != null
                && com.bralador.mobile.util.Format.parseDouble(((android.widget.TextView) controller.get()
                        .findViewById(com.bralador.mobile3.R.id.alert_price)).getText().toString()) > 0);
        // MSFT's price is kept as its exact text so the later wait can tell that the form has
        // moved off it.
        String msftPrice = ((android.widget.TextView) controller.get().findViewById(com.bralador.mobile3.R.id.alert_price)).getText().toString();
        // turned: the form is made again from its saved state
        controller.recreate();
        // Read once after recreate, and the restored form's views below all come from this
        // instance.
        AlertActivity activity = controller.get();
        waitFor("the restored form", () -> activity.findViewById(com.bralador.mobile3.R.id.alert_price) != null);

        // the symbol is tapped and AAPL picked in the search
        android.view.View symbol = activity.findViewById(com.bralador.mobile3.R.id.quote_header_trade_symbol);
        // A down event and an up event at (0, 0) make a tap through the view's touch handling
        // instead of performClick.
        symbol.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        symbol.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // The symbol tap must start SearchActivity for a result, and the test plays the search's
        // part by handing a result back.
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.bralador.mobile3.activities.SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // A lookup result with s set to "AAPL" and i set to "E", passed back under EXTRA_RESULT.
        com.bralador.mobile.api.model.MarkitLookupDO.ResultDO found = new com.bralador.mobile.api.model.MarkitLookupDO.ResultDO();
        found.s = "AAPL";
        found.i = "E";
        // receiveResult delivers RESULT_OK with that intent for the search request, as if AAPL had
        // been picked.
        shadowOf(activity).receiveResult(search.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra(com.bralador.mobile3.activities.SearchActivity.EXTRA_RESULT, found));

        // the price is AAPL's, from its first quote, not MSFT's kept from before
        android.widget.TextView price = activity.findViewById(com.bralador.mobile3.R.id.alert_price);
        waitFor("AAPL's price in the form", () -> {
            com.bralador.mobile.model.Quote aapl = Base.getSubscriptionManager().getCachedQuote("AAPL");
            double shown = com.bralador.mobile.util.Format.parseDouble(price.getText().toString());
            // Passes once AAPL has a cached quote, the text differs from MSFT's, and the shown
            // value is within 5% of AAPL's last. For example, a last of 200.00 accepts anything
            // strictly between 190 and 210.
            return aapl != null && !msftPrice.equals(price.getText().toString()) && Math.abs(shown - aapl.getLast()) < aapl.getLast() * 0.05;
        });
        controller.pause().stop().destroy();
    }
}
