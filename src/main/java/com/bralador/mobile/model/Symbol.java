package com.bralador.mobile.model;

import com.bralador.mobile.api.model.SecurityDO;
import com.bralador.mobile.api.model.WatchListDO;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A model object to represent domain information for a {@link WatchListDO.SymbolDO}. This class
 * wraps the {@link WatchListDO.SymbolDO} and provides convenience methods for common operations.
 */
public class Symbol implements Quoteable {

	// Cache of Symbol instances keyed by ticker
    public static final Map<String, Symbol> symbolMap = new HashMap<String, Symbol>();
	
	/**
	 * Date formats for parsing option expirations and for displaying them.
	 */
	private static SimpleDateFormat expiryFormat, displayFormat;
    private Quote quote;
    /** 	 
     *  Temporary description for the symbol. The description will not be saved.
     */
    private String tempDescription;

    public void setQuote(Quote quote) {
        this.quote = quote;

    }

    public Quote getQuote() {
        return quote;
    }

    /**
     * @return the tempDescription
     */
    public String getTempDescription() {
        return tempDescription;
    }

    /**
     * @param tempDescription the tempDescription to set
     */
    public void setTempDescription(String tempDescription) {
        this.tempDescription = tempDescription;
    }

    /**
	 * The data for which this symbol is a wrapper.
	 */
	private final WatchListDO.SymbolDO data;

	/**
	 * Constructs a new {@link Symbol} object for the {@link WatchListDO.SymbolDO} specified.
	 * @param data the data object for which this symbol wraps.
	 */
	public Symbol(WatchListDO.SymbolDO data) {
		// Both formats are static and shared by every Symbol. They are created on the first
		// construction, so the static helpers below need at least one Symbol to exist.
		this.data = data;
		if (expiryFormat == null) {
			expiryFormat = new SimpleDateFormat("MMddyy", Locale.US);
			displayFormat = new SimpleDateFormat("MMM d yyyy", Locale.US);
			// Expiry dates are parsed and shown in New York time, so the day does not shift with
			// the device's time zone.
			expiryFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			displayFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		}
	}

	/**
	 * Returns the {@link WatchListDO.SymbolDO} that backs this symbol.
	 * @return the backing data object for this symbol.
	 */
	public WatchListDO.SymbolDO getBackingData() {
		return data;
	}

	public static Symbol createSymbol(String symbol) {
		return createSymbol(symbol, null);
	}

    public static Symbol createSymbol(String symbol, String assetType) {
        // The lookup uses the symbol as given. On a miss, createSymbol(SymbolDO) checks the
        // upper-cased form again, so case variants resolve to one instance.
        Symbol symbolObject = symbolMap.get(symbol);

        if (symbolObject == null) {
            WatchListDO.SymbolDO symbolDO = new WatchListDO.SymbolDO();
            symbolDO.security = new SecurityDO();
            symbolDO.security.symbol = symbol.toUpperCase();
            symbolDO.security.assetType = assetType;
            symbolObject = Symbol.createSymbol(symbolDO);
        }
        if (assetType != null) {
            // A non-null asset type overwrites the cached instance's type. A null one leaves it
            // unchanged.
            symbolObject.data.security.assetType = assetType;
        }
        return symbolObject;
    }

    public static Symbol createSymbol(WatchListDO.SymbolDO symbolDO) {
        // The first SymbolDO seen for a ticker wins. Later SymbolDOs with the same ticker are
        // ignored, and the cached wrapper is returned.
        Symbol symbol = symbolMap.get(symbolDO.security.symbol);
        if (symbol == null) {
            symbol = new Symbol(symbolDO);
            symbolMap.put(symbolDO.security.symbol, symbol);
        }
        return symbol;

    }

	/**
	 * Returns if the symbol represents a stock.
	 * @return boolean
	 */
	public boolean isStock() {
		return "E".equals(data.security.assetType);
	}


	/**
	 * Returns if the symbol represents a bond.
	 * @return boolean
	 */
	public boolean isBond() {
		return "B".equals(data.security.assetType);
	}

	/**
	 * Returns if the symbol represents a fund.
	 * @return boolean
	 */
	public boolean isFund() {
		// Also true for a five-character ticker ending in 'X', whatever the asset type. The symbol
		// must be non-null here.
		return "F".equals(data.security.assetType) || (data.security.symbol.length() == 5 && ('X' == data.security.symbol.charAt(4)));
	}

