package com.bralador.mobile.api.model.streamer;

/**
 * One market maker's entry in a level II book: its id, size and price.
 */
public class BidAskBook
{
    public String mpid;
    public int size;
    public double price;

    @Override
    public String toString()
    {
        return mpid + ":" + size + "@" + price;
    }
}
