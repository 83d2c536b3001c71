/*
 * Declares what a quotable item exposes: asset-kind checks, its symbol, its quote in general and
 * typed forms, bond info and account.
 */
package com.bralador.mobile.model;

public interface Quoteable {

    boolean isStock();
    boolean isFund();
    boolean isBond();
    boolean isFuture();
    boolean isOption();
    String getSymbol();
    boolean hasQuote();
    Quote getQuote();
    Quote.Stock getStockQuote() ;
    Quote.Option getOptionQuote(); 
    BondInfoWrapper getBondInfo();
    LoginSession.Account getAccount(); 
}
