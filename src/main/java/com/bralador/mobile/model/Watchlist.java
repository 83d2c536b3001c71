/*
 * Wraps a watchlist data object and exposes its symbol entries as Symbol objects built through
 * ListTransformer. A static memo maps each entry to a weakly held Symbol, so repeated getSymbols
 * calls reuse one instance per entry while it stays reachable. Equality and hashing rest on a
 * local id string built from the numeric id. The nested transient subclass keys on its own
 * identity instead, and can be written to and rebuilt from an Android Parcel. copy and clone build
 * a new data object and add the symbols into it.
 */
package com.bralador.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.WatchListDO;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

public class Watchlist implements Cloneable
{
	/**
	 * Weak keys let an entry vanish once its data object is unreachable, and the weak value lets
	 * the Symbol be collected as well, so lookups must allow for a cleared reference.
	 */
	private static final WeakHashMap<WatchListDO.SymbolDO, WeakReference<Symbol>> memo = new WeakHashMap<WatchListDO.SymbolDO, WeakReference<Symbol>>();

	/**
	 * Used only when writing a parcel, which keeps just each symbol's ticker.
	 */
	private static final Function<Symbol, String> sym2str = new Function<Symbol,String>()
	{
		@Override
		public String apply(Symbol s) { return s.getTicker(); }
	};

	private static final ListTransformer.Converter<WatchListDO.SymbolDO, Symbol> s2s = new ListTransformer.Converter<WatchListDO.SymbolDO, Symbol>()
	{
		@Override
		public Symbol transform(WatchListDO.SymbolDO input)
		{
			WeakReference<Symbol> ref = memo.get(input);
			// A missing entry and a cleared reference both leave sym null, and both lead to
			// building and remembering a new Symbol.
			Symbol sym = ref == null ? null : ref.get();
			if(sym == null)
			{
				sym = Symbol.createSymbol(input);
				memo.put(input, new WeakReference<Symbol>(sym));
			}

			return sym;
		}

		@Override
		public WatchListDO.SymbolDO reverseTransform(Symbol obj) { return obj.getBackingData(); }
	};

	public int refCount = 0;
	LoginSession.Account account;
	final WatchListDO data;

	private boolean deleteRequested = false;

	public void requestDeletion() { deleteRequested = true; }
	public boolean isDeleteRequested() { return deleteRequested; }


	public List<Symbol> getSymbols()
	{
		// Each call builds the list through s2s, so the same data entry maps back to the same
		// memoised Symbol.
		return ListTransformer.transform(data.symbolList, s2s);
	}

	public void synchSymbols(TransientWatchlist transientW)
	{
		// Shares the transient list by reference, so later edits through either watchlist appear
		// in both.
		data.symbolList = transientW.data.symbolList;
	}

	public String[] getTickers()
	{
		List<Symbol> symbols = getSymbols();
		String[] tickers = new String[symbols.size()];

		int i = 0;
		for(Symbol symbol : symbols)
		{
			tickers[i++] = symbol.getTicker();
		}

		return tickers;
	}

	public void addSymbol(String ticker)
	{
		getSymbols().add(Symbol.createSymbol(ticker));
	}

	public void addSymbol(String ticker, String symbolId)
	{
		getSymbols().add(Symbol.createSymbol(ticker, symbolId));
	}

	public void addSymbols(String... tickers)
	{
		List<Symbol> list = getSymbols();

		for(String ticker : tickers)
		{
			list.add(Symbol.createSymbol(ticker));
		}
	}

	public WatchListDO getBackingData()
	{
		return data;
	}

	public long getId()
	{
		return data.id;
	}

	public String getName()
	{
		return data.name;
	}

    public int getSize()
    {
        // Counts the raw entries without building Symbols.
        return data.symbolList.size();
    }

	public void setName(String name)
	{
		data.name = name;
	}

	public String getLocation()
	{
		// Advisor clients get the bare server label. Everyone else gets the account display name
		// appended, which needs account to be set.
		if(Base.getEntitlementsManager().isAdvisorClient())
		{
			return "TD Ameritrade Server";
		}
		else
		{
			return "TD Ameritrade Server - " + account.getDisplayName();
		}
	}

	public static Watchlist createWatchlist(String name)
	{
		WatchListDO dobj = new WatchListDO();
		dobj.name = name;
		return new Watchlist(dobj);
	}

