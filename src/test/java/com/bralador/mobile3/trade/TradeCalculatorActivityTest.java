/*
 * Checks the trade calculator, which turns a price per share and an amount to invest into a
 * whole-share quantity. The first test runs the round trip by hand. It captures the for-result
 * intent the ticket starts, builds the calculator from that intent while the ticket is paused,
 * finishes the calculator with IME "done", and delivers its result intent back to the resumed
 * ticket. The second test builds the calculator with no symbol and traces the arithmetic: rounding
 * down, grouping separators, a capped result with its error, and the "--" shown when there is
 * nothing to compute.
 */
package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.activities.TradeCalculatorActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The trade calculator: shares for an amount at a price, handed back to the order ticket. */
@RunWith(RobolectricTestRunner.class)
public class TradeCalculatorActivityTest {
    /**
     * The back end is started once for the class, and both tests log in against it.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Reads the quantity exactly as displayed, including grouping separators and the "--"
     * placeholder.
     */
    private static String quantity(Activity calculator) {
        return ((TextView) calculator.findViewById(R.id.quantity_field)).getText().toString();
    }

    /**
     * Sets both inputs, then runs due tasks so the recalculated quantity is shown before the
     * caller reads it.
     */
    private static void enter(Activity calculator, String price, String amount) {
        ((TextView) calculator.findViewById(R.id.price_per_share)).setText(price);
        ((TextView) calculator.findViewById(R.id.investment_amount)).setText(amount);
        StandInLogIn.runDue();
    }

    @Test
    public void calculatedSharesGoBackToTheOrderTicket() throws Exception {
        // Logs in through the home screen before the ticket is opened; the ticket needs a session
        // to load its quote.
        StandInLogIn.logInOnHome("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<TradeActivity> opened = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(context, new TradeRequest("MSFT", "buy"))).setup();
        TradeActivity ticket = opened.get();
        // the ticket's fields come with the core's first answer on the symbol's quote
        StandInLogIn.waitFor(() -> ((android.widget.Spinner) ticket.findViewById(R.id.trade_action)).getAdapter() != null);

        // Under Robolectric the click only records the calculator's start-for-result intent;
        // nothing is launched, so the test builds the calculator itself from that intent.
        ticket.findViewById(R.id.trade_calculator_button).performClick();
        ShadowActivity shadowTicket = shadowOf(ticket);
        ShadowActivity.IntentForResult request = shadowTicket.getNextStartedActivityForResult();
        assertNotNull(request);
        // The ticket passes its symbol to the calculator as the "symbol" extra.
        assertEquals("MSFT", request.intent.getStringExtra("symbol"));

        opened.pause(); // the calculator covers the ticket
        ActivityController<TradeCalculatorActivity> screen = Robolectric.buildActivity(TradeCalculatorActivity.class, request.intent).setup();
        Activity calculator = screen.get();
        // 1000 / 2.50 = 400 shares exactly.
        enter(calculator, "2.50", "1000");
        assertEquals("400", quantity(calculator));

        TextView amount = calculator.findViewById(R.id.investment_amount);
        // Pressing "done" on the amount field finishes the calculator with RESULT_OK and the
        // quantity in the result intent.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(calculator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());
        Intent result = shadowOf(calculator).getResultIntent();
        assertEquals(400, result.getIntExtra("quantity", 0));

        screen.pause().stop().destroy();
        // Delivers the calculator's result to the ticket's onActivityResult; the request intent
        // identifies which started activity is answering.
        shadowTicket.receiveResult(request.intent, Activity.RESULT_OK, result);
        opened.resume();
        // The ticket applies the result after it resumes, so the test waits for the quantity field
        // instead of reading it straight away.
        StandInLogIn.waitFor(() -> "400".equals(((TextView) ticket.findViewById(R.id.trade_quantity)).getText().toString()));
        opened.pause().stop().destroy();
    }

    @Test
    public void quantityIsWholeSharesAndCappedAtTheLargestOrder() throws Exception {
        StandInLogIn.logInOnHome("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<TradeCalculatorActivity> screen = Robolectric.buildActivity(TradeCalculatorActivity.class,
                TradeCalculatorActivity.createIntent(context, null, 0, 0, 0)).setup();
        Activity calculator = screen.get();
        // no symbol: no ticket header; nothing entered: no quantity
        assertEquals(View.GONE, calculator.findViewById(R.id.trade_header).getVisibility());
        assertEquals("--", quantity(calculator));

        enter(calculator, "3", "1000");
        // 1000 / 3 = 333.33, shown as 333 because only whole shares are offered.
        assertEquals("333", quantity(calculator)); // whole shares, rounded down
        enter(calculator, "0.50", "1000");
        // 1000 / 0.50 = 2000, displayed with a thousands separator.
        assertEquals("2,000", quantity(calculator)); // a price below a dollar
        assertEquals(View.GONE, calculator.findViewById(R.id.quantity_field_error).getVisibility());

        // 9999999 / 0.0001 is about 99,999,990,000 shares. The field shows 9,999,999 instead, and
        // the error line appears.
        enter(calculator, "0.0001", "9999999");
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.quantity_field_error).getVisibility());
        assertEquals("9,999,999", quantity(calculator));

        // A zero price gives no quantity ("--") instead of a division by zero.
        enter(calculator, "0", "1000");
        assertEquals("--", quantity(calculator));
        screen.pause().stop().destroy();
    }
}
