package com.bralador.standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's HTTP back ends (they can't be had): one small HTTP server on
 * 127.0.0.1:18080, where the xplat config raw files (res/raw/xplat_config_*.json) point every
 * service as http://127.0.0.1:18080/&lt;service name&gt;. It answers what the app's callers send
 * (the *ApiImpl classes of com.bralador.mobile.api.impl and the xplat core stand-ins of
 * com.bralador.xplat.standin), in the formats their parsers read, computing each answer from
 * the request and an in-memory state: users, accounts, positions, watchlists, orders, alerts.
 * Prices are computed from the symbol and the day (Market); nothing is a canned answer.
 *
 * <p>Users (State): "demo" / "demo123" with accounts 490000001 (Individual, margin: AAPL, MSFT)
 * and 490000002 (Roth IRA, cash: SPY) and a watchlist "Tech"; "trader" / "trader123" with
 * account 490000003 (TSLA) and a watchlist "Movers"; each has one linked bank. A user id may
 * be given as user@domain.
 *
 * <p>Services (first path segment):
 * <ul>
 * <li>cafe: OAuth2 log-in with PKCE (AuthService): /oauth/auth (HTML page), /oauth/upgrade,
 *     /oauth/token, /oauth/revoke.</li>
 * <li>edge: ConsumerApi's XML methods /apps/{100|200}/{Method} (EdgeService): LogIn,
 *     StreamerInfo, GetWatchlists, CreateWatchlist, EditWatchlist, DeleteWatchlist, Quote,
 *     QuoteDelayed, PriceHistory and BinaryOptionChain (binary), BalancesAndPositions, OrderStatus,
 *     OrderCancel, and the transfers (BankingService): BankingStatus, CreateBankTransaction, ...</li>
 * <li>mod, research: ResearchApiImpl's JSON (ResearchService): research overview, news, index
 *     and sector performance, equity and fund overviews, ETF correlation, the event calendar
 *     (EventCalendar), symbol look-up, and the ratings XML of rating.asp.</li>
 * <li>cms (and the page services): in-app messages (XML), the transition hub JSON, the EULA and
 *     plain pages (ContentService).</li>
 * <li>duser_principal, accounts, balance_history, orders, transaction_history, watchlists, mds,
 *     alerts, statements, xray, dmessage_count: JSON for the core stand-ins and XrayApiImpl, and
 *     tdax_sso's message center page (AccountService, whose comment lists the paths).</li>
 * <li>logos, daccount_access, digs_rdc: DigsApiImpl's JSON (DigsService): logos (PNG), smart
 *     text, account information, mutual fund orders.</li>
 * <li>rdc: mobile check deposit JSON (RdcService).</li>
 * <li>calendar_events: the corporate and economic calendar JSON (CalendarService).</li>
 * <li>kaltura, reuters: ResearchApiImpl's market videos (VideoService).</li>
 * <li>clickstream: accepts events (204).</li>
 * <li>The binary quote streamer (StreamerServer, HTTPS on 127.0.0.1:18443), started and stopped with this
 *     server; the user principal's streamerInfo names it.</li>
 * </ul>
 *
 * <p>Start: {@code BackEndServer.startShared()} (tests: one server a JVM), {@code new
 * BackEndServer().start()} and {@code stop()}, or from the command line
 * {@code java -cp <classes> com.bralador.standin.server.BackEndServer [port]} (runs until killed).
 */
