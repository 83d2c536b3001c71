/*
 * Keeps a registry of which observers want streaming market data for which symbols, sorted into
 * level 1 equity, option and futures, level 2 NASDAQ, listed and option, and actives maps. Every
 * add or remove also records a delta in a pending SubscriberSets, and getStreamingData hands that
 * delta to a background SubscribeTask, which fetches snapshot quotes and updates the streamer.
 * Login and foreground events start the streamer, and logout and background events stop it; when
 * it reports CONNECTED, every observed symbol is resubscribed. Incoming stream messages update a
 * shared quote cache keyed by reverted symbol and are reposted on the manager's own message bus.
 * Symbol search, research lookups and option chain loads also run as background tasks, and each is
 * tracked in a field or map that blocks a duplicate request.
 */
package com.bralador.mobile;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.Streamer;
import com.bralador.mobile.api.StreamingApi;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.api.model.OptionChainDO;
import com.bralador.mobile.api.model.QuoteDO;
import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.mobile.api.model.streamer.AccountActivity;
import com.bralador.mobile.api.model.streamer.Actives;
import com.bralador.mobile.api.model.streamer.LevelIFutures;
import com.bralador.mobile.api.model.streamer.LevelIIQuote;
import com.bralador.mobile.api.model.streamer.LevelIOption;
import com.bralador.mobile.api.model.streamer.LevelIQuote;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.mobile.api.model.streamer.StreamerServer;
import com.bralador.mobile.event.LevelIIQuoteUpdateEvent;
import com.bralador.mobile.event.MoversUpdateEvent;
import com.bralador.mobile.event.QuoteNotFoundEvent;
import com.bralador.mobile.event.StreamerExceptionEvent;
import com.bralador.mobile.event.StreamerStartEvent;
import com.bralador.mobile.event.StreamerStopEvent;
import com.bralador.mobile.events.BackgroundEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.MDSQuoteErrorEvent;
import com.bralador.mobile.events.MDSQuoteUpdateEvent;
import com.bralador.mobile.events.MarkitLookUpEvent;
import com.bralador.mobile.events.OptionChainEvent;
import com.bralador.mobile.events.OrderStatusEvent;
import com.bralador.mobile.events.QuoteSearchEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.Movers;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.Result;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.LevelTwoType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SubscriptionManager implements StreamingApi.Listener {

    /**
     * Result codes of isStreamingAvailable, also exposed through getStreamingMode; zero means live
     * streaming may be used and each negative value names the first check that failed.
     */
    public static final int STREAMING_OK = 0;
    public static final int STREAMING_NO_LOGOUT = -1;
    public static final int STREAMING_NO_AUTH = -2;
    public static final int STREAMING_NO_SETTING = -3;

    private static final String TAG = "SubsMgr";

    /**
     * Static, so Base registration and the streamer source id happen at most once per process,
     * even if several managers are built.
     */
    private static boolean initialized = false;

    /**
     * Static maps from observer to the field ordinals it wants; getFields unions every entry,
     * including the null default entry that the constructor installs, into the field list sent
     * with a subscription.
     */
    public static Map<Object, List<Integer>> equityFields = Maps.newHashMap();
    public static Map<Object, List<Integer>> optionFields = Maps.newHashMap();
    public static Map<Object, List<Integer>> futureFields = Maps.newHashMap();

    /**
     * Passed to every SubscribeTask so that newly added (and, when not live, refreshed) level 1
     * symbols get a snapshot quote request before the streamer is updated.
     */
    private static final boolean USE_SNAP_QUOTE = true;

    /**
     * Incremented as each task is built and used only to pair the start and done log lines of one
     * task.
     */
    private static int streamerTaskCounter = 0;
    private static int subscribeTaskCounter = 0;

    /**
     * Created once in the constructor and handed out by getStatus; onHeartbeat and onSnapshot
     * write its fields.
     */
    private Status streamerStatus;

    /**
     * Replaced with a fresh API instance on every start and set to null on stop; Status,
     * getStreamingData and SubscribeTask read it to decide whether a live streamer exists.
     */
    private StreamingApi streamer = null;
    private final MessageBus messageBus = new MessageBus();
    /**
     * Quote cache keyed by the reverted symbol form; getQuote creates entries under a lock on this
     * map, and the stream handlers only update quotes already present.
     */
    private final Map<String, Quote> quotes = Maps.newHashMap();
    /**
     * Ticker to running detail lookup; loadQuoteDetails skips tickers already present, and the
     * task removes its own entry when it finishes.
     */
    private Map<String, QuoteDetailsTask> detailTasks = Maps.newHashMap();
    /**
     * Keyed by createChainKey, so the same ticker with different standard and mini flags can load
     * in parallel; each loader removes its key in onPostExecute.
     */
    private Map<String, OptionChainLoader> chainTasks = Maps.newHashMap();

    private QuoteSearchTask searchTask;
    /**
     * Non-null while a check task is outstanding; checkIfEdgeTimedOut starts no new task until the
     * task clears this on completion or cancellation.
     */
    CheckEdgeTimedOutTask getQuoteTask;

    /**
     * Last account activity payload acted on; an identical repeated payload is ignored so a toast
     * or refresh does not fire twice.
     */
    private String lastAcctMsg = "";

    /**
     * subsInProgress is true while a SubscribeTask runs; subsRequested records that
     * getStreamingData was called meanwhile, so done() reruns it once the task finishes.
     */
    private boolean subsInProgress = false;
    private boolean subsRequested = false;

    /**
     * Level 1 quotes.
     *
     * For each symbol in the key set, there is a list of Objects interested in that symbol.
     */
    private Map<String, List<Object>> equityLevel1Observers = Maps.newHashMap();
    /**
     * Like the equity map, a symbol key exists only while its observer list is non-empty, because
     * removeObserver deletes emptied lists; the key set is therefore exactly the set of observed
     * symbols.
     */
    private Map<String, List<Object>> optionLevel1Observers = Maps.newHashMap();
    private Map<String, List<Object>> futuresLevel1Observers = Maps.newHashMap();

    /** Level 2 quotes. */
    private Map<String, List<Object>> nasdaqLevel2Observers = Maps.newHashMap();
    /**
     * Level 2 maps take no refresh set in the add and remove helpers, so a second observer of a
     * level 2 symbol causes no subscription traffic.
     */
    private Map<String, List<Object>> listedLevel2Observers = Maps.newHashMap();
    private Map<String, List<Object>> optionLevel2Observers = Maps.newHashMap();

    /** Active quotes. */
    private Map<String, List<Object>> activeObservers = Maps.newHashMap();

    /** Pending changes to subscription. */
    private SubscriberSets subscribeSets = new SubscriberSets();

    /**
     * Because the field maps are static, every construction rewrites the same null-key defaults;
     * observer-specific entries already in the maps are kept.
     */
    public SubscriptionManager() {
        // Add null to key sets so fields are set to default if component does not explicitly set
        // its own.
        equityFields.put(null, Streamer.toOrdinalList(Streamer.FIELDS_QUOTE));
        optionFields.put(null, Streamer.toOrdinalList(Streamer.FIELDS_OPTION));
        futureFields.put(null, Streamer.toOrdinalList(Streamer.FIELDS_FUTURES));
        // Status is an inner class, so it reads this manager's current streamer and observer maps
        // when queried.
        streamerStatus = new Status();
    }

    /**
     * Initialize.
     */
    synchronized void initialize() {
        // Registers this manager for LoginEvent, LogoutEvent, MDSQuoteUpdateEvent and
        // BackgroundEvent on the Base bus; the @Subscribe handlers below do nothing until this has
        // run.
        if (!initialized) {
            Base.subscribe(this);
            Streamer.setSourceId(Base.getStreamerSourceId());
            initialized = true;
        }
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login leaves the streamer alone; startStreamer itself still checks login state,
        // account and setting before starting.
        if (event.isError()) {
            return;
        }

        TDALog.d(TAG, "onLogin received");
        startStreamer();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        TDALog.d(TAG, "onLogout received");
        stopStreamer();
    }

    /**
     * Turns a batch of snapshot quotes into cache updates and QuoteUpdateEvents for local
     * observers; an error instead posts MDSQuoteErrorEvent on the Base bus with the requested
     * symbols and processes nothing.
     */
    @Subscribe
    public void onMDSQuoteUpdate(MDSQuoteUpdateEvent event) {
        if (event.error != null) {
            Base.postEvent(new MDSQuoteErrorEvent(event.symbols));
            return;
        }

        if (event.quoteListDO != null) {
            for (QuoteDO qdo : event.quoteListDO.quoteList) {

                // skip entries without a symbol
                if (qdo.symbol == null) {
                    continue;
                }

                // Passing true makes an existing cached quote take this snapshot as its backing
                // data, and a missing one is created, so every symbol in the batch ends up cached.
                Quote quote = getQuote(qdo, true);
                // Only the ETF asset type changes anything here; the quote is marked through the
                // Stock type, and every other asset type is left as getQuote built it.
                switch (qdo.assetTypeEnum) {
                case ETF:
                    ((Quote.Stock) quote).setETF(true);
                    break;
                default:
                    break;
                }

                // The description is only filled when the cached one is empty, so a non-empty
                // description already held by the quote is not overwritten here.
                if (TextUtils.isEmpty(quote.getBackingData().description)) {
                    TDALog.v("DESC", "Before MDSQuoteUpdateEvent for: " + quote.getTicker()
                            + " Description: "
                            + quote.getBackingData().description);
                    quote.getBackingData().description = qdo.description;
                    TDALog.v("DESC", " After MDSQuoteUpdateEvent for: " + quote.getTicker()
                            + " Description: "
                            + quote.getBackingData().description);
                }

                // Posted on the manager's own bus, so only objects registered through subscribe()
                // receive it.
                messageBus.postNextEvent(new QuoteUpdateEvent(quote));
            }
        }
    }

    @Subscribe
    public void onBackground(BackgroundEvent event) {
        TDALog.d(TAG, "### in background? " + event.inBack);
        // Going to the background stops the streamer and returning restarts it; startStreamer
        // repeats the availability checks, so a logged-out return starts nothing.
        if (event.inBack) {
            stopStreamer();
        } else {
            startStreamer();
        }
    }

    /**
     * Registers for the events this manager posts on its own bus, such as QuoteUpdateEvent,
     * LevelIIQuoteUpdateEvent, MoversUpdateEvent and StreamerExceptionEvent.
     */
    public void subscribe(Object observer) {
        messageBus.subscribe(observer);
    }

    public void unsubscribe(Object observer) {
        messageBus.unsubscribe(observer);
    }

    public void postEvent(Object event) {
        messageBus.postEvent(event);
    }

    public int getStreamingMode() {
        return isStreamingAvailable();
    }

    /**
     * Checks run in a fixed order and the first failure decides the code; for example, a logged-in
     * user whose primary account lacks streamer access gets STREAMING_NO_AUTH even if the setting
     * is also off.
     */
    private int isStreamingAvailable() {
        AccountManager mgr = Base.getAccountManager();
        if (!mgr.isLoggedIn() || mgr.getPrimaryAccount() == null) {
            return STREAMING_NO_LOGOUT;
        }
        if (!mgr.getPrimaryAccount().hasStreamer()) {
            return STREAMING_NO_AUTH;
        }
        if (!CoreSettings.areStreamingQuotesEnabled()) {
            return STREAMING_NO_SETTING;
        }
        return STREAMING_OK;
    }

    public void startStreamer() {
        TDALog.d(TAG, "startStreamer()");
        // Reads the field once into a local, so the running check and the replacement below act on
        // one consistent value.
        StreamingApi streamer = this.streamer;
        if (streamer == null || !streamer.isRunning()) {
            if (isStreamingAvailable() == STREAMING_OK) {
                TDALog.d(TAG, "really starting streamer");
                // A new API instance is taken on every real start, and the listener is attached
                // before the start task runs so the first connection callbacks reach
                // onConnectionChange.
                this.streamer = ApiFactory.getInstance().getStreamingApi();
                this.streamer.addListener(this);
                // Starting runs on a background task; subscriptions wait until onConnectionChange
                // reports CONNECTED, where the full observed set is sent.
                new StreamerTask(this.streamer, StreamerTask.START).exec();
            }
        }
    }

    /** Stop streaming data */
    public void stopStreamer() {
        TDALog.d(TAG, "stopStreamer()");
        StreamingApi streamer = this.streamer;
        if (streamer != null && streamer.isRunning()) {
            TDALog.d(TAG, "really stopping streamer");
            // The listener is removed first so the stopping instance delivers no further
            // callbacks; the task keeps its own reference, which lets the field be cleared before
            // the stop finishes.
            this.streamer.removeListener(this);
            new StreamerTask(this.streamer, StreamerTask.STOP).exec();
            this.streamer = null;
        }
    }

    /**
     * Get streaming data.
     */
    public synchronized void getStreamingData() {
        // When streaming is not allowed at all (for example, the setting is off), the checks are
        // skipped and the delta still goes to a SubscribeTask, which then fetches snapshot quotes
        // without touching the streamer.
        if (isStreamingAvailable() == STREAMING_OK) {
            if (streamer == null || !streamer.isRunning()) {
                TDALog.d(TAG, "Waiting for streamer to start before subscribing");

                return;
            }

            // streamer must be connected before subscribing
            if (streamer.getConnectionStatus() != StreamingApi.CONNECTED) {
                TDALog.d(TAG, "Waiting for streamer to connect before subscribing");

                return;
            }
        }

        TDALog.d(TAG, "getStreamingData() [empty? " + subscribeSets.isEmpty());
        // Only one SubscribeTask runs at a time; a call made while one runs only sets
        // subsRequested, and done() later collects everything pending in one new call.
        if (!subsInProgress) {
            SubscriberSets ss = getUpdateSubscriptions();
            TDALog.d(TAG, "call getStreamingDataImpl() actual.  empty? " + ss.isEmpty());
            getStreamingDataImpl(ss);
        } else {
            TDALog.d(TAG, "call getStreamingDataImpl() going to wait");
            subsRequested = true;
        }
    }

    /** Implementation of getStreamingData(). */
    private void getStreamingDataImpl(SubscriberSets ss) {
        ss.print();
        if (ss.isEmpty()) {
            TDALog.d(TAG, "Nothing to subscribe for");
            subsInProgress = false;
            return;
        }
        subsInProgress = true;
        new SubscribeTask(ss, USE_SNAP_QUOTE).exec();
    }

    /**
     * Collects subscription changes since last call.
     */
    public synchronized SubscriberSets getUpdateSubscriptions() {
        TDALog.d(TAG, "getUpdateSubscriptions()");
        SubscriberSets ss = subscribeSets;
        subscribeSets = new SubscriberSets();
        return ss;
    }

    /**
     * Discards any pending delta and builds a set whose add sets hold every currently observed
     * symbol; the refresh and remove sets stay empty and the view flags stay false.
     */
    public synchronized SubscriberSets getActiveSubscriptions() {
        TDALog.d(TAG, "getActiveSubscriptions()");

        subscribeSets = new SubscriberSets();
        SubscriberSets ss = new SubscriberSets();

        ss.equityLevel1Add.addAll(equityLevel1Observers.keySet());
        ss.optionLevel1Add.addAll(optionLevel1Observers.keySet());
        ss.futuresLevel1Add.addAll(futuresLevel1Observers.keySet());
        ss.nasdaqLevel2Add.addAll(nasdaqLevel2Observers.keySet());
        ss.listedLevel2Add.addAll(listedLevel2Observers.keySet());
        ss.optionLevel2Add.addAll(optionLevel2Observers.keySet());
        ss.activeAdd.addAll(activeObservers.keySet());

        return ss;
    }

    /**
     * The key must be in reverted form, as stored by getQuote; null means no snapshot has created
     * the quote yet.
     */
    public Quote getCachedQuote(String symbol) {
        return quotes.get(symbol);
    }

    /**
     * Returns the cached quote for the symbol, creating it if needed.
     */
    public Quote getQuote(QuoteDO quoteDO, boolean updateSnapshot) {
        // The symbol is reverted before lookup, so the streamer handlers, which also revert, find
        // the same entry.
        String revSym = SymbolUtils.revertSymbol(quoteDO.symbol);

        // synchronized in case we get get single quote and subscription quote updates at the same
        // time
        synchronized (quotes) {
            Quote quote = quotes.get(revSym);
            if (quote == null) {
                quote = Quote.makeQuote(Symbol.createSymbol(revSym), quoteDO);

                quotes.put(revSym, quote);
            } else if (updateSnapshot) {
                quote.setBackingData(quoteDO);
            }

            return quote;
        }
    }

    /**
     * Search for a symbol.
     */
    public synchronized void loadQuoteSearch(String searchStr) {
        // A new search cancels the previous one, so only the latest query's results are posted; an
        // empty string cancels and starts nothing.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        if (TextUtils.isEmpty(searchStr)) { return; }

        searchTask = new QuoteSearchTask();
        searchTask.exec(searchStr);
    }

    /**
     * Load quote details.
     */
    public synchronized void loadQuoteDetails(Quote quote) {
        TDALog.v("Overview", "loadQuoteDetails for symbol:" + quote.getTicker() +
                " hasMarkitLookup:" + quote.hasMarkitLookup());
        // Nothing is loaded once the quote reports a finished lookup, and detailTasks blocks a
        // second concurrent lookup for the same ticker.
        if (!quote.hasMarkitLookup()) {
            String ticker = quote.getSymbol().getTicker();
            if (!detailTasks.containsKey(ticker)) {
                QuoteDetailsTask task = new QuoteDetailsTask();

                detailTasks.put(ticker, task);
                task.exec(quote);
            }
        }
    }

    /**
     * Loads an option chain in the background unless a loader with the same ticker and flags is
     * already running; the result arrives as an OptionChainEvent on the Base bus.
     */
    public synchronized void loadOptionChain(String ticker,
                                             boolean standard,
                                             boolean mini) {
        String key = createChainKey(ticker, standard, mini);
        if (!chainTasks.containsKey(key)) {
            OptionChainLoader task = new OptionChainLoader(ticker, standard, mini);

            chainTasks.put(key, task);
            task.exec();
        }
    }

    private String createChainKey(String ticker,
                                  boolean standard,
                                  boolean mini) {
        // For example, ticker XYZ with standard true and mini false gives "XYZ:true:false".
        return ticker + ":" + standard + ":" + mini;
    }

    /**
     * Handle the watchlist selection.
     */
    public synchronized void subscribeWatchList(Object observer,
                                                Watchlist oldWL,
                                                Watchlist newWL,
                                                boolean subscribe) {
        boolean sub = false;
        if (oldWL != null) {
            printS("removeWL", oldWL.getTickers());
            sub = removeLevel1(observer, oldWL.getTickers());
        }
        if (newWL != null) {
            printS("addWL", newWL.getTickers());
            // When a new list is given, sub takes the add result alone; the streamer is only
            // updated when the caller also passes subscribe.
            sub = addLevel1(observer, newWL.getTickers());
        }
        if (sub && subscribe) {
            getStreamingData();
        }
    }

    /**
     * Logs the symbols space separated at verbose level; used only for tracing changes.
     */
    private void printS(String text, String... symbols) {
        StringBuilder sb = new StringBuilder();
        for (String symbol : symbols) {
            sb.append(symbol).append(' ');
        }
        TDALog.v(TAG, text + ": " + sb.toString());
    }

    /**
     * Add and start Level 1 IF needed.
     */
    public synchronized void addLevel1Immediately(Object observer, String... symbols) {
        // Sends the change at once when anything was registered; the plain addLevel1 leaves it
        // pending for a later getStreamingData call.
        if (addLevel1(observer, symbols)) { getStreamingData(); }
    }

    /**
     * Remove and stop Level 1 IF needed.
     */
    public synchronized void removeLevel1Immediately(Object observer,
                                                     String... symbols) {
        if (removeLevel1(observer, symbols)) { getStreamingData(); }
    }

    /**
     * Add Level 1 equities, options and futures to observer.
     */
    public synchronized boolean addLevel1(Object observer, String... symbols) {
        printS("addL1", symbols);
        boolean b = false;
        if (symbols != null && symbols.length > 0) {
            List<String> equities = Lists.newArrayList();
            List<String> options = Lists.newArrayList();
            List<String> futures = Lists.newArrayList();
            SymbolUtils.distributeSymbols(equities, options, futures, symbols);
            b |= addEquityLevel1(observer, equities.toArray(new String[equities.size()]));
            b |= addOptionsLevel1(observer, options.toArray(new String[options.size()]));
            b |= addFuturesLevel1(observer, futures.toArray(new String[futures.size()]));
        }
        return b;
    }

    /**
     * Remove Level 1 equities, options and futures for observer.
     */
    public synchronized boolean removeLevel1(Object observer, String... symbols) {
        printS("removeL1", symbols);
        boolean b = false;
        if (symbols != null && symbols.length > 0) {
            List<String> equities = Lists.newArrayList();
            List<String> options = Lists.newArrayList();
            List<String> futures = Lists.newArrayList();
            SymbolUtils.distributeSymbols(equities, options, futures, symbols);
            b |= removeEquityLevel1(observer, equities.toArray(new String[equities.size()]));
            b |= removeOptionsLevel1(observer, options.toArray(new String[options.size()]));
            b |= removeFuturesLevel1(observer, futures.toArray(new String[futures.size()]));
        }
        return b;
    }

    /**
     * Chooses the level 2 map from the quote's level 2 type; false means no map was chosen, and a
     * known service returns the helper's result, which is true for the one ticker passed.
     */
    public synchronized boolean addLevel2(Object observer, Quote quote) {
        String symbol = quote.getSymbol().getTicker();
        int serviceId = getLevel2Service(quote);

        if (serviceId == Streamer.SID_L2_TOTAL_VIEW) { // NASDAQ
            return addNasdaqLevelII(observer, symbol);
        } else if (serviceId == Streamer.SID_L2_NYSE) { // listed
            return addListedLevelII(observer, symbol);
        } else if (serviceId == Streamer.SID_L2_OPTIONS) { // option
            return addOptionLevelII(observer, symbol);
        } else {
            TDALog.w(TAG, "Unknown Level 2 service for " + symbol + "/"
                    + quote.getExchangeName());
            return false;
        }
    }

    /**
     * Must pick the same service as addLevel2 did for the quote, otherwise the observer is looked
     * up in the wrong map and only a warning is logged.
     */
    public synchronized boolean removeLevel2(Object observer, Quote quote) {
        String symbol = quote.getSymbol().getTicker();
        int serviceId = getLevel2Service(quote);

        if (serviceId == Streamer.SID_L2_TOTAL_VIEW) { // NASDAQ
            return removeNasdaqLevelII(observer, symbol);
        } else if (serviceId == Streamer.SID_L2_NYSE) { // listed
            return removeListedLevelII(observer, symbol);
        } else if (serviceId == Streamer.SID_L2_OPTIONS) { // option
            return removeOptionLevelII(observer, symbol);
        } else {
            TDALog.w(TAG, "Unknown Level 2 service for " + symbol + "/"
                    + quote.getExchangeName());
            return false;
        }
    }

    /**
     * A missing type defaults like NASDAQ, and any type other than NYSE or OPTION maps to
     * SID_L2_TOTAL_VIEW. The values must match those tested in addLevel2 and removeLevel2.
     */
    private int getLevel2Service(Quote quote) {
        LevelTwoType type = quote.getLevelTwoType();
        if (type == null) {
            type = LevelTwoType.NASDAQ;  // make nasdaq default
        }

        if (type == LevelTwoType.NYSE) {
            return Streamer.SID_L2_NYSE;
        } else if (type == LevelTwoType.OPTION) {
            return Streamer.SID_L2_OPTIONS;
        } else {
            return Streamer.SID_L2_TOTAL_VIEW;
        }
    }

    /**
     * The level 1 add and remove methods pass their category's map plus its add, remove and
     * refresh sets from the current pending set; the actual bookkeeping is in addToSubscription
     * and removeFromSubscription.
     */
    public boolean addEquityLevel1(Object observer, String... symbols) {
        return addToSubscription(equityLevel1Observers, subscribeSets.equityLevel1Add,
                subscribeSets.equityLevel1Remove, subscribeSets.equityLevel1Refresh, observer, symbols);
    }

    public boolean removeEquityLevel1(Object observer, String... symbols) {
        return removeFromSubscription(equityLevel1Observers, subscribeSets.equityLevel1Add,
                subscribeSets.equityLevel1Remove, subscribeSets.equityLevel1Refresh, observer, symbols);
    }

    public boolean addOptionsLevel1(Object observer, String... symbols) {
        return addToSubscription(optionLevel1Observers, subscribeSets.optionLevel1Add,
                subscribeSets.optionLevel1Remove, subscribeSets.optionLevel1Refresh, observer, symbols);
    }

    public boolean removeOptionsLevel1(Object observer, String... symbols) {
        return removeFromSubscription(optionLevel1Observers, subscribeSets.optionLevel1Add,
                subscribeSets.optionLevel1Remove, subscribeSets.optionLevel1Refresh, observer, symbols);
    }

    public boolean addFuturesLevel1(Object observer, String... symbols) {
        return addToSubscription(futuresLevel1Observers, subscribeSets.futuresLevel1Add,
                subscribeSets.futuresLevel1Remove, subscribeSets.futuresLevel1Refresh, observer, symbols);
    }

    public boolean removeFuturesLevel1(Object observer, String... symbols) {
        return removeFromSubscription(futuresLevel1Observers, subscribeSets.futuresLevel1Add,
                subscribeSets.futuresLevel1Remove, subscribeSets.futuresLevel1Refresh, observer, symbols);
    }

    /**
     * Level 2 passes null for the refresh set, so re-adding a symbol whose removal is pending only
     * cancels that removal, and extra observers change nothing.
     */
    public boolean addNasdaqLevelII(Object observer, String... symbols) {
        return addToSubscription(nasdaqLevel2Observers, subscribeSets.nasdaqLevel2Add,
                subscribeSets.nasdaqLevel2Remove, null /*refresh*/, observer, symbols);
    }

    public boolean removeNasdaqLevelII(Object observer, String... symbols) {
        return removeFromSubscription(nasdaqLevel2Observers, subscribeSets.nasdaqLevel2Add,
                subscribeSets.nasdaqLevel2Remove, null /*refresh*/, observer, symbols);
    }

    public boolean addListedLevelII(Object observer, String... symbols) {
        return addToSubscription(listedLevel2Observers, subscribeSets.listedLevel2Add,
                subscribeSets.listedLevel2Remove, null /*refresh*/, observer, symbols);
    }

    public boolean removeListedLevelII(Object observer, String... symbols) {
        return removeFromSubscription(listedLevel2Observers, subscribeSets.listedLevel2Add,
                subscribeSets.listedLevel2Remove, null /*refresh*/, observer, symbols);
    }

    public boolean addOptionLevelII(Object observer, String... symbols) {
        return addToSubscription(optionLevel2Observers, subscribeSets.optionLevel2Add,
                subscribeSets.optionLevel2Remove, null /*refresh*/, observer, symbols);
    }

    public boolean removeOptionLevelII(Object observer, String... symbols) {
        return removeFromSubscription(optionLevel2Observers, subscribeSets.optionLevel2Add,
                subscribeSets.optionLevel2Remove, null /*refresh*/, observer, symbols);
    }

    /**
     * Actives also have no refresh set, so only the first observer and the last removal of a
     * symbol produce subscription changes.
     */
    public boolean addActives(Object observer, String... symbols) {
        return addToSubscription(activeObservers, subscribeSets.activeAdd,
                subscribeSets.activeRemove, null, observer, symbols);
    }

    /**
     * Remove active symbols for observer.
     */
    public boolean removeActives(Object observer, String... symbols) {
        return removeFromSubscription(activeObservers, subscribeSets.activeAdd,
                subscribeSets.activeRemove, null, observer, symbols);
    }

    public boolean isObservedEquity(String symbol) {
        return isObserved(equityLevel1Observers, symbol);
    }

    public boolean isObservedOption(String symbol) {
        return isObserved(optionLevel1Observers, symbol);
    }

    public boolean hasEquityLevel1() {
        // True while at least one equity symbol has an observer, since emptied keys are removed
        // from the map.
        return equityLevel1Observers.isEmpty() ? false : true;
    }

    public boolean hasOptionsLevel1() {
        return optionLevel1Observers.isEmpty() ? false : true;
    }

    public boolean hasFuturesLevel1() {
        return futuresLevel1Observers.isEmpty() ? false : true;
    }

    /**
     * Add symbol/quote to map for observer.
     */
    private synchronized boolean addToSubscription(Map<String, List<Object>> map,
                                                   Set<String> symSet,
                                                   Set<String> remSet,
                                                   Set<String> refSet,
                                                   Object observer,
                                                   String... symbols) {
        boolean b = false;
        if (symbols != null && symbols.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String symbol : symbols) {
                sb.append(' ').append(symbol);
            }
            TDALog.d(TAG, "addToSubscription() symbols: " + sb.toString());

            for (String symbol : symbols) {
                int n = addObserver(map, symbol, observer);
                // For example, observer A adds ABC with nothing pending: n is 1 and ABC enters the
                // add set; then observer B adds ABC: n is 2 and ABC enters the refresh set, so B
                // gets the cached quote reposted.
                if (n == 1) {
                    if (!remSet.remove(symbol)) {
                        symSet.add(symbol);
                    } else if (refSet != null) {
                        refSet.add(symbol);
                    }
                } else if (refSet != null && n > 1) {
                    refSet.add(symbol);
                }

                TDALog.d(TAG, "addToSubscription() " + symbol + " observers: " + n);
            }
            // True for any non-empty symbol array, whether or not an observer was actually added.
            b = true;
        }
        return b;
    }

    /**
     * Remove quote from map.
     */
    private synchronized boolean removeFromSubscription(Map<String, List<Object>> map,
                                                        Set<String> symSet,
                                                        Set<String> remSet,
                                                        Set<String> refSet,
                                                        Object observer,
                                                        String... symbols) {
        boolean b = false;
        if (symbols != null && symbols.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String symbol : symbols) {
                sb.append(' ').append(symbol);
            }
            TDALog.d(TAG, "removeFromSubscription() symbols: " + sb.toString());

            for (String symbol : symbols) {
                int n = removeObserver(map, symbol, observer);
                if (n == 0) {
                    // A symbol still waiting in the add set was never sent, so dropping it from
                    // there is enough; otherwise a removal is queued, and any pending refresh is
                    // discarded either way.
                    if (!symSet.remove(symbol)) {
                        remSet.add(symbol);
                    }
                    if (refSet != null) {
                        refSet.remove(symbol);
                    }
                }

                TDALog.d(TAG, "removeFromSubscription() " + symbol + " observers: " + n);
            }
            b = true;
        }
        return b;
    }

    /**
     * Null means the symbol has no observers; an existing list is normally non-empty because
     * emptied keys are deleted.
     */
    private boolean isObserved(Map<String, List<Object>> map,
                               String symbol) {
        List<Object> list = map.get(symbol);
        return list != null && list.size() > 0;
    }

    /**
     * symbol --> list of observers
     */
    private synchronized int addObserver(Map<String, List<Object>> map,
                                         String symbol,
                                         Object observer) {
        List<Object> list = map.get(symbol);
        if (list == null) {
            list = Lists.newArrayList();
            list.add(observer);
            map.put(symbol, list);
        } else if (!list.contains(observer)) {
            list.add(observer);
        } else {
            TDALog.w(TAG, "Not allowing duplicate observer for " + symbol);
        }
        return list.size();
    }

    /**
     * Returns the remaining count, which is 0 when the last observer left and the key was deleted,
     * or -1 when the symbol was not observed or the observer was not in its list.
     */
    private synchronized int removeObserver(Map<String, List<Object>> map,
                                            String symbol,
                                            Object observer) {
        List<Object> list = map.get(symbol);
        if (list != null) {
            if (list.remove(observer)) {
                if (list.size() == 0) {
                    map.remove(symbol);
                }
                return list.size();
            } else {
                TDALog.w(TAG, "Cannot remove non-existing observer for " + symbol);
            }
        } else {
            TDALog.w(TAG, "Cannot remove non-observed for " + symbol);
        }
        return -1;
    }

    /**
     * A changed field list marks the equity view as changed, which makes the pending set non-empty
     * so the next getStreamingData sends it even with no symbol changes.
     */
    public synchronized void setEquityFields(Object observer,
                                             List<Streamer.Level1Equity> fields) {
        if (setFields(equityFields, observer, Streamer.toOrdinalList(fields))) {
            subscribeSets.equityLevel1ViewChanged = true;
        }
    }

    public synchronized void setOptionFields(Object observer,
                                             List<Streamer.Level1Option> fields) {
        if (setFields(optionFields, observer, Streamer.toOrdinalList(fields))) {
            subscribeSets.optionLevel1ViewChanged = true;
        }
    }

    public synchronized void setFutureFields(Object observer,
                                             List<Streamer.Level1Futures> fields) {
        if (setFields(futureFields, observer, Streamer.toOrdinalList(fields))) {
            subscribeSets.futureLevel1ViewChanged = true;
        }
    }

    public synchronized void removeEquityFields(Object observer) {
        if (removeFields(equityFields, observer)) {
            subscribeSets.equityLevel1ViewChanged = true;
        }
    }

    public synchronized void removeOptionFields(Object observer) {
        if (removeFields(optionFields, observer)) {
            subscribeSets.optionLevel1ViewChanged = true;
        }
    }

    public synchronized void removeFutureFields(Object observer) {
        if (removeFields(futureFields, observer)) {
            subscribeSets.futureLevel1ViewChanged = true;
        }
    }

    /**
     * Joins the sorted union of all observers' fields.
     */
    private static synchronized String getFields(Map<Object, List<Integer>> map,
                                                 boolean ctrlA) {
        TreeSet<Integer> tree = new TreeSet<Integer>();
        // Copies the map's values into a list before iterating them.
        List<List<Integer>> sets = Lists.newArrayList();
        sets.addAll(map.values());
        for (List<Integer> set : sets) {
            tree.addAll(set);
        }
        Util.println("### sub fields: " + tree);
        return Joiner.on(ctrlA ? ',' : '+').join(tree);
    }

    /**
     * Sets the fields an observer wants; returns whether they changed.
     */
    private static synchronized boolean setFields(Map<Object, List<Integer>> map,
                                                  Object observer,
                                                  List<Integer> fields) {
        if (observer == null) {
            throw new IllegalArgumentException("Observer cannot be null");
        }

        if (fields == null || fields.isEmpty()) {
            return removeFields(map, observer);
        }

        boolean changedFields = !map.containsKey(observer) || !fields.equals(map.get(observer));

        map.put(observer, fields);

        return changedFields;
    }

    private static synchronized boolean removeFields(Map<Object, List<Integer>> map,
                                                     Object observer) {
        if (observer == null) {
            throw new IllegalArgumentException("Observer cannot be null");
        }

        return map.remove(observer) != null;
    }

    /**
     * Starts a check task unless one is already running.
     */
    public synchronized void checkIfEdgeTimedOut(List<String> list,
                                                 boolean delayed) {
        if (getQuoteTask == null && Base.getAccountManager().isLoggedIn()) {
            getQuoteTask = new CheckEdgeTimedOutTask(list, delayed);
            getQuoteTask.execute();
        }
    }

    @Override
    public void onConnectionChange(int status) {
        switch (status) {
        case StreamingApi.Listener.STOPPED:
            TDALog.d(TAG, "Streamer stopped...");
            break;

        case StreamingApi.Listener.DISCONNECTED:
            TDALog.d(TAG, "Streamer disconnected...");
            Base.postEvent(new StreamerStopEvent(status));
            break;

        case StreamingApi.Listener.CONNECTING:
            TDALog.d(TAG, "Streamer connecting...");
            break;

        case StreamingApi.Listener.RECONNECTING:
            TDALog.d(TAG, "Streamer reconnecting...");
            break;

        case StreamingApi.Listener.CONNECTED:
            TDALog.d(TAG, "Streamer connected...");

            // We could have subscriptions that were made before we got a
            // streamer connection, so resubscribe everything that is observed.
            getStreamingDataImpl(getActiveSubscriptions());

            Base.postEvent(new StreamerStartEvent(status));
            break;

        default:
            break;
        }
    }

    @Override
    public void onHeartbeat(long serverTime) {
        // A value of -1 carries no time and leaves the old delta; otherwise the delta lets Status
        // report server time, for example a server 1500 ms ahead of the device gives a delta of
        // 1500.
        if (serverTime != -1) {
            streamerStatus.serverTimeDelta = serverTime - System.currentTimeMillis();
        }
    }

    @Override
    public void onSnapshot(StreamerMessage msg) {
        if (msg instanceof StreamerServer) {
            StreamerServer ss = (StreamerServer) msg;

            switch (ss.returnCode) {
            case STREAMER_SERVER_ID:
                streamerStatus.streamerServerId = ss.description;
                break;

            case CLOSE_APPLET:
                TDALog.i(TAG, "Streamer sends close applet");

                Base.getAccountManager().logout();

                Base.toastLong(Base.getContext(), com.bralador.mobile.api.R.string.forced_logout);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onException(Exception e,
                            int errorCode) {
        // Every exception is first posted on the manager's own bus; then error code -9 shows a
        // toast and logs the user out, -1 only logs, and any other code does nothing more.
        postEvent(new StreamerExceptionEvent(e));
        Log.e(TAG, e.getMessage(), e);

        switch (errorCode) {
        case -9:
            TDALog.w(TAG, "Streaming connection has been lost.  Please log in again.");
            Base.toastLong("Streaming connection has been lost.  Please log in again.");
            Base.getAccountManager().logout();
            break;

        case -1:
            TDALog.w(TAG, "Streaming connection has been lost, reconnecting...");
            break;

        default:
            break;
        }
    }

    public Status getStatus() {
        return streamerStatus;
    }

    /**
     * Data received from the streamer.
     */
    @Override
    public void onStream(StreamerMessage msg) {
        if (msg instanceof AccountActivity) {
            onAccountActivity((AccountActivity) msg);
        } else if (msg instanceof LevelIQuote) {
            onLevel1Quote((LevelIQuote) msg);
        } else if (msg instanceof LevelIFutures) {
            onLevel1Futures((LevelIFutures) msg);
        } else if (msg instanceof LevelIOption) {
            onLevel1Option((LevelIOption) msg);
        } else if (msg instanceof LevelIIQuote) {
            onLevelIIQuote((LevelIIQuote) msg);
        } else if (msg instanceof Actives) {
            onActives((Actives) msg);
        } else {
            TDALog.e(TAG, "message type not supported " + msg.getClass().getName());
        }
    }

    /**
     * Handle account activity.
     */
    private void onAccountActivity(AccountActivity aa) {
        // Null payloads and a repeat of the last handled payload are ignored; only then are
        // toasts, order events and account refreshes triggered.
        if (aa.messageData != null && !aa.messageData.equals(lastAcctMsg)) {
            lastAcctMsg = aa.messageData;

            AccountManager am = Base.getAccountManager();

            if (CoreSettings.notifyOrderStatus()) {
                if (aa.isOrderCancelled()) {
                    notifyForTradeEvent("An order has been canceled");
                } else if (aa.isOrderExpired()) {
                    notifyForTradeEvent("An order has expired");
                } else if (aa.isOrderFilled()) { // check last!
                    notifyForTradeEvent("An order has been filled");
                }
            }

            // OrderStatusEvent is posted with null arguments; it only signals that orders changed.
            if (aa.isOrdersAffected()) {
                Base.postEvent(new OrderStatusEvent(null, null));
            }

            boolean balances = aa.isBalancesAffected();
            boolean positions = aa.isPositionsAffected();
            // Positions changing, with or without balances, refreshes both; balances alone refresh
            // balances only.
            if (balances && positions) {
                am.refreshBalancesAndPositions(aa.accountNumber);
            } else if (balances) {
                am.refreshBalances(aa.accountNumber);
            } else if (positions) {
                am.refreshBalancesAndPositions(aa.accountNumber);
            }
        }
    }

    /**
     * Handle Level 1 equity.
     */
    private void onLevel1Quote(LevelIQuote quote) {
        // Reverts the streamer symbol so it matches the cache key used by getQuote; updates for
        // symbols with no cached quote are dropped.
        String revSym = SymbolUtils.revertSymbol(quote.get(LevelIQuote.SYMBOL));

        // get the current quote from the manager
        Quote cachedQuote = getCachedQuote(revSym);

        if (cachedQuote != null) {
            // if quote updated, then send notice
            if (cachedQuote.update(quote)) {
                postEvent(new QuoteUpdateEvent(cachedQuote));
            }
        }
    }

    /**
     * Handle Level 1 option.
     */
    private void onLevel1Option(LevelIOption option) {
        // The option symbol is used as received for the cache lookup, and the cached quote is
        // updated through the Option type.
        String symbol = option.get(LevelIOption.SYMBOL);

        Quote cachedQuote = getCachedQuote(symbol);

        if (cachedQuote != null) {
            if (((Quote.Option) cachedQuote).update(option)) {
                postEvent(new QuoteUpdateEvent(cachedQuote));
            }
        }
    }

    private void onLevel1Futures(LevelIFutures futures) {
        // Same flow as equities, using the Futures type's update.
        String revSym = SymbolUtils.revertSymbol(futures.get(LevelIFutures.SYMBOL));

        Quote cachedQuote = getCachedQuote(revSym);

        if (cachedQuote != null) {
            if (((Quote.Futures) cachedQuote).update(futures)) {
                postEvent(new QuoteUpdateEvent(cachedQuote));
            }
        }
    }

    /** Handle Level 2 equity. */
    private void onLevelIIQuote(LevelIIQuote quote) {
        // Strips the level 2 suffix so the lookup hits the level 1 cache entry; for example
        // "ABC>L2" becomes "ABC".
        String symbol = SymbolUtils.revertSymbol(quote.getSymbol());

        if (symbol.endsWith(">L2")) {
            symbol = symbol.substring(0, symbol.length() - 3);
        }

        Quote cachedQuote = getCachedQuote(symbol);

        if (cachedQuote != null) {
            // The cached quote is updated through the HasLevelII type, and LevelIIQuoteUpdateEvent
            // is posted only when something changed.
            boolean updated = ((Quote.HasLevelII) cachedQuote).update(quote);

            if (updated) {
                postEvent(new LevelIIQuoteUpdateEvent(cachedQuote));
            }
        }
    }

    /**
     * Actives bypass the cache: every message becomes a new Movers object posted to local
     * observers.
     */
    private void onActives(Actives actives) {
        postEvent(new MoversUpdateEvent(new Movers(actives)));
    }

    /**
     * Show for trade event.
     */
    private void notifyForTradeEvent(String message) {
        // Always shows the toast; the vibration pattern runs only when the trade event vibration
        // setting is on.
        Base.toastLong(message);

        if (CoreSettings.shouldVibrateForTradeEvent()) {
            Base.vibrate(Base.TRADE_VIBRATION, -1);
        }
    }

    /**
     * Status.
     */
    public class Status {
        /**
         * Added to the device clock by getServerTime; stays zero until the first heartbeat with a
         * time, so server time equals device time until then.
         */
        protected long serverTimeDelta;
        protected String streamerServerId;

        /**
         * Returns the current streamer's connection status, or 0 when no streamer exists because
         * none was started or it was stopped.
         */
        public int getStreamerServerConnected() {
            if (streamer != null) {
                return streamer.getConnectionStatus();
            } else {
                return 0;
            }
        }

        /**
         * Connect time as reported by the current streamer, or 0 when there is none.
         */
        public long getStreamerServerConnectTime() {
            if (streamer != null) {
                return streamer.getConnectedTime();
            } else {
                return 0;
            }
        }

        public long getServerTime() {
            return System.currentTimeMillis() + serverTimeDelta;
        }

        public String getStreamerServer() {
            if (streamer != null) {
                return streamer.getStreamerServer();
            } else {
                return null;
            }
        }

        public String getStreamerServerId() {
            return streamerServerId;
        }

        /**
         * Counts distinct observed equity symbols, not observers.
         */
        public int getEquityLevel1Count() {
            return equityLevel1Observers.size();
        }

        public int getOptionLevel1Count() {
            return optionLevel1Observers.size();
        }
    }

    /**
     * Stores subscription data.
     */
    public static class SubscriberSets {
        /**
         * Set by the set and remove field methods; any true flag makes isEmpty false so the new
         * field list gets sent.
         */
        public boolean equityLevel1ViewChanged = false;
        public boolean futureLevel1ViewChanged = false;
        public boolean optionLevel1ViewChanged = false;

        /**
         * Per category, add holds symbols to subscribe, remove symbols to unsubscribe, and refresh
         * symbols that need their quote reposted; the add and remove helpers never put one symbol
         * in both the add and remove sets.
         */
        public Set<String> equityLevel1Add = Sets.newHashSet();
        public Set<String> equityLevel1Remove = Sets.newHashSet();
        public Set<String> equityLevel1Refresh = Sets.newHashSet();

        public Set<String> optionLevel1Add = Sets.newHashSet();
        public Set<String> optionLevel1Remove = Sets.newHashSet();
        public Set<String> optionLevel1Refresh = Sets.newHashSet();

        public Set<String> futuresLevel1Add = Sets.newHashSet();
        public Set<String> futuresLevel1Remove = Sets.newHashSet();
        public Set<String> futuresLevel1Refresh = Sets.newHashSet();

        /**
         * Level 2, actives and time and sales sets have no refresh set.
         */
        public Set<String> nasdaqLevel2Add = Sets.newHashSet();
        public Set<String> nasdaqLevel2Remove = Sets.newHashSet();

        public Set<String> listedLevel2Add = Sets.newHashSet();
        public Set<String> listedLevel2Remove = Sets.newHashSet();

        public Set<String> optionLevel2Add = Sets.newHashSet();
        public Set<String> optionLevel2Remove = Sets.newHashSet();

        public Set<String> activeAdd = Sets.newHashSet();
        public Set<String> activeRemove = Sets.newHashSet();

        public Set<String> timeSaleAdd = Sets.newHashSet();
        public Set<String> timeSaleRemove = Sets.newHashSet();

        /**
         * The field maps are static, so these return the union across all managers' observers, not
         * just this set's.
         */
        public String getEquityFields() {
            return getFields(equityFields, false);
        }

        public String getOptionFields() {
            return getFields(optionFields, false);
        }

        public String getFutureFields() {
            return getFields(futureFields, false);
        }

        /**
         * True only when no view flag is set and every add, remove and refresh set, including time
         * and sales, is empty.
         */
        public boolean isEmpty() {
            return (!equityLevel1ViewChanged &&
                    !optionLevel1ViewChanged &&
                    !futureLevel1ViewChanged &&
                    equityLevel1Add.size() == 0 &&
                    equityLevel1Remove.size() == 0 &&
                    equityLevel1Refresh.size() == 0 &&
                    optionLevel1Add.size() == 0 &&
                    optionLevel1Remove.size() == 0 &&
                    optionLevel1Refresh.size() == 0 &&
                    futuresLevel1Add.size() == 0 &&
                    futuresLevel1Remove.size() == 0 &&
                    futuresLevel1Refresh.size() == 0 &&
                    nasdaqLevel2Add.size() == 0 &&
                    nasdaqLevel2Remove.size() == 0 &&
                    listedLevel2Add.size() == 0 &&
                    listedLevel2Remove.size() == 0 &&
                    optionLevel2Add.size() == 0 &&
                    optionLevel2Remove.size() == 0 &&
                    activeAdd.size() == 0 &&
                    activeRemove.size() == 0 &&
                    timeSaleAdd.size() == 0 &&
                    timeSaleRemove.size() == 0);
        }

        public void print() {
            TDALog.v(TAG, "### eqt add: " + equityLevel1Add);
            TDALog.v(TAG, "### eqt rem: " + equityLevel1Remove);
            TDALog.v(TAG, "### eqt ref: " + equityLevel1Refresh);
            TDALog.v(TAG, "### opt add: " + optionLevel1Add);
            TDALog.v(TAG, "### opt rem: " + optionLevel1Remove);
            TDALog.v(TAG, "### opt ref: " + optionLevel1Refresh);
            TDALog.v(TAG, "### act add: " + activeAdd);
            TDALog.v(TAG, "### act rem: " + activeRemove);
            TDALog.v(TAG, "### l2q add: " + nasdaqLevel2Add);
            TDALog.v(TAG, "### l2q rem: " + nasdaqLevel2Remove);
            TDALog.v(TAG, "### l2n add: " + listedLevel2Add);
            TDALog.v(TAG, "### l2n rem: " + listedLevel2Remove);
            TDALog.v(TAG, "### l2o add: " + optionLevel2Add);
            TDALog.v(TAG, "### l2o rem: " + optionLevel2Remove);
        }
    }

    /**
     * Fetches an option chain from the Edge API in the background, turning an ApiError into an
     * error result so onPostExecute always posts an OptionChainEvent.
     */
    private class OptionChainLoader extends AsyncTask<Void, Void, Result<OptionChainDO>> {
        private final String mSymbol;
        private final boolean mAddStandard;
        private final boolean mAddMini;

        public OptionChainLoader(String symbol,
                                 boolean addStandard,
                                 boolean addMini) {
            mSymbol = symbol;
            mAddStandard = addStandard;
            mAddMini = addMini;
        }

        @Override
        protected Result<OptionChainDO> doInBackground(Void... params) {
            try {
                return new Result<OptionChainDO>(ApiFactory.getInstance().getEdgeApi()
                        .getOptionChain(mSymbol, mAddStandard, mAddMini));
            } catch (ApiError e) {
                return new Result<OptionChainDO>(e);
            }
        }

        @Override
        protected void onCancelled(Result<OptionChainDO> result) {
            // Nothing to do.
        }

        @Override
        protected void onPostExecute(Result<OptionChainDO> result) {
            if (result.hasError()) {
                Base.postEvent(new OptionChainEvent(mSymbol, null, result.error.error));
            } else {
                Base.postEvent(new OptionChainEvent(mSymbol, result.data, null));
            }

            // Removing the key lets a later loadOptionChain for the same ticker and flags load
            // again.
            chainTasks.remove(createChainKey(mSymbol, mAddStandard, mAddMini));
        }
    }

    /**
     * Runs the research lookup for each quote passed; loadQuoteDetails passes one.
     */
    private class QuoteDetailsTask extends AsyncTask<Quote, Void, Void> {
        @Override
        protected Void doInBackground(Quote... params) {
            for (Quote quote : params) {
                doMarkitLookup(quote);
            }

            return null;
        }

        /**
         * Options skip the lookup and just repost the quote; other quotes need an exact,
         * case-insensitive symbol match in the lookup results before research data is loaded by
         * quote kind, and any exception or missing match produces QuoteNotFoundEvent.
         */
        private void doMarkitLookup(final Quote quote) {
            final String symbol = quote.getTicker();
            Object event;

            if (quote.getQuoteType() == Quote.TYPE_OPTION) {
                event = new QuoteUpdateEvent(quote);
            } else {
                try {
                    // Passing null as the default makes find return null instead of throwing when
                    // no result matches.
                    MarkitLookupDO.ResultDO result = Iterables.find(
                            ApiFactory.getInstance().getResearchApi().lookupSymbol(symbol).Results,
                            new Predicate<MarkitLookupDO.ResultDO>() {

                                @Override
                                public boolean apply(MarkitLookupDO.ResultDO input) {
                                    return symbol.equalsIgnoreCase(input.s);
                                }
                            },
                            null);

                    if (result != null) {

                        // Indexes get correlation data and mutual funds get portfolio and fund
                        // overview; anything else is treated as a stock, which gets fund data too
                        // when the lookup marks it "ETF", and always gets the equity overview.
                        if (quote.getQuoteType() == Quote.TYPE_INDEX) {
                            quote.setCorrelations(
                                    ApiFactory.getInstance().getResearchApi().
                                            getETFCorrelations(symbol));
                        } else if (quote instanceof Quote.MutualFund) {
                            Quote.MutualFund mf = ((Quote.MutualFund) quote);
                            mf.setPortfolio(
                                    ApiFactory.getInstance().getResearchApi().
                                            getPortfolioPerformance(symbol));
                            mf.setFundOverview(
                                    ApiFactory.getInstance().getResearchApi().
                                            getFundOverview(symbol));

                        } else {
                            Quote.Stock stockQuote = (Quote.Stock) quote;
                            if ("ETF".equals(result.i)) {
                                stockQuote.setETF(true);
                                stockQuote.setPortfolio(
                                        ApiFactory.getInstance().getResearchApi().
                                                getPortfolioPerformance(symbol));
                                stockQuote.setFundOverview(
                                        ApiFactory.getInstance().getResearchApi().
                                                getFundOverview(symbol));
                            }
                            stockQuote.setOverview(ApiFactory.getInstance().getResearchApi()
                                    .getEquityOverview(symbol));
                        }
                        event = new QuoteUpdateEvent(quote);
                    } else {
                        // no exact match in the lookup results
                        event = new QuoteNotFoundEvent(symbol, new ApiError(null, "No Results"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "unable to perform markit lookup", e);
                    event = new QuoteNotFoundEvent(symbol, new ApiError(null, "No Results"));
                }
            }

            // Runs on every path, match or not, before the result events are posted.
            quote.completeMarkitLookup();

            // don't notify event bus until after quote has been updated
            SubscriptionManager.this.postEvent(event);

            // MarkitLookUpEvent follows the result event and is posted in every case.
            SubscriptionManager.this.postEvent(new MarkitLookUpEvent(quote.getTicker()));
            // detailTasks is otherwise guarded by the manager's lock in loadQuoteDetails, so the
            // removal takes the same lock.
            synchronized (SubscriptionManager.this) {
                detailTasks.remove(symbol);
            }
        }
    }

    /**
     * Looks up a search string in the background; a failure becomes a lookup object carrying an
     * error message, so a result is always posted.
     */
    private class QuoteSearchTask extends AsyncTask<String, Void, MarkitLookupDO> {
        @Override
        protected MarkitLookupDO doInBackground(String... params) {
            MarkitLookupDO mLookupDO;

            try {
                mLookupDO = ApiFactory.getInstance().getResearchApi().lookupSymbol(params[0]);
            } catch (Exception e) {
                mLookupDO = new MarkitLookupDO();
                mLookupDO.error = "Error loading search results.";
            }

            // Stores the query in the result so receivers know which search it answers.
            mLookupDO.searchString = params[0];

            return mLookupDO;
        }

        @Override
        protected void onCancelled(MarkitLookupDO result) {

        }

        @Override
        protected void onPostExecute(MarkitLookupDO result) {
            // Clears the field so the next loadQuoteSearch has no finished task to cancel.
            searchTask = null;
            Base.postEvent(new QuoteSearchEvent(result, result.error));
        }
    }

    private class CheckEdgeTimedOutTask extends AsyncTask<Void, Void, QuoteListDO> {
        List<String> symbol;
        boolean delayed;

        public CheckEdgeTimedOutTask(List<String> symbol, boolean delayed) {
            this.symbol = symbol;
            this.delayed = delayed;
        }

        @Override
        protected QuoteListDO doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(QuoteListDO list) {
            // Clearing the field allows checkIfEdgeTimedOut to start another task.
            getQuoteTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            getQuoteTask = null;
        }
    }

    /**
     * Subscribes to streamer in background.
     */
    private class SubscribeTask extends AsyncTask<Void, Void, Void> {
        /**
         * Owns the set taken from getUpdateSubscriptions or getActiveSubscriptions; the manager no
         * longer changes it.
         */
        private final SubscriberSets subsets;
        private final boolean useSnapQuote;
        private int counter;

        public SubscribeTask(SubscriberSets subsets,
                             boolean useSnapQuote) {
            this.subsets = subsets;
            this.useSnapQuote = useSnapQuote;
            counter = subscribeTaskCounter++;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TDALog.d(TAG, "SubscribeTask.doInBackground start " + counter);

            // Live is decided when the task runs, not when it was queued, so a setting change in
            // between changes whether the streamer is updated.
            boolean live = (isStreamingAvailable() == STREAMING_OK);

            try {
                // Snapshot requests always cover added level 1 symbols; when not live, refreshed
                // ones are added because no streamer will push them, so with add A and refresh B
                // the request is A and B, while live it is only A.
                int num = subsets.equityLevel1Add.size()
                        + subsets.optionLevel1Add.size()
                        + subsets.futuresLevel1Add.size();

                // if not live, refreshed symbols are fetched as well
                if (!live) {
                    num += subsets.equityLevel1Refresh.size()
                            + subsets.optionLevel1Refresh.size()
                            + subsets.futuresLevel1Refresh.size();
                }

                List<String> symbols = Lists.newArrayListWithCapacity(num);

                symbols.addAll(subsets.equityLevel1Add);
                symbols.addAll(subsets.optionLevel1Add);
                symbols.addAll(subsets.futuresLevel1Add);

                if (!live) {
                    symbols.addAll(subsets.equityLevel1Refresh);
                    symbols.addAll(subsets.optionLevel1Refresh);
                    symbols.addAll(subsets.futuresLevel1Refresh);
                }

                if (useSnapQuote && symbols.size() > 0) {
                    getSnapQuotes(symbols);
                }
            } catch (ApiError e) {
                // A snapshot failure posts an error event but does not stop the streamer update
                // below.
                Log.e(TAG, "unable to load snapshot quotes", e);
                messageBus.postEvent(new MDSQuoteErrorEvent());
            }

            if (live) {
                // The streamer was stopped after this task was queued; the task cancels itself, so
                // onCancelled runs done() and this set's changes are dropped.
                if (streamer == null) {
                    cancel(true);
                    return null;
                }

                // Sends the whole set, including field changes and removals, to the streamer in
                // one call.
                streamer.updateSubscription(subsets, false);

                List<String> symbols = Lists.newArrayListWithCapacity(subsets.equityLevel1Refresh.size()
                        + subsets.optionLevel1Refresh.size()
                        + subsets.futuresLevel1Refresh.size());

                symbols.addAll(subsets.equityLevel1Refresh);
                symbols.addAll(subsets.optionLevel1Refresh);
                symbols.addAll(subsets.futuresLevel1Refresh);

                // Fire update events for the refreshed symbols.
                TDALog.v(TAG, "fire refresh events: " + symbols);
                // Live refreshes are served from the cache: a cached quote is reposted, and a
                // symbol with no cached quote gets an error event for just that symbol.
                for (String symbol : symbols) {
                    Quote quote = getCachedQuote(symbol);

                    if (quote == null) {
                        TDALog.w(TAG, "Tried to refresh non-existent quote for " + symbol);
                        messageBus.postEvent(new MDSQuoteErrorEvent(Lists.newArrayList(symbol)));
                    } else {
                        messageBus.postNextEvent(new QuoteUpdateEvent(quote));
                    }
                }
            }

            TDALog.d(TAG, "SubscribeTask.doInBackground done " + counter);

            return null;
        }

        /**
         * Sends a copy of the symbol list to the quotes API.
         */
        protected void getSnapQuotes(List<String> symbols) throws ApiError {
            ApiFactory.getInstance().getQuotesApi().getSnapQuote(Lists.newArrayList(symbols));
        }

        @Override
        protected void onCancelled(Void result) {
            TDALog.d(TAG, "SubscribeTask.onCancelled" + counter);
            done();
        }

        @Override
        protected void onPostExecute(Void result) {
            TDALog.d(TAG, "SubscribeTask.onPostExecute" + counter);

            done();
        }

        /**
         * Called on both normal completion and cancellation, so subsInProgress is always cleared;
         * a request that came in meanwhile is replayed once here.
         */
        private void done() {
            subsInProgress = false;

            if (subsRequested) {
                subsRequested = false;
                getStreamingData();
            }
        }
    }

    /**
     * Starts or stops one streaming API instance off the calling thread; any action other than
     * START stops it.
     */
    private class StreamerTask extends AsyncTask<Void, Void, Void> {
        public static final int START = 1;
        public static final int STOP = -1;
        private final StreamingApi streamingApi;
        private final int action;
        private int counter;

        public StreamerTask(StreamingApi streamingApi,
                            int action) {
            this.streamingApi = streamingApi;
            this.action = action;
            counter = streamerTaskCounter++;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TDALog.d(TAG, "StreamerTask.doInBackground start " + counter);
            try {
                if (action == START) {
                    streamingApi.start();
                } else {
                    streamingApi.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e.getCause());
            }

            TDALog.d(TAG, "StreamerTask.doInBackground done " + counter);

            return null;
        }
    }
}
