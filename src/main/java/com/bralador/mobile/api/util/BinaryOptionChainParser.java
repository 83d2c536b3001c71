/*
 * Reads a binary option-chain response into an OptionChainDO: a status byte, then the underlying
 * quote, then a counted list of option contracts. Each contract is read in full and classified
 * through Util.characterizeOption. If it passes the standard and non-standard filters, it is filed
 * as the put or call of a strike inside an expiration-date bucket. The dates are then sorted, and
 * the streams are closed whether or not parsing succeeds.
 */
package com.bralador.mobile.api.util;

import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.impl.ConsumerApi;
import com.bralador.mobile.api.model.OptionChainDO;
import com.bralador.mobile.util.Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BinaryOptionChainParser {
	private static final String TAG = BinaryOptionChainParser.class.getSimpleName();
	private static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");
	/**
	 * Expiration dates are yyyyMMdd strings, parsed as midnight New York time.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd", Locale.US);

	static {
		SDF.setTimeZone(TZ);
	}

	public BinaryOptionChainParser() {
		SDF.setTimeZone(TZ);
	}

	public static OptionChainDO parse(InputStream in, boolean includeStandard, boolean includeNonStan) throws ApiError {
		OptionChainDO q = new OptionChainDO();
		DataInputStream dis = null;

		try {
			dis = new DataInputStream(new BufferedInputStream(in));
			// A non-zero status byte means the rest of the body is a single UTF error message.
			if(dis.readByte() != 0) {
				throw new ApiError("FAIL", dis.readUTF());
			}
			q.symbol = dis.readUTF();
			q.description = dis.readUTF();
			q.bid = dis.readDouble();
			q.ask = dis.readDouble();
			long[] bidAskSize = ConsumerApi.splitBidAskSize(dis.readUTF());
			q.bidSize = bidAskSize[0];
			q.askSize = bidAskSize[1];
			q.last = dis.readDouble();
			q.open = dis.readDouble();
			q.high = dis.readDouble();
			q.low = dis.readDouble();
			q.close = dis.readDouble();
			q.volume = dis.readDouble();
			q.change = dis.readDouble();
			q.quotePunctuality = dis.readChar() + "";
			q.time = dis.readUTF();

			// Each contract record must be read to its end, even when it is filtered out, or the
			// next one would start mid-record.
			int nExp = dis.readInt();
			boolean[] spSp = new boolean[2];
			while(nExp > 0) {
				String date = dis.readUTF();
				String expType = dis.readUTF();
				double strikePrice = dis.readDouble();
				boolean stock = dis.readByte() == 1;
				OptionChainDO.OptionSymbolDO sym = null;
				char pCOrM = dis.readChar();

				if(pCOrM == 'P') {
					sym = new OptionChainDO.PutDataDO();
				} else if(pCOrM == 'C') {
					sym = new OptionChainDO.CallDataDO();
				} else {
					throw new ApiError("FAIL", "Bad data from streamer");
				}

				sym.symbol = dis.readUTF();
				sym.description = dis.readUTF();
				sym.bid = dis.readDouble();
				sym.ask = dis.readDouble();
				long[] bidAsk = ConsumerApi.splitBidAskSize(dis.readUTF());
				sym.bidSize = bidAsk[0];
				sym.askSize = bidAsk[1];
				sym.last = dis.readDouble();
				sym.lastTradeSize = dis.readUTF();
				sym.lastTradeDate = dis.readUTF();
				sym.volume = dis.readLong();
				sym.openInterest = dis.readInt();
				sym.realTime = dis.readByte() == 1;
				sym.underlyingSymbol = dis.readUTF();
				sym.delta = dis.readDouble();
				sym.gamma = dis.readDouble();
				sym.theta = dis.readDouble();
				sym.vega = dis.readDouble();
				sym.rho = dis.readDouble();
				sym.impliedVolatility = dis.readDouble();
				sym.timeValueIndex = dis.readDouble();
				sym.multiplier = dis.readDouble();
				sym.change = dis.readDouble();
				// The value arrives as a fraction and is shown as a whole percent: 0.0537 becomes
				// "5%".
				sym.changePercent = String.format("%.0f%%", dis.readDouble() * 100.0);
				sym.inTheMoney = dis.readByte() == 1;
				sym.nearTheMoney = dis.readByte() == 1;
				sym.theoreticalValue = dis.readDouble();
				// remaining fields are read and skipped
				dis.readUTF();
				dis.readDouble();
				dis.readDouble();
				dis.readByte();
				int nEvt = dis.readInt();
				while(nEvt > 0) {
					dis.readUTF();
					dis.readInt();
					nEvt--;
				}
				spSp = Util.characterizeOption(sym.symbol, spSp);

				boolean match = false;
				boolean isSmallCap = false;
				// When characterizeOption returns an array, its first entry replaces the stock
				// byte read from the stream and its second marks a small-cap contract; a null
				// result leaves match false and drops the contract. For example, includeStandard
				// false and includeNonStan true with a small-cap stock contract give a match, and
				// a non-stock contract never matches.
				if(spSp != null) {
					stock = spSp[0];
					isSmallCap = spSp[1];
					if(stock) {
						match = includeStandard || isSmallCap;
						if(!includeNonStan && isSmallCap) {
							match = false;
						}
					}
				}
				if(match) {
					OptionChainDO.OptionDateDO oddo = getOptionDate(q, date, expType, stock, isSmallCap);
					OptionChainDO.OptionStrikeDO osdo = getOptionStrike(oddo, strikePrice, stock, isSmallCap);
					if(sym instanceof OptionChainDO.CallDataDO) {
						osdo.call = (OptionChainDO.CallDataDO) sym;
					} else if(sym instanceof OptionChainDO.PutDataDO) {
						osdo.put = (OptionChainDO.PutDataDO) sym;
					}
				}

				nExp--;
			}

			// The buckets are sorted by OptionDateDO's own ordering; before this they are in
			// first-seen order.
			Collections.sort(q.optionDates);
		} catch(IOException e) {
			// Any read failure, including a stream that ends early, becomes an ApiError with code
			// EXCEPTION.
			throw new ApiError("EXCEPTION", e.getMessage(), e);
		} finally {
			try {
				if(dis != null) {
					dis.close();
				}
				if(in != null) {
					in.close();
				}
			} catch(IOException e) {}
		}
		return q;
	}

	/**
	 * Returns the bucket with the same date string and both flags, searching from the newest, or
	 * appends a new one.
	 */
	private static OptionChainDO.OptionDateDO getOptionDate(OptionChainDO oc, String date, String expType, boolean stock, boolean miniOption) {
		OptionChainDO.OptionDateDO oddo;
		int i = oc.optionDates.size() - 1;

		while(i >= 0) {
			oddo = oc.optionDates.get(i);
			if(oddo.date.equals(date) && oddo.isStandard == stock && oddo.isMini == miniOption) {
				return oddo;
			}
			i--;
		}

		oddo = new OptionChainDO.OptionDateDO();
		oddo.date = date;
		oddo.expirationType = expType;
		oddo.isStandard = stock;
		oddo.isMini = miniOption;
		try {
			Date d = SDF.parse(oddo.date);
			long nt = System.currentTimeMillis();
			long diff = d.getTime() - nt;
			// Days are rounded up: a date 1.5 days away gives 1, and the nonzero remainder makes
			// it 2. An unparsable date leaves the field at its default.
			oddo.daysToExpiration = (int) (diff / 86400000);
			if(diff % 86400000 != 0) {
				oddo.daysToExpiration++;
			}
		} catch(ParseException e) {
			// daysToExpiration stays unset
		}
		oc.optionDates.add(oddo);
		return oddo;
	}

	/**
	 * Strikes match on exact double equality only. The flags are stored only on a new strike, with
	 * the caller's stock flag landing in isStandard; an existing strike keeps its own flags.
	 */
	private static OptionChainDO.OptionStrikeDO getOptionStrike(OptionChainDO.OptionDateDO oddo, double strikePrice, boolean smallCap, boolean miniOption) {
		int i = oddo.optionStrikes.size() - 1;

		while(i >= 0) {
			OptionChainDO.OptionStrikeDO osdo = oddo.optionStrikes.get(i);
			if(osdo.strikePrice == strikePrice) {
				return osdo;
			}
			i--;
		}

		OptionChainDO.OptionStrikeDO osdo = new OptionChainDO.OptionStrikeDO();
		osdo.strikePrice = strikePrice;
		osdo.isStandard = smallCap;
		osdo.isMini = miniOption;
		oddo.optionStrikes.add(osdo);
		return osdo;
	}
}
