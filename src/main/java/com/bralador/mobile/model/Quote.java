/*
 * Wraps one server quote record (QuoteDO) and exposes its fields, with nested subclasses for
 * stocks, mutual funds, options and futures that add overview data, order books and streaming
 * updates. The factories makeQuote and makeRealTimeSnapQuoteQuote pick the subclass from the
 * record's asset type. The update methods then write streamer fields straight into that same
 * record, so every getter sees the latest values. Stock and Option also keep level II bid and ask
 * books, rebuilt and sorted on each book message. Portfolio, Sector, Holding and Correlation wrap
 * their records as lazy Guava views, so elements are created on access. A static flag set by each
 * factory call controls whether getSymbol may create a missing Symbol.
 */
package com.bralador.mobile.model;

import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.api.model.ETFCorrelationsDO;
import com.bralador.mobile.api.model.ETFCorrelationsDO.CorrelatedDO;
import com.bralador.mobile.api.model.EquityOverviewDO;
import com.bralador.mobile.api.model.FundOverviewDO;
import com.bralador.mobile.api.model.PortfolioPerformanceDO;
import com.bralador.mobile.api.model.PortfolioPerformanceDO.HoldingDO;
import com.bralador.mobile.api.model.PortfolioPerformanceDO.SectorDO;
import com.bralador.mobile.api.model.QuoteDO;
import com.bralador.mobile.api.model.streamer.BidAskBook;
import com.bralador.mobile.api.model.streamer.LevelIFutures;
import com.bralador.mobile.api.model.streamer.LevelIIQuote;
import com.bralador.mobile.api.model.streamer.LevelIOption;
import com.bralador.mobile.api.model.streamer.LevelIQuote;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.mobile.api.model.streamer.StreamerMessage.Field;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.AssetSubType;
import com.bralador.xplat.core.CryptoInfo;
import com.bralador.xplat.core.CryptoSymbol;
import com.bralador.xplat.core.LevelTwoType;
import com.bralador.xplat.core.XplatCoreLib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Quote {
	/**
	 * Type codes are chars widened to int, so they compare directly with the first character of
	 * data.assetType; the ETF code is only produced by getQuoteType for a Stock whose isETF is
	 * true.
	 */
	public static final int TYPE_ETF = 'T'; //not included in quote data; set after query
	public static final int TYPE_STOCK = 'E';
	public static final int TYPE_FUND = 'F';
    public static final int TYPE_OPTION = 'O';
    public static final int TYPE_FUTURE = 'U';
    public static final int TYPE_FOREX = 'R';
	public static final int TYPE_INDEX = 'I';
    public static final int TYPE_BOND = 'B';

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms; hasMarkitLookup treats a completed lookup older than this as
	 * not done.
	 */
	private static final int MARKIT_LOOKUP_EXPIRATION = 1000 * 60 * 60; //one hour

	/**
	 * Each comparator holds only its direction flag, so one shared instance sorts every Stock and
	 * Option book.
	 */
	private static final LevelIIComparator BID_COMPARATOR = new LevelIIComparator(true);
	private static final LevelIIComparator ASK_COMPARATOR = new LevelIIComparator(false);
	/**
	 * Static, so it is shared by every Quote; the most recent factory call sets it for all
	 * instances, which changes whether getSymbol builds a missing Symbol.
	 */
	public static boolean isRealtimeSnapQuote = false;

	/**
	 * update rebuilds the books from a level II message, and getBids/getAsks return the live lists
	 * that update refills in place.
	 */
	public interface HasLevelII {
		public boolean update(LevelIIQuote quote);
		public List<LevelII> getBids();
		public List<LevelII> getAsks();
		public String getExchangeName();
	}

	/**
	 * One order-book row backed by a BidAskBook. Equality and hash use only the MPID, so two rows
	 * for the same MPID at different prices count as equal.
	 */
	public static class LevelII {
		private final BidAskBook data;

		public LevelII(BidAskBook data) {
			this.data = data;
		}

		public String getMPID() {
			return data.mpid;
		}

		public int getSize() {
			return data.size;
		}

		public double getPrice() {
			return data.price;
		}

		@Override
		public boolean equals(Object o) {
			if(!(o instanceof LevelII)) return false;
			return getMPID().equals(((LevelII)o).getMPID());
		}

		@Override
		public int hashCode() {
			return getMPID().hashCode();
		}
	}

    private static final Map<String, String> EXCHANGE_MAP = Maps.newHashMap();

	/**
	 * A null side means the message did not carry that side: the list stays as it is and false is
	 * returned. A non-null side, even an empty one, clears the list and refills it in stream
	 * order, and true is returned. Callers sort afterwards.
	 */
	private static boolean _update(List<LevelII> levelII, List<BidAskBook> data) {
		if(data != null) {
			levelII.clear();

			// Lists.transform gives a lazy view, so copying into levelII is what creates and keeps
			// one LevelII per row.
			final Iterable<LevelII> all = Lists.transform(data, BOOK_TO_LEVEL_II);
			for(LevelII b : all) {
				levelII.add(b);
			}
		}

		return data != null;
	}

	/**
	 * Bids sort by price, highest first, and asks by price, lowest first. Rows with equal prices
	 * put the larger size first and then order by MPID, ignoring case. Example: bids at 10.05 and
	 * 10.04 sort as 10.05, 10.04, and asks at 10.07 and 10.06 sort as 10.06, 10.07. Two rows at
	 * 10.05 with sizes 300 and 100 sort 300 first.
	 */
	public static class LevelIIComparator implements java.util.Comparator<LevelII> {
		private boolean mBid;

		public LevelIIComparator(boolean isBid) {
			super();

			mBid = isBid;
		}

		@Override
		public int compare(LevelII lhs, LevelII rhs) {
			double lPrice = lhs.getPrice();
			double rPrice = rhs.getPrice();

			// Exact double comparison: only identical prices reach the size and MPID tie-breaks.
			if(lPrice == rPrice) {
				if(lhs.getSize() == rhs.getSize()) {
					return lhs.getMPID().compareToIgnoreCase(rhs.getMPID());
				} else if(lhs.getSize() > rhs.getSize()) {
					return -1;
				} else {
					return 1;
				}
			} else if(mBid) {
				// For bids a higher price returns -1, which puts it earlier in the list.
				return lhs.getPrice() > rhs.getPrice() ? -1 : 1;
			} else {
				return lhs.getPrice() > rhs.getPrice() ? 1 : -1;
			}
		}
	}

	/**
	 * Although declared after _update, this static field is set when the class initializes, before
	 * any call to _update can run.
	 */
	private static final Function<BidAskBook, LevelII> BOOK_TO_LEVEL_II = new Function<BidAskBook, LevelII>() {
		@Override
		public LevelII apply(BidAskBook input) {
			return new LevelII(input);
		}
	};

	private Symbol symbol;
	/**
	 * Package-private, so the nested subclasses read it directly. Most getters dereference it
	 * without a check, so it must be set through a constructor or setBackingData before use.
	 */
	QuoteDO data;
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	private ETFCorrelationsDO correlations;

	/**
	 * Lookup state: the flag says a lookup finished, and the time records when, in epoch ms.
	 */
	private boolean markitLookupComplete;
	private long markitLookupTime;

	/**
	 * Returns true only within an hour of completeMarkitLookup. Example: completed at t=0 and
	 * asked at t=3,600,001, the stored time 0 is below 1, so the flag is cleared and false is
	 * returned until the lookup is completed again.
	 */
	public boolean hasMarkitLookup() {
		// if it's been over MARKIT_LOOKUP_EXPIRATION ms, reset lookup state
		if(markitLookupComplete && markitLookupTime < (System.currentTimeMillis() - MARKIT_LOOKUP_EXPIRATION)) markitLookupComplete = false;
		return markitLookupComplete;
	}

	public void completeMarkitLookup() {
		markitLookupComplete = true;
		markitLookupTime = System.currentTimeMillis();
	}

	/**
	 * For unit testing only; creates an empty quote
	 */
	public static Quote getQuoteForTesting() {
		// Outside test builds this returns null. The quote it creates has no backing data, so most
		// getters need setBackingData first.
		if(Util.TEST_BUILD) {
			return new Quote();
		}
		return null;
	}

	private Quote() { }

	/**
	 * Registers this quote on its Symbol so the two reference each other. A null symbol, as passed
	 * for snap quotes, skips this step.
	 */
	private Quote(Symbol s, QuoteDO quote) {
		data = quote;

		symbol = s;

		if(symbol != null) {
			symbol.setQuote(this);
		}
	}

	public Symbol getSymbol() {
        // Builds a Symbol from the ticker on first use, unless the shared snap flag is set; in
        // that case a quote made without a symbol returns null.
        if(symbol == null && !isRealtimeSnapQuote) {
			symbol = Symbol.createSymbol(getTicker());
			symbol.setQuote(this);
		}

		return symbol;
	}

	public boolean isInvalid() {
		return data.isSymbolInvalid();
	}

	public String getCusip(){
		return data.cusip;
	}

	public boolean isLeveragedFund(){
		return data.isLeveragedFund;
	}

	public QuoteDO getBackingData() {
		return data;
	}

    /**
     * Matches exactly and case-sensitively against both the future-linked ETF list and the
     * future-linked MF list. The MF entries are appended to a copy of the ETF list.
     */
    public boolean isCryptoFund(String symbol) {
        // Reads the crypto lists from the core library on every call and checks only the argument,
        // not this quote's own ticker.
        CryptoInfo cryptoInfo = XplatCoreLib.getXplatCore().getAccountsApi().getCryptoInfo();
        // Copies into a new list so that adding the MF entries leaves the lists held by cryptoInfo
        // unchanged.
        ArrayList<CryptoSymbol> etfSymbols = new ArrayList<>(cryptoInfo.getFutureLinkedETFs());
        etfSymbols.addAll(cryptoInfo.getFutureLinkedMFs());
        for (int i = 0; i < etfSymbols.size(); i++) {
            if (etfSymbols.get(i).getSymbol().equals(symbol)) {
                return true;
            }
        }
        return false;
    }
    /**
     * A ticker starting with "/" is classed as a future whatever its asset type. Otherwise the
     * first char of assetType is the type, e.g. "E..." gives TYPE_STOCK. Needs a non-null symbol
     * and, in that second case, a non-empty assetType.
     */
    private static int getBackingQuoteType(QuoteDO data) {
        if (data.symbol.startsWith("/")){
            return TYPE_FUTURE;
        }
        return data.assetType.charAt(0);
    }

    public AssetSubType getAssetSubType() {
        return data.assetSubTypeEnum;
    }

    /**
     * True only for the three money-market sub types GMM, IMM and RMM; a null sub type gives
     * false.
     */
    public boolean isMoneyMarketFund() {
        if(getAssetSubType() == AssetSubType.GMM
                || getAssetSubType() == AssetSubType.IMM
                || getAssetSubType() == AssetSubType.RMM) {
            return true;
        }
        return false;
    }

	public static Quote makeQuote(Symbol symbol, QuoteDO data) {
        // Clears the shared snap flag, so getSymbol on any quote may again create a missing
        // Symbol.
        isRealtimeSnapQuote = false;
		// Stock, fund, option and future codes get their subclasses; index, bond, forex and any
		// other code get a plain Quote.
		switch (getBackingQuoteType(data)) {
		case TYPE_STOCK:
			return new Stock(symbol, data);
		case TYPE_FUND:
			return new MutualFund(symbol, data);
		case TYPE_OPTION:
			return new Option(symbol, data);
        case TYPE_FUTURE:
            return new Futures(symbol, data);
		default:
			return new Quote(symbol, data);
		}
	}

    public static Quote makeRealTimeSnapQuoteQuote(QuoteDO data) {
        // Sets the shared flag and passes no Symbol, so these quotes have no symbol and getSymbol
        // will not create one while the flag stays set.
        isRealtimeSnapQuote = true;
        switch (getBackingQuoteType(data)) {
            case TYPE_STOCK:
                return new Stock(null, data);
            case TYPE_FUND:
                return new MutualFund(null, data);
            case TYPE_OPTION:
                return new Option(null, data);
            case TYPE_FUTURE:
                return new Futures(null, data);
            default:
                return new Quote(null, data);
        }
    }

	/**
	 * Returns the quote type that best fits this Quote
	 * @return the type
	 */
	public int getQuoteType() {
        // Only a Stock can report isETF true, so only a stock record is upgraded to TYPE_ETF;
        // every other code passes through unchanged.
        int backingType =  getBackingQuoteType(data);
		if(backingType == Quote.TYPE_STOCK && isETF()) {
			return Quote.TYPE_ETF;
        } else return backingType;
	}

	public boolean isEquity() {
		return getQuoteType() == TYPE_STOCK || getQuoteType() == TYPE_ETF;
	}

	public void setBackingData(QuoteDO data) {
		this.data = data;
	}

	/**
	 * Base default; Option overrides it with an expiration check.
	 */
	public boolean hasExpired() {
		return false;
	}

	public boolean isETF() {
		return false;
	}

	public String getActualDescription() {
        return data.description;
    }


	/**
	 * The base class returns the ticker here; Option and Futures override it to return the
	 * description text, which getActualDescription returns for every type.
	 */
	public String getDescription() {
		return data.symbol;
	}

    public String getUnderlyingSymbol() {
        return data.underlyingSymbol;
    }

    public String getTicker() {
		return data.symbol;
	}

	public boolean isRealtime() {
		return data.realTime;
	}

	public double getBid() {
		return data.bid;
	}

	public double getAsk() {
		return data.ask;
	}

	public long getBidSize() {
		return data.bidSize;
	}

	public long getAskSize() {
		return data.askSize;
	}

	public double getLast() {
		// For a fund record (asset type "F", either case) the NAV stands in for the last price;
		// MutualFund.getNav relies on this.
		if(data.assetType.equalsIgnoreCase("F")){
			return data.nav;
		}
        return data.last;
	}

    public String getBidId() {
        return data.bidId;
    }

    public String getAskId() {
        return data.askId;
    }

    public String getLastId() {
        return data.lastId;
    }

	public int getLastTradeSize() {
		return data.lastTradeSize;
	}

	public double getMark() {
		return data.mark;
	}

	public double getMarkChange() {
		return data.markChange;
	}

	public double getMarkChangePct() {
		return data.markChangePercent;
	}

	public double getOpen() {
		return data.open;
	}

	public double getHigh() {
		return data.high;
	}

	public double getLow() {
		return data.low;
	}

	public double getClose() {
		return data.close;
	}

	public long getVolume() {
		return data.volume;
	}

	public String getExchangeName() {
		return data.exchange;
	}

    public LevelTwoType getLevelTwoType() {
        return data.levelTwoType;
    }

	public boolean isMarginable() {
		return data.marginable;
	}

	public double getChange() {
		return data.change;
	}

	public double getChangePercent() {
		// Example: change 1.5 and close 50 give 3.0. A zero close gives 0 instead of dividing by
		// zero.
		return getClose() != 0.0 ? (getChange() / getClose()) * 100 : 0;
	}

    public double getLastChange() {
        // Movement of the latest trade against the regular-session last price. Example: last 101
        // and regular 100 give 1, which getLastChangePercent turns into 1.0.
        return data.last - data.regularMarketLastPrice;
    }

    public double getLastChangePercent() {
        return getRegularMarketLastPrice() != 0.0 ? (getLastChange() / getRegularMarketLastPrice()) * 100 : 0;
    }

	public double getYearHigh() {
		return data.yearHigh;
	}

	public double getYearLow() {
		return data.yearLow;
	}

	public double getMultiplier() {
		return data.multiplier;
	}

	public int getQuoteDate() {
		return data.quotedate;
	}

	public int getQuoteTime() {
		return data.quotetime;
	}

	public int getTradeDate() {
		return data.tradedate;
	}

	public int getTradeTime() {
		return data.tradetime;
	}

	public long getQuoteTimestamp() {
		// A non-zero stream timestamp wins. Otherwise the date is read as a day count and the time
		// as seconds, plus the absolute Util.EST offset at the current moment. Example: date 2 and
		// time 3600 give 172,800,000 + 3,600,000 ms plus that offset.
		if(data.quotets != 0) {
			return data.quotets;
		}

		return (data.quotedate * 86400000L)
				+ (data.quotetime * 1000L)
				+ Math.abs(Util.EST.getOffset(System.currentTimeMillis()));
	}

    public LevelTwoType getLevel2Type() {
        return data.level2Type;
    }

	public long getTradeTimestamp() {
		return data.tradets;
	}

    public double getRegularMarketLastPrice() { return data.regularMarketLastPrice; }

    public double getRegularMarketNetChange() { return data.regularMarketNetChange; }

    /**
     * Divides by the previous close rather than by the regular-market last price.
     */
    public double getRegularMarketChangePercent() { return getClose() != 0.0 ? (getRegularMarketNetChange() / getClose()) * 100 : 0; }

    public long getRegularMarketTradeTimeStamp() { return data.regularMarketTradeTime; }

    public boolean isTradeOccured() {
        // True when the trade timestamp falls today and is later than the regular-session trade
        // time. isTradeOccurredInPreMarket checks only the "today" part.
        return Util.isToday(getTradeTimestamp()) && (getTradeTimestamp() > getRegularMarketTradeTimeStamp());
    }

    public boolean isTradeOccurredInPreMarket() {
        return Util.isToday(getTradeTimestamp());
    }

	public boolean update(LevelIQuote quote) {
		// Only fields flagged as modified in this message are written; other record fields keep
		// their previous values.
		for(StreamerMessage.Field f : quote.modifiedFields()) {
			if(LevelIQuote.BID == f) {
				data.bid = quote.get(LevelIQuote.BID).floatValue();
			} else if(LevelIQuote.ASK == f) {
				data.ask = quote.get(LevelIQuote.ASK).floatValue();
			} else if(LevelIQuote.LAST == f) {
				data.last = quote.get(LevelIQuote.LAST).floatValue();
			}
			else if(LevelIQuote.MARK == f) {
				data.mark = quote.get(LevelIQuote.MARK).doubleValue();
			}
			else if(LevelIQuote.MARK_CHANGE == f) {
				data.markChange = quote.get(LevelIQuote.MARK_CHANGE).doubleValue();
			}
			else if(LevelIQuote.MARK_PERCENT_CHANGE == f) {
				data.markChangePercent = quote.get(LevelIQuote.MARK_PERCENT_CHANGE).doubleValue();
			}
			else if(LevelIQuote.BIDSIZE == f) {
				// Stream sizes here are multiplied by 100, so 5 becomes 500. Option.update stores
				// its sizes unscaled.
				data.bidSize = quote.get(LevelIQuote.BIDSIZE).intValue() * 100;
			} else if(LevelIQuote.ASKSIZE == f) {
				data.askSize = quote.get(LevelIQuote.ASKSIZE).intValue() * 100;
			} else if(LevelIQuote.VOLUME == f) {
				data.volume = quote.get(LevelIQuote.VOLUME).longValue();
			} else if(LevelIQuote.LASTSIZE == f) {
				data.lastTradeSize = quote.get(LevelIQuote.LASTSIZE).intValue() * 100;
			} else if(LevelIQuote.QUOTETIME == f) {
				data.quotetime = quote.get(LevelIQuote.QUOTETIME).intValue();
			} else if(LevelIQuote.TRADETIME == f) {
				data.tradetime = quote.get(LevelIQuote.TRADETIME).intValue();
			} else if(LevelIQuote.QUOTEDATE == f) {
				data.quotedate = quote.get(LevelIQuote.QUOTEDATE).intValue();
			} else if(LevelIQuote.TRADEDATE == f) {
				data.tradedate = quote.get(LevelIQuote.TRADEDATE).intValue();
			} else if(LevelIQuote.TRADE_TS == f) {
				data.tradets = quote.get(LevelIQuote.TRADE_TS).longValue();
			} else if(LevelIQuote.QUOTE_TS == f) {
				data.quotets = quote.get(LevelIQuote.QUOTE_TS).longValue();
			} else if(LevelIQuote.HIGH == f) {
				data.high = quote.get(LevelIQuote.HIGH).floatValue();
			} else if(LevelIQuote.LOW == f) {
				data.low = quote.get(LevelIQuote.LOW).floatValue();
			} else if(LevelIQuote.YEARHIGH == f) {
				data.yearHigh = quote.get(LevelIQuote.YEARHIGH).floatValue();
			} else if(LevelIQuote.YEARLOW == f) {
				data.yearLow = quote.get(LevelIQuote.YEARLOW).floatValue();
			} else if(LevelIQuote.CLOSE == f) {
				data.close = quote.get(LevelIQuote.CLOSE).floatValue();
			} else if(LevelIQuote.OPEN == f) {
				data.open = quote.get(LevelIQuote.OPEN).floatValue();
			} else if(LevelIQuote.CHANGE == f) {
				data.change = quote.get(LevelIQuote.CHANGE).floatValue();
			} else if(LevelIQuote.VOLATILITY == f) {
				data.volatility = quote.get(LevelIQuote.VOLATILITY).floatValue();
			} else if(LevelIQuote.DESCRIPTION == f) {
				data.description = quote.get(LevelIQuote.DESCRIPTION);
			} else if(LevelIQuote.MARGINABLE == f) {
				data.marginable = quote.get(LevelIQuote.MARGINABLE).booleanValue();
			} else if(LevelIQuote.PE_RATIO == f) {
				data.peRatio = quote.get(LevelIQuote.PE_RATIO).floatValue();
			} else if(LevelIQuote.DIV_AMT == f) {
				data.dividendAmount = quote.get(LevelIQuote.DIV_AMT).floatValue();
			} else if(LevelIQuote.DIV_YIELD == f) {
				data.dividendYield = quote.get(LevelIQuote.DIV_YIELD).floatValue();
			} else if(LevelIQuote.DIV_DATE == f) {
				data.dividendDate = quote.get(LevelIQuote.DIV_DATE);
			} else if(LevelIQuote.EXCH_NAME == f) {
				data.exchange = quote.get(LevelIQuote.EXCH_NAME);
			} else if(LevelIQuote.RG_MARKET_LAST == f) {
                data.regularMarketLastPrice = quote.get(LevelIQuote.RG_MARKET_LAST).floatValue();
            } else if(LevelIQuote.RG_MARKET_CHANGE == f) {
                data.regularMarketNetChange = quote.get(LevelIQuote.RG_MARKET_CHANGE).floatValue();
            } else if(LevelIQuote.BID_ID == f) {
                // String.valueOf turns a null field value into the text "null".
                data.bidId = String.valueOf(quote.get(LevelIQuote.BID_ID));
            } else if(LevelIQuote.ASK_ID == f) {
                data.askId = String.valueOf(quote.get(LevelIQuote.ASK_ID));
            } else if(LevelIQuote.LAST_ID == f) {
                data.lastId = String.valueOf(quote.get(LevelIQuote.LAST_ID));
            }
		}

		// Returns true for every message, even one with no recognised fields.
		return true;
	}

	public void setCorrelations(ETFCorrelationsDO correlations) {
		this.correlations = correlations;
	}

    public List<Correlation> getCorrelations() {
        // Any missing link in the chain gives an empty list. Only the first entry of Quotes is
        // used.
        if(correlations == null || correlations.Quotes == null || correlations.Quotes.size() == 0 || correlations.Quotes.get(0).MostCorrelated == null) {
            return Collections.emptyList();
        }

        // A lazy view: each get builds a new Correlation, and later changes to the source list
        // show through.
        return Lists.transform(correlations.Quotes.get(0).MostCorrelated, CORRELATED_TO_CORRELATION);
    }

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + String.valueOf(getSymbol());
	}

    private static final Predicate<SectorDO> NON_SUPER_SECTOR = new Predicate<SectorDO>() {
        @Override
        public boolean apply(SectorDO input) {
            // Keeps only sectors whose IsSuper is 0; Portfolio.getSectors uses this to drop super
            // sectors.
            return input.IsSuper == 0;
        }
    };
    private static final Function<SectorDO, Sector> SECTOR_TO_SECTOR = new Function<SectorDO, Sector>() {
        @Override
        public Sector apply(SectorDO input) {
            return new Sector(input);
        }
    };
    private static final Function<HoldingDO, Holding> HOLDING_TO_HOLDING = new Function<HoldingDO, Holding>() {
        @Override
        public Holding apply(HoldingDO input) {
            return new Holding(input);
        }
    };
	/**
	 * Stock quote that also carries an equity overview, a fund overview for ETFs, a portfolio and
	 * level II books. The etf flag starts false and is set by the caller after lookup.
	 */
	public static class Stock extends Quote implements HasLevelII {
		private boolean etf = false;
		private EquityOverviewDO overview;
		private FundOverviewDO fundOverview;
		private List<LevelII> level2asks = Lists.newArrayList();
		private List<LevelII> level2bids = Lists.newArrayList();
		private Portfolio portfolio;

		public Stock(Symbol symbol, QuoteDO data) {
			super(symbol, data);
		}

		public void setETF(boolean etf) {
			this.etf = etf;
		}

		@Override
		public boolean isETF() {
			return etf;
		}

		public void setOverview(EquityOverviewDO overview) {
			this.overview = overview;
		}

		@SuppressWarnings("unused")
        public synchronized void setFundOverview(FundOverviewDO fundOverview) {
			this.fundOverview = fundOverview;
			notifyAll();
		}

        @SuppressWarnings("unused")
		public synchronized boolean isFundOverviewAvailable() {
			return fundOverview != null;
		}

		/**
		 * This and the other fundOverview getters without a null check need setFundOverview to
		 * have been called. The getters that check return "--", "" or null instead.
		 */
		public double getSEC30DayYield() {
		    return fundOverview.SEC30DayYield;
		}

		public String getPremiumDiscount() {
		    return fundOverview.PremiumDiscount;
		}

        @SuppressWarnings("unused")
		public String getLeveragedETFFactor() {
			return fundOverview.LeveragedETFFactor;
		}

        @SuppressWarnings("unused")
		public Date getFundInception() {
			// InceptionDate is in epoch seconds; multiplying by 1000 gives the ms that Date
			// expects.
			return new Date(fundOverview.InceptionDate * 1000L);
		}

		public double getExpenseRatio() {
			return fundOverview.ExpenseRatio;
		}

		public double getManagementFee() {
			return fundOverview.Management;
		}

        @SuppressWarnings("unused")
		public boolean isCommissionFree() {
			return fundOverview.CommissionFreeFlag != 0;
		}

        @SuppressWarnings("unused")
		public String getFundOverviewDescription() {
			return fundOverview == null ? "" : fundOverview.Description;
		}

		public int getMorningStarRating() {
			return fundOverview.MorningStarRating;
		}

		public String getMorningStarRisk() {
			// "--" is the display placeholder when there is no overview or the rating is empty.
			return fundOverview == null || TextUtils.isEmpty(fundOverview.RiskRating) ? "--" : fundOverview.RiskRating;
		}

		public String getMorningStarReturn() {
			return fundOverview == null || TextUtils.isEmpty(fundOverview.ReturnRating) ? "--" : fundOverview.ReturnRating;
		}

		public String getInvestmentStyle() {
			return fundOverview == null || TextUtils.isEmpty(fundOverview.InvestmentStyle) ? "--" : fundOverview.InvestmentStyle;
		}

		public String getCategory() {
			return fundOverview == null || TextUtils.isEmpty(fundOverview.Category) ? "--" : fundOverview.Category;
		}

		public String getProspectusLink() {
			return fundOverview.ProspectusLink;
		}

		public double getDistributionYieldTTM() {
			return fundOverview.DistributionYieldTTM;
		}

		public String getStrategyText() {
			// ETFs return the fund's strategy text and other stocks the business summary; a
			// missing overview gives null.
			if(isETF()) {
				return fundOverview == null ? null : fundOverview.StrategyText;
			} else {
				return overview == null ? null : overview.BusinessSummary;
			}
		}

		public double getHistoricalVolatility() {
			return overview == null ? 0 : overview.HistoricalVolatility;
		}

		public long getSharesOutstanding() {
			return overview == null ? 0 : overview.SharesOut;
		}

		public double getEpsTTM() {
			return overview == null ? 0 : overview.EPSTTM;
		}

        @SuppressWarnings("unused")
		public double getBeta() {
			return overview == null ? 0 : overview.Beta;
		}

		public double getHeldByInstitution() {
			return overview == null ? 0 : overview.InstitPercentHeldMRQ;
		}

		public double getAverage10DayVolume() {
			return overview == null ? 0 : overview.VolumeAvg10Day;
		}

		public String getRatingsBuySellRatio() {
			return overview == null ? null : overview.RatingsBSRatio;
		}

		public double getShortInterest() {
			return overview == null ? 0 : overview.ShortIntAsPctFloat;
		}

		public Date getShortInterestDate() {
			// ShortIntDate is epoch seconds; 0 or a negative value means no date and gives null.
			return overview == null || overview.ShortIntDate <= 0 ? null : new Date(overview.ShortIntDate * 1000L);
		}

		public double getLatestEarningsEstimate() {
			return overview == null ? 0 : overview.MostRecentEarningsActualAmt;
		}

		public String getLatestEarningsRange() {
			return overview == null ? null : overview.MostRecentEarningsActualRange;
		}

		public String getLatestEarningsDate() {
			return overview == null ? null : overview.MostRecentEarningsActualDate;
		}

		public double getUpcomingEarningsEstimate() {
			return overview == null ? 0 : overview.NextEarningsEstAmt;
		}

		public String getUpcomingEarningsRange() {
			return overview == null ? null : overview.NextEarningsEstRange;
		}

		public String getUpcomingEarningsDate() {
			return overview == null ? null : overview.NextEarningsEstDate;
		}

		public String getStyle() {
			return overview == null ? null : overview.Style;
		}

		public String getSector() {
			return overview == null ? null : overview.Sector;
		}

		public String getIndustry() {
			return overview == null ? null : overview.Industry;
		}

		public double getAnnualDividend() {
			// The overview value is used only when positive; otherwise the quote record's dividend
			// amount is returned, e.g. an overview value of 0 falls back to data.dividendAmount.
			if (overview == null || overview.AnnualDividend <= 0){
				return data.dividendAmount;
			} else {
				return overview.AnnualDividend;
			}
		}

		public double getDividendYield() {
			if (overview == null || overview.DividendYield <= 0){
				return data.dividendYield;
			} else {
				return overview.DividendYield;
			}
		}

		public int getDividendFreq() {
			return data.dividendFreq;
		}

		public double getDividendPerShare() {
			return data.dividendPerShare;
		}

		public Date getDividendNextPayDate() {
			// An empty, null or unparseable string gives null.
			if (data.dividendNextPayDate != null && !data.dividendNextPayDate.isEmpty()) {
				try {
					return Format.DF_QUOTE_IN.parse(data.dividendNextPayDate);
				} catch (ParseException e) {
					// no real need to report here; the date just doesn't exist
				}
			}
			return null;
		}

		public Date getExDividendDate() {
			// Order of sources: the equity overview's positive ex-date, then the fund overview's,
			// then the quote record's dividendDate string. Null is returned if none is usable.
			if (overview != null && overview.ExDivDate > 0){
				return new Date(overview.ExDivDate * 1000L);
			} else {
				if (fundOverview != null && fundOverview.ExDivDate > 0) {
					return new Date(fundOverview.ExDivDate * 1000L);
				}
			}

			if (data.dividendDate != null && !data.dividendDate.isEmpty()) {
				try {
					return Format.DF_QUOTE_IN.parse(data.dividendDate);
				} catch (ParseException e) {
					// no real need to report here; the date just doesn't exist
				}
			}
			return null;
		}

		public double getPERatio() {
			// Negative ratios clamp to 0, which getPERatioString shows as "--".
			return Math.max(0, overview == null ? data.peRatio : overview.PERatio);
		}

		public String getPERatioString() {
			double ratio = getPERatio();

			// Example: 15.234 becomes "15.23x". String.format uses the default locale, so the
			// decimal mark can differ.
			return ratio == 0.0 ? "--" : String.format("%.2fx", ratio);
		}

		public long getMarketCap() {
			return overview == null ? 0 : overview.MarketCap;
		}

		public void setPortfolio(PortfolioPerformanceDO data) {
            portfolio = new Portfolio(data);
        }

		public Portfolio getPortfolio() { return portfolio; }

		@Override
		public boolean update(LevelIIQuote quote) {
			final boolean bid = _update(level2bids, quote.getBids());
			
			if(bid) {
				Collections.sort(level2bids, BID_COMPARATOR);
			}
			
			final boolean ask = _update(level2asks, quote.getAsks());
			
			if(ask) {
				Collections.sort(level2asks, ASK_COMPARATOR);
			}
			
			return bid || ask;
		}

		@Override
		public List<LevelII> getBids() {
			return level2bids;
		}

		@Override
		public List<LevelII> getAsks() {
			return level2asks;
		}
	}
	
	/**
	 * Mutual fund quote. Most getters dereference fundOverview directly, so setFundOverview must
	 * be called before them.
	 */
	public static class MutualFund extends Quote {
        private Portfolio portfolio;
		private FundOverviewDO fundOverview;

		public MutualFund(Symbol symbol, QuoteDO data) {
			super(symbol, data);
		}

		public void setFundOverview(FundOverviewDO data) {
			fundOverview = data;
		}

		public double getNav() { return getLast(); }
		
		@SuppressWarnings("unused")
		public long getAsOfDate() { return fundOverview.AsOfDate * 1000L; }

        public void setPortfolio(PortfolioPerformanceDO data) { portfolio = new Portfolio(data); }

        public Portfolio getPortfolio() { return portfolio; }

        @Override
        public double getChangePercent() {
            // Uses the portfolio's change percent once performance data is loaded, otherwise the
            // base calculation from change and close.
            return portfolio != null && portfolio.data != null ? portfolio.data.ChangePct : super.getChangePercent();
        }

        @SuppressWarnings("unused")
		public boolean isFundOverviewAvailable() {
			return fundOverview != null;
		}

		public boolean getTransactionFeeIndicator() {
			return fundOverview.TransactionFeeIndicator == 1;
		}

		public double getSEC30DayYield() {
			return fundOverview.SEC30DayYield;
		}

		public long getSEC30DayYieldDate() {
			return fundOverview.AsOfDate;
		}

		public String getCompany() {
			return fundOverview == null || TextUtils.isEmpty(fundOverview.FundCompany) ? "--" : fundOverview.FundCompany;
		}

		public String getCategory() {
			return fundOverview == null || TextUtils.isEmpty(fundOverview.Category) ? "--" : fundOverview.Category;
		}

		public String getLoadIndicator() {
			return fundOverview == null || Util.isEmpty(fundOverview.LoadIndicator) ? "--" : fundOverview.LoadIndicator;
		}

        @SuppressWarnings("unused")
		public boolean getNTFFlag() {
			// False when no overview is loaded, otherwise true only when the flag is exactly 1.
			return !isFundOverviewAvailable() ? false : fundOverview.NTFFlag == 1;
		}

		public String getLoadWaived() {
			return fundOverview == null || Util.isEmpty(fundOverview.LoadWaived) ? "--" : fundOverview.LoadWaived;
		}
        @SuppressWarnings("unused")
		public boolean getPremierListIndicator() {
			return !isFundOverviewAvailable() ? false : fundOverview.PremierListIndicator == 1;
		}

		public double getOneDayChange() {
			return fundOverview.OneDayChange;
		}

		public double getOneDayChangePercent() {
			return fundOverview.OneDayChangePct;
		}

		public double getYTDReturnPercent() {
			return fundOverview.YTDReturnPct;
		}

		public double getManagementFee() {
			return fundOverview.Management;
		}

		public String getFundFamily() {
			// Null or empty family shows as "--", but a missing overview is not checked here.
			if(TextUtils.isEmpty(fundOverview.Family)){
				return "--";
			}
			else return fundOverview.Family;
		}

		public long getNetAssets() {
			return fundOverview.NetAssets;
		}

		public double getExpenseRatio() {
			return fundOverview.ExpenseRatio;
		}

		public double getGrossExpenseRatio() {
			return fundOverview.GrossExpenseRatio;
		}

		public int getMinimumInitialInvestment() {
			return fundOverview.MinimumInitialInvestment;
		}

		public int getMinimumIRAInvestment() {
			return fundOverview.MinimumIRAInvestment;
		}

		public double getDistributionYieldTTM() {
			return fundOverview.DistributionYieldTTM;
		}

		public Date getFundInception() {
			return new Date(fundOverview.InceptionDate * 1000L);
		}

		public double getSinceFundInceptionValue() {
		    return fundOverview.StandardizedReturns.MonthlySinceInception;
		}

		public int getMorningStarRating() {
		    return fundOverview.MorningStarRating;
		}

		public String getMorningStarRisk() {
			return TextUtils.isEmpty(fundOverview.RiskRating) ? "--" : fundOverview.RiskRating;
		}

		public String getMorningStarReturn() {
			return TextUtils.isEmpty(fundOverview.ReturnRating) ? "--" : fundOverview.ReturnRating;
		}

        public String getInvestmentStyle() {
			return TextUtils.isEmpty(fundOverview.InvestmentStyle) ? "--" : fundOverview.InvestmentStyle;
        }

        public double getPctForeignStocks() {
			return fundOverview.PercentForeignStocks;
        }

        public String getProspectusLink() {
			return fundOverview.ProspectusLink;
        }

        public String getStrategyText() {
            return fundOverview.StrategyText;
        }

        public Date getExDividendDate() {
			return fundOverview.ExDivDate <= 0 ? null : new Date(fundOverview.ExDivDate * 1000L);
        }

		public Date getInceptionDate() {
			return new Date(fundOverview.InceptionDate * 1000L);
		}

		public Date getMonthlyAsOfDate() {
		    return new Date(fundOverview.StandardizedReturns.MonthlyAsOfDate * 1000L);
		}

		public double getOneYearReturn() {
		    return fundOverview.StandardizedReturns.Monthly1Yr;
		}

		public double getFiveYearReturn() {
		    return fundOverview.StandardizedReturns.Monthly5Yr;
		}

        public double getTenYearReturn() {
		    return fundOverview.StandardizedReturns.Monthly10Yr;
		}
	}
	
	/**
	 * Option quote with greeks, expiry fields and its own level II books. Its streamer update
	 * counts only certain fields as changes.
	 */
	public static class Option extends Quote implements HasLevelII {
		private List<LevelII> level2asks = Lists.newArrayList();
		private List<LevelII> level2bids = Lists.newArrayList();
		
		public Option(Symbol symbol, QuoteDO data) {
			super(symbol, data);
		}

		@Override
		public String getDescription() {
			return data.description;
		}

		@SuppressWarnings("unused")
		public double getStrikePrice() {
			return data.strikePrice;
		}

		public double getOpenInterest() {
			return data.openInterest;
		}

		public int getExpirationMonth() {
			return data.expirationMonth;
		}

		public int getExpirationDay() {
			return data.expirationDay;
		}

		public int getExpirationYear() {
			return data.expirationYear;
		}

		public String getUnderlyingSymbol() {
			return data.underlyingSymbol;
		}
		
		@SuppressWarnings("unused")
		public double getUnderlyingPrice() {
			return data.underlyingPrice;
		}
		
		public String getPutOrCall() {
			return data.putCall;
		}

		@SuppressWarnings("unused")
		public double getDelta() {
			return data.delta;
		}

		public double getGamma() {
			return data.gamma;
		}

		public double getTheta() {
			return data.theta;
		}

		@SuppressWarnings("unused")
		public double getVega() {
			return data.vega;
		}

		public double getRho() {
			return data.rho;
		}

		public double getImpliedVolatility() {
			return data.impliedVolatility;
		}

		public Calendar getExpirationDate() {
			// Starts from the current time in the New York zone with hour, minute and second
			// cleared. Milliseconds are left as they are.
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			if(data == null)
				return cal;

			// setTime replaces the whole instant, so the clearing above only survives when data is
			// null. Without an expiration date the deprecated Date constructor takes year minus
			// 1900 and a 0-based month, e.g. month 3 is passed as 2.
			if(data.expirationDate == null) {
				cal.setTime(new Date(getExpirationYear() - 1900, getExpirationMonth() - 1, getExpirationDay()));
			} else {
				cal.setTime(data.expirationDate);
			}

			return cal;
		}
		
		public int getDaysToExpiration() {
			return data.daysToExpiration;
		}
		
		public double getTimeValueIndex() {
			return data.timeValueIndex;
		}

		@SuppressWarnings("unused")
		public double getTheoreticalValue() {
			return data.theoreticalValue;
		}

		public double getMultiplier() {
			return data.multiplier;
		}
		
		@Override
		public boolean hasExpired() {
			// Missing data counts as expired.
			if(data == null)
				return true;
			
			Calendar now = Calendar.getInstance();
			now.setTimeZone(TimeZone.getTimeZone("America/New_York"));

			Calendar exp = getExpirationDate();
			// Moves the expiry to 17:00 on that day in the calendar's zone.
			exp.set(Calendar.HOUR_OF_DAY, 17);
			
			// Expired only when that 17:00 moment is before now and the stream reports no days to
			// expiration left.
			return !exp.before(now) || getDaysToExpiration() > 0 ? false : true;
		}

        public Date getOptionExpirationDate() {
            Calendar cal = getExpirationDate();
            return cal.getTime();
        }

		@Override
		public List<LevelII> getBids() {
			return level2bids;
		}

		@Override
		public List<LevelII> getAsks() {
			return level2asks;
		}

		@Override
		public boolean update(LevelIIQuote quote) {
			final boolean bid = _update(level2bids, quote.getBids());
			
			if(bid) {
				Collections.sort(level2bids, BID_COMPARATOR);
			}
			
			final boolean ask = _update(level2asks, quote.getAsks());
			
			if(ask) {
				Collections.sort(level2asks, ASK_COMPARATOR);
			}
			
			return bid || ask;
		}
		
		public boolean update(LevelIOption option) {
			// Returns true only if a price, size or greek field changed. Description and the
			// quote/trade time and date fields are stored but skip the changed flag through
			// continue, as do unknown fields.
			boolean changed = false;
			
			for(Field f : option.modifiedFields()) {
				if(LevelIOption.DESCRIPTION == f) {
					data.description = option.get(LevelIOption.DESCRIPTION);
					continue;
				}
				else if(LevelIOption.BID == f) {
					data.bid = option.get(LevelIOption.BID).floatValue();
				} else if(LevelIOption.ASK == f) {
					data.ask = option.get(LevelIOption.ASK).floatValue();
				} else if(LevelIOption.LAST == f) {
					data.last = option.get(LevelIOption.LAST).floatValue();
				} else if(LevelIOption.MARK == f) {
					data.mark = option.get(LevelIOption.MARK).doubleValue();
				} else if(LevelIOption.MARK_CHANGE == f) {
					data.markChange = option.get(LevelIOption.MARK_CHANGE).doubleValue();
				} else if(LevelIOption.MARK_PERCENT_CHANGE == f) {
					data.markChangePercent = option.get(LevelIOption.MARK_PERCENT_CHANGE).doubleValue();
				} else if(LevelIOption.HIGH == f) {
					data.high = option.get(LevelIOption.HIGH).floatValue();
				} else if(LevelIOption.LOW == f) {
					data.low = option.get(LevelIOption.LOW).floatValue();
				} else if(LevelIOption.CLOSE == f) {
					data.close = option.get(LevelIOption.CLOSE).floatValue();
				} else if(LevelIOption.VOLUME == f) {
					data.volume = option.get(LevelIOption.VOLUME).longValue();
				} else if(LevelIOption.OPENINT == f) {
					data.openInterest = option.get(LevelIOption.OPENINT).intValue();
				} else if(LevelIOption.IVOL == f) {
					data.impliedVolatility = option.get(LevelIOption.IVOL).floatValue();
				} else if(LevelIOption.QUOTETIME == f) {
					data.quotetime = option.get(LevelIOption.QUOTETIME).intValue();
					continue;
				} else if(LevelIOption.TRADETIME == f) {
					data.tradetime = option.get(LevelIOption.TRADETIME).intValue();
                    // The trade timestamp is recomputed whenever the trade time or date arrives,
                    // from whichever values are current. When both arrive in one message the last
                    // recompute uses both new values.
                    calculateTradeTimestamp();
					continue;
				} else if(LevelIOption.QUOTEDATE == f) {
					data.quotedate = option.get(LevelIOption.QUOTEDATE).intValue();
					continue;
				} else if(LevelIOption.TRADEDATE == f) {
					data.tradedate = option.get(LevelIOption.TRADEDATE).intValue();
                    calculateTradeTimestamp();
					continue;
				} else if(LevelIOption.MULTIPLIER == f) {
					data.multiplier = option.get(LevelIOption.MULTIPLIER).floatValue();
				} else if(LevelIOption.CHANGE == f) {
					data.change = option.get(LevelIOption.CHANGE).floatValue();
				} else if(LevelIOption.STRIKE == f) {
					data.strikePrice = option.get(LevelIOption.STRIKE).floatValue();
				} else if(LevelIOption.UNDERLYING == f) {
					// The streamed underlying symbol goes through SymbolUtils.revertSymbol before
					// it is stored.
					data.underlyingSymbol = SymbolUtils.revertSymbol(option.get(LevelIOption.UNDERLYING));
				} else if(LevelIOption.UNDERLYING_PRICE == f) {
					data.underlyingPrice = option.get(LevelIOption.UNDERLYING_PRICE).doubleValue();
				} else if(LevelIOption.OPEN == f) {
					data.open = option.get(LevelIOption.OPEN).floatValue();
				} else if(LevelIOption.BIDSIZE == f) {
					// Sizes are stored as streamed, unlike the ×100 scaling in the base update.
					data.bidSize = option.get(LevelIOption.BIDSIZE).intValue();
				} else if(LevelIOption.ASKSIZE == f) {
					data.askSize = option.get(LevelIOption.ASKSIZE).intValue();
				} else if(LevelIOption.LASTSIZE == f) {
					data.lastTradeSize = option.get(LevelIOption.LASTSIZE).intValue();
				} else if(LevelIOption.TIMEVALUE == f) {
					data.timeValueIndex = option.get(LevelIOption.TIMEVALUE).floatValue();
				} else if(LevelIOption.THEO_VALUE == f) {
					data.theoreticalValue = option.get(LevelIOption.THEO_VALUE).floatValue();
				} else if(LevelIOption.EXP_YEAR == f) {
					data.expirationYear = option.get(LevelIOption.EXP_YEAR).intValue();
				} else if(LevelIOption.EXP_MONTH == f) {
					data.expirationMonth = option.get(LevelIOption.EXP_MONTH).intValue();
				} else if(LevelIOption.EXP_DAY == f) {
					data.expirationDay = option.get(LevelIOption.EXP_DAY).intValue();
				} else if(LevelIOption.DAYSTOEXP == f) {
					data.daysToExpiration = option.get(LevelIOption.DAYSTOEXP).intValue();
				} else if(LevelIOption.DELTA == f) {
					data.delta = option.get(LevelIOption.DELTA).floatValue();
				} else if(LevelIOption.GAMMA == f) {
					data.gamma = option.get(LevelIOption.GAMMA).floatValue();
				} else if(LevelIOption.VEGA == f) {
					data.vega = option.get(LevelIOption.VEGA).floatValue();
				} else if(LevelIOption.THETA == f) {
					data.theta = option.get(LevelIOption.THETA).floatValue();
				} else if(LevelIOption.RHO == f) {
					data.rho = option.get(LevelIOption.RHO).floatValue();
				} else {
					continue;
				}
				
				changed = true;
			}
			
			return changed;
		}

        private void calculateTradeTimestamp() {
            // The same formula as the fallback in getQuoteTimestamp: trade date as a day count,
            // trade time as seconds, plus the absolute Util.EST offset. Example: date 1 and time
            // 60 give 86,400,000 + 60,000 ms plus that offset.
            data.tradets = (data.tradedate * 86400000L)
                    + (data.tradetime * 1000L)
                    + Math.abs(Util.EST.getOffset(System.currentTimeMillis()));
        }
	}

    /**
     * Futures quote. Its own update handles the futures message, and the base update(LevelIQuote)
     * is still inherited.
     */
    public static class Futures extends Quote {

        public Futures(Symbol symbol, QuoteDO data) {
            super(symbol, data);
        }

        @Override
        public String getDescription() {
            return data.description;
        }

        public boolean update(LevelIFutures futures) {
            // As in Option.update, a description change is stored but does not count as a change,
            // and unknown fields are skipped.
            boolean changed = false;

            for (Field f : futures.modifiedFields()) {
                if (LevelIFutures.DESCRIPTION == f) {
					data.description = futures.get(LevelIFutures.DESCRIPTION);
					continue;
                }
                else if (LevelIFutures.BID == f) {
                    data.bid = futures.get(LevelIFutures.BID).doubleValue();
                }
                else if (LevelIFutures.ASK == f) {
                    data.ask = futures.get(LevelIFutures.ASK).doubleValue();
                }
                else if (LevelIFutures.LAST == f) {
                    data.last = futures.get(LevelIFutures.LAST).doubleValue();
                }
                else if (LevelIFutures.HIGH == f) {
                    data.high = futures.get(LevelIFutures.HIGH).doubleValue();
                }
                else if (LevelIFutures.LOW == f) {
                    data.low = futures.get(LevelIFutures.LOW).doubleValue();
                }
                else if (LevelIFutures.CLOSE == f) {
                    data.close = futures.get(LevelIFutures.CLOSE).doubleValue();
                }
                else if (LevelIFutures.VOLUME == f) {
                    data.volume = futures.get(LevelIFutures.VOLUME).longValue();
                }
                else if (LevelIFutures.CHANGE == f) {
                    data.change = futures.get(LevelIFutures.CHANGE).doubleValue();
                } else if (LevelIFutures.CHANGE_PERCENT == f) {
                    // Concatenating with "" stores the value's text form, and a null value becomes
                    // "null".
                    data.changePercent = futures.get(LevelIFutures.CHANGE_PERCENT) + "";
                }
                else {
                    continue;
                }

                changed = true;
            }
            return changed;
        }
    }
	private static final Function<CorrelatedDO, Correlation> CORRELATED_TO_CORRELATION = new Function<CorrelatedDO, Correlation>() {
		@Override
		public Correlation apply(CorrelatedDO input) {
			return new Correlation(input);
		}
	};
	
	/**
	 * Read-only wrapper around one correlated-ETF record, created lazily through
	 * CORRELATED_TO_CORRELATION.
	 */
	public static class Correlation {
		private CorrelatedDO data;

		@SuppressWarnings("unused")
		public double getAverageVolume() {
			return data.AvgDailyVolume;
		}

		public Correlation(CorrelatedDO correlation) {
			data = correlation;
		}

		public double getCorrelationValue() {
			return data.Correlation;
		}

		public String getSymbol() {
			return data.ETFSymbol;
		}

		@SuppressWarnings("unused")
		public String getName() {
			return data.Name;
		}
	}

    /**
     * Read-only wrapper around fund portfolio performance data. Its methods need non-null Sectors
     * and Holdings lists.
     */
    public static class Portfolio {
        private PortfolioPerformanceDO data;

        public Portfolio(PortfolioPerformanceDO data) {
            this.data = data;
        }

        public long getLastSectorsUpdate() {
            // Latest AsOfDate across all sectors, in seconds, converted to ms; an empty list gives
            // 0.
            long latest = 0L;

            for(SectorDO s : data.Sectors) {
                latest = Math.max(latest, s.AsOfDate);
            }

            return latest * 1000L;
        }

        public long getLastHoldingsUpdate() {
            // The same maximum as for sectors, taken over holdings' YTD as-of dates; 0 when there
            // are no holdings.
            long latest = 0L;

            for(HoldingDO h : data.Holdings) {
                latest = Math.max(latest, h.YTDReturnAsOfDate);
            }

            return latest * 1000L;
        }

        public List<Sector> getSectors() {
            // The filter drops super sectors, the copy fixes that filtered list, and transform
            // wraps each row as a Sector when accessed.
            Iterable<SectorDO> filtered = Iterables.filter(data.Sectors, NON_SUPER_SECTOR);

            List<SectorDO> list = Lists.newArrayList(filtered);
            return Lists.transform(list, SECTOR_TO_SECTOR);
        }

        public List<Holding> getHoldings() {
            // A lazy view over the live holdings list; each access builds a new Holding.
            return Lists.transform(data.Holdings, HOLDING_TO_HOLDING);
        }
    }

	/**
	 * Read-only wrapper exposing a sector's name and share of assets.
	 */
	public static class Sector {
        private SectorDO data;

        public Sector(SectorDO data) {
            this.data = data;
        }

        public String getName() {
            return data.Name;
        }

        public double getPercentage() {
            return data.PctAssets;
        }
    }

	/**
	 * Read-only wrapper exposing a holding's name, share of assets and year-to-date return.
	 */
	public static class Holding {
        private HoldingDO data;

        public Holding(HoldingDO data) {
            this.data = data;
        }

        public String getName() {
            return data.Name;
        }

        public double getPercentage() {
            return data.PctAssets;
        }

        public double getYTDReturnRate() {
            return data.YTDReturn;
        }
    }
}
