package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest;
import com.bralador.mobile3.mutualfunds.models.OrderDetails;
import com.bralador.mobile3.presenter.MutualFundTradeRequestUtil;
import com.bralador.mobile3.widget.ErrorEditText;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mutual fund orders: the trade ticket's fund form with its fund information, review and placing. */
@RunWith(RobolectricTestRunner.class)
public class MutualFundsTradeFormFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        // Robolectric's legacy AbsSpinner shadow reports every setSelection: TradeActivity's account
        // spinner would loop (see TradeActivityTest)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        BackEndServer.startShared();
    }

    @Test
    public void fundInformationThenBuyForAnAmountThenSellThePosition() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createMutualFundTradeIntent(context,
                MutualFundTradeRequestUtil.createBuyTradeRequest("VFIAX"))).setup().get();
        StandInLogIn.idleFor(1000);
        View form = ticket(activity).getView();
        assertEquals("VFIAX", text(form, R.id.fragment_mutual_funds_trade_form_search_symbol));
        assertEquals("$3,000.00", text(form, R.id.fragment_mutual_funds_trade_form_amount_rule_value));

        // fund information: the fund's fees and minimums from the server
        form.findViewById(R.id.fragment_mutual_funds_trade_form_fund_info_button).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(FundInformationActivity.class.getName(), info.getComponent().getClassName());
        FundInformationActivity fund = Robolectric.buildActivity(FundInformationActivity.class, info).setup().get();
        assertEquals("VFIAX", text(fund.getWindow().getDecorView(), R.id.fragment_fund_information_symbol));
        assertEquals("$3,000.00", text(fund.getWindow().getDecorView(), R.id.fragment_fund_information_initial_minimum_purchase_value));
        fund.finish();

        // buy $2,500 (estimated total includes the commission), review, place
        ErrorEditText amount = form.findViewById(R.id.fragment_mutual_funds_trade_form_amount_field);
        amount.getEditText().setText("2500");
        amount.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInLogIn.idleFor(800);
        assertEquals("-$2,549.99", text(form, R.id.fragment_mutual_funds_trade_form_total_value));
        form.findViewById(R.id.fragment_mutual_funds_trade_form_review_button).performClick();
        StandInLogIn.idleFor(800);
        View review = ticket(activity).getView();
        assertEquals("Buy $2,500.00 of VFIAX", text(review, R.id.fragment_mutual_funds_trade_review_fund_header));
        review.findViewById(R.id.fragment_mutual_funds_trade_review_place_order_button).performClick();
        StandInLogIn.idleFor(1000);
        assertEquals("Order submitted", ShadowToast.getTextOfLatestToast());
        OrderDetails bought = placedOrder(activity);
        assertEquals(MutualFundTradeRequest.Instruction.BUY, bought.getOrderLegCollection().get(0).getInstruction());
        assertEquals("VFIAX", bought.getOrderLegCollection().get(0).getInstrument().getSymbol());

        // sell: the ticket's action dropdown, closing the whole position
        TradeActivity seller = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createMutualFundTradeIntent(context,
                MutualFundTradeRequestUtil.createBuyTradeRequest("VFIAX"))).setup().get();
        StandInLogIn.idleFor(1000);
        View sellForm = ticket(seller).getView();
        Spinner action = sellForm.findViewById(R.id.fragment_mutual_funds_trade_form_dropdown);
        System.out.println("DBG action enabled " + action.isEnabled());
        action.setSelection(1);
        StandInLogIn.idleFor(800);
        dump(sellForm, "");
        sellForm.findViewById(R.id.fragment_mutual_funds_trade_form_review_button).performClick();
        StandInLogIn.idleFor(800);
        View sellReview = ticket(seller).getView();
        dump(sellReview, "");
        sellReview.findViewById(R.id.fragment_mutual_funds_trade_review_place_order_button).performClick();
        StandInLogIn.idleFor(1000);
        OrderDetails sold = placedOrder(seller);
        assertEquals(MutualFundTradeRequest.Instruction.SELL, sold.getOrderLegCollection().get(0).getInstruction());
        assertEquals(MutualFundTradeRequest.QuantityType.ALL_SHARES, sold.getOrderLegCollection().get(0).getQuantityType());
    }

    private static Fragment ticket(TradeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The order the ticket placed, read back from the server by the id the ticket hands to the orders screen. */
    private static OrderDetails placedOrder(TradeActivity activity) {
        Intent orders = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) orders = next;
        assertEquals(AccountDetailActivity.class.getName(), orders.getComponent().getClassName());
        String account = Base.getAccountManager().getSelectedAccount().getId();
        return ApiFactory.getInstance().getDigsApi().getOrderDetails(
                "v3/accounts/" + account + "/orders/" + orders.getExtras().get("extraOrderId"));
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
