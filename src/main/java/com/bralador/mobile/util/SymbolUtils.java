/*
 * Classifies ticker strings by their shape, converts symbols between two spellings, splits option
 * description text into display parts, and translates between AssetType values, one-letter quote
 * type codes and display strings. getSymbolType is the core classifier, and both distributeSymbols
 * and getAssetTypeFromSymbol route through it. All members are static and keep no state.
 */
package com.bralador.mobile.util;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.bralador.xplat.core.AssetType;

import java.util.Collection;
import java.util.List;

public class SymbolUtils {
    /**
     * Symbol type codes that getSymbolType returns and distributeSymbols switches on; the numbers
     * are not contiguous.
     */
    public final static int EQUITY = 0;
    public final static int EQUITY_OPTION = 1;
    public final static int FUTURE = 4;
    public final static int FOREX = 6;
    public final static int INDEX = 8;
    public final static int FUND = 10;
    public final static int BOND = 12;

    /**
     * Splits a space-separated description into two strings: token 0 followed by tokens 4 onward,
     * and tokens 1 to 3. For "A B C D E F" it returns {"A E F", "B C D"}. Non-empty input needs at
     * least five tokens or the array access throws, while null or empty input gives two empty
     * strings.
     */
    public static String[] splitOptionDescription2(String description) {
        StringBuilder monthStrike = new StringBuilder();
        StringBuilder putCall = new StringBuilder();
        if (description != null && description.length() > 0) {
            String[] tokens = description.split(" ");
            monthStrike.append(tokens[0]);
            putCall.append(tokens[1]);
            putCall.append(' ');
            putCall.append(tokens[2]);
            putCall.append(' ');
            putCall.append(tokens[3]);
            monthStrike.append(' ');
            monthStrike.append(tokens[4]);
            for (int i = 5; i < tokens.length; i++) {
                monthStrike.append(' ');
                monthStrike.append(tokens[i]);
            }
        }

        return new String[]{monthStrike.toString(), putCall.toString()};
    }

    /**
     * Returns the text before the first underscore, or the whole symbol when there is none, so
     * "ABC_X1" gives "ABC"; a null symbol throws.
     */
    public static String getRoot(String symbol) {
        int sep = symbol.indexOf('_');
        if (sep != -1) {
            return symbol.substring(0, sep);
        }
        return symbol;
    }

    /**
     * Splits into three parts: token 0, tokens 1 to 3, and tokens 4 onward. For "A B C D E F" it
     * returns {"A", "B C D", "E F"}, and non-empty input needs at least five tokens.
     */
    public static String[] splitOptionDescription3(String description) {
        StringBuilder monthStrike = new StringBuilder();
        StringBuilder className = new StringBuilder();
        StringBuilder putCall = new StringBuilder();
        if (description != null && description.length() > 0) {
            String[] tokens = description.split(" ");
            monthStrike.append(tokens[0]);
            className.append(tokens[1]);
            className.append(' ');
            className.append(tokens[2]);
            className.append(' ');
            className.append(tokens[3]);
            putCall.append(tokens[4]);
            for (int i = 5; i < tokens.length; i++) {
                putCall.append(' ');
                putCall.append(tokens[i]);
            }
        }

        return new String[]{monthStrike.toString(), className.toString(), putCall.toString()};
    }

    /**
     * The checks run in a fixed order and the first match wins. A leading "$" beats every other
     * rule, and a long underscore symbol is an option even if it starts with "/". Empty input
     * falls through to EQUITY, and null throws.
     */
    public static int getSymbolType(String symbol) {
        if (symbol.length() > 0) {
            // Index symbol
            if (symbol.charAt(0) == '$') {
                return INDEX;
            }

            // Option symbol
            if (symbol.length() >= 10) {
                int underscore = symbol.indexOf('_');
                if (underscore > 0 && underscore < symbol.length() - 1) {
                    return EQUITY_OPTION;
                }
            }

            // Futures symbol
            if (symbol.charAt(0) == '/') {
                return FUTURE;
            }

            // Forex symbol
            if (symbol.length() > 2) {
                int slash = symbol.indexOf('/');
                if (slash > 0 && slash < (symbol.length() - 1)) {
                    return FOREX;
                }
            }
        }

        return EQUITY;
    }

