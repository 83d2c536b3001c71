/*
 * Holds one symbol's level II book, filled either from nested maps in parseFrom or from a
 * zlib-compressed, semicolon-delimited DATA byte array. Decoding of DATA is lazy: getBids, getAsks
 * and toString call parseIntoBidAskData, which inflates the bytes through getDataAsString and
 * fills both lists. After either list is non-null, no further decoding happens.
 */
package com.bralador.mobile.api.model.streamer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public class LevelIINyseOpra extends StreamerMessage implements LevelIIQuote{
    private static final Class<LevelIINyseOpra> CLASS = LevelIINyseOpra.class;

    public static final StringField SYMBOL = _string(0, "symbol", CLASS);
    public static final IntField TIME = _int(1, "time", CLASS);
    public static final ByteArrayField DATA = _bytearray(2, "data", CLASS);
    
    private ArrayList<BidAskBook> bids;
    private ArrayList<BidAskBook> asks;

	@Override
	public synchronized void parseFrom(Map<String, ?> fields){
		set(SYMBOL, (String) fields.get("key"));
		set(TIME, ((Number) fields.get("1")).intValue());
		// The "BIN-DATA" marker sets both lists to empty, non-null lists. parseIntoBidAskData then
		// returns at once, so the getters return those empty lists.
		if ("BIN-DATA".equals(fields.get("2"))){
			bids = new ArrayList<BidAskBook>();
			asks = new ArrayList<BidAskBook>();
		} else{
			// Otherwise entries "2" and "3" must each be a list of level maps, because readLevels
			// iterates them directly.
			bids = readLevels((List<Map<String, ?>>) fields.get("2"));
			asks = readLevels ((List<Map<String, ?>>) fields.get("3"));
		}
	}
	/**
	 * Each market in a level becomes one entry that carries the level's "0" price. For example, a
	 * level at 4.2 with three markets adds three entries at 4.2.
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
	public String toString(){
		// Decodes first, so the getters below find the lists filled and return them unchanged.
		parseIntoBidAskData();
		return String.format("LevelIINyseOpra: %s -> %d: %s & %s", get(SYMBOL), get(TIME), getBids(), getAsks());
	}
	/**
	 * Inflates DATA with InflaterInputStream and reads it as UTF-8 text in chunks of 8192 chars
	 * until read returns -1. Any IOException, including corrupt compressed bytes, is rethrown as
	 * an IllegalStateException.
	 */
	public String getDataAsString() {
        byte[] bytes = get(DATA);
        InputStream is = null;
        is = new ByteArrayInputStream(bytes);

        StringWriter stringwriter = new StringWriter();

        InputStream inflaterin = null;
        
        try
        {
            inflaterin = new InflaterInputStream(is);

            InputStreamReader reader = null;
            try
            {
                reader = new InputStreamReader(inflaterin, "utf-8");
                char [] dbuf = new char[8192];
                while (true)
                {
                    int n = reader.read(dbuf, 0, dbuf.length);
                    if (n == -1)
                    {
                        break;
                    }
                    stringwriter.write(dbuf, 0, n);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
        	throw new IllegalStateException("bad data", e);
        }
        finally
        {
            // Closes the inflater a second time after the reader has closed it, and ignores any
            // error from that close.
            if (inflaterin != null)
            {
                try
                {
                    inflaterin.close();
                }
                catch (IOException e) { }
            }
        }

        return stringwriter.toString();
    }
	/**
	 * The layout is bid count, an unused number, then mpid, price and size per bid, then the same
	 * for asks. For example, "1;0;X;10.25;3;0;0" for a symbol without '_' gives one bid X at 10.25
	 * with size 300 and no asks.
	 */
	public void parseIntoBidAskData(){
		if (bids != null || asks != null){
			return;
		}
		// sizes are per share for symbols containing '_', otherwise in lots of 100
		boolean perShare = (getSymbol().indexOf('_') != -1);
		bids = new ArrayList<BidAskBook>();
		asks = new ArrayList<BidAskBook>();
        String book = getDataAsString();

        // Values are read by position, so empty slots must stay in the array.
        String [] parts = book.split(";", -1); // don't eliminate empty trailing bits

        int index = 0;
        int levels = Integer.parseInt(parts[index++]);
        Integer.parseInt(parts[index++]); //unused
        for (int k = 0; k < levels; ++k)
        {
        	BidAskBook bid = new BidAskBook();
        	String market = parts[index++];
            double price = Double.parseDouble(parts[index++]);
            int size = Integer.parseInt(parts[index++]);
            bid.mpid = market;
            bid.price = price;
            
            bid.size = perShare ? size: size * 100;
            bids.add(bid);
        }
        // The index continues from where the bid loop stopped, so the ask section must follow the
        // last bid directly.
        levels = Integer.parseInt(parts[index++]);
        Integer.parseInt(parts[index++]); //unused
        for (int k = 0; k < levels; ++k)
        {
        	BidAskBook ask = new BidAskBook();
        	String market = parts[index++];
            double price = Double.parseDouble(parts[index++]);
            int size = Integer.parseInt(parts[index++]);
            ask.mpid = market;
            ask.price = price;
            ask.size = perShare ? size: size * 100;
            asks.add(ask);
        }
	}
	@Override
	public List<BidAskBook> getBids(){
		parseIntoBidAskData();
		return bids;
	}
	@Override
	public List<BidAskBook> getAsks() {
		parseIntoBidAskData();
		return asks;
	}
	
	@Override
	public String getSymbol(){
		return get(SYMBOL);
	}

}
