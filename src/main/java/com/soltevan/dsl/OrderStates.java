package com.soltevan.dsl;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Singleton registry of order states parsed from JSON, keyed by their
 * current state.
 */
public final class OrderStates {
	/**
	 * The map is static, so all instances share it. Loads only add or replace entries and never
	 * clear them.
	 */
	private final static JSONValidation VALIDATE_JSON = new JSONValidation();
	private final static HashMap<String, OrderState> ORDER_STATE_HASH_MAP = new HashMap<String, OrderState>();
	private static OrderStates instance = null;

	protected OrderStates() {
	}

	/**
	 * This method return Instance from OrderStates class
	 * 
	 */
	public synchronized static OrderStates getInstance() {
		if (instance == null) {
			instance = new OrderStates();
		}
		return instance;
	}

	/**
	 * This method is used for JSON parsing using object and array then pass the
	 * value to addOrderStateToMap
	 * 
	 * @param ordStatesIn
	 *            the stream containing the order states JSON
	 */

	public void loadOrderStatesFromInputStream(final InputStream ordStatesIn) {
		String result = null;
		try {
			// The input is decoded as ISO-8859-1 and each line is rejoined with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ordStatesIn, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (Exception e) {
			System.out.println("Error converting result " + e.toString());
		} finally {
			try {
				ordStatesIn.close();
			} catch (Exception e) {
				System.out.println("Error closing stream " + e.toString());
			}
		}

		try {

			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parser.parse(result);
			// The JSON must be a top-level object holding an "orderStates" array. A missing key
			// throws NullPointerException, which is not caught here.
			JSONArray orderStates = (JSONArray) jsonObject.get("orderStates");

			Gson gson = new Gson();

			for (int i = 0; i < orderStates.size(); i++) {
				// Each element is turned back into JSON text and mapped onto OrderState by Gson.
				OrderState orderState = gson.fromJson(orderStates.get(i)
						.toString(), OrderState.class);
				String currentState = orderState.getCurrentState();
				// When two states share a currentState, the later one wins.
				addOrderStateToMap(currentState, orderState);
			}
		} catch (ParseException e) {
			System.out.println("Error parsing data " + e.toString());
			System.out.println("error on parse data in jsonparser.java");
			throw new IllegalStateException("Error parsing order states", e);
		}
	}

	/**
	 * This method is used for JSON parsing using object and array then pass the
	 * value to addOrderStateToMap
	 * 
	 * @param filePath
	 *            the path of the order states JSON file
	 */

	public void loadOrderStatesFromFile(final String filePath) {

		try {
			// JSON parser object to parse read file
			if (VALIDATE_JSON.isJSONValid(filePath)) {
				FileReader reader = new FileReader(filePath);
				JSONParser jsonParser = new JSONParser();
				// JSON object
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonParser.parse(reader);
				} finally {
					reader.close();
				}

				// JSON array object
				JSONArray orderStates = (JSONArray) jsonObject
						.get("orderStates");

				Gson gson = new Gson();

				// iterating all orderStates objects and convert each to an
				// OrderState object, then pass the currentState and OrderState
				// object to addOrderStateToMap

				for (int i = 0; i < orderStates.size(); i++) {
					OrderState orderState = gson.fromJson(orderStates.get(i)
							.toString(), OrderState.class);
					String currentState = orderState.getCurrentState();
					addOrderStateToMap(currentState, orderState);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new IllegalStateException("Order states file is missing the orderStates array", e);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used for add orderStates to the map
	 * 
	 * @param currentState
	 *            key from HashMap
	 * @param orderState
	 *            value from HashMap (OrderState object)
	 */
	private static void addOrderStateToMap(final String currentState,
			final OrderState orderState) {
		ORDER_STATE_HASH_MAP.put(currentState, orderState);
	}

	/**
	 * This method is used for getOrderState from HashMap
	 * 
	 * @param state
	 *            the key of the wanted OrderState
	 */
	public OrderState getOrderState(final String state) {
		OrderState orderState = null;
		// Every pass repeats the same lookup, so the result equals a single get. With an empty map
		// the loop does not run and null is returned.
		for (int i = 0; i < ORDER_STATE_HASH_MAP.size(); i++) {
			if (ORDER_STATE_HASH_MAP != null
					&& ORDER_STATE_HASH_MAP.containsKey(state)) {
				orderState = ORDER_STATE_HASH_MAP.get(state);
			}

		}
		return orderState;
	}

	/**
	 * This method is used for getOrderStates from the map
	 */
	public HashMap<String, OrderState> getOrderStates() {
		// Returns the live shared map, so changes made through it affect every lookup.
		return ORDER_STATE_HASH_MAP;
	}

	/**
	 * This method is used for print the value from HASHMAP
	 */
	public void printOrderStates() {
		for (String key : ORDER_STATE_HASH_MAP.keySet()) {
			String keyVal = key.toString();
			String value = ORDER_STATE_HASH_MAP.get(keyVal).toString();
			System.out.println(value);
		}
	}
}
