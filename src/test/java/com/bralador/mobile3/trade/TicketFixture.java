package com.bralador.mobile3.trade;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The logged-in order ticket that the trade tests open and fill in, as a user does. */
public abstract class TicketFixture {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** The ticket a test opened: closed after it (one ticket at a time, as in the app). */
    protected ActivityController<TradeActivity> opened;

    @After
    public void closeTicket() {
        if (opened != null && !opened.get().isDestroyed()) opened.pause().stop().destroy();
    }

    protected TradeActivity ticket(String symbol) throws Exception {
        if (!Base.getAccountManager().isLoggedIn()) LogIn.as("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        opened = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(context, new TradeRequest(symbol, "buy"))).setup();
        // the ticket's fields come with the core's first answer on the symbol's quote
        StandInLogIn.waitFor(() -> ((Spinner) opened.get().findViewById(R.id.trade_action)).getAdapter() != null);
        return opened.get();
    }

    /** Picks the row showing the text, as a user does in the spinner's list. */
    protected static void select(TradeActivity activity, int spinnerId, String text) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                StandInLogIn.runDue();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the spinner");
    }

    protected static void type(TradeActivity activity, int fieldId, String text) throws Exception {
        ((TextView) activity.findViewById(fieldId)).setText(text);
        StandInLogIn.runDue();
    }

    /** Taps the order button and waits for its answer: a refusal (a toast), the next step, or the ticket closing; gives the latest toast. */
    protected static String pressOrder(TradeActivity activity) throws Exception {
        Fragment step = ticket(activity);
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.waitFor(() -> ShadowToast.shownToastCount() > toasts || ticket(activity) != step || activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The step the ticket shows (its form or review fragment). */
    protected static Fragment ticket(TradeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container);
    }
}
