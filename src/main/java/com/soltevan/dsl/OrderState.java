package com.soltevan.dsl;

import java.util.ArrayList;
import java.util.Map;

/**
 * One state of the order state machine, read by Gson from an element of the "orderStates" array:
 * the order field it sets, the values that field may take, the value used when the request holds
 * none of them, and the state to go to next for each value.
 */
public class OrderState {

	private String currentState;
	private String field;
	private ArrayList<String> possibleValues;
	private String defaultValue;
	private Map<String, String> nextState;

	public String getCurrentState() {
		return currentState;
	}

	public String getField() {
		return field;
	}

	public ArrayList<String> getPossibleValues() {
		return possibleValues;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public Map<String, String> getNextState() {
		return nextState;
	}
}
