package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.OptionPickerActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The option picker's leg boxes when it edits a ticket's legs: at most two legs, a leg's delete, a new pick. */
@RunWith(RobolectricTestRunner.class)
public class OptionPickerFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void editedLegsHoldAtMostTwoAndADeletedLegMakesRoomForANewPick() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        // two calls of the chain's first series (its dates follow today's)
        java.util.List<com.bralador.xplat.core.OptionPairs> pairs = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi())
                .chain("AAPL").getChain().getOptionSeriesMonth().get(0).getOptionPairs();
        String second = pairs.get(5).getCall().getBase().getSymbol();
        ArrayList<TradeRequest.TradeLeg> legs = new ArrayList<>();
        legs.add(new TradeRequest.TradeLeg(pairs.get(4).getCall().getBase().getSymbol(), "Buy To Open"));
        legs.add(new TradeRequest.TradeLeg(second, "Sell To Open"));
        // the ticket's "edit legs": mode 3 on the chain
        OptionPickerActivity activity = Robolectric.buildActivity(OptionPickerActivity.class, OptionPickerActivity.createIntent(
                context, "AAPL", true, 3, new TradeRequest(legs), StrategySelectorList.getDefaultStrategy(), null, 0, 0, 0,
                OptionPickerFragment.CHAIN)).setup().get();
        TableView table = activity.findViewById(R.id.table);
        StandInLogIn.waitFor(() -> table.getTableAdapter() instanceof OptionChainTreeAdapter);
        ViewGroup boxes = activity.findViewById(R.id.trade_legs_layout);
        assertEquals(2, legBoxes(boxes).size());

        // a third pick is refused
        View ask = callAsk(table);
        ask.performClick();
        StandInLogIn.runDue();
        assertEquals(context.getString(R.string.delete_option_leg_text), ShadowToast.getTextOfLatestToast());
        assertEquals(2, legBoxes(boxes).size());

        // deleting the first leg leaves the second
        legBoxes(boxes).get(0).findViewById(R.id.image_icn).performClick();
        StandInLogIn.runDue();
        assertEquals(1, legBoxes(boxes).size());

        // now the pick is added as the second leg and the picker stays open
        callAsk(table).performClick();
        StandInLogIn.runDue();
        assertEquals(2, legBoxes(boxes).size());
        assertFalse(activity.isFinishing());

        // back hands the edited legs to the ticket
        activity.onBackPressed();
        TradeRequest edited = shadowOf(activity).getResultIntent().getParcelableExtra("tradeRequest");
        assertEquals(2, edited.getLegs().size());
        assertEquals(second, edited.getLegs().get(0).getTicker());
        assertEquals("Sell To Open", edited.getLegs().get(0).getActionType());
        assertTrue(edited.getLegs().get(1).getTicker().startsWith("AAPL_"));
        assertEquals("Buy To Open", edited.getLegs().get(1).getActionType());
    }

    /** The leg boxes (not the spacers or dotted placeholders): those with a delete icon. */
    private static java.util.List<View> legBoxes(ViewGroup boxes) {
        java.util.List<View> found = new ArrayList<>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            View box = boxes.getChildAt(i);
            if (box.findViewById(R.id.image_icn) != null && box.findViewById(R.id.image_icn).getTag() != null) found.add(box);
        }
        return found;
    }

    /** The ask of the first call of the open series, as the table draws it. */
    private static View callAsk(TableView table) {
        int row = 0;
        while (!(table.getItem(row) instanceof OptionChainTreeAdapter.OptionPairWrapper)) row++;
        View rowView = table.getAdapter().getView(row + table.getHeaderViewsCount(), null, table);
        return cell(rowView, "call_ask").findViewById(android.R.id.text1);
    }

    private static View cell(View view, String column) {
        if (column.equals(view.getTag(R.id.table_column_name))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), column);
                if (found != null) return found;
            }
        }
        return null;
    }
}
