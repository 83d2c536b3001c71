package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.trade.OptionChainCellClickEvent;
import com.bralador.mobile3.trade.StrategyChainCellClickEvent;
import com.bralador.mobile3.trade.StrategySelectorFragment;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyType;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Options: the chain of a symbol through the core's QuoteApi, a single leg and a vertical spread. */
@RunWith(RobolectricTestRunner.class)
public class OptionPickerActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static OptionPickerActivity openPicker(StrategySelectorList.StrategyDO strategy) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = OptionPickerActivity.createIntent(context, "AAPL", false, 1,
                new TradeRequest(new ArrayList<>()), strategy, null, 0, 0, 0, OptionPickerFragmentPath.CHAIN);
        OptionPickerActivity picker = Robolectric.buildActivity(OptionPickerActivity.class, intent).setup().get();
        StandInLogIn.idleFor(1500);
        return picker;
    }

    /** The path value the trade ticket passes for the option chain. */
    static final class OptionPickerFragmentPath {
        static final String CHAIN = com.bralador.mobile3.trade.OptionPickerFragment.CHAIN;
    }

    @Test
    public void optionChainIsShownAndAPickedCallBecomesTheLeg() throws Exception {
        LogIn.as("demo", "demo123");
        OptionPickerActivity picker = openPicker(null);
        assertEquals(View.GONE, picker.findViewById(R.id.option_error).getVisibility());

        OptionQuote call = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(0).getOptionPairs().get(10).getCall();
        String symbol = call.getBase().getSymbol();
        Base.postEvent(new OptionChainCellClickEvent(symbol, call, true, false, false, false));
        StandInLogIn.idleFor(200);

        assertTrue(picker.isFinishing());
        TradeRequest result = shadowOf(picker).getResultIntent().getParcelableExtra("tradeRequest");
        assertEquals(1, result.getLegs().size());
        assertEquals(symbol, result.getOrderLeg1().getTicker());
        assertEquals(TradeRequest.BuyToOpen, result.getOrderLeg1().getActionType());
    }

    @Test
    public void verticalFromTheStrategySelectorGivesTwoLegs() throws Exception {
        LogIn.as("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        StrategySelectorActivity selector = Robolectric.buildActivity(StrategySelectorActivity.class,
                StrategySelectorActivity.createIntent(context, StrategySelectorList.getDefaultStrategy())).setup().get();
        StandInLogIn.idleFor(200);
        ListView list = selector.findViewById(R.id.strategy_selector_list);
        StrategySelectorFragment.HeaderOrColumn vertical = null;
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StrategySelectorFragment.HeaderOrColumn row = (StrategySelectorFragment.HeaderOrColumn) list.getAdapter().getItem(i);
            if (row.strategy != null && row.strategy.getEnum() == StrategyType.STRATEGY_VERTICAL_CALL) {
                vertical = row;
                position = i;
            }
        }
        assertNotNull(vertical);
        shadowOf(list).performItemClick(position);
        selector.onBackPressed();
        StrategySelectorList.StrategyDO chosen = shadowOf(selector).getResultIntent().getParcelableExtra("strategy");
        assertEquals(StrategyType.STRATEGY_VERTICAL_CALL, chosen.getEnum());

        OptionPickerActivity picker = openPicker(chosen);
        assertEquals(View.GONE, picker.findViewById(R.id.option_error).getVisibility());
        StrategyChainBuilderResponse chain = XplatCoreLib.getXplatCore().getTradingApi().getStrategyForSymbol("AAPL",
                StrategyType.STRATEGY_VERTICAL_CALL, 1, 0, null, null);
        Base.postEvent(new StrategyChainCellClickEvent(chain.getStrategyChainList().get(0).getNodes().get(0), true, "AAPL"));
        StandInLogIn.idleFor(200);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        TradeRequest result = shadowOf(picker).getResultIntent().getParcelableExtra("tradeRequest");
        assertEquals(2, result.getLegs().size());
        assertEquals(TradeRequest.BuyToOpen, result.getOrderLeg1().getActionType());
        assertEquals(TradeRequest.SellToOpen, result.getOrderLeg2().getActionType());
    }
}
