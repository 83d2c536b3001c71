/*
 * Holds one symbol's level II book as two flat lists of per-market entries, one for bids and one
 * for asks. parseFrom fills the symbol, the time and both lists from nested level and market maps.
 * If parseFrom has not built a list, getBids and getAsks decode the semicolon-delimited BID_BOOK
 * or ASK_BOOK string on first use and cache the result. toString goes through those getters, so
 * printing can trigger the decoding.
 */
package com.bralador.mobile.api.model.streamer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LevelIINasdaq extends StreamerMessage implements LevelIIQuote
{
    private static final Class<LevelIINasdaq> CLASS = LevelIINasdaq.class;

    public static final StreamerMessage.StringField SYMBOL = _string(0, "symbol", CLASS);
    public static final StreamerMessage.IntField TIME = _int(1, "time", CLASS);
    public static final StreamerMessage.StringField BID_BOOK = _string(2, "bid book", CLASS);
    public static final StreamerMessage.StringField ASK_BOOK = _string(3, "ask book", CLASS);

    /**
     * Null means the list is not built yet, and the getters use that to decide whether to decode
     * the string fields.
     */
    private List<BidAskBook> asks = null;
    private List<BidAskBook> bids = null;

    @Override
    public synchronized void parseFrom(Map<String, ?> fields)
    {
        set(SYMBOL, (String) fields.get("key"));
        set(TIME, ((Number) fields.get("1")).intValue());

        // Entry "2" must hold a list of level maps, because readLevels iterates it directly.
        bids = readLevels((List<Map<String, ?>>) fields.get("2"));

        asks = readLevels((List<Map<String, ?>>) fields.get("3"));

    }
    /**
     * Flattens the levels into one entry per market. Each level's "0" gives the price, and its "3"
     * list gives markets with the mpid at "0" and the size at "1". For example, a level priced
     * 10.5 with two markets yields two entries at 10.5.
     */
    private ArrayList<BidAskBook> readLevels(List<Map<String, ?>> levels){
    	ArrayList<BidAskBook> retVal = new ArrayList<BidAskBook>();
    	for (Map<String, ?> level : levels) {
    		double levelPrice = ((Number) level.get("0")).doubleValue();
    		for (Map<String, ?> market : (List<Map<String, ?>>) level.get("3")) {
                BidAskBook bid = new BidAskBook();
                bid.mpid = (String) market.get("0");
                bid.size = ((Number) market.get("1")).intValue();
                bid.price = levelPrice;
                retVal.add(bid);
            }
    	}
    	return retVal;
    }

    @Override
    public String toString()
    {
        return String.format("LevelIINasdaq: %s -> %d: %s & %s", get(SYMBOL), get(TIME), getBids(), getAsks());
    }

    /**
     * The layout is final time and level count, then price, depth and market count per level, then
     * mpid, size and quote time per market. For example, "0;1;10.5;300;2;A;100;0;B;200;0" gives A
     * with 100 and B with 200, both at 10.5.
     */
    public List<BidAskBook> parseBookData(StringField field)
    {
        String book = get(field);
        if (book == null)
        {
            // A null book leaves the cached list null, so the next getter call tries again.
            return null;
        }

        // Values are read by position, so every empty slot must stay in the array to keep the
        // index aligned.
        String [] parts = book.split(";", -1); // don't eliminate empty trailing bits

        int index = 0;
        // The time, depth and quote time are parsed only to move the index forward and are not
        // stored.
        Integer.parseInt(parts[index++]); // final time
        int levels = Integer.parseInt(parts[index++]);

        ArrayList<BidAskBook> data = new ArrayList<BidAskBook>(levels);

        for (int k = 0; k < levels; ++k)
        {
            double price = Double.parseDouble(parts[index++]);
            int depth = Integer.parseInt(parts[index++]);
            int marketCount = Integer.parseInt(parts[index++]);
            for (int x = 0; x < marketCount; ++x)
            {
                BidAskBook item = new BidAskBook();
                String market = parts[index++];
                int size = Integer.parseInt(parts[index++]);
                long quoteTime = Long.parseLong(parts[index++]);
                item.mpid = market;
                item.size = size;
                item.price = price;
                data.add(item);
            }
        }
        return data;
    }
    
    public List<BidAskBook> getBids(){
    	if (bids == null){
    		bids = parseBookData(BID_BOOK);
    	}
    	return bids;
    }
    
    public List<BidAskBook> getAsks(){
    	if (asks == null){
    		asks = parseBookData(ASK_BOOK);
    	}
    	return asks;
    }
    @Override
	public String getSymbol(){
		return get(SYMBOL);
	}

}
