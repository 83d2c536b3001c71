package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;
import com.bralador.xplat.standin.StandInTradingApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The single-leg option order ticket: the call's quote, quantity, review and placing through the core. */
@RunWith(RobolectricTestRunner.class)
public class OptionTradeFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        BackEndServer.startShared();
    }

    @Test
    public void callIsBoughtToOpenAfterReview() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        OptionQuote call = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(1).getOptionPairs().get(5).getCall();
        String symbol = call.getBase().getSymbol();
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(context, new TradeRequest(symbol, "buy"))).setup().get();
        StandInLogIn.idleFor(1000);
        Fragment ticket = activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container);
        System.out.println("DBG ticket " + ticket + " toast " + ShadowToast.getTextOfLatestToast() + " finishing " + activity.isFinishing());
        dump(activity.getWindow().getDecorView(), "");
        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.idleFor(500);
        ticket = activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container);
        System.out.println("DBG review " + ticket + " toast " + ShadowToast.getTextOfLatestToast());
        dump(activity.getWindow().getDecorView(), "");
        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.idleFor(1000);
        StandInTradingApi trading = (StandInTradingApi) StandInCore.getInstance().getTradingApi();
        System.out.println("DBG submitted " + trading.getSubmittedOrderIds() + " toast " + ShadowToast.getTextOfLatestToast() + " finishing " + activity.isFinishing());
    }

    private static void dump(View v, String indent) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            System.out.println("DBG " + indent + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + " = " + ((TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + " ");
        }
    }
}
