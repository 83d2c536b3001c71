/*
 * Flattens event data, keyed by symbol and then by a date string, into one list of typed events:
 * dividends, splits, earnings, IPOs and conference calls. The list is built and sorted once in the
 * constructor and is then exposed read-only. Each event keeps its symbol, date key and type.
 * Subclasses read their extra fields from the wrapped data object and turn epoch-second fields
 * into Dates.
 */
package com.bralador.mobile.model;

import com.google.common.collect.Lists;
import com.bralador.mobile.api.model.EventsDO;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Calendar {
	private final EventsDO data;
	private final List<Event> events;

	public Calendar(EventsDO data) {
		this.data = data;
		this.events = convertList();
	}

	/**
	 * Every symbol map, event map and per-type list must be non-null. Events are added type by
	 * type within each date and then sorted by compareTo.
	 */
	private List<Event> convertList() {
		List<Event> list = Lists.newArrayList();

		for(Map.Entry<String, EventsDO.SymbolDataDO> e : data.Symbols.entrySet()) {
			String symbol = e.getKey();

			for(Map.Entry<String, EventsDO.EventDataDO> d : e.getValue().Events.entrySet()) {
				String date = d.getKey();
				EventsDO.EventDataDO ed = d.getValue();

				for(EventsDO.DividendDO i : ed.Dividends) {
					list.add(new Dividend(symbol, date, i));
				}

				for(EventsDO.SplitDO i : ed.Splits) {
					list.add(new Split(symbol, date, i));
				}

				for(EventsDO.EarningsDO i : ed.Earnings) {
					list.add(new Earnings(symbol, date, i));
				}

				for(EventsDO.IpoDO i : ed.IPO) {
					list.add(new IPO(symbol, date, i));
				}
				
				for(EventsDO.ConferenceCallDO i : ed.ConferenceCalls) {
					list.add(new ConferenceCall(symbol, date, i));
				}
			}
		}

		Collections.sort(list);
		return list;
	}

	public List<Event> getEvents() {
		// A read-only view; the list is not changed after construction.
		return Collections.unmodifiableList(events);
	}

	/**
	 * Epoch seconds to milliseconds, e.g. 90 seconds becomes 90000 milliseconds.
	 */
	private static Date date(long seconds) {
		return new Date(seconds * 1000);
	}

	public abstract static class Event implements Comparable<Event> {
		final String symbol, type, date;

		/**
		 * Arguments come as symbol, date, type; each subclass passes its data object's Type as the
		 * type.
		 */
		Event(String symbol, String date, String type) {
			this.symbol = symbol;
			this.type = type;
			this.date = date;
		}
                
                public Date getEventDate() {
                        // Reads the date key as epoch seconds; a non-numeric key throws
                        // NumberFormatException.
                        return date != null ? new Date(Long.parseLong(date)*1000) : null;
                }

		public String getType() {
			return type;
		}

		public String getSymbol() {
			return symbol;
		}

		@Override
		public int compareTo(Event other) {
			// Orders by date key, then symbol, then type, all compared as strings, so date keys
			// compare character by character: "1000" sorts before "900". A null in any compared
			// field throws.
			int c = date.compareTo(other.date);

			if(c == 0) {
				c = symbol.compareTo(other.symbol);
				
				c = c != 0 ? c : type.compareTo(other.type);
			}

			return c;
		}
	}

	public static class Dividend extends Event {
		private final EventsDO.DividendDO data;

		public Dividend(String sym, String date, EventsDO.DividendDO data) {
			super(sym, date, data.Type);
			this.data = data;
		}

		public double getAmount() {
			return data.PaymentAmount;
		}

		public Date getPaymentDate() {
			return date(data.PaymentDate);
		}
	}

	public static class Split extends Event {
		private final EventsDO.SplitDO data;

		public Split(String sym, String date, EventsDO.SplitDO data) {
			super(sym, date, data.Type);
			this.data = data;
		}

		public String getSplitRatio() {
			return data.SplitRatio;
		}

		/**
		 * Uses the data object's own Date field, not the map key behind getEventDate.
		 */
		public Date getDate() {
			return date(data.Date);
		}
	}

	public static class Earnings extends Event {
		private final EventsDO.EarningsDO data;

		public Earnings(String sym, String date, EventsDO.EarningsDO data) {
			super(sym, date, data.Type);
			this.data = data;
		}

		public double getEarnings() {
			return data.Actual;
		}

		public double getCurrentQuarterEstimate() {
			return data.EarningsCurQEst;
		}

		public double getPreviousQuarterEstimate() {
			return data.PrevQtrEstimate;
		}

		public double getCurrentQuarterHigh() {
			return data.EarningsCurQHigh;
		}

		public double getCurrentQuarterLow() {
			return data.EarningsCurQLow;
		}

		public double getPercentChangeFromPreviousQ() {
			return data.PrevQtrPctChange;
		}
	}

	public static class IPO extends Event {
		private final EventsDO.IpoDO data;

		public IPO(String sym, String date, EventsDO.IpoDO data) {
			super(sym, date, data.Type);
			this.data = data;
		}

		public String getProposedTicker() {
			return data.ProposedTicker;
		}

		public Date getFilingDate() {
			return date(data.FilingDate);
		}

		public double getOfferingPriceLow() {
			return data.AmtExpPriceLow;
		}

		public double getOfferingPriceHigh() {
			return data.AmtExpPriceHigh;
		}

		public double getOfferingSize() {
			return data.AmtOfferingSize;
		}

		public int getNumberOfShares() {
			return data.NumberOfShares;
		}

		public String getExchange() {
			return data.Exchange;
		}

		public Date getDate() {
			return date(data.Date);
		}
	}
	
	public static class ConferenceCall extends Event {
		private final EventsDO.ConferenceCallDO data;

		public ConferenceCall(String sym, String date, EventsDO.ConferenceCallDO data) {
			super(sym, date, data.Type);
			this.data = data;
		}

		public String getName() {
			return data.EventName;
		}

		public Date getDate() {
			return date(data.Date);
		}
	}
}
