package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The option leg editor: the core's chain fills the spinners at the leg's series, strike and type; changes make the leg's new ticker, an expiration keeping its strike and type. */
@RunWith(RobolectricTestRunner.class)
public class OptionLegEditorFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void spinnersStartAtTheLegAndTypeActionAndExpirationMakeTheReturnedLeg() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        java.util.List<OptionSeriesMonths> months = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL")
                .getChain().getOptionSeriesMonth();
        OptionPairs pair = months.get(1).getOptionPairs().get(5);
        String callSymbol = pair.getCall().getBase().getSymbol();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OptionLegEditorFragment editor = OptionLegEditorFragment.newInstance(new TradeRequest.TradeLeg(callSymbol, "Sell To Open"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        Spinner expiration = activity.findViewById(R.id.expiration);
        StandInLogIn.waitFor(() -> expiration.getAdapter().getCount() > 0);
        StandInLogIn.runDue();

        // the chain came from the core: the leg's series, strike, call and action are selected, spinners enabled
        assertEquals(1, expiration.getSelectedItemPosition());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.strike)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.option_type)).getSelectedItemPosition());
        assertEquals("Sell To Open", ((Spinner) activity.findViewById(R.id.action)).getSelectedItem());
        assertTrue(expiration.isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.option_symbol)).getText().length() > 0);

        // the put of the same strike and Buy To Close: the returned leg carries them, with the originals
        ((Spinner) activity.findViewById(R.id.option_type)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.action)).setSelection(1);
        StandInLogIn.runDue();
        // the new ticker is streamed: its bid shows
        TextView bid = activity.findViewById(R.id.option_bid);
        StandInLogIn.waitFor(() -> bid.getText().toString().matches("[0-9.,]+"));

        // another expiration keeps the strike and the put: the cascade picks that series' put of the same strike
        expiration.setSelection(2);
        StandInLogIn.runDue();
        OptionPairs later = months.get(2).getOptionPairs().stream().filter(p -> p.getStrike() == pair.getStrike()).findFirst().get();
        editor.returnResult();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TradeRequest.TradeLeg leg = result.getParcelableExtra("tradeLeg");
        assertEquals(later.getPut().getBase().getSymbol(), leg.getTicker());
        assertEquals("Buy To Close", leg.getActionType());
        assertEquals(callSymbol, result.getStringExtra("original_symbol"));
        assertEquals("Sell To Open", result.getStringExtra("original_action"));
    }
}