public class BackEndServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;

    private static BackEndServer shared;

    private final int port;
    private final State state = new State();
    private final Trading trading = new Trading(state);
    private final AuthService auth = new AuthService(state);
    private final EdgeService edge = new EdgeService(state, trading);
    private final ResearchService research = new ResearchService();
    private final ContentService content = new ContentService();
    private final AccountService accounts = new AccountService(state, trading);
    private final DigsService digs = new DigsService(state, trading);
    private final VideoService video = new VideoService();
    private final CalendarService calendar = new CalendarService();
    private final EducationService education = new EducationService();
    private final RdcService rdc = new RdcService(state);
    private final StreamerServer streamer = new StreamerServer(state, StreamerServer.PORT);
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean log = Boolean.getBoolean("standin.server.log");

    public BackEndServer() {
        this(PORT);
    }

    public BackEndServer(int port) {
        this.port = port;
    }

    /**
     * The one server of this JVM on the default port, started on first use; tests and the start
     * command call this so that a second caller reuses the running server.
     */
    public static synchronized BackEndServer startShared() throws IOException {
        if (shared == null) {
            BackEndServer s = new BackEndServer();
            try {
                s.start();
            } catch (java.net.BindException e) {
                // another class loader of this JVM (a Robolectric sandbox beside plain tests) or
                // the start command already runs a stand-in there: use that one over HTTP
                if (!isRunning(PORT)) throw e;
                takeOverWhenFree(s);
            }
            shared = s;
        }
        return shared;
    }

    /**
     * Test JVMs run side by side (surefire forkCount): the server of another JVM ends with it, so
     * this JVM starts its own on the port as soon as that one is gone.
     */
    private static void takeOverWhenFree(BackEndServer s) {
        Thread watch = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                    if (!isRunning(PORT)) {
                        s.start();
                        return;
                    }
                } catch (java.net.BindException e) {
                    // another JVM took it first: keep using that one
                } catch (IOException | InterruptedException e) {
                    return;
                }
            }
        }, "BackEndServer-takeover");
        watch.setDaemon(true);
        watch.start();
    }

    /** True when a back-end stand-in answers on the port. */
    public static boolean isRunning(int port) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + HOST + ":" + port + "/").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            byte[] page = Exchange.readAll(c.getInputStream());
            return new String(page, java.nio.charset.StandardCharsets.UTF_8).contains("Back-end stand-in");
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(HOST, port), 64);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "BackEndServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", http -> {
            Exchange ex = null;
            try {
                List<String> all = Exchange.split(http.getRequestURI().getRawPath());
                String service = all.isEmpty() ? "" : all.get(0);
                ex = new Exchange(http, all.subList(Math.min(1, all.size()), all.size()));
                if (log) System.out.println("BackEndServer: " + ex);
                route(service, ex);
                if (!ex.answered) ex.status(204);
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                System.err.println("BackEndServer: " + (ex != null ? ex : http.getRequestURI()) + " failed: " + trace);
                try {
                    if (ex != null && !ex.answered) ex.json(500, Json.obj("error", String.valueOf(t)));
                } catch (IOException ignored) {
                    // the client has gone
                }
            } finally {
                http.close();
            }
        });
        server.start();
        try {
            streamer.start();
        } catch (java.net.BindException e) {
            System.err.println("BackEndServer: the streamer port " + StreamerServer.PORT + " is taken: " + e);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            streamer.stop();
            executor.shutdownNow();
            server = null;
            executor = null;
        }
        synchronized (BackEndServer.class) {
            if (shared == this) shared = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** The base URL of a service, e.g. url("cafe") = http://127.0.0.1:18080/cafe. */
    public String url(String service) {
        return "http://" + HOST + ":" + port + "/" + service;
    }

    public void setLogging(boolean log) {
        this.log = log;
    }

    private void route(String service, Exchange ex) throws IOException {
        switch (service) {
            case "cafe":
            case "auth":
                auth.handle(ex);
                return;
            case "edge":
                edge.handle(ex);
                return;
            case "mod":
            case "research":
                research.handle(service, ex);
                return;
            case "kaltura":
            case "reuters":
                if (ex.path.isEmpty() || !"clips".equals(ex.segment(0))) {
                    video.handle(service, ex);
                    return;
                }
                content.handle(service, ex);
                return;
            case "logos":
            case "daccount_access":
            case "digs_rdc":
                digs.handle(service, ex);
                return;
            case "duser_principal":
            case "accounts":
            case "balance_history":
            case "orders":
            case "transaction_history":
            case "watchlists":
            case "mds":
            case "alerts":
            case "statements":
            case "xray":
            case "guidance":
            case "dmessage_count":
                accounts.handle(service, ex);
                return;
            case "tdax_sso":
                // the message center lists the token's messages; the other flows are plain pages
                if ("messageCenter".equals(ex.param("navigateTo"))) {
                    accounts.handle(service, ex);
                    return;
                }
                content.handle(service, ex);
                return;
            case "rdc":
                rdc.handle(ex);
                return;
            case "calendar_events":
                calendar.handle(ex);
                return;
            case "brightcove":
                education.handle(ex);
                return;
            case "clickstream":
                ex.status(204);
                return;
            case "":
                ex.html(200, AuthService.page("Back-end stand-in", "<p>Services: cafe, edge, mod, research, cms, "
                        + "duser_principal, accounts, orders, watchlists, mds, alerts, statements, xray.</p>"));
                return;
            default:
                content.handle(service, ex);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        BackEndServer server = new BackEndServer(port);
        server.setLogging(true);
        server.start();
        System.out.println("BackEndServer: listening on http://" + HOST + ":" + port + " (stop with Ctrl-C)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
