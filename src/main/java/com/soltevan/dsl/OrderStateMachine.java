package com.soltevan.dsl;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates orders by walking the configured order states, starting from the
 * start state that matches the order strategy.
 * Validating of the Order is based on processState method
 */
public class OrderStateMachine {
	/**
	 * These keys must match currentState values in the loaded JSON, or validation does nothing.
	 */
	private final static String EQUITY_ORDER_STRATEGY_START_STATE = "100";
	private final static String OPTION_ORDER_STRATEGY_START_STATE = "500";
	private final static String EQUITY_OPTION_ORDER_STRATEGY_START_STATE = "1000";
	private final static String OPTION_OPTION_ORDER_STRATEGY_START_STATE = "1500";
	private final static String ORANGE_EQUITY_ORDER_STRATEGY_START_STATE = "ORANGE100";
	private final static String EDIT_EQUITY_ORDER_STRATEGY_START_STATE = "0000";
	private final static String EDIT_OPTION_ORDER_STRATEGY_START_STATE = "0100";
	private final static String EDIT_MULTI_LEG_ORDER_STRATEGY_START_STATE = "0200";
	private final static String ORANGE_EDIT_EQUITY_ORDER_STRATEGY_START_STATE = "ORANGE0000";
	
	private final static String ORANGE = "ORANGE";
	private OrderStates orderStates;

	public OrderStateMachine() {
		this.orderStates = OrderStates.getInstance();
	}

	/**
	 * This funtion validates the input Order in place
	 * 
	 * @param request
	 *            the Order from class OrdersRequest with all required legs
	 * @see OrderLeg
	 */
	public void validateOrderRequest(final OrderRequest request) {
		// Stays empty when the strategy matches no branch. Lookup then normally finds no state and
		// nothing is validated.
		String startState = "";

		// More than two legs skips validation entirely; only the existing error message is
		// printed.
		if ((request.getOrderLegs().size() <= 2) && (!request.isEditOrder())) {
			if (request.getOrderStrategyType().equalsIgnoreCase("equity")) {
				// The constant is the receiver, so a null account type simply takes the non-ORANGE
				// path.
				if (ORANGE.equalsIgnoreCase(request.getAccountType())) {
					startState = ORANGE_EQUITY_ORDER_STRATEGY_START_STATE;
				} else {
					startState = EQUITY_ORDER_STRATEGY_START_STATE;
				}
			} else if (request.getOrderStrategyType().equalsIgnoreCase("option")) {
				startState = OPTION_ORDER_STRATEGY_START_STATE;
			} else if (request.getOrderStrategyType().equalsIgnoreCase("equityOption")) {
				startState = EQUITY_OPTION_ORDER_STRATEGY_START_STATE;
			} else if (request.getOrderStrategyType().equalsIgnoreCase(
					"optionOption")) {
				startState = OPTION_OPTION_ORDER_STRATEGY_START_STATE;
			}
			OrderState orderState = orderStates.getOrderState(startState);
			// A missing start state leaves the request unvalidated and reports no error.
			if (orderState != null) {
				processState(orderState, request);
			}
		} else if ((request.getOrderLegs().size() <= 2) && (request.isEditOrder())) {
			if (request.getOrderStrategyType().equalsIgnoreCase("equity")) {
				if (ORANGE.equalsIgnoreCase(request.getAccountType())) {
					startState = ORANGE_EDIT_EQUITY_ORDER_STRATEGY_START_STATE;
				} else {
					startState = EDIT_EQUITY_ORDER_STRATEGY_START_STATE;
				}
			} else if (request.getOrderStrategyType().equalsIgnoreCase(
					"option")) {
				startState = EDIT_OPTION_ORDER_STRATEGY_START_STATE;
			} else if (request.getOrderStrategyType().equalsIgnoreCase(
					"equityOption") || request.getOrderStrategyType()
					.equalsIgnoreCase("optionOption")) {
				// Both two-leg strategies share one edit start state.
				startState = EDIT_MULTI_LEG_ORDER_STRATEGY_START_STATE;
			}

			OrderState orderState = orderStates.getOrderState(startState);
			if (orderState != null) {
				processState(orderState, request);
			}
		} else {
			System.out.println("E_MESSAGE FROM STATE MACHINE: "
					+ request.getErrorMessage());
		}
	}

	/**
	 * Goes through the fields in the order request which have values stored in
	 * the ORDER_STATES Checks the values and populates the fields which can be
	 * decided Using the the event value passed to the module
	 * 
	 * @param state
	 *            the current state
	 * @param request
	 *            the Order from class OrdersRequest
	 * @see OrderLeg
	 */
	private void processState(OrderState state, OrderRequest request) {

		// A missing value, or one outside this state's possible values, is replaced by the state's
		// default and written back into the request.
		String eventValue = request.getFieldValue(state.getField());
		if (eventValue == null
				|| !state.getPossibleValues().contains(eventValue)) {
				eventValue = state.getDefaultValue();
				request.setFieldValue(state.getField(), eventValue);
		}

		// Price visibility is recalculated only once orderType has resolved to a non-null value.
		if (state.getField().equalsIgnoreCase("orderType")) {
			if (eventValue != null) {
				OrderPriceCalculator.calculatePriceVisibility(request);
			}
		}

		if (state.getField().equalsIgnoreCase("tifType")) {
			OrderPriceCalculator.calculateGTDVisibility(request);
		}
		
		ArrayList<String> newPossibleValuesForField = state.getPossibleValues();
		request.setPossibleValuesForField(state.getField(),
				newPossibleValuesForField);
		// The walk follows the transition keyed by the resolved value, and ends when none matches.
		// Each step recurses, so the state graph must have no cycle reachable from a start state.
		if (state.getNextState().containsKey(eventValue)) {
			OrderState newState = orderStates.getOrderState(state
					.getNextState().get(eventValue));
			if (newState != null) {
				processState(newState, request);
			}
		}
		return;
	}
}
