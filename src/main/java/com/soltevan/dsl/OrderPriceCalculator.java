/*
 * Works out the screen state and default prices of an order request from its legs and order type,
 * and writes every result back into the request. calculatePriceVisibility first resets the show
 * and enable flags through calculateUIVisibility. It then turns on the price fields the order type
 * needs, picks price step sizes and fills an empty single-leg price from the leg's quote. For
 * multi-leg orders it also computes net ask and net bid and picks a net order type.
 * calculateGTDVisibility shows the good-till date for GTC time in force and keeps it between the
 * start of today and six months ahead, lowered further by option expirations.
 */
package com.soltevan.dsl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OrderPriceCalculator {
    /**
     * Price steps: a value under 1 moves by .0001, a value of 1 or more by .01.
     */
    private static final double ABOVE_DOLLAR_INCREMENT_VALUE = .01;
    private static final double SUB_DOLLAR_INCREMENT_VALUE = .0001;
    /**
     * Trailing-stop parameter steps: .01 for a dollar trail, 1 for a percent trail.
     */
    private static final double TRAILING_STOP_DOLLAR_INCREMENT_VALUE = .01;
    private static final double TRAILING_STOP_PERCENT_INCREMENT_VALUE = 1;
    /**
     * Makes a sell leg's quote subtract from the net ask and net bid.
     */
    private static final int SELL_DIRECTION = -1;
    /**
     * All GTD calendars are built in this zone, so midnight and end of day follow New York local
     * time, daylight saving included.
     */
    public static final TimeZone EST = TimeZone.getTimeZone("America/New_York");
    private static final String ORANGE = "ORANGE";
    public static void calculatePriceVisibility(OrderRequest orderRequest) {
        calculateUIVisibility(orderRequest);
        // Read once at the start, so the zero checks below see the caller's price even after the
        // multi-leg branch replaces it.
        double limitPrice =  orderRequest.getPrice();
        if(orderRequest.getOrderLegs().size() <=2) {
            OrderLeg leg1 = orderRequest.getOrderLeg1();
            if(orderRequest.getOrderType().equalsIgnoreCase("Limit") ||
                orderRequest.getOrderType().equalsIgnoreCase("Stop Limit") ||
                orderRequest.getOrderType().equalsIgnoreCase("Net Debit") ||
                orderRequest.getOrderType().equalsIgnoreCase("Net Credit")
            ) {
                orderRequest.setShowLimitPrice(true);
                // For example, a limit of 0.75 gets a step of .0001 and a limit of 12.40 gets a
                // step of .01.
                if(limitPrice < 1) {
                    orderRequest.setPriceIncrementValue(SUB_DOLLAR_INCREMENT_VALUE);
                } else if(limitPrice >= 1) {
                    orderRequest.setPriceIncrementValue(ABOVE_DOLLAR_INCREMENT_VALUE);
                }
            }
            double tstopDollar = orderRequest.getTstopDollar();
            System.out.println("T STOP DOLLAR: " + tstopDollar);
            if(orderRequest.getOrderType().equalsIgnoreCase("Trailing Stop %")
                || orderRequest.getOrderType().equalsIgnoreCase("Trailing Stop $")
            ){
                orderRequest.setShowStopParam(true);
            }
            double activationPrice =  orderRequest.getActivationPrice();

            if(orderRequest.getOrderType().equalsIgnoreCase("Stop Limit")
                    || orderRequest.getOrderType().equalsIgnoreCase("Stop Market")) {
                orderRequest.setShowActivationPrice(true);

                // Runs after the limit-price step, so for a Stop Limit order the activation price
                // decides the step: a limit of 0.50 with an activation of 2.00 ends with .01.
                if(activationPrice < 1) {
                    orderRequest.setPriceIncrementValue(SUB_DOLLAR_INCREMENT_VALUE);
                } else if(activationPrice >= 1) {
                    orderRequest.setPriceIncrementValue(ABOVE_DOLLAR_INCREMENT_VALUE);
                }
            }

            if(orderRequest.getOrderType().equalsIgnoreCase("Trailing Stop %")) {
                orderRequest.setStopParamIncrementValue(TRAILING_STOP_PERCENT_INCREMENT_VALUE);
            }

            if(orderRequest.getOrderType().equalsIgnoreCase("Trailing Stop $")) {
                orderRequest.setStopParamIncrementValue(TRAILING_STOP_DOLLAR_INCREMENT_VALUE);
            }

            // Only a single-leg order is filled: with no price, a buy takes the ask and a sell the
            // bid; a leg that is neither keeps a price of 0.
            if(leg1.isBuy() && orderRequest.getOrderLegs().size() < 2) {
                if(limitPrice == 0) {
                    orderRequest.setPrice(leg1.getAsk());
                }
                if(activationPrice == 0) {
                    orderRequest.setActivationPrice(0);
                }
                if(tstopDollar == 0) {
                    orderRequest.setTstopDollar(0);
                }
            }
            else if(leg1.isSell() && orderRequest.getOrderLegs().size() < 2){
                if(limitPrice == 0) {
                    orderRequest.setPrice(leg1.getBid());
                }
                if(activationPrice == 0) {
                    orderRequest.setActivationPrice(0);
                }
                if(tstopDollar == 0) {
                    orderRequest.setTstopDollar(0);
                }
            }
            System.out.println("T STOP DOLLAR SET BY FSM: " + orderRequest.getTstopDollar());
        }

        // Multi-leg orders hide and disable the instruction type, overriding what
        // calculateUIVisibility set.
        if(orderRequest.getOrderLegs().size() > 1) {
            orderRequest.setShowInstructionType(false);
            orderRequest.setEnableInstructionType(false);

            double netAsk = 0.00;
            double netBid = 0.00;

            // Net ask pays the ask on buys and receives the bid on sells, and net bid does the
            // reverse. Buying at ask 2.10 / bid 2.00 and selling at bid 1.20 / ask 1.30 gives net
            // ask 0.90 and net bid 0.70. Null legs are skipped, and a leg that is not a sell
            // counts as a buy.
            for (OrderLeg itOrderLeg : orderRequest.getOrderLegs())
                if (itOrderLeg != null) {
                    netAsk = netAsk + (itOrderLeg.isSell() ? (itOrderLeg.getBid() * SELL_DIRECTION) : itOrderLeg.getAsk());
                    netBid = netBid + (itOrderLeg.isSell() ? (itOrderLeg.getAsk() * SELL_DIRECTION) : itOrderLeg.getBid());
                }
            orderRequest.setNetAsk(netAsk);
            orderRequest.setNetBid(netBid);

            // The net order type is chosen only when no limit price was given: a negative net ask
            // gives Net Credit, a positive one Net Debit, and exactly 0 keeps the current type.
            if(limitPrice == 0){
                if(orderRequest.getNetAsk() < 0) {
                    orderRequest.setOrderType("Net Credit");
                    orderRequest.setShowLimitPrice(true);
                } else if (orderRequest.getNetAsk() > 0) {
                    orderRequest.setOrderType("Net Debit");
                    orderRequest.setShowLimitPrice(true);
                }
            }
            // The price becomes the net ask whether or not a limit price was given.
            orderRequest.setPrice(netAsk);
        }

        // swap net ask and net bid when the net ask is not positive
        if(orderRequest.getNetAsk() <=0) {
            // Also applies to single-leg orders, using whatever net values the request already
            // held; net ask -0.50 and net bid -0.70 become net ask -0.70 and net bid -0.50.
            double posValAsk = orderRequest.getNetAsk();
            orderRequest.setNetAsk(orderRequest.getNetBid());
            orderRequest.setNetBid(posValAsk);
        }

        // For an option strategy the first leg's own quotes replace the computed or swapped
        // values, so this step must stay last.
        if(orderRequest.getOrderStrategyType().equalsIgnoreCase("option")) {
            orderRequest.setNetAsk(orderRequest.getOrderLeg1().getAsk());
            orderRequest.setNetBid(orderRequest.getOrderLeg1().getBid());
        }
    }

    /**
     * Clears every flag, then shows order type, time in force and instruction type in both modes;
     * editing disables only the instruction type and each leg's action type. Limit, activation,
     * stop parameter and GTD fields stay hidden here, for the other methods to turn on.
     */
    private static void calculateUIVisibility(OrderRequest orderRequest) {
        orderRequest.setShowOrderType(false);
        orderRequest.setShowTifType(false);
        orderRequest.setShowInstructionType(false);
        orderRequest.setEnableOrderType(false);
        orderRequest.setEnableTifType(false);
        orderRequest.setEnableInstructionType(false);
        orderRequest.setEnableRoutingType(false);
        orderRequest.setShowGTDDate(false);
        orderRequest.setShowLimitPrice(false);
        orderRequest.setShowActivationPrice(false);
        orderRequest.setShowStopParam(false);
        orderRequest.setShowRoutingType(false);

        for (OrderLeg orderLeg : orderRequest.getOrderLegs()) {
            if(orderRequest.isEditOrder()) {
                orderLeg.setShowActionType(true);
                orderLeg.setEnableActionType(false);
            } else {
                orderLeg.setShowActionType(true);
                orderLeg.setEnableActionType(true);
            }
        }

        if(!orderRequest.isEditOrder()) {
            orderRequest.setShowOrderType(true);
            orderRequest.setShowTifType(true);
            orderRequest.setShowInstructionType(true);

            orderRequest.setEnableOrderType(true);
            orderRequest.setEnableTifType(true);
            orderRequest.setEnableInstructionType(true);
        } else {
            orderRequest.setShowOrderType(true);
            orderRequest.setEnableOrderType(true);
            orderRequest.setShowTifType(true);
            orderRequest.setEnableTifType(true);
            orderRequest.setShowInstructionType(true);
            orderRequest.setEnableInstructionType(false);
        }

        // Routing is shown and enabled only for new option orders; while editing it stays hidden.
        if(!orderRequest.isEditOrder() && orderRequest.getOrderStrategyType().equalsIgnoreCase("option")) {
            orderRequest.setEnableRoutingType(true);
            orderRequest.setShowRoutingType(true);
        }

        if(orderRequest.getOrderStrategyType().equalsIgnoreCase("option")
                && ORANGE.equalsIgnoreCase(orderRequest.getAccountType())) {
            orderRequest.setShowInstructionType(false);
        }
    }


    /**
     * Matching ignores case; any other time in force hides the date and leaves the stored date as
     * it is.
     */
    public static void calculateGTDVisibility(OrderRequest orderRequest) {
        if(orderRequest.getTifType().equalsIgnoreCase("GTC") || orderRequest.getTifType().equalsIgnoreCase("GTC+Ext")) {
            orderRequest.setShowGTDDate(true);
            validateGTD(orderRequest);
        } else {
            orderRequest.setShowGTDDate(false);
        }
    }

    /**
     * Bounds come from the current New York time on each call: the minimum is midnight today, the
     * default is now plus four months, and the maximum is 23:59:59.999 today plus six months. The
     * equity check, then every option leg, then the optionOption pair each can override the date
     * and maximum set before them.
     */
    private static void validateGTD(OrderRequest orderRequest) {
        Date gtdDate = orderRequest.getGTDDate();
        if (gtdDate != null) {
            DateFormat dateFormat = DateFormat.getInstance();
            dateFormat.setTimeZone(EST);
            dateFormat.format(gtdDate);
        }
        Calendar minDate = Calendar.getInstance(EST);
        System.out.println("DATE PASSED IN:" + gtdDate);
        System.out.println("MIN DATE: " + minDate.getTime());
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        minDate.set(Calendar.MILLISECOND, 0);
        Calendar defaultDate = Calendar.getInstance(EST);
        Calendar maxDate = Calendar.getInstance(EST);
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);
        maxDate.set(Calendar.MILLISECOND, 999);
        // Calendar.add clamps the day to the target month's length, so a month-end start can land
        // on an earlier day number.
        defaultDate.add(Calendar.MONTH, 4);
        maxDate.add(Calendar.MONTH, 6);
        orderRequest.setMaxGTD(maxDate.getTime());
        // A missing date becomes the default and is stored at once, so every later check here
        // compares against the default.
        if (gtdDate == null) {
            gtdDate = defaultDate.getTime();
            orderRequest.setGTDDate(gtdDate);
        }
        if (orderRequest.getOrderStrategyType().equalsIgnoreCase("equity")) {
            // An equity date out of range goes back to the four-month default, not to the nearest
            // bound.
            if (gtdDate.getTime() < minDate.getTimeInMillis() || gtdDate.getTime() > maxDate.getTimeInMillis()) {
                orderRequest.setGTDDate(defaultDate.getTime());
            } else {
                orderRequest.setGTDDate(gtdDate);
            }
        }
        // An option leg's expiration within the six-month bound pulls a later date down to it, a
        // date beyond the bound goes back to the four-month default, and a date before today is
        // lifted to the start of today. The maximum becomes the earlier of the expiration and the
        // six-month bound. Each leg compares against gtdDate, not against what earlier legs wrote,
        // so the last leg that applies wins.
        for (OrderLeg leg : orderRequest.getOrderLegs()) {
            if (leg.getAssetType().equalsIgnoreCase(OrderLeg.ASSET_TYPE_OPTION) && leg.getExpiration() != null) {
                if (leg.getExpiration().getTime() < gtdDate.getTime() && leg.getExpiration().getTime() <= maxDate.getTimeInMillis()) {
                    orderRequest.setGTDDate(leg.getExpiration());
                } else if (gtdDate.getTime() > maxDate.getTimeInMillis()) {
                    orderRequest.setGTDDate(defaultDate.getTime());
                } else if (gtdDate.getTime() < minDate.getTimeInMillis()) {
                    orderRequest.setGTDDate(minDate.getTime());
                }
                if(leg.getExpiration().getTime() > maxDate.getTimeInMillis()) {
                    orderRequest.setMaxGTD(maxDate.getTime());
                } else {
                    orderRequest.setMaxGTD(leg.getExpiration());
                }
            }
        }
        // Runs after the leg loop and can replace what it set. A leg with no expiration uses the
        // date parsed from its symbol. The earlier expiration, when it is under the six-month
        // bound, becomes the maximum, and also becomes the date unless gtdDate falls from midnight
        // today up to just before it; when both are past the bound, the equity rule applies. Equal
        // expirations that are not both past the bound change nothing here.
        if (orderRequest.getOrderStrategyType().equalsIgnoreCase("optionOption")) {
            Date ex1 = orderRequest.getOrderLeg1().getExpiration();
            Date ex2 = orderRequest.getOrderLeg2().getExpiration();
            if (ex1 == null) {
                ex1 = getOptionExpirationDate(orderRequest.getOrderLeg1().getSymbol());
            }
            if (ex2 == null) {
                ex2 = getOptionExpirationDate(orderRequest.getOrderLeg2().getSymbol());
            }
            if (ex1.getTime() < ex2.getTime() && ex1.getTime() < maxDate.getTimeInMillis()) {
                if (gtdDate.getTime() < ex1.getTime() && gtdDate.getTime() >= minDate.getTimeInMillis()) {
                    orderRequest.setGTDDate(gtdDate);
                } else {
                    orderRequest.setGTDDate(ex1);
                }
                orderRequest.setMaxGTD(ex1);
            } else if (ex1.getTime() > ex2.getTime() && ex2.getTime() < maxDate.getTimeInMillis()) {
                if (gtdDate.getTime() < ex2.getTime() && gtdDate.getTime() >= minDate.getTimeInMillis()) {
                    orderRequest.setGTDDate(gtdDate);
                } else {
                    orderRequest.setGTDDate(ex2);
                }
                orderRequest.setMaxGTD(ex2);
            } else if (ex1.getTime() > maxDate.getTimeInMillis() && ex2.getTime() > maxDate.getTimeInMillis()) {
                if (gtdDate.getTime() < minDate.getTimeInMillis() || gtdDate.getTime() > maxDate.getTimeInMillis()) {
                    orderRequest.setGTDDate(defaultDate.getTime());
                } else {
                    orderRequest.setGTDDate(gtdDate);
                }
                orderRequest.setMaxGTD(maxDate.getTime());
            }
        }
    }

    // Parses the MMddyy expiration that follows the '_' in an option symbol; falls back to the current date.
    public static Date getOptionExpirationDate(String optionSymbol) {
        // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
        // instead of failing, and the result is midnight in the JVM's default zone, not New York.
        SimpleDateFormat expDateFmt = new SimpleDateFormat("MMddyy", Locale.US);
        Date expDate;
        int expSeparatorPos = optionSymbol.indexOf("_");
        // A leading underscore or no underscore gives the current time; otherwise the text between
        // the first underscore and any second one must be longer than seven characters, and only
        // its first six are read.
        if (expSeparatorPos > 0) {
            String[] symbParts = optionSymbol.split("_");
            try {
                if (symbParts[1].length() > 7) {
                    expDate = expDateFmt.parse(symbParts[1].substring(0, 6));
                } else {
                    expDate = new Date();
                }
            } catch (ParseException e) {
                // A part that is not a valid date surfaces as an unchecked RuntimeException
                // wrapping the ParseException.
                throw new RuntimeException(e);
            }
        } else {
            expDate = new Date();
        }
        return expDate;
    }

}
