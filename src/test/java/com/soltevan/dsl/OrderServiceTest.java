/*
 * Loads a JSON state table into OrderService once through its static configuration, so every test
 * shares it. The edit test replaces that table with a single 0200 state. Requests are built with
 * the request helper and passed to validateOrderService, which fills in the request it is given
 * and also returns it. The tests check the strategy taken from the legs, defaults for values the
 * states do not offer, option lists, price visibility and increment, the starting price taken from
 * the bid or ask, net quotes of two-leg spreads, good-till dates and routing. They also call
 * OrderPriceCalculator and createValidApiOrderString directly, and the API string shows account 42
 * and client order id 7.
 */
package com.soltevan.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The order validation service: the strategy finder picks the state machine's start state from the
 * legs, and the machine walks the configured states, filling defaults and the price rules.
 */
public class OrderServiceTest {
    /** Equity: order type (start 100) then time in force; option: order type (500) then routing. */
    private static final String STATES = "{\"orderStates\":["
            + "{\"currentState\":\"100\",\"field\":\"orderType\",\"possibleValues\":[\"Market\",\"Limit\",\"Stop Market\",\"Stop Limit\"],"
            + "\"defaultValue\":\"Market\",\"nextState\":{\"Market\":\"101\",\"Limit\":\"101\",\"Stop Limit\":\"101\"}},"
            + "{\"currentState\":\"101\",\"field\":\"tifType\",\"possibleValues\":[\"Day\",\"GTC\"],\"defaultValue\":\"Day\",\"nextState\":{}},"
            + "{\"currentState\":\"500\",\"field\":\"orderType\",\"possibleValues\":[\"Market\",\"Limit\"],"
            + "\"defaultValue\":\"Limit\",\"nextState\":{\"Limit\":\"501\"}},"
            + "{\"currentState\":\"501\",\"field\":\"routingType\",\"possibleValues\":[\"Smart\",\"CBOE\"],\"defaultValue\":\"Smart\",\"nextState\":{}},"
            + "{\"currentState\":\"1500\",\"field\":\"orderType\",\"possibleValues\":[\"Net Debit\",\"Net Credit\",\"Market\"],"
            + "\"defaultValue\":\"Net Debit\",\"nextState\":{}}"
            + "]}";