	public static void distributeSymbols(List<String> stocks, List<String> derivatives, List<String> futures, String... symbols) {
		// Forex symbols land in the stocks list, because stocks is also passed as the forexes
		// list.
		distributeSymbols(stocks, derivatives, futures, stocks, symbols);
	}

    /**
     * Null entries are skipped, and index symbols and any other unmatched type go to stocks; the
     * lists are appended to, never cleared.
     */
    public static void distributeSymbols(List<String> stocks, List<String> derivatives, List<String> futures, List<String> forexes, String... symbols) {
        int symbolType;
        for (String symbol : symbols) {
            if (symbol != null) {
                symbolType = getSymbolType(symbol);
                switch (symbolType) {
                    case EQUITY_OPTION:
                        derivatives.add(symbol);
                        break;
                    case FUTURE:
                        futures.add(symbol);
                        break;
                    case FOREX:
                        forexes.add(symbol);
                        break;
                    default:
                        stocks.add(symbol);
                        break;
                }
            }
        }
    }

    /**
     * Null, "$"-prefixed and underscore symbols pass through unchanged. A "+" after the first
     * character becomes "/WS" at the end or "/WS/" inside, so "ABC+" gives "ABC/WS" and "ABC+A"
     * gives "ABC/WS/A". Otherwise every ".", "-" and "^" is replaced, so "BRK.B" gives "BRK/B" and
     * "ABC-A" gives "ABCpA".
     */
    public static String convertSymbol(String symbol) {
        if (symbol != null && !symbol.startsWith("$") && symbol.indexOf('_') == -1) {
            if (symbol.indexOf("+") > 0) {
                symbol = symbol.replace("+", symbol.endsWith("+") ? "/WS" : "/WS/");
            } else {
                symbol = symbol.replace(".", "/").replace("-", "p").replace("^", "r");
            }
        }

        return symbol;
    }

    /**
     * Uses the same pass-through rules as convertSymbol. A "/WS" after the first character turns
     * back into "+", so "ABC/WS/A" gives "ABC+A"; otherwise any slash becomes a dot. Only when no
     * slash is present is every lowercase "p" and "r" changed to "-" and "^", so "ABCpA" gives
     * "ABC-A".
     */
    public static String revertSymbol(String symbol) {
        if (symbol != null && !symbol.startsWith("$") && symbol.indexOf('_') == -1) {
            if (symbol.indexOf("/WS") > 0) {
                symbol = symbol.replace(symbol.endsWith("/WS") ? "/WS" : "/WS/", "+");
            } else if (symbol.indexOf("/") > 0) {
                symbol = symbol.replace("/", ".");
            } else {
                symbol = symbol.replace("p", "-").replace("r", "^");
            }
        }

        return symbol;
    }

    // Like convertSymbol, but only maps warrant "+" suffixes and dots; "-" and "^" are kept.
    public static String convertSymbolForPriceHistory(String symbol) {
        if (symbol == null) {
            return symbol;
        }

        if (!symbol.startsWith("$") && symbol.indexOf('_') == -1) {
            if (symbol.indexOf("+") > 0) {
                symbol = symbol.replace("+", symbol.endsWith("+") ? "/WS" : "/WS/");
            } else {
                symbol = symbol.replace(".", "/");
            }
        }

        return symbol;
    }

    public static String convertSymbols(Collection<String> symbols, String separator) {
        return convertSymbols(symbols, separator, null, null);
    }

    public static String convertSymbols(Collection<String> symbols, String separator,
            Function<String, String> mapper) {
        return convertSymbols(symbols, separator, mapper, null);
    }

    /**
     * Joins the symbols with the separator placed only between items, applying mapper1 and then
     * mapper2 to each and skipping a null mapper. An empty collection gives an empty string, and
     * {"A","B"} with "," gives "A,B".
     */
    public static String convertSymbols(Collection<String> symbols, String separator,
            Function<String, String> mapper1, Function<String, String> mapper2) {
        StringBuilder result = new StringBuilder();

        for (String symbol : symbols) {
            if (result.length() > 0) {
                result.append(separator);
            }

            if (mapper1 != null) {
                symbol = mapper1.apply(symbol);
            }

            if (mapper2 != null) {
                symbol = mapper2.apply(symbol);
            }

            result.append(symbol);
        }

        return result.toString();
    }

