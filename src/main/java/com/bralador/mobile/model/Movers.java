/*
 * Wraps one streamed Actives snapshot and presents its entries as Mover objects tagged with a
 * market type. The type comes from the prefix of the snapshot's TYPE field. Every Mover asks its
 * enclosing Movers for that type, so all movers in one snapshot share it. The list getters return
 * lazy Guava views that build a new Mover each time an element is read.
 */
package com.bralador.mobile.model;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.model.streamer.Actives;

import java.util.List;

public class Movers {

	public static final int TYPE_NYSE = 0;
	public static final int TYPE_NASDAQ = 1;
	public static final int TYPE_OPTIONS = 2;
	public static final int TYPE_OTCBB = 3;
	
	private final Actives data;
	private final Function<Actives.Active, Mover> toMover = new Function<Actives.Active, Mover>() {
		@Override
		public Mover apply(Actives.Active active) {
			return new Mover(active);
		}
	};
	
	public Movers(Actives data) {
		this.data = data;
	}
	
	/**
	 * Counts volume and trade entries only, treating null data or null lists as zero; a snapshot
	 * holding only general data therefore still reports empty.
	 */
	public boolean isEmpty() {
		int count = 0;
		if (data != null && data.getVolumeData() != null) {
			count += data.getVolumeData().size();
		}
		
		if (data != null && data.getTradeData() != null) {
			count += data.getTradeData().size();
		}
		
		return (count == 0) ? true : false;
	}
	
	public String getKey() {
		return data.get(Actives.TYPE);
	}
	
	/**
	 * Prefixes are checked in order, e.g. "CALLS..." maps to TYPE_OPTIONS, and a type matching no
	 * prefix yields -1; getTypeString mirrors this but returns null instead.
	 */
	public int getType() {
		final String type = data.get(Actives.TYPE);
		if (type.startsWith("NYSE")) {
			return Movers.TYPE_NYSE;	
		}
		
		if (type.startsWith("NASDAQ")) {
			return Movers.TYPE_NASDAQ;
		}
		
		if (type.startsWith("OPTS") || type.startsWith("CALLS") || type.startsWith("PUTS")) {
			return Movers.TYPE_OPTIONS;
		}
		
		if (type.startsWith("OTCBB")) {
			return Movers.TYPE_OTCBB;
		}
		
		return -1;
	}

	public String getTypeString() {
		final String type = data.get(Actives.TYPE);
		if (type.startsWith("NYSE")) {
			return "nyse";	
		}
		
		if (type.startsWith("NASDAQ")) {
			return "nasdaq";
		}
		
		if (type.startsWith("OPTS") || type.startsWith("CALLS") || type.startsWith("PUTS")) {
			return "options";
		}
		
		if (type.startsWith("OTCBB")) {
			return "otcbb";
		}
		
		return null;
	}
	
	public List<Mover> getMovers() {
		return Lists.transform(data.getData(), toMover);
	}
	
	public List<Mover> getVolumeMovers() {
		return Lists.transform(data.getVolumeData(), toMover);
	}
	
	public List<Mover> getTradeMovers() {
		return Lists.transform(data.getTradeData(), toMover);
	}
	
	public class Mover {
		private final Actives.Active data;

		public Mover(Actives.Active data) {
			this.data = data;
		}

		public boolean isOptions() {
			return Movers.this.getType() == TYPE_OPTIONS;
		}
		
		/**
		 * For option movers the symbol is cut at the first underscore, e.g. "ABC_123" gives "ABC";
		 * other types return the raw symbol.
		 */
		public String getSymbol() {
			return isOptions() ? data.symbol.split("_")[0] : data.symbol;
		}
		
		public String getActualSymbol() {
			return data.symbol;
		}
		
		public String getAnalyticsTypeString() {
			return Movers.this.getTypeString();
		}
		
		public String getDescription() {
			return data.description;
		}
		
		public double getPercent() {
			return data.percent;
		}
		
		public long getVolume() {
			return data.volume;
		}
	}
}
