package com.bralador.mobile.model;

import com.bralador.mobile.api.model.WatchListDO;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.UUID;

/**
 * A watchlist kept on the device (LocalWatchListUtils stores one JSON file per list, in a folder
 * named by the list's id), usable before log-in.
 */
public class LocalWatchlist extends Watchlist
{
    /**
     * The folder name the list is stored under; LocalWatchListUtils sets it from the folder when
     * it loads the list.
     */
    public String id;

    public LocalWatchlist(String name)
    {
        this(newData(name));
    }

    public LocalWatchlist(WatchListDO data)
    {
        super(data);
        this.id = UUID.randomUUID().toString();
    }

    private static WatchListDO newData(String name)
    {
        WatchListDO dobj = new WatchListDO();
        dobj.name = name;
        return dobj;
    }

    @Override
    public String getLocalId()
    {
        return "L:" + id;
    }

    @Override
    public String getLocation()
    {
        return "On this device";
    }

    @Override
    public Watchlist copy()
    {
        LocalWatchlist watchlist = new LocalWatchlist(getName());
        watchlist.getSymbols().addAll(getSymbols());
        return watchlist;
    }

    /**
     * The list as stored: {"id": ..., "name": ..., "symbols": ["AAPL", ...]}.
     */
    public String toJson()
    {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", getName());
        JsonArray symbols = new JsonArray();
        for (String ticker : getTickers())
        {
            symbols.add(ticker);
        }
        json.add("symbols", symbols);
        return new Gson().toJson(json);
    }

    /**
     * Reads a list written by toJson; null when the text holds no list.
     */
    public static LocalWatchlist fromJson(Reader reader)
    {
        JsonElement element = JsonParser.parseReader(reader);
        if (element == null || !element.isJsonObject())
        {
            return null;
        }
        JsonObject json = element.getAsJsonObject();
        String name = json.has("name") && !json.get("name").isJsonNull() ? json.get("name").getAsString() : "";
        LocalWatchlist list = new LocalWatchlist(name);
        if (json.has("id") && !json.get("id").isJsonNull())
        {
            list.id = json.get("id").getAsString();
        }
        if (json.has("symbols") && json.get("symbols").isJsonArray())
        {
            for (JsonElement symbol : json.getAsJsonArray("symbols"))
            {
                list.addSymbol(symbol.getAsString());
            }
        }
        return list;
    }

    /**
     * The symbols held in an account's positions, shown as a read-only watchlist.
     */
    public static class PositionWatchlist extends LocalWatchlist
    {
        public PositionWatchlist(LoginSession.Account account)
        {
            super("Positions");
            setAccount(account);
            this.id = "positions_" + (account != null ? account.getId() : "all");
        }

        @Override
        public String getLocalId()
        {
            return "P:" + (getAccount() != null ? getAccount().getId() : "all");
        }

        @Override
        public String getLocation()
        {
            return getAccount() != null ? "Positions - " + getAccount().getDisplayName() : "Positions";
        }

        @Override
        public boolean isEditable()
        {
            return false;
        }
    }
}