    @BeforeClass
    public static void configure() {
        // Runs once before the class's tests, so each test starts from this table unless a test
        // replaces it.
        OrderService.configureStateMachineForInputStream(new ByteArrayInputStream(STATES.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /**
     * Only the order type, time in force, price and legs vary. The legs go into a new ArrayList,
     * and every other field is zero or null.
     */
    private static OrderRequest request(String orderType, String tif, double price, OrderLeg... legs) {
        return new OrderRequest("42", 7, 0, 0, null, orderType, tif, null, null, price, 0, 0, 0, 0, 0, null,
                new ArrayList<>(Arrays.asList(legs)), null);
    }

    @Test
    public void strategyFinderNamesTheStrategyByLegCountAndFirstLegsAssetAndRefusesOthers() throws Exception {
        // Leg arguments are read here as symbol, asset, bid, ask, action and quantity. The
        // lowercase "e" still gives the equity strategy.
        OrderLeg equity = new OrderLeg("MSFT", "e", 10, 11, OrderLeg.ACTION_TYPE_BUY, 5);
        OrderLeg option = new OrderLeg("MSFT_121826C400", "O", 1, 2, OrderLeg.ACTION_TYPE_SELL_TO_OPEN, 1);
        OrderRequest single = request("Limit", "Day", 0, equity);
        OrderStrategyFinder.populateOrderStrategy(single);
        assertEquals(OrderStrategyFinder.EQUITY_ORDER_STRATEGY, single.getOrderStrategyType());
        OrderRequest covered = request("Limit", "Day", 0, equity, option);
        OrderStrategyFinder.populateOrderStrategy(covered);
        assertEquals(OrderStrategyFinder.EQUITY_OPTION_ORDER_STRATEGY, covered.getOrderStrategyType());
        // The same two legs in the other order give the option-option strategy, so the first leg's
        // asset decides.
        OrderRequest spread = request("Limit", "Day", 0, option, equity);
        OrderStrategyFinder.populateOrderStrategy(spread);
        assertEquals(OrderStrategyFinder.OPTION_OPTION_ORDER_STRATEGY, spread.getOrderStrategyType());

        // three legs: the service reports the finder's refusal on the request
        OrderRequest three = new OrderService().validateOrderService(request("Limit", "Day", 0, equity, option, option));
        assertFalse(three.getIsValid());
        assertEquals("THIS ORDER IS NOT VALID: Strategy not supported", three.getErrorMessage());
        // no leg list at all
        OrderRequest none = new OrderService().validateOrderService(new OrderRequest("42", 7, 0, 0, null, "Limit", "Day",
                null, null, 0, 0, 0, 0, 0, 0, null, null, null));
        assertEquals("Needs at least one leg", none.getErrorMessage());
    }

    @Test
    public void equityOrderTakesTheDefaultsOfItsStatesAndTheAskAsLimitPrice() {
        // an order type the states do not offer is replaced by the state's default ...
        OrderRequest market = new OrderService().validateOrderService(
                request("Bogus", null, 0, new OrderLeg("MSFT", "E", 10.00, 10.05, OrderLeg.ACTION_TYPE_BUY, 5)));
        assertTrue(market.getIsValid());
        assertEquals("Market", market.getOrderType());
        // The offered order types are state 100's possibleValues in table order.
        assertEquals(Arrays.asList("Market", "Limit", "Stop Market", "Stop Limit"), market.getOrderTypeOptions());
        assertFalse(market.showLimitPrice());
        assertEquals("Day", market.getTifType());
        assertFalse(market.showGTDDate());

        // ... a limit buy of sub-dollar stock shows the price, steps by 0.0001, starts at the ask
        OrderRequest limit = new OrderService().validateOrderService(
                request("Limit", "GTC", 0, new OrderLeg("PENNY", "E", 0.50, 0.52, OrderLeg.ACTION_TYPE_BUY, 100)));
        assertTrue(limit.showLimitPrice());
        assertEquals(0.0001, limit.getPriceIncrementValue(), 1e-9);
        assertEquals(0.52, limit.getPrice(), 1e-9);
        // GTC shows the date, four months ahead by default, at most six
        assertTrue(limit.showGTDDate());
        // The expected date uses the same EST calendar as the calculator. The one-minute tolerance
        // covers the time between validation and this line.
        Calendar fourMonths = Calendar.getInstance(OrderPriceCalculator.EST);
        fourMonths.add(Calendar.MONTH, 4);
        assertEquals(fourMonths.getTimeInMillis(), limit.getGTDDate().getTime(), 60_000);
        assertTrue(limit.getMaxGTD().after(limit.getGTDDate()));

        // a sell starts at the bid
        OrderRequest sell = new OrderService().validateOrderService(
                request("Limit", "Day", 0, new OrderLeg("MSFT", "E", 10.00, 10.05, OrderLeg.ACTION_TYPE_SELL, 5)));
        assertEquals(10.00, sell.getPrice(), 1e-9);
    }

    @Test
    public void optionOrderOpensRoutingAndTwoLegOrdersPriceTheirNet() {
        // A null order type on an option leg starts at state 500 and takes its default, Limit.
        // Limit leads to state 501, whose default is Smart routing.
        OrderRequest option = new OrderService().validateOrderService(
                request(null, "Day", 0, new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1)));
        assertEquals("Limit", option.getOrderType());
        assertEquals("Smart", option.getRoutingType());
        assertTrue(option.showRoutingType());
        // With one leg, the net quotes are just that leg's ask and bid.
        assertEquals(2.50, option.getNetAsk(), 1e-9);
        assertEquals(2.40, option.getNetBid(), 1e-9);

        // buying at 2.50/2.40 and selling at 1.00/1.10: a net debit of 1.50 (bid 1.30)
        OrderRequest debit = new OrderService().validateOrderService(request("Net Debit", "Day", 0,
                new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1),
                new OrderLeg("MSFT_121826C410", "O", 1.00, 1.10, OrderLeg.ACTION_TYPE_SELL_TO_OPEN, 1)));
        assertEquals("Net Debit", debit.getOrderType());
        assertEquals(1.50, debit.getNetAsk(), 1e-9);
        assertEquals(1.30, debit.getNetBid(), 1e-9);
        assertEquals(1.50, debit.getPrice(), 1e-9);
        assertFalse(debit.showInstructionType());

        // the reverse spread is a credit (net ask -1.30, net bid -1.50), priced at its net ask; its
        // net quotes are then swapped
        OrderRequest credit = new OrderService().validateOrderService(request("Net Debit", "Day", 0,
                new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_SELL_TO_OPEN, 1),
                new OrderLeg("MSFT_121826C410", "O", 1.00, 1.10, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1)));
        // Net Debit was requested, but the negative net makes the order a credit. Its price is
        // -1.30, which is 1.10 minus 2.40.
        assertEquals("Net Credit", credit.getOrderType());
        assertEquals(-1.50, credit.getNetAsk(), 1e-9);
        assertEquals(-1.30, credit.getNetBid(), 1e-9);
        assertEquals(-1.30, credit.getPrice(), 1e-9);
    }

