package com.bralador.mobile.api.model.streamer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The most active symbols of a market (streamer services ACTIVES_NYSE, ACTIVES_NASDAQ,
 * ACTIVES_OTCBB, ACTIVES_OPTIONS). TYPE is the list's key, e.g. NYSE-ALL or OPTS-DESC-ALL.
 * VOLUME_DATA and TRADE_DATA hold the entries by share volume and by trade count, entries parted by
 * ';', each "symbol|description|volume|percent".
 */
public class Actives extends StreamerMessage
{
    private static final Class<Actives> CLASS = Actives.class;

    public static final StreamerMessage.StringField TYPE = _string(0, "key", CLASS);
    public static final StreamerMessage.StringField VOLUME_DATA = _string(1, "volumeData", CLASS);
    public static final StreamerMessage.StringField TRADE_DATA = _string(2, "tradeData", CLASS);

    /**
     * One active symbol: its share of the market's volume in percent.
     */
    public static class Active
    {
        public String symbol;
        public String description;
        public long volume;
        public double percent;
    }

    public List<Active> getVolumeData()
    {
        return parse(get(VOLUME_DATA));
    }

    public List<Active> getTradeData()
    {
        return parse(get(TRADE_DATA));
    }

    /**
     * All entries: by volume, then by trades.
     */
    public List<Active> getData()
    {
        List<Active> all = new ArrayList<Active>(getVolumeData());
        all.addAll(getTradeData());
        return all;
    }

    private static List<Active> parse(String text)
    {
        if (text == null || text.length() == 0)
        {
            return Collections.emptyList();
        }
        List<Active> list = new ArrayList<Active>();
        for (String entry : text.split(";"))
        {
            String[] parts = entry.split("\\|", -1);
            if (parts.length < 4)
            {
                continue;
            }
            Active active = new Active();
            active.symbol = parts[0];
            active.description = parts[1];
            try
            {
                active.volume = Long.parseLong(parts[2]);
                active.percent = Double.parseDouble(parts[3]);
            }
            catch (NumberFormatException e)
            {
                continue;
            }
            list.add(active);
        }
        return list;
    }
}
