/*
 * Keeps a streaming market-data connection open and changes what it subscribes to. Callers
 * register symbols and feature flags, and the class turns the pending adds and removes into
 * pipe-separated request segments appended to an HTTPS URL that carries login parameters. start()
 * loads the streamer info and calls reconnect(), which resubscribes every referenced symbol and
 * starts a StreamerReader thread that parses binary records and dispatches them to listeners.
 * commit() later sends only the pending changes over a separate control connection and reads one
 * reply record on the caller's thread. On a read failure the reader schedules a delayed
 * disconnect-and-reconnect on the shared pool, drawing on a retry budget.
 */
package com.bralador.mobile.api;

import android.util.Log;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.MessageKeyDO;
import com.bralador.mobile.api.model.StreamerInfoDO;
import com.bralador.mobile.api.model.streamer.AccountActivity;
import com.bralador.mobile.api.model.streamer.Actives;
import com.bralador.mobile.api.model.streamer.LevelIINasdaq;
import com.bralador.mobile.api.model.streamer.LevelIINyseOpra;
import com.bralador.mobile.api.model.streamer.LevelIOption;
import com.bralador.mobile.api.model.streamer.LevelIQuote;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.mobile.api.model.streamer.StreamerServer;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.model.LoginSession;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

public class StreamerBinary {
	@VisibleForTesting
	public static boolean TESTING = false;
	
	private static final String TAG = "StreamingApi";
	/**
	 * Static, so every instance in the process shares it; the class initializer appends
	 * getRandomNumber(), giving a suffix between 1000 and 9998.
	 */
	private static String source = "TDAM-Droid";
	
	/**
	 * Indexed by numeric service id, so the array covers ids 0 to 100; slots that are not assigned
	 * stay null.
	 */
	private static final String[] SID_MAP = new String[101];
	/**
	 * Service id to the message class that a record is parsed into; a null slot means records with
	 * that id are read past but not parsed.
	 */
	private static final Class<? extends StreamerMessage>[] SID_CLASS_MAP = new Class[101];
	
