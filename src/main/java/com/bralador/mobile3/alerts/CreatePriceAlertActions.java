package com.bralador.mobile3.alerts;

import com.bralador.xplat.core.PriceAlert;

import javax.annotation.CheckForNull;

/**
 * Interface for woven components that live inside CreatePriceAlertFragment to communicate to the containing activity
 */
public interface CreatePriceAlertActions {

	/**
	 * Called with the symbol the user picked for the alert.
	 */
	public void onSymbolSelected(String symbol);

	/**
	 * priceAlert may be null, as marked; the remaining arguments are always passed.
	 */
	public void onCreateAlert(@CheckForNull PriceAlert priceAlert, boolean[] conditionMatrix, boolean sendEmail, boolean sendPush);

	public void onAlertChange(PriceAlert priceAlert);
}