	/**
	 * Returns if the symbol represents a index.
	 * @return boolean
	 */
	public boolean isIndex() {
		return data.security.symbol != null && data.security.symbol.startsWith("$");
	}

	/**
	 * Returns if the symbol represents a future.
	 * @return boolean
	 */
	public boolean isFuture() {
		return data.security.symbol != null && data.security.symbol.startsWith("/");
	}

    /**
     * Returns if the symbol represents a option.
     * @return boolean
     */
    public boolean isOption() {
        // An underscore at index 0 does not count. The symbol must be non-null.
        return data.security.symbol.indexOf("_") > 0;
    }


	/**
	 * Returns the raw symbol.
	 * @return The raw symbol.
	 */
	public String getSymbol() {
		return data.security.symbol;
	}

    /**
     * Returns the underlying symbol (removes the mini or non standard suffix if necessary).
     * @return The underlying symbol.
     */
    public String getUnderlyingSymbol() {
        return Util.removeSuffixFromSymbol(data.security.symbol);
    }

    /**
	 * Returns the symbol as it should appear within the app UI.
	 * @return The symbol as it should appear within the app UI.
	 */
	public String getDisplayTicker() {
		return getDisplayTicker(null);
	}

    /**
     * Returns the symbol as it should appear within the app UI. If a price is provided, it is shown
     * in place of the strike price parsed from the ticker.
     * @param underlyingStockPrice the price to show. This value can be null.
     * @return The symbol as it should appear within the app UI.
     */
    public String getDisplayTicker(Double underlyingStockPrice) {
        return getOptionDescriptionFromTicker(data.security.symbol, underlyingStockPrice);
	}

	public static String getOptionDescriptionFromTicker(String ticker, Double underlyingStockPrice) {
		return getOptionDescriptionFromTicker(ticker, underlyingStockPrice, displayFormat, true);
	}
	
	public static String getOptionDescriptionFromTicker(String ticker, Double underlyingStockPrice, DateFormat displayFormat, boolean includeUnderlying) {
		// Option tickers have the form UNDERLYING_MMddyy + C/P + strike. Anything else comes back
		// unchanged.
		if (ticker.indexOf("_") > 0) {
        	boolean[] characteristics = new boolean[2];
			// A null result leaves the ticker unchanged. Flag [1] strips the suffix and adds "
			// (m)". A false flag [0] adds " NS".
			characteristics = Util.characterizeOption(ticker, characteristics);
			if (characteristics != null) {
				String[] parsedTicker = ticker.split("_");
				try {
		            if (characteristics[1]) {
		                parsedTicker[0] = Util.removeSuffixFromSymbol(parsedTicker[0]);
                    }
					// Needs 6 date characters, 1 type character and at least one strike character.
					// A shorter part returns the ticker unchanged.
					if (parsedTicker[1].length() > 7) {
					    // Parse out the expiration date.
					    Date expiry = expiryFormat.parse(parsedTicker[1].substring(0,6));
					    char callType = parsedTicker[1].charAt(6);

                        // Parse the strike price.
                        String strike = parsedTicker[1].substring(7);
                        // A supplied price replaces the strike parsed from the ticker.
                        Double strikePrice = underlyingStockPrice != null ? underlyingStockPrice : Double.valueOf(Format.parseDouble(strike));
					    String moneyness = "";
					    String strikeWithMoneyness = String.format("%s%s", Format.STRIKE.format(strikePrice), moneyness);
                        // Blanking the underlying leaves a leading space, which trim() below
                        // removes.
                        if (!includeUnderlying) {
                            parsedTicker[0] = "";
                        }
					    ticker = String.format("%s %s %s%s%s%s%s", parsedTicker[0], displayFormat.format(expiry), strikeWithMoneyness, getOptionExpirationType(expiry), 'C' == callType ? " Call" : " Put", characteristics[1] ? " (m)" : "", !characteristics[0] ? " NS" : "").trim();
					}
				} catch (ParseException pe) {
					// A malformed date is rethrown unchecked instead of falling back to the raw
					// ticker.
					throw new RuntimeException(pe);
				}
			}
		}
		return ticker;
	}
	
