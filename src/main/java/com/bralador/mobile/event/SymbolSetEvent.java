package com.bralador.mobile.event;

/**
 * Carries the symbol that has been set.
 */
public class SymbolSetEvent {
    /**
     * Symbol is stored as given; a null symbol is not rejected.
     */
    private String mSymbol;

    public SymbolSetEvent(String symbol) {
        this.mSymbol = symbol;
    }

    public String getSymbol() {
        return mSymbol;
    }
}
