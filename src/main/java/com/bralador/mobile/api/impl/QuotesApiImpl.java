/*
 * Requests snapshot quotes from the core's quote API in chunks of at most MAX_QUOTE_SYMBOLS
 * symbols, making one asynchronous call per chunk, and posts the results through `Base.postEvent`.
 * Delayed quotes arrive as one MDSQuoteUpdateEvent per chunk, carrying the chunk's symbols.
 * Real-time quotes are posted as one RealTimeMDSQuoteUpdateEvent per quote. Errors become events
 * that carry the ErrorResponse.
 */
package com.bralador.mobile.api.impl;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.QuotesApi;
import com.bralador.mobile.api.model.QuoteDO;
import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.mobile.events.MDSQuoteUpdateEvent;
import com.bralador.mobile.events.RealTimeMDSQuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.xplat.core.CallbackQuoteVariant;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.QuoteVariant;
import com.bralador.xplat.core.QuoteVariantResponse;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class QuotesApiImpl implements QuotesApi {

    /**
     * Chunk size per core call. Example: 1,200 symbols give chunks 0–499, 500–999 and 1000–1199,
     * so three calls and three callbacks.
     */
    public static final int MAX_QUOTE_SYMBOLS = 500;
	public String symbol;

	@Override
	public void getSnapQuote(ArrayList<String> symbols) {
        // An empty list makes no call and posts no event.
        for(int i=0;i<symbols.size();i+=MAX_QUOTE_SYMBOLS) {
            List<String> symChunks;
            // symChunks is a view backed by symbols; the core receives a copy, while the event
            // posted later carries the view itself.
            symChunks = symbols.subList(i,Math.min(i+MAX_QUOTE_SYMBOLS,symbols.size()));
            XplatCoreLib.getXplatCore().getQuoteApi().getSnapQuote(Lists.newArrayList(symChunks), new CallbackQuoteVariant() {
                @Override
                public void callback(@Nonnull QuoteVariantResponse response) {
                    ErrorResponse errorResponse = response.getError();
                    if (errorResponse == null) {
                        // Both the success and error events include the chunk's symbols, so
                        // subscribers can tell which request each one answers.
                        Base.postEvent(new MDSQuoteUpdateEvent(convertQuoteVariantToQuote(response.getQuotes()), null, symChunks));
                    } else {
                        Base.postEvent(new MDSQuoteUpdateEvent(null, errorResponse, symChunks));
                    }
                }
            });
        }
	}

	@Override
	public void getRealtimeSnapQuote(ArrayList<String> symbols) {
        for(int i=0;i<symbols.size();i+=MAX_QUOTE_SYMBOLS) {
            List<String> symChunks;
            symChunks = symbols.subList(i,Math.min(i+MAX_QUOTE_SYMBOLS,symbols.size()));
            XplatCoreLib.getXplatCore().getQuoteApi().getRealtimeSnapQuote(Lists.newArrayList(symChunks), new CallbackQuoteVariant() {
                @Override
                public void callback(@Nonnull QuoteVariantResponse response) {
                    ErrorResponse errorResponse = response.getError();
                    if (errorResponse == null) {
                        QuoteListDO quoteListDO = convertQuoteVariantToQuote(response.getQuotes());

                        // Verify if the Quote List contains data
                        if (quoteListDO.quoteList.size() > 0) {
                            // POST each individual Quote to the Event Bus
                            for(QuoteDO quote : quoteListDO.quoteList) {
                                Base.postEvent(new RealTimeMDSQuoteUpdateEvent(Quote.makeRealTimeSnapQuoteQuote(quote), null));
                            }
                        }
                    } else {
                        // Real-time error events carry no symbols.
                        Base.postEvent(new RealTimeMDSQuoteUpdateEvent(null, errorResponse));
                    }
                }
            });
        }
	}

	/**
	 * Wraps each QuoteVariant in a QuoteDO, keeping the order of the input list.
	 */
	private QuoteListDO convertQuoteVariantToQuote(ArrayList<QuoteVariant> quoteVariants) {

		ArrayList<QuoteDO> quoteDOs = Lists.newArrayList();
		for (QuoteVariant quoteVariant: quoteVariants) {
			quoteDOs.add(new QuoteDO(quoteVariant));
		}

		QuoteListDO quoteListDO = new QuoteListDO();
		quoteListDO.quoteList = quoteDOs;

		return quoteListDO;
	}
}