	/**
	 * Returns the expiration type for the option description.
	 * 
	 * @param expiryDate option expiry date
	 * @return the string that indicates the expiration type.
	 */
    private static String getOptionExpirationType(Date expiryDate) {
        Calendar expiryCal = Util.getCalendar();
        expiryCal.setTime(expiryDate);

        int month = expiryCal.get(Calendar.MONTH);
        int day = expiryCal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = expiryCal.get(Calendar.DAY_OF_WEEK);

        String expirationIndicator = " W"; // default indicator
        // A third Friday always falls on day 15–21, and the Saturday after it on day 16–22. These
        // get no marker.
        if ((dayOfWeek == Calendar.FRIDAY && ((day >= 15) && (day <= 21))) || (dayOfWeek == Calendar.SATURDAY && ((day >= 16) && (day <= 22)))) {
            expirationIndicator = ""; // standard expiration
        } else if (((month == Calendar.MARCH || month == Calendar.DECEMBER) && (day >= 29)) || ((month == Calendar.JUNE || month == Calendar.SEPTEMBER) && (day >= 28))) {
            expirationIndicator = " Q"; // quarterly expiration
        }

        return expirationIndicator;
    }
    
    public static Date getOptionExpirationDate(String ticker) {
        // Defaults to the current time when there is no parseable date.
        Date df = new Date();
        if (ticker.indexOf("_") > 0) {
        	boolean[] characteristics = new boolean[2];
			characteristics = Util.characterizeOption(ticker, characteristics);
			if (characteristics != null) {
				String[] parsedTicker = ticker.split("_");
				try {
			        if (characteristics[1]) {
			        	parsedTicker[0] = Util.removeSuffixFromSymbol(parsedTicker[0]);
			        }
			        if (parsedTicker[1].length() > 7) {
			            df = expiryFormat.parse(parsedTicker[1].substring(0,6));
			        }
				} catch (ParseException pe) {
				    throw new RuntimeException(pe);
				}
			}
        }
        return df;
    }
    
    public static boolean isExpiredOption(String ticker) {
    	boolean expired;
    	Calendar today = Util.getCalendar();
    	today.set(Calendar.HOUR_OF_DAY, 0);
    	today.set(Calendar.MINUTE, 0);
    	today.set(Calendar.SECOND, 0);
    	today.set(Calendar.MILLISECOND, 0);

    	Calendar expiration = Util.getCalendar();
    	expiration.set(Calendar.HOUR_OF_DAY, 0);
    	expiration.set(Calendar.MINUTE, 0);
    	expiration.set(Calendar.SECOND, 0);
    	expiration.set(Calendar.MILLISECOND, 0);

    	expiration.setTime(getOptionExpirationDate(ticker));
    	// Compares against the start of today. A non-option gets the current time, which is never
    	// before today's start, so it never counts as expired.
    	expired = expiration != null && expiration.before(today);

        return expired;
    }

    /**
	 * Returns the symbol as it should appear within the app UI, split into 2 values.
	 * 
	 * @return String[] of showing 2 value which is option label at index 0, and expire date at index 1
	 */
	public String[] getSplitDisplayTicker() {
		return getSplitDisplayTicker(null);
	}

    /**
     * Returns the symbol as it should appear within the app UI, split into 2 values. If a price is provided, it is
     * shown in place of the strike price parsed from the ticker.
     * @param underlyingStockPrice the price to show. This value can be null.
     * @return String[] of showing 2 value which is option label at index 0, and expire date at index 1
     */
    public String[] getSplitDisplayTicker(Double underlyingStockPrice) {
        return getSplitDisplayTicker(underlyingStockPrice, false);
    }

    /**
     * Returns the symbol as it should appear within the app UI, split into 2 or 3 parts. If a price is provided,
     * it is shown in place of the strike price parsed from the ticker.
     * For non-options, index 0 holds the symbol and the other entries are empty.
     * With 3 parts, an option has the underlying (with " (mini)" if needed) at index 0, strike and type at index 1
     * and the expiration date at index 2.
     * @param underlyingStockPrice the price to show. This value can be null.
     * @param groupThreeParts do we want to show the individual parts of the option symbol
     * @return String[] of 2 parts, or 3 parts when groupThreeParts is set
     */
    
