/*
 * Carries one symbol string, fixed at construction and read back through its getter.
 */
package com.bralador.mobile.tdachart.ui;

public class SymbolSetEvent {
	private String mSymbol;
	
	public SymbolSetEvent(String symbol) {
		mSymbol = symbol;
	}
	
	public String getSymbol() {
		return mSymbol;
	}
}