    public static boolean isOption(String symbol) {
        // True only when an underscore appears after the first character; a null symbol throws.
        return symbol.indexOf("_") > 0;
    }

    /**
     * Maps a one-letter quote type: both 'T' and 'E' give EQUITY, and any other code gives NONE,
     * unlike getAssetTypeFromQuoteType.
     */
    public static AssetType findAssetType(int quotetype) {
        AssetType assetType = AssetType.NONE;

        switch (quotetype) {
            case 'T':
                assetType = AssetType.EQUITY;
                break;
            case 'E':
                assetType = AssetType.EQUITY;
                break;
            case 'I':
                assetType = AssetType.INDEX;
                break;
            case 'O':
                assetType = AssetType.OPTION;
                break;
        }

        return assetType;
    }

    /**
     * ETF shares the 'E' code with EQUITY, and any type not listed here, including null, also
     * yields 'E'.
     */
    public static int findIntQuoteType(AssetType assetType) {
        int quotetype = 'E';

        if (assetType == AssetType.EQUITY || assetType == AssetType.ETF) {
            quotetype = 'E';
        } else if (assetType == AssetType.INDEX) {
            quotetype = 'I';
        } else if (assetType == AssetType.OPTION) {
            quotetype = 'O';
        } else if (assetType == AssetType.BOND) {
            quotetype = 'B';
        } else if (assetType == AssetType.MUTUAL_FUNDS) {
            quotetype = 'F';
        }

        return quotetype;
    }

    /**
     * Null or empty input gives NONE; futures and forex symbols keep the EQUITY default because
     * only three symbol types are mapped.
     */
    public static AssetType getAssetTypeFromSymbol(String symbol) {
        AssetType assetType = AssetType.EQUITY;

        if (Strings.isNullOrEmpty(symbol)) {
            return AssetType.NONE;
        }

        int symbolType = SymbolUtils.getSymbolType(symbol);

        if (symbolType == SymbolUtils.EQUITY) {
            assetType = AssetType.EQUITY;
        } else if (symbolType == SymbolUtils.INDEX) {
            assetType = AssetType.INDEX;
        } else if (symbolType == SymbolUtils.EQUITY_OPTION) {
            assetType = AssetType.OPTION;
        }
        return assetType;
    }

    /**
     * Here 'T' means ETF, and an unknown code yields EQUITY rather than NONE.
     */
    public static AssetType getAssetTypeFromQuoteType(int quoteType) {
        AssetType assetType = AssetType.EQUITY;

        if (quoteType == 'E') {
            assetType = AssetType.EQUITY;
        } else if (quoteType == 'I') {
            assetType = AssetType.INDEX;
        } else if (quoteType == 'O') {
            assetType = AssetType.OPTION;
        } else if (quoteType == 'F') {
            assetType = AssetType.MUTUAL_FUNDS;
        } else if (quoteType == 'T') {
            assetType = AssetType.ETF;
        }

        return assetType;
    }

    public static String getStringForAssetType(AssetType assetType) {
        switch (assetType) {
            case EQUITY:
                return "equity";
            case BOND:
                return "bond";
            case ETF:
                return "etf";
            case OPTION:
                return "option";
            case INDEX:
                return "index";
            case FUTURE:
                return "future";
            case FOREX:
                return "forex";
            case MUTUAL_FUNDS:
                return "mutual fund";
            case NONE:
            default:
                return "none";
        }
    }

    /**
     * FUTURE and FOREX have no letter and fall to "none", and a null argument throws at the
     * switch.
     */
    public static String getSingleStringForAssetType(AssetType assetType) {
        switch (assetType) {
            case EQUITY:
                return "E";
            case BOND:
                return "B";
            case ETF:
                return "T";
            case OPTION:
                return "O";
            case INDEX:
                return "I";
            case MUTUAL_FUNDS:
                return "F";
            case NONE:
            default:
                return "none";
        }
    }
    
    /**
     * Only the leading "/" is tested, so this can disagree with getSymbolType, which applies its
     * option rule first.
     */
    public static boolean isFutureSymbol(String symbol) {
        return symbol.startsWith("/");
    }

}