    public String[] getSplitDisplayTicker(Double underlyingStockPrice, boolean groupThreeParts) {
        int groupCount = groupThreeParts ? 3 : 2;
        String[] ret = new String[groupCount];
        ret[0] = data.security.symbol;
        ret[1] = "";
        if (groupThreeParts) {
            ret[2] = "";
        }
        // Non-options keep the raw symbol at index 0 and empty strings elsewhere.
        if (ret[0].indexOf("_") > 0) {
            String[] parsedTicker = ret[0].split("_");
            // Unlike getOptionDescriptionFromTicker, mini detection here uses isMiniOption, and no
            // NS or W/Q marker is added.
            boolean isMini = Util.isMiniOption(parsedTicker[0]);
            try {
            	if (isMini) {
                    parsedTicker[0] = Util.removeSuffixFromSymbol(parsedTicker[0]);
                }
                // A part of 7 characters or fewer keeps the raw symbol at index 0.
                if (parsedTicker[1].length() > 7) {
                    // Parse out the expiration date.
                    Date expiry = expiryFormat.parse(parsedTicker[1].substring(0,6));
                    char callType = parsedTicker[1].charAt(6);
                    
                    // Parse the strike price.
                    String strike = parsedTicker[1].substring(7);
                    Double strikePrice = underlyingStockPrice != null ? underlyingStockPrice : Double.valueOf(Format.parseDouble(strike));
                    String moneyness = "";
                    String strikeWithMoneyness = String.format("%s%s", Format.STRIKE.format(strikePrice), moneyness);
                    
        			if (groupCount > 2) {
        			    ret[0] = String.format("%s%s", parsedTicker[0], !isMini ? "" : " (mini)");
        			    ret[1] = String.format("%s %s", strikeWithMoneyness, 'C' == callType ? "Call" : "Put");
        				ret[2] = String.format("%s", displayFormat.format(expiry));
        			} else {
        			    ret[0] = String.format("%s %s %s", parsedTicker[0], strikeWithMoneyness, 'C' == callType ? "Call" : "Put");
                        ret[1] = String.format("%s%s", displayFormat.format(expiry), !isMini ? "" : " (mini)");
        			}
                }
            } catch (ParseException pe) {
                throw new RuntimeException(pe);
            }
        }
        return ret;
    }

    public String getTicker() {
        return data.security.symbol;
    }

    /**
     * Needs at least three space-separated tokens. Tokens 0 and 1 are joined, token 2 is placed at
     * index 1, and index 2 stays null.
     */
    public String[] getSplitInvalidDisplay(String ticker) {

        String[] ret = new String[3];

        String[] tokens = ticker.split(" ");
        ret[0] = tokens[0] + " " + tokens[1];
        ret[1] = tokens[2];
        return ret;
    }

    public boolean hasQuote() {
        return quote != null;
    }

    public boolean isInvalid() {
        // Invalid when the quote reports itself invalid or when the symbol is an option past its
        // expiry.
        return (quote != null && quote.isInvalid()) || Symbol.isExpiredOption(this.getSymbol());
    }

    @Override
    public String toString() {
        return getTicker();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Symbol && this.getTicker().equalsIgnoreCase(((Symbol) o).getTicker());
    }

    @Override
    public int hashCode() {
        return this.getTicker().toUpperCase(Locale.US).hashCode();
    }

    public boolean isMiniOption() {
        return Util.isMiniOption(this.getSymbol());
    }

    public boolean isNonStandardNonMiniOption() {
        return Util.isNonStandardOption(this.getSymbol()) && !Util.isMiniOption(this.getSymbol());
    }

    public boolean isNonStandardOption() {
        return Util.isNonStandardOption(this.getSymbol());
    }

    @Override
    public Quote.Stock getStockQuote() {
        // Null when there is no quote or when the quote is of a different type.
        if (getQuote() instanceof Quote.Stock) {
            return (Quote.Stock)getQuote();
        } else {
            return null;
        }
    }

    @Override
    public Quote.Option getOptionQuote() {
        if (getQuote() instanceof Quote.Option) {
            return (Quote.Option)getQuote();
        } else {
            return null;
        }
    }

    @Override
    public LoginSession.Account getAccount() {
        return null;
    }

    @Override
    public BondInfoWrapper getBondInfo() {
        return null;
    }

    public boolean isUnSupportedSymbol() {
        return false;
    }
}
