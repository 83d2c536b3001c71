package com.bralador.mobile.tdachart.priceHistory;

import com.bralador.mobile.tdachart.settings.Direction;

import java.text.DateFormat;
import java.util.Date;

/**
 * One price bar of a chart: open, high, low, close and volume at a time. Studies reuse it for
 * their computed values, which they keep in close. A NaN close marks a slot with no value.
 * Bars sort by time, oldest first.
 */
public class PriceHistoryItem implements PriceHistoryInstrument, Comparable<PriceHistoryItem> {

    public double open;
    public double high;
    public double low;
    public double close;
    public double volume;

    /** Bar time in milliseconds since the epoch. */
    public long date;
    public Date dateTime;

    /** Formats dateTime for display; set by the provider for the requested frequency. */
    public DateFormat formatter;

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public double getField(PriceHistoryItemField field) {
        switch (field) {
            case Open:
                return open;
            case High:
                return high;
            case Low:
                return low;
            case Volume:
                return volume;
            case Close:
            default:
                return close;
        }
    }

    /**
     * Up when the bar closed above its open, Down when below, Neutral when equal.
     */
    public Direction getDirection() {
        if (close > open) {
            return Direction.Up;
        } else if (close < open) {
            return Direction.Down;
        }
        return Direction.Neutral;
    }

    @Override
    public int compareTo(PriceHistoryItem another) {
        return date < another.date ? -1 : (date == another.date ? 0 : 1);
    }

    @Override
    public String toString() {
        String time = formatter != null && dateTime != null ? formatter.format(dateTime) : String.valueOf(dateTime);
        return time + " O:" + open + " H:" + high + " L:" + low + " C:" + close + " V:" + volume;
    }
}
