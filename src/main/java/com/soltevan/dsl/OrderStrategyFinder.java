/*
 * Sets a request's strategy type from its number of legs and the asset code of its first leg.
 * OrderStateMachine uses the result to pick its start state.
 */
package com.soltevan.dsl;

public class OrderStrategyFinder {

    public static final String OPTION_ORDER_STRATEGY = "option";
    public static final String EQUITY_ORDER_STRATEGY = "equity";
    public static final String EQUITY_OPTION_ORDER_STRATEGY = "equityOption";
    public static final String OPTION_OPTION_ORDER_STRATEGY = "optionOption";

    public static void populateOrderStrategy(OrderRequest orderRequest) throws Exception {
        // The asset code is compared case-insensitively, so "e" counts as "E". Leg 2's asset type
        // is never checked, so any two legs whose first leg is "E" become equityOption.
        if (orderRequest.getOrderLegs().size() == 1 && orderRequest.getOrderLeg1().getAssetType().equalsIgnoreCase("E")) {
            orderRequest.setOrderStrategyType(EQUITY_ORDER_STRATEGY);
        } else if (orderRequest.getOrderLegs().size() == 1 && orderRequest.getOrderLeg1().getAssetType().equalsIgnoreCase("O")) {
            orderRequest.setOrderStrategyType(OPTION_ORDER_STRATEGY);
        } else if (orderRequest.getOrderLegs().size() == 2 && orderRequest.getOrderLeg1().getAssetType().equalsIgnoreCase("E")) {
            orderRequest.setOrderStrategyType(EQUITY_OPTION_ORDER_STRATEGY);
        } else if (orderRequest.getOrderLegs().size() == 2 && orderRequest.getOrderLeg1().getAssetType().equalsIgnoreCase("O")) {
            orderRequest.setOrderStrategyType(OPTION_OPTION_ORDER_STRATEGY);
        } else {
            // Zero legs, three or more legs, or any other code throws. validateOrderService
            // catches the exception.
            System.out.println("THROWING EXCEPTION");
            throw new Exception("Strategy not supported");
        }


    }
}
