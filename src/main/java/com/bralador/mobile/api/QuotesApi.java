/*
 * Declares snapshot and real-time snapshot quote requests taking lists of symbols.
 */
package com.bralador.mobile.api;

import java.util.ArrayList;

public interface QuotesApi {
    void getSnapQuote(ArrayList<String> symbols);

    void getRealtimeSnapQuote(ArrayList<String> symbols);
}