	public static final ExecutorService threadpool;	
	static {
		source += getRandomNumber();
		
		// Cached pool with numbered thread names; the reader submits its delayed reconnect tasks
		// here.
		threadpool = Executors.newCachedThreadPool(new ThreadFactory() {
			AtomicInteger count = new AtomicInteger();
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "TDA Streamer ThreadPool #" + count.getAndIncrement());
			}});
		
		SID_MAP[1] = "QUOTE";
		SID_MAP[5] = "TIMESALE";
		SID_MAP[10] = "RESPONSE";
		SID_MAP[16] = "AUTHORIZER";
		SID_MAP[18] = "OPTION";
		
		SID_MAP[14] = "ACTIVES_ISLAND";
		SID_MAP[23] = "ACTIVES_NYSE";
		SID_MAP[25] = "ACTIVES_NASDAQ";
		SID_MAP[26] = "ACTIVES_OTCBB";
		SID_MAP[27] = "NEWS";
		SID_MAP[28] = "NEWS_HISTORY";
		SID_MAP[33] = "OPTION_LOOKUP";
		SID_MAP[35] = "ACTIVES_OPTIONS";
		SID_MAP[62] = "ADAP_NASDAQ";
		SID_MAP[81] = "NYSE_BOOK";
		SID_MAP[82] = "NYSE_CHART";
		SID_MAP[83] = "NASDAQ_CHART";
		SID_MAP[85] = "INDEX_CHART";
		SID_MAP[84] = "OPRA";
		SID_MAP[87] = "TOTAL_VIEW";
		SID_MAP[90] = "ACCT_ACTIVITY";
		SID_MAP[100] = "STREAMER_SERVER";
		
		SID_CLASS_MAP[1] = LevelIQuote.class;
		SID_CLASS_MAP[18] = LevelIOption.class;
	    // Chained assignment puts Actives in four slots; slot 14 is not assigned, so records with
	    // id 14 are not parsed.
	    SID_CLASS_MAP[35] = SID_CLASS_MAP[25] = SID_CLASS_MAP[26] = SID_CLASS_MAP[23] = Actives.class;
	    SID_CLASS_MAP[81] =  LevelIINyseOpra.class;
	    SID_CLASS_MAP[84] =  LevelIINyseOpra.class;
	    SID_CLASS_MAP[87] =  LevelIINasdaq.class;
	    SID_CLASS_MAP[90] = AccountActivity.class;
	    SID_CLASS_MAP[100] =  StreamerServer.class;	    
	    
	}

	/**
	 * Callbacks come from reader and pool threads, not the caller's thread. onException receives
	 * -9 when retries are exhausted or a reconnect fails, -1 when a retry will follow, and -2 for
	 * a failed control-reply read.
	 */
	public static interface Listener {
		public void onSnapshot(StreamerMessage msg);
		public void onStream(StreamerMessage msg);		
		public void onHeartbeat(Date date);
		public void onException(Exception e, int connectionStatus);
	}
	
	private StreamerInfoDO info = null;
	
	/**
	 * wantActives keeps actives subscribed on every assembly; wantedActives is a one-shot flag
	 * that makes the next assembly send UNSUBS for the actives feeds and then clear itself.
	 */
	private boolean
			wantAccountActivity = false,
			wantActives = false,
		    wantedActives = false,
		    running = false;
	
	/**
	 * -1 means disconnected, 0 means reconnect() is opening a connection, 1 means the reader
	 * thread is running.
	 */
	private int connectionStatus = -1;
	private boolean connected = false;
	private long
			connectedTime = 0,
			lastStreamMsgTime = 0;
	/**
	 * Retry budget. It is restored to 5 after any record is read, decremented after each scheduled
	 * reconnect succeeds, and at 0 the reader gives up and disconnects.
	 */
	private int reconnections = 5;
	private List<MessageKeyDO> accountActivityKey;
	private InputStream streamingInput = null;
	private Thread thread;
	private ArrayList<Listener> listeners = Lists.newArrayList();
	/**
	 * Only valid after start() has loaded info; before that, info is null.
	 */
	public String getStreamerServer() { return info.streamerUrl; }
	public long getLastMessageTime() { return lastStreamMsgTime; }
	public int getConnectionStatus() { return connectionStatus; }
	public long getConnectedTime() { return connectedTime; }
	public boolean isRunning() { return running; }
	
	/**
	 * Makes start() a one-time call until stop() clears running.
	 */
	private void checkRunning() {
		if(running)
			throw new IllegalStateException("Already running");
	}
	
    /**
     * Record whether a level-2 subscription was sent, so an empty symbol list produces one UNSUBS
     * and empty strings after that.
     */
    private boolean 
    	hadL2Nyse = false,
    	hadL2Nasdaq = false,
    	hadL2Option = false;

	/**
	 * The level-2 lists hold the full wanted set and are resent on each assembly; the added and
	 * removed lists are pending changes that the assemblers clear once they have been sent.
	 */
	public final ArrayList<String>
		level2NyseSymbols = Lists.newArrayList(),
		level2NasdaqSymbols = Lists.newArrayList(),
		level2OptionSymbols = Lists.newArrayList(),
		addedStockSymbols = Lists.newArrayList(),
		addedOptionSymbols = Lists.newArrayList(),
		removedStockSymbols = Lists.newArrayList(),
		removedOptionSymbols = Lists.newArrayList();

	/**
	 * Symbol to the observers that want it; a symbol stays subscribed while its list is not empty.
	 */
	public final Map<String,List<Object>>
		stockRefs = Maps.newHashMap(),
	    optionRefs = Maps.newHashMap();	
	
	/**
	 * Only the first observer of a symbol queues a subscription, and it also cancels a pending
	 * removal. Example: A adds "IBM", so "IBM" is queued; B then adds "IBM" and only joins the
	 * list.
	 */
	public synchronized void addSymbol(String sym, boolean option, Object obs) {		
		Map<String,List<Object>> map = option ? optionRefs : stockRefs;
		List<String>
			added = option ? addedOptionSymbols : addedStockSymbols,
			removed = option ? removedOptionSymbols : removedStockSymbols;
		
		List<Object> refs = map.get(sym);
		if(refs==null) {
			refs = Lists.newArrayList();
			map.put(sym, refs);
		}
		
		// The same observer added twice is ignored, so one removeSymbol call is enough to release
		// it.
		if(!refs.contains(obs)) {
			refs.add(obs);			
			if(refs.size()==1) {				
				if(removed.contains(sym)) removed.remove(sym);				
				if(!added.contains(sym)) added.add(sym);
			}
		}
	}

	/**
	 * When the last observer leaves, the entry is dropped, any pending add is cancelled and an
	 * unsubscribe is queued once. A symbol or observer that is not present changes nothing.
	 */
	public synchronized void removeSymbol(String sym, boolean option, Object obs) {
		Map<String,List<Object>> map = option ? optionRefs : stockRefs;
		List<String>
			added = option ? addedOptionSymbols : addedStockSymbols,
			removed = option ? removedOptionSymbols : removedStockSymbols;
		
		List<Object> refs = map.get(sym);
		if(refs!=null) {
			refs.remove(obs);
			if(refs.size()==0) {
				map.remove(sym);
				if(added.contains(sym)) added.remove(sym);
				if(!removed.contains(sym)) removed.add(sym);
			}
		}
	}

	/**
	 * Every segment ends with "|", so segments concatenate directly and the trailing
	 * control/source parameters follow the last pipe.
	 */
	private String params(Map<String,String> parameters) {
		return Connection.assembleParameters(parameters) + "|";
	}

	/**
	 * Resends the whole set as SUBS each time, and each symbol is converted and then suffixed.
	 * Example: "BRK.B" becomes "BRK/B", then "BRK/B>L2".
	 */
	private String assembleLevel2Nasdaq(List<String> set) {
		Map<String,String> parameters = Connection.map();
		parameters.put("S", "TOTAL_VIEW");				
		if(set.size()==0) {
			if(hadL2Nasdaq) {
				hadL2Nasdaq = false;
				parameters.put("C", "UNSUBS");
				return params(parameters);
			} else
				return "";
		} else {
			hadL2Nasdaq = true;			
			parameters.put("C", "SUBS");
			parameters.put("T", "0+1+2+3");
			parameters.put("P", Joiner.on("+").join(
						Lists.transform(
							Lists.transform(set, symbolToStreaming),
							symbolToL2Nasdaq)));
			return params(parameters);
		}	
	}
	
	private String assembleLevel2Nyse(List<String> set) {
		Map<String,String> parameters = Connection.map();
		parameters.put("S", "NYSE_BOOK");
		if(set.size()==0) {
			if(hadL2Nyse) {
				hadL2Nyse = false;
				parameters.put("C", "UNSUBS");
				return params(parameters);
			} else
				return "";
		} else {
			hadL2Nyse = true;
			parameters.put("C", "SUBS");
			parameters.put("T", "0+1+2");
			parameters.put("P", Joiner.on("+").join(Lists.transform(set, symbolToStreaming)));
			return params(parameters);
		}
	}
	
	private String assembleLevel2Option(List<String> set) {
		Map<String,String> parameters = Connection.map();
		parameters.put("S", "OPRA");
		if(set.size()==0) {
			if(hadL2Option) {
				hadL2Option = false;
				parameters.put("C", "UNSUBS");
				return params(parameters);
			} else
				return "";
		} else {
			hadL2Option = true;
			 parameters.put("C", "SUBS");
			 parameters.put("T", "0+1+2");
			 parameters.put("P", Joiner.on("+").join(Lists.transform(set, symbolToStreaming)));
			return params(parameters);
		}
	}
	
	/**
	 * Maps display symbols to the streaming form; symbols starting with "$" or containing "_" pass
	 * through unchanged. Examples: "XY-A" gives "XYpA", "ABC+" gives "ABC/WS", "ABC+A" gives
	 * "ABC/WS/A", and "+ABCDE" (length 6) gives "ABC.DE" by dropping the plus and putting a dot
	 * before the last two characters.
	 */
	public static String convertSymbol(String stock) {
    	if(stock.startsWith("$") || stock.indexOf('_')!=-1) return stock;

    	stock = stock.replace(".", "/");
    	stock = stock.replace("-", "p");
    	stock = stock.replace("^", "r");
    	// indexOf > 0 excludes a leading plus, which the length check below handles instead.
    	if(stock.indexOf("+")>0)
    		stock = stock.endsWith("+") ?
	    			stock.replace("+", "/WS") :
	    			stock.replace("+", "/WS/");

    	int len = stock.length();
    	if(stock.startsWith("+") && len>3)
    		stock = stock.substring(1, len-2) + "." + stock.substring(len-2);

    	return stock;
    }
	
	/**
	 * Reverses convertSymbol. The /WS forms are handled before the general slash-to-dot step, or
	 * "ABC/WS" would become "ABC.WS". Examples: "ABC/WS/A" gives "ABC+A" and "BRK/B" gives
	 * "BRK.B". Every lowercase p and r is replaced.
	 */
	public static String revertSymbol(String stock) {
    	if(stock.startsWith("$") || stock.indexOf('_')!=-1) return stock;
    	stock = stock.replace("p", "-" );
    	stock = stock.replace("r", "^" );
    	if(stock.indexOf("/WS")>0)
    		stock = stock.endsWith("/WS") ?
	    			stock.replace("/WS", "+") :
	    			stock.replace("/WS/", "+");
    	stock = stock.replace("/","." );
    	return stock;
    }	
	
	/**
	 * Same as convertSymbol except that hyphens and carets are kept as they are.
	 */
	public static String convertSymbolForPriceHistory(String stock) {
    	if(stock.startsWith("$") || stock.indexOf('_')!=-1) return stock;

    	stock = stock.replace(".", "/");
    	if(stock.indexOf("+")>0)
    		stock = stock.endsWith("+") ?
	    			stock.replace("+", "/WS") :
	    			stock.replace("+", "/WS/");

    	int len = stock.length();
    	if(stock.startsWith("+") && len>3)
    		stock = stock.substring(1, len-2) + "." + stock.substring(len-2);

    	return stock;
    }
    
    /**
     * Lists.transform gives a lazy view, so the conversion runs while Joiner iterates.
     */
    static final Function <String, String> symbolToStreaming  = new Function<String, String>() { @Override
		public String apply(String arg) { return convertSymbol(arg); }  };
	static final Function <String, String> symbolToL2Nasdaq = new Function<String, String>() { @Override
		public String apply(String arg) { return arg + ">L2"; }};
    
    /**
     * Removals are written before additions. On reconnect, removals are not sent and stay queued
     * for the next commit, and additions use SUBS instead of ADD. Both lists passed in are the
     * shared pending lists, so clearing them marks those changes as sent.
     */
    private String assembleQuote(List<String> added, List<String> removed, boolean reconnect) {
		StringBuilder buf = new StringBuilder();
		Map<String,String> params = Connection.map();
		
		if(!reconnect && removed.size()>0) {
			params.clear();
			params.put("S", "QUOTE");
			params.put("C", "UNSUBS");
			params.put("P", Joiner.on("+").join(Lists.transform(removed, symbolToStreaming)));
			
			buf.append(params(params));
			removed.clear();
		}
		
		if(added.size()>0) {
			params.clear();
			params.put("S", "QUOTE");
			params.put("C", reconnect ? "SUBS" : "ADD");
			params.put("P", Joiner.on("+").join(Lists.transform(added, symbolToStreaming)));
			params.put("T", "0+1+2+3+4+5+8+9+10+11+12+13+15+16+22+28+29");
			buf.append(params(params));
			added.clear();
		}
		
		return buf.toString();
   }
	
    /**
     * Same shape as assembleQuote, but option symbols are joined as given, without convertSymbol.
     */
    private String assembleOptionQuote(List<String> added, List<String> removed, boolean reconnect) {
		StringBuilder buf = new StringBuilder();
		Map<String,String> params = Connection.map();
		
		if(!reconnect && removed.size()>0) {
			params.clear();
			params.put("S", "OPTION");
			params.put("C", "UNSUBS");
			params.put("P", Joiner.on("+").join(removed));
			
			buf.append(params(params));
			removed.clear();
		}
		

		if(added.size()>0) {
			params.clear();
			params.put("S", "OPTION");
			params.put("C", reconnect ? "SUBS" : "ADD");
			params.put("P", Joiner.on("+").join(added));
			params.put("T", "0+1+2+3+4+5+6+7+8+11+12+14+16+17+19+20+21+26+28");
			buf.append(params(params));
			added.clear();;
		}
		
		return buf.toString();
    }

    
	public StreamerBinary requestActives() {
		wantActives = true;
		return this;
	}

	/**
	 * Sets the one-shot flag so the next assembly sends UNSUBS for all four actives feeds.
	 */
	public StreamerBinary stopActives() {
		wantedActives = true;
		wantActives = false;
		return this;
	}

	public StreamerBinary requestAccountActivity() {
		wantAccountActivity = true;
		return this;
	}

	/**
	 * While wantActives is true, every commit and reconnect resubscribes all four feeds. For
	 * OPTIONS the service name is set before k is rewritten, so S stays ACTIVES_OPTIONS while P
	 * becomes "OPTS-DESC-ALL".
	 */
	private String assembleActives() {
		StringBuilder buf = new StringBuilder();
		Map<String,String> params;
		String[] keys = { "NYSE", "NASDAQ", "OPTIONS", "OTCBB"};
		if(wantActives) {
			for(String k: keys) {
				params = Connection.map();
				params.put("S", "ACTIVES_" + k);
				params.put("C", "SUBS");
				if("OPTIONS".equals(k))
					k = "OPTS-DESC";
				params.put("P", k + "-ALL");
				params.put("T", "0+1");
				buf.append(Connection.assembleParameters(params) + "|");
			}
		} else if(wantedActives) {
			for(String k: keys) {
				params = Connection.map();
				params.put("S", "ACTIVES_" + k);
				params.put("C", "UNSUBS");
				buf.append(Connection.assembleParameters(params) + "|");
			}
			wantedActives = false;
		}
		
		return buf.toString();
		
	}
	
	/**
	 * One-shot: joins the message-key tokens with "+" and clears the flag. reconnect() sets the
	 * flag again, so each new connection resubscribes. Returns "" if start() did not load keys
	 * because the flag was false at that time.
	 */
	private String assembleAccountActivity() {
		if(!wantAccountActivity || accountActivityKey==null) return "";

		StringBuilder buf = new StringBuilder();
		StringBuffer b = new StringBuffer();
		for(MessageKeyDO k: accountActivityKey) {
			if(b.length()>0)
				b.append("+");
			b.append(k.token);
		}
		wantAccountActivity = false;		
		Map<String,String> params = Connection.map();
		params.put("S", "ACCT_ACTIVITY");
		params.put("C", "SUBS");
		params.put("P", b.toString());
		params.put("T", "0+1+2+3");
		buf.append(Connection.assembleParameters(params) + "|");
		return buf.toString();
	}	
	
	/**
	 * Each assembler returns "" when there is nothing to send, so the result can be empty;
	 * commit() then skips the request.
	 */
	private void assembleRequests(StringBuilder r, boolean reconnect) {
		r.append(assembleAccountActivity());
		r.append(assembleQuote(addedStockSymbols, removedStockSymbols, reconnect));		
		r.append(assembleOptionQuote(addedOptionSymbols, removedOptionSymbols, reconnect));		
		r.append(assembleLevel2Nyse(level2NyseSymbols));
		r.append(assembleLevel2Option(level2OptionSymbols));
		r.append(assembleLevel2Nasdaq(level2NasdaqSymbols));
		r.append(assembleActives());
	}

	/**
	 * Returns without setting running when no user is logged in. Account-activity keys are fetched
	 * only if requestAccountActivity() was called before start().
	 */
	public void start() throws ApiError {
		checkRunning();	
		if(!Base.getAccountManager().isLoggedIn())
			return;
		
		running = true;
		this.info = ApiFactory.getInstance().getEdgeApi().getStreamerInfo();
		
		if(wantAccountActivity && accountActivityKey==null)
			accountActivityKey = ApiFactory.getInstance().getEdgeApi().getMessageKey(Base.getAccountManager().getAccounts());
		
		reconnect();
	}
	
	/**
	 * Builds the long-lived streaming connection (control=false). Under the lock it queues every
	 * referenced symbol as added and requests account activity, so the new connection starts with
	 * the full subscription set. getInputStream blocks until the server answers, and only then is
	 * the reader thread started. IOExceptions come back as ApiError.
	 */
	private void reconnect() throws ApiError {
		try {
			connectionStatus = 0;			
			String url = makeStreamerUrl(info);		
	 		StringBuilder requests = new StringBuilder(1024);
			synchronized(this) {
			requestAccountActivity();
			addedStockSymbols.addAll(stockRefs.keySet());
			addedOptionSymbols.addAll(optionRefs.keySet());
			
	 		assembleRequests(requests, true);
			}
	 		requests.append("control=false");
	 		requests.append("|version=1.0");
	 		requests.append("|source=" + URLEncoder.encode(source,"utf-8"));
	 		URL u = new URL(url+requests);	
	 		
	 		HttpURLConnection uc = (HttpURLConnection) u.openConnection();
	 		Connection.installSslSocketFactory(uc);
	 		streamingInput = uc.getInputStream();
	 		
	 		thread = new Thread(new StreamerReader(streamingInput), "TDA Stream Reader");
	 		thread.start();	 		
		} catch(IOException e) {
			throw new ApiError("EXCEPTION", e.getMessage(), e);
		}		
	}

	@VisibleForTesting
	class StreamerReader implements Runnable {
		final List<StreamerMessage> messages = Lists.newArrayList();
		private final DataInputStream in;
		private final boolean snapshot;
		
		StreamerReader(InputStream input, boolean snapshot) {
			this.in = new DataInputStream(input);
			this.snapshot = snapshot;
		}
		private StreamerReader(InputStream input) { this(input, false); }
		
		@Override
		public void run() {
			if(snapshot)
				runSnapshot();
			else
				runStreaming();
		}
		
		/**
		 * The first byte of each record selects its type: 'N' snapshot, 'S' streaming, 'H'
		 * heartbeat. Any other byte is dropped and the next byte is read.
		 */
		private void runStreaming() {
			try {
				connected = true;					
				connectionStatus = 1;
				connectedTime = System.currentTimeMillis();
				
				while(true) {
					if(!connected) {
						break;
					}

					try {
						// Rechecked under the lock so that a disconnect() holding the monitor is
						// seen before another blocking read.
						synchronized(StreamerBinary.this) {
							if(!connected)
								break;
						}
						
						int r = in.read();
						if(r==-1) //EOF
							break;
						
						lastStreamMsgTime = System.currentTimeMillis();
						switch((char)r) {
						case 'N':
							readSnapshot();
							break;
						case 'S':
							readStreaming();
							break;
						case 'H':
							readHeartbeat();
						}						
							
						// Any record read restores the full retry budget.
						if(reconnections<5)
							reconnections=5;
						
					} catch(Exception e) {					
						synchronized(StreamerBinary.this) {
							// If stop() has cleared running, nothing is scheduled; disconnect()
							// also cleared connected, so the loop ends on its next check.
							if(running) {
								boolean stupidSSLException = false;
								// A connection-reset SSL error is not reported to listeners,
								// resets the budget and retries after 1 second instead of 10.
								if(e instanceof SSLException && e.getMessage().indexOf("Connection reset by peer")!=-1) {
									Log.w(TAG, "Stupid SSL connection reset error...");
									stupidSSLException = true;
									reconnections = 5; //don't stop
								}
								
								if(!stupidSSLException)
									for(Listener l: listeners)
										l.onException(e, reconnections==0 ? -9 : -1);
		
								if(reconnections==0) {
									//gave up
									disconnect();
									break;
								}
								
								final int waitTime = stupidSSLException ? 1 : 10;
								// Runs off the reader thread. It sleeps, closes the old stream and
								// opens a new connection with its own reader. If reconnect throws,
								// the decrement is skipped, listeners get -9 and no further retry
								// is scheduled.
								threadpool.submit(new Runnable() {
									@Override
									public void run() {
										try {
											try { Thread.sleep(waitTime*1000);
											} catch(InterruptedException ex) {}
											disconnect();
											reconnect(); //opens another connection
											reconnections--;
										} catch(ApiError api) {
											for(Listener l: listeners)
												l.onException((Exception) api.getCause(), -9);
										}
									}
								});
								
								// this reader ends; the scheduled task opens a new one
								break;
							}						
						}
					}
				}
			} finally {
				try {in.close(); } catch(IOException e) {}				
			}
		}
		
		private void runSnapshot() {
			try {
				for(boolean done = false; !done; ) {
					try {					
						switch((char)in.read()) {
						case 'N':
							StreamerMessage m = readSnapshot();
							if(m!=null) messages.add(m);
							break;
						case 'S':
							StreamerMessage p = readStreaming();
							if(p!=null) messages.add(p);
							break;
						case 'H':
							readHeartbeat();
							
						}
						
						// only a single record is read
						done = true;
							
					} catch(Exception e) {
						Log.e(TAG, e.getMessage(), e);
																	
						synchronized(StreamerBinary.this) {
							for(Listener l: listeners) {
								l.onException(e,  -2);
							}
						}
						
						done = true;
					}
				}
			} finally {
				try {in.close(); } catch(IOException e) {}				
			}
		}
	
		/** 
		 * Reads a snapshot record and parses it by its service id.
		 * @return the parsed message, or null if the service id is unknown
		 */
		private StreamerMessage readSnapshot()  throws IOException {
			// Layout: modified-UTF service id, 4-byte big-endian payload length, payload, then
			// 0xff 0x0a. The payload is read in full even for unknown ids so the stream stays
			// aligned; ids that are not numeric or are 101 or above yield null.
			final String sid
				= in.readUTF();
			final int payloadlen = in.readInt();
			final byte[] payload = readPayload(payloadlen);

			StreamerMessage m = null;
			
			if(sid.matches("\\d+")) {
				final int id = Integer.parseInt(sid);
				if(id < SID_CLASS_MAP.length) {
					Class<? extends StreamerMessage> clazz = SID_CLASS_MAP[id];
					if(clazz!=null) {
						try {
							// Needs an accessible no-arg constructor. Reflection failures become
							// IllegalStateException, which the run loops catch like any other
							// error.
							m = clazz.newInstance();
							m.parseFrom(ByteBuffer.wrap(payload));						

							if(!snapshot) {
								synchronized(StreamerBinary.this) {
									for(Listener l: listeners)
										l.onSnapshot(m);
								}
							}
						} catch(InstantiationException e) {
							throw new IllegalStateException(e);
						} catch(IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}

			// Both terminator bytes must follow the payload, or the record is rejected and the run
			// loop treats the stream as broken.
			final int delimiter = in.read();
			final int ending = in.read();
			if(delimiter!=0xff)
				throw new IllegalStateException(String.format("expected 0xff got 0x%02x", delimiter));
			if(ending!=0x0a)
				throw new IllegalStateException(String.format("expected 0x0a got 0x%02x", ending));

			return m;
		}

		private StreamerMessage readStreaming()  throws IOException {				
			// The length field counts the two-byte service id that follows it, so the payload is
			// two bytes shorter: a field of 50 means a 2-byte id and 48 payload bytes. The field is
			// unsigned, so only a field below 2 gives a negative length, which readPayload rejects.
			final int length = in.readUnsignedShort() - 2;
			// Signed 16-bit id, checked only after the payload has been consumed.
			final short sid = in.readShort();
			final byte[] buf = readPayload(length);
			if(sid<0)
				throw new IOException("invalid service id " + sid);
			
			StreamerMessage m = null;
			// An unknown id is not an error: the payload is discarded, the terminator is still
			// checked, and null is returned.
			if(sid<SID_CLASS_MAP.length && SID_CLASS_MAP[sid]!=null) {
				try {
					m = SID_CLASS_MAP[sid].newInstance();
					try {
						m.parseFrom(ByteBuffer.wrap(buf));
						
						if(!snapshot) {
							synchronized(StreamerBinary.this) {
								for(Listener l: listeners)
									l.onStream(m);
							}
						}
					} catch(Exception e) {
						// The payload is already consumed, so the scan that follows reads up to
						// and through this record's own 0xff 0x0a. It stops at a 0xff directly
						// followed by 0x0a, throws EOFException on end of stream, and notifies no
						// listener.
						Log.e(TAG, e.getMessage(), e);
						
						int b;
						while((b = in.read())!=0xff || (b = in.read())!=0x0a) if(b==-1) throw new EOFException(); //skip to the next sanity check
						
						return null;
					}				
				} catch(InstantiationException e) {
					throw new IllegalStateException(e);
				} catch(IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}

			final int delimiter = in.read();
			final int ending = in.read();
			if(delimiter!=0xff)
				throw new IllegalStateException(String.format("expected 0xff got 0x%02x", delimiter));
			if(ending!=0x0a)
				throw new IllegalStateException(String.format("expected 0x0a got 0x%02x", ending));
			
			return m;
		}

		/**
		 * Reads exactly length bytes, in reads of at most 8192. Example: 20000 bytes takes at
		 * least 8192, 8192 and 3616. Memory grows with the bytes actually received, not the
		 * declared length; 0 gives an empty array.
		 */
		private byte[] readPayload(int length) throws IOException {
			if(length<0)
				throw new IOException("invalid payload length " + length);
			final byte[] chunk = new byte[Math.min(length, 8192)];
			final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
			int remaining = length;
			while(remaining>0) {
				int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
				if(n==-1)
					throw new EOFException();
				out.write(chunk, 0, n);
				remaining -= n;
			}
			return out.toByteArray();
		}

		/**
		 * After 'H' a subtype byte follows; only 'T' carries an 8-byte epoch-millisecond time.
		 * Other subtypes, or a non-positive time, give listeners a null date. Listeners are
		 * notified in snapshot mode too.
		 */
		private void readHeartbeat() throws IOException {
			long time = -1;
			char c;
			switch(c = (char)in.read()) {
			case 'T':
				time = in.readLong();
			}						
			
			synchronized(StreamerBinary.this) {
				for(Listener listener: listeners)
					listener.onHeartbeat(time>0 ? new Date(time) : null);
			}		
		}
	}

	/**
	 * When not connected, it reconnects and returns an empty list, since reconnect resends the
	 * full subscription set. Otherwise it sends only the pending changes on a short-lived control
	 * connection (control=true) and reads one reply record synchronously on the caller's thread.
	 */
	public List<StreamerMessage> commit() throws ApiError { 		
		if(!running) throw new ApiError("FAIL", "Streamer is not running");
		if(running && !connected) {
			reconnect();	
			return Lists.newArrayList();
		} else {
			try {				
		 		final String url = makeStreamerUrl(info);		
		 		StringBuilder requests = new StringBuilder(1024);
		 		assembleRequests(requests, false);
		 		// Nothing pending, so no request is made.
		 		if(requests.length()==0)
		 			return Lists.newArrayList();
		 		requests.append("control=true");
		 		requests.append("|source=" + URLEncoder.encode(source,"utf-8"));
		 		URL u = new URL(url+requests);
		 		
		 		HttpURLConnection uc = (HttpURLConnection) u.openConnection();
		 		Connection.installSslSocketFactory(uc);
		 		InputStream in = uc.getInputStream();
		 		StreamerReader sr = new StreamerReader(in, true);
		 		sr.run();

		 		//if no streaming connection found, reopen
		 		Optional<StreamerMessage> omsg = Iterables.tryFind(sr.messages, noStreamConnPredicate);
		 		// The server reports it has no streaming connection for this session, so the
		 		// stream is rebuilt.
		 		if(omsg.isPresent()) {
		 			disconnect();
		 			reconnect();
		 		}
		 		
		 		return sr.messages;
		 	} catch(IOException e) {
		 		throw new ApiError("EXCEPTION", e.getMessage(), e);
		 	}
		}
	}
	
	public StreamerInfoDO getStreamerInfo() { return info; }
	
	/**
	 * Clearing connected stops the reader loop, and closing the stream unblocks a pending read.
	 * running stays set, so a later commit() reconnects.
	 */
	public synchronized void disconnect() {
		connected = false;
		connectionStatus = -1;
		notifyAll();
		
		if(thread!=null) thread.interrupt();
		try {
			if(streamingInput!=null)
				streamingInput.close();
		} catch(IOException e) {}
	}
	
	/**
	 * The lock is held across both steps, so a reader exception caused by the close is handled
	 * after running is false and no retry is scheduled.
	 */
	public synchronized void stop() { disconnect(); running = false; }
	
	/**
	 * Requires at least one account. The whole login string is URL-encoded as one value after "!",
	 * and the trailing "|" lets request segments be appended directly.
	 */
	private static String makeStreamerUrl(StreamerInfoDO info)  throws UnsupportedEncodingException, ApiError {
		AccountManager mgr = Base.getAccountManager();
		
		if(mgr.getAccounts().size()==0) {
			ApiError e = new ApiError("FAIL", "Login has no associated accounts");
			throw e;
		}
		
		LoginSession.Account account = mgr.getPrimaryAccount();
		String streamerArgs = "!" +
			URLEncoder.encode(String.format(
					"U=%s&W=%s&A=" +
					"userid=%s&" +
					"token=%s&" +
					"company=%s&" +
					"segment=%s&" +
					"cddomain=%s&" +
					"usergroup=%s&" +
					"accesslevel=%s&" +
					"authorized=%s&" +
					"acl=%s&" +
					"timestamp=%d&" +
					"appid=%s",
					account.getId(), info.token,
					account.getId(),
					info.token,
					account.getCompany(), account.getSegment(),
					info.cdDomainId, info.usergroup, info.accessLevel,
					info.authorized, info.acl,
					info.timestamp, info.appId
					),"utf-8");
		
		return String.format("https://%s/%s|", info.streamerUrl, streamerArgs); 
	}

	/**
	 * Matches the server status reply saying that no stream connection was found.
	 */
	private final static Predicate<StreamerMessage> noStreamConnPredicate = new Predicate<StreamerMessage>() {
			@Override
			public boolean apply(StreamerMessage m) {
				return (m instanceof StreamerServer && ((StreamerServer)m).returnCode==StreamerServer.ReturnCode.STREAM_CONNECTION_NOT_FOUND);
			}
	};
	
	/**
	 * Duplicates are ignored.
	 */
	public synchronized void addListener(Listener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	public synchronized void removeListener(Listener listener) {
		listeners.remove(listener);
	}


	/**
	 * Math.random()*9999 truncates to 0..9998; values up to 1000 get 1000 added. Example: 37
	 * becomes 1037 and 1000 becomes 2000, so the result always lies between 1000 and 9998.
	 */
	public static int getRandomNumber() {
		  int ran;
		  ran = (int) (Math.random() * 9999);
		  
		  return ran <= 1000 ? ran+=1000 : ran;
	}
}