	public Watchlist(WatchListDO data)
	{
		super();

		// Only this constructor checks for null; the two-argument one stores data as given.
		Preconditions.checkNotNull(data, "watchlist: data is null");

		this.data = data;
	}

	public Watchlist(WatchListDO data, LoginSession.Account account)
	{
		super();

		this.data = data;
		this.account = account;
	}

	@Override
	public String toString()
	{
		return "Watchlist-" + getLocalId() + ": " + getSymbols().toString();
	}

	/**
	 * The copy gets a new data object, so the id is not carried over; clone below differs only by
	 * copying the id.
	 */
	public Watchlist copy()
	{
		Watchlist watchlist = createWatchlist(getName());
		watchlist.getSymbols().addAll(getSymbols());

		return watchlist;
	}

	@Override
	public Watchlist clone()
	{
		Watchlist watchlist = createWatchlist(getName());
		watchlist.getSymbols().addAll(getSymbols());
		watchlist.data.id = getId();

		return watchlist;
	}
    public LoginSession.Account getAccount()
    {
        return account;
    }

    public void setAccount(LoginSession.Account account)
    {
        this.account = account;
    }

	/**
	 * An id of 42 gives "S:42". equals and hashCode compare only this string, so two watchlists
	 * with the same id are equal even if their names or symbols differ.
	 */
	public String getLocalId()
	{
		return "S:" + getId();
	}

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof Watchlist)
		{
			Watchlist w = (Watchlist)o;
			return getLocalId().equals(w.getLocalId());
		}
		else
			return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		return getLocalId().hashCode();
	}

	public boolean isEditable()
	{
		return true;
	}

	public static class TransientWatchlist extends Watchlist implements Parcelable
	{
		public static String TRANSIENT_ID = "TRANSIENT";

		public TransientWatchlist(Watchlist watchlist)
		{
			super(new WatchListDO());

			data.name = watchlist.data.name;
			// The entry objects are shared with the source, but this list is separate.
			data.symbolList.addAll(watchlist.data.symbolList);
		}

		public TransientWatchlist(String name)
		{
			super(new WatchListDO());

			data.name = name;
		}

		@Override
		public String getLocalId()
		{
			// Built from this object's identity hash instead of the numeric id, so a transient
			// list does not match a server list that shares its id.
			return TRANSIENT_ID + System.identityHashCode(this);
		}

		public LocalWatchlist copyToLocalWatchlist()
		{
			Watchlist copy = super.copy();
			return new LocalWatchlist(copy.getBackingData());
		}

		public Watchlist copyToServerWatchlist()
		{
			return super.copy();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Fields go out as id, account id or null, name, marker, then tickers, and
			// createFromParcel reads them in the same order, so the two must change together.
			dest.writeLong(data.id);
			dest.writeString(account == null ? null : account.getId());
			dest.writeString(data.name);
			dest.writeString(TRANSIENT_ID);

			// Only tickers are written, so symbol ids are lost and the symbols are rebuilt from
			// tickers alone.
			dest.writeStringList(Lists.transform(getSymbols(), sym2str));
		}

		@Override
		public int describeContents()
		{
			return 0;
		}


		@SuppressWarnings("hiding")
		public static final Parcelable.Creator<Watchlist> CREATOR = new Parcelable.Creator<Watchlist>()
		{
			@Override
			public Watchlist[] newArray(int size)
			{
				return new Watchlist[size];
			}

			@Override
			public Watchlist createFromParcel(Parcel source)
			{
				long id = source.readLong();
				String accountId = source.readString();
				String name = source.readString();
				// skip the transient indicator
				source.readString();

				// Always rebuilt as a transient watchlist, whatever the marker held.
				Watchlist watchlist = new TransientWatchlist(name);

				if(accountId != null)
				{
					watchlist.account = Base.getAccountManager().getAccountById(accountId);
				}

				// The id is set after construction, because the name-only constructor starts from
				// a new data object.
				watchlist.data.id = id;

				List<String> symbols = Lists.newArrayList();
				source.readStringList(symbols);

				for(String symbol : symbols)
				{
					watchlist.addSymbol(symbol);
				}

				return watchlist;
			}
		};
	}

}