    @Test
    public void apiStringCarriesOnlyTheFieldsTheOrderTypeUses() {
        OrderRequest limit = new OrderService().validateOrderService(
                request("Limit", "Day", 12.5, new OrderLeg("MSFT", "E", 12.40, 12.60, OrderLeg.ACTION_TYPE_BUY, 10)));
        // Fields are joined by "~" in a fixed order, ending with the account. Type and time in
        // force are lowercase, the equity price has four decimals, and the quantity comes from the
        // leg.
        assertEquals("clientorderid=7~expire=day~price=12.5000~ordtype=limit~quantity=10~action=buy~symbol=MSFT~accountid=42",
                OrderService.createValidApiOrderString(limit));

        OrderRequest market = new OrderService().validateOrderService(
                request("Market", "Day", 12.5, new OrderLeg("MSFT", "E", 12.40, 12.60, OrderLeg.ACTION_TYPE_SELL_SHORT, 3)));
        // A market order leaves out price even though 12.5 was given, and SELL_SHORT is written as
        // sellshort.
        assertEquals("clientorderid=7~expire=day~ordtype=market~quantity=3~action=sellshort~symbol=MSFT~accountid=42",
                OrderService.createValidApiOrderString(market));

        OrderRequest spread = new OrderService().validateOrderService(request("Net Debit", "Day", 0,
                new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 2),
                new OrderLeg("MSFT_121826C410", "O", 1.00, 1.10, OrderLeg.ACTION_TYPE_SELL_TO_OPEN, 2)));
        // The spread's price is its computed net ask, written with two decimals. The second leg
        // adds action2 and symbol2.
        assertEquals("clientorderid=7~expire=day~price=1.50~ordtype=net_debit~quantity=2~action=buytoopen~symbol=MSFT_121826C400"
                + "~action2=selltoopen~symbol2=MSFT_121826C410~accountid=42", OrderService.createValidApiOrderString(spread));
    }

    @Test
    public void optionExpirationIsReadFromTheSymbolAndCapsTheGoodTillDate() {
        Calendar exp = Calendar.getInstance();
        // The six digits after the underscore are read as month, day and year: 12, 18, 26.
        exp.setTime(OrderPriceCalculator.getOptionExpirationDate("MSFT_121826C400"));
        assertEquals(2026, exp.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, exp.get(Calendar.MONTH));
        assertEquals(18, exp.get(Calendar.DAY_OF_MONTH));

        // a GTC option order of a leg expiring in ten days: the date and its maximum are the expiration
        Calendar tenDays = Calendar.getInstance(OrderPriceCalculator.EST);
        tenDays.add(Calendar.DAY_OF_MONTH, 10);
        // This constructor also takes an expiry date, set ten days ahead. The strategy is set by
        // hand because the calculator is called without validation.
        OrderLeg leg = new OrderLeg("MSFT_010127C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1,
                tenDays.getTime(), 400, 100);
        OrderRequest gtc = request("Limit", "GTC", 2.45, leg);
        gtc.setOrderStrategyType("option");
        OrderPriceCalculator.calculateGTDVisibility(gtc);
        assertTrue(gtc.showGTDDate());
        // Both the date and its maximum become the leg's expiry, since it comes before the
        // four-month default.
        assertEquals(tenDays.getTime(), gtc.getGTDDate());
        assertEquals(tenDays.getTime(), gtc.getMaxGTD());
        Date day = gtc.getGTDDate();
        assertTrue(day.getTime() > System.currentTimeMillis());
    }

    @Test
    public void accountTypeOfTheFullConstructorHidesTheInstructionOfAnOrangeOptionOrder() {
        // The last argument of the full constructor is the account type.
        OrderRequest orange = new OrderRequest("42", 7, 0, 0, null, null, null, false, false, "Day", null, false, false,
                null, null, false, false, null, null, false, false, 0, 0, 0, 0, 0, 0, null, false, false, false, false,
                new ArrayList<>(Arrays.asList(new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1))),
                "ORANGE");
        // The returned request is ignored; the assertion reads the same object, which validation
        // changed in place.
        new OrderService().validateOrderService(orange);
        assertFalse(orange.showInstructionType());
    }

    @Test
    public void optionOrderRecalculatedAsAnEditHidesRouting() {
        OrderRequest option = new OrderService().validateOrderService(
                request(null, "Day", 0, new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1)));
        assertTrue(option.showRoutingType());
        // A server order id makes the recalculation treat the order as an edit, which disables and
        // hides routing.
        option.setServerOrderId(99);
        OrderPriceCalculator.calculatePriceVisibility(option);
        assertFalse(option.enableRoutingType());
        assertFalse(option.showRoutingType());
    }

    @Test
    public void editedTwoLegOrderOffersEachLegOnlyItsOwnAction() {
        // Replaces the shared table with one state, 0200, offering only the two net types. This
        // table remains for any test that runs later.
        OrderService.configureStateMachineForInputStream(new ByteArrayInputStream(("{\"orderStates\":[{\"currentState\":\"0200\","
                + "\"field\":\"orderType\",\"possibleValues\":[\"Net Debit\",\"Net Credit\"],\"defaultValue\":\"Net Debit\",\"nextState\":{}}]}")
                .getBytes(StandardCharsets.ISO_8859_1)));
        OrderRequest edit = request("Net Debit", "Day", 1.50,
                new OrderLeg("MSFT_121826C400", "O", 2.40, 2.50, OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1),
                new OrderLeg("MSFT_121826C410", "O", 1.00, 1.10, OrderLeg.ACTION_TYPE_SELL_TO_OPEN, 1));
        edit.setServerOrderId(99);
        new OrderService().validateOrderService(edit);
        // In an edit, each leg's action list holds only the action it already has.
        assertEquals(Arrays.asList(OrderLeg.ACTION_TYPE_BUY_TO_OPEN), edit.getOrderLeg1().getActionTypeOptions());
        assertEquals(Arrays.asList(OrderLeg.ACTION_TYPE_SELL_TO_OPEN), edit.getOrderLeg2().getActionTypeOptions());
    }

    @Test
    public void gtcOrderWithoutDateSendsNoExpiryDate() throws Exception {
        OrderRequest gtc = request("Limit", "GTC", 12.5, new OrderLeg("MSFT", "E", 12.40, 12.60, OrderLeg.ACTION_TYPE_BUY, 10));
        // Without validation no good-till date is set, so expire=gtc goes out with no date field.
        OrderStrategyFinder.populateOrderStrategy(gtc);
        assertEquals("clientorderid=7~expire=gtc~price=12.5000~ordtype=limit~quantity=10~action=buy~symbol=MSFT~accountid=42",
                OrderService.createValidApiOrderString(gtc));
    }

    @Test
    public void optionGoodTillDateBeyondSixMonthsGoesBackToTheDefault() {
        Calendar eightMonths = Calendar.getInstance(OrderPriceCalculator.EST);
        eightMonths.add(Calendar.MONTH, 8);
        Calendar sevenMonths = Calendar.getInstance(OrderPriceCalculator.EST);
        sevenMonths.add(Calendar.MONTH, 7);
        OrderRequest gtc = request("Limit", "GTC", 2.45, new OrderLeg("MSFT_010127C400", "O", 2.40, 2.50,
                OrderLeg.ACTION_TYPE_BUY_TO_OPEN, 1, eightMonths.getTime(), 400, 100));
        gtc.setOrderStrategyType("option");
        // A requested date seven months out, with the leg expiring at eight months.
        gtc.setGTDDate(sevenMonths.getTime());
        OrderPriceCalculator.calculateGTDVisibility(gtc);
        // The calculator keeps the date within its maximum by putting it back to the four-month
        // default, as the next check shows.
        assertFalse(gtc.getGTDDate().after(gtc.getMaxGTD()));
        Calendar fourMonths = Calendar.getInstance(OrderPriceCalculator.EST);
        fourMonths.add(Calendar.MONTH, 4);
        assertEquals(fourMonths.getTimeInMillis(), gtc.getGTDDate().getTime(), 60_000);
    }
}
