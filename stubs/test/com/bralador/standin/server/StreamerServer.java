package com.bralador.standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the app's binary quote streamer (it can't be had), the server that
 * com.bralador.mobile.api.impl.StreamingApiImpl talks to: HTTPS on 127.0.0.1:{@link #PORT} with
 * the self-signed test certificate src/test/resources/standin-streamer.p12, which {@link #start()}
 * makes the test JVM trust (javax.net.ssl.trustStore). The user principal's streamerInfo
 * (AccountService) names this server as binaryUrl.
 *
 * <p>Requests, as StreamingApiImpl builds them: GET /!&lt;url-encoded U=user&amp;W=token&amp;A=...&gt;|
 * then '|'-separated parts: commands S=service&amp;C=SUBS|ADD|UNSUBS|VIEW&amp;P=key+key&amp;T=field+field,
 * and control=false (the long-lived streaming connection) or control=true (a change of the
 * subscriptions of that connection, matched by the cookie the streaming answer set).
 *
 * <p>Answers, as its reader parses them: the streaming connection stays open and carries 'N'
 * snapshot frames (service id as writeUTF, int length, payload, 0xff 0x0a; service 100 = server
 * status: a short, then column 0 service id, 1 return code, 2 description), 'S' stream frames
 * (short length incl. the short service id, the id, payload of column byte + value, 0xff 0x0a) and
 * 'H' 'T' + long heartbeats. A control request is answered with one status snapshot. Services:
 * QUOTE (level I equities), OPTION, LEVELONE_FUTURES, TOTAL_VIEW (NASDAQ book), NYSE_BOOK and OPRA (books as
 * deflated text), ACTIVES_* (most active symbols), ACCT_ACTIVITY (a position change for each fill of an order of the
 * user, so the app refreshes its balances and positions after a trade).
 * Values are the quote service's (Market.quote of the symbol now); each tick of a connection then
 * moves the last trade a few cents around it, as a market does between two minutes.
 */
public final class StreamerServer {
    public static final int PORT = 18443;
    static final String KEYSTORE = "/standin-streamer.p12";
    static final char[] PASSWORD = "standin".toCharArray();
    static final String COOKIE = "StreamerConnection";

    // StreamerServer.ReturnCode ordinals of the client
    static final int LOGIN_DENIED = 3, SERVICE_NOT_AVAILABLE = 11, STREAMER_SERVER_ID = 18,
            STREAM_CONNECTION_NOT_FOUND = 20, BAD_COMMAND_FORMAT = 21, FAILED_COMMAND_SUBS = 22,
            SUCCEEDED_COMMAND_SUBS = 26;
    private static final List<String> COMMANDS = Arrays.asList("SUBS", "UNSUBS", "ADD", "VIEW");

    static final Map<String, Integer> SERVICES = new LinkedHashMap<>();

    static {
        SERVICES.put("QUOTE", 1);
        SERVICES.put("OPTION", 18);
        SERVICES.put("LEVELONE_FUTURES", 71);
        SERVICES.put("TOTAL_VIEW", 87);
        SERVICES.put("NYSE_BOOK", 81);
        SERVICES.put("OPRA", 84);
        SERVICES.put("ACTIVES_NYSE", 23);
        SERVICES.put("ACTIVES_NASDAQ", 25);
        SERVICES.put("ACTIVES_OTCBB", 26);
        SERVICES.put("ACTIVES_OPTIONS", 35);
        SERVICES.put("ACCT_ACTIVITY", 90);
    }

    /** The symbols the actives lists are drawn from. */
    private static final String[] ACTIVE_SYMBOLS = {"AAPL", "MSFT", "AMZN", "GOOGL", "TSLA", "NVDA", "META", "SPY",
            "QQQ", "IBM", "T", "F", "KO", "DIS", "JPM", "NSRGY", "RHHBY", "TCEHY"};
    private static final String[] MARKET_MAKERS = {"NSDQ", "ARCA", "EDGX", "BATS", "CDRG", "NITE", "MEMX"};

    /** Milliseconds between two ticks (quotes and heartbeat) of a streaming connection. */
    static volatile long tickMillis = 1000;

    private final State state;
    private final int port;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();
    private ServerSocket server;

    public StreamerServer(State state, int port) {
        this.state = state;
        this.port = port;
    }

    /**
     * Listens on 127.0.0.1:port and lets this JVM's HTTPS clients trust the test certificate; not
     * with -Dstandin.streamer.off=true (then the app's streamer finds no server, as before).
     */
    public synchronized void start() throws IOException {
        if (server != null || Boolean.getBoolean("standin.streamer.off")) return;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = StreamerServer.class.getResourceAsStream(KEYSTORE)) {
                if (in == null) throw new IOException("no " + KEYSTORE + " on the class path");
                keys.load(in, PASSWORD);
            }
            trust();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = tls.getServerSocketFactory().createServerSocket(port, 64, InetAddress.getByName(BackEndServer.HOST));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("streamer TLS set-up failed", e);
        }
        ServerSocket listening = server;
        Thread accept = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    Thread t = new Thread(() -> serve(s), "StreamerServer");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "StreamerServer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The trust store of this JVM becomes a copy of the test key store (its one certificate). */
    private static void trust() throws IOException {
        if (System.getProperty("javax.net.ssl.trustStore", "").endsWith("standin-streamer.p12")) return;
        File copy = File.createTempFile("standin-", "-standin-streamer.p12");
        copy.deleteOnExit();
        try (InputStream in = StreamerServer.class.getResourceAsStream(KEYSTORE);
             OutputStream out = new FileOutputStream(copy)) {
            in.transferTo(out);
        }
        System.setProperty("javax.net.ssl.trustStore", copy.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public synchronized void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        server = null;
        for (Stream s : streams.values()) s.close();
        streams.clear();
    }

    public int getPort() {
        return port;
    }

    // ------------------------------------------------------------------------------ requests

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = line(in);
            String cookie = null;
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Cookie")) {
                    for (String c : h.substring(colon + 1).split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(COOKIE)) cookie = kv[1];
                    }
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !parts[1].startsWith("/!")) {
                answer(socket, 400, null, null);
                return;
            }
            handle(socket, parts[1].substring(2), cookie);
        } catch (IOException e) {
            close(socket);
        }
    }

    private void handle(Socket socket, String path, String cookie) throws IOException {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("\\|")));
        Map<String, String> login = params(URLDecoder.decode(parts.remove(0), "UTF-8"));
        List<Map<String, String>> commands = new ArrayList<>();
        boolean control = true;
        for (String part : parts) {
            if (part.isEmpty()) continue;
            Map<String, String> p = params(part);
            if (p.containsKey("S") || p.containsKey("C")) {
                commands.add(p);
            } else if (p.containsKey("control")) {
                control = !"false".equals(p.get("control"));
            }
        }
        State.User user;
        synchronized (state) {
            user = state.user(login.get("U"));
        }
        if (user == null || !token(user).equals(login.get("W"))) {
            answer(socket, 200, null, snapshot(status(0, LOGIN_DENIED, "Login denied: unknown user or token")));
            return;
        }
        if (!control) {
            Stream stream = new Stream("S" + ids.incrementAndGet() + "-" + State.random(6), user, socket);
            streams.put(stream.id, stream);
            stream.open(commands);
            return;
        }
        Stream stream = cookie == null ? null : streams.get(cookie);
        if (stream == null || stream.closed || stream.user != user) {
            answer(socket, 200, null, snapshot(status(0, STREAM_CONNECTION_NOT_FOUND, "No streaming connection")));
            return;
        }
        answer(socket, 200, null, snapshot(stream.apply(commands)));
    }

    /** The streamer token that the user principal hands out (AccountService.principal). */
    static String token(State.User user) {
        return Integer.toHexString(Market.hash(user.id + user.login));
    }

    static Map<String, String> params(String part) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String kv : part.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            if (!map.containsKey(key)) map.put(key, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') return sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void answer(Socket socket, int status, String setCookie, byte[] body) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Bad Request")
                    .append("\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n");
            if (setCookie != null) head.append("Set-Cookie: ").append(setCookie).append("\r\n");
            if (body != null) head.append("Content-Length: ").append(body.length).append("\r\n");
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (body != null) out.write(body);
            out.flush();
        } finally {
            if (body != null || status != 200) close(socket);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // gone already
        }
    }

    // ------------------------------------------------------------------------------ streams

    /** One streaming connection: its subscriptions (service -> keys, fields) and its ticker. */
    private final class Stream {
        final String id;
        final State.User user;
        final Socket socket;
        final Map<String, Set<String>> keys = new LinkedHashMap<>();
        final Map<String, List<Integer>> fields = new LinkedHashMap<>();
        DataOutputStream out;
        volatile boolean closed;
        int tick;
        /** Order id -> the status last told on ACCT_ACTIVITY. */
        final Map<String, String> told = new LinkedHashMap<>();

        Stream(String id, State.User user, Socket socket) {
            this.id = id;
            this.user = user;
            this.socket = socket;
        }

        void open(List<Map<String, String>> commands) throws IOException {
            socket.setSoTimeout(0);
            answer(socket, 200, COOKIE + "=" + id + "; Path=/", null);
            out = new DataOutputStream(socket.getOutputStream());
            write(snapshot(status(0, STREAMER_SERVER_ID, "standin-" + id)));
            apply(commands);
            while (!closed) {
                try {
                    Thread.sleep(tickMillis);
                } catch (InterruptedException e) {
                    break;
                }
                synchronized (this) {
                    tick++;
                    ByteArrayOutputStream frames = new ByteArrayOutputStream();
                    DataOutputStream f = new DataOutputStream(frames);
                    f.write('H');
                    f.write('T');
                    f.writeLong(System.currentTimeMillis());
                    for (Map.Entry<String, Set<String>> e : keys.entrySet()) {
                        for (String key : e.getValue()) f.write(data(e.getKey(), key, tick));
                    }
                    write(frames.toByteArray());
                }
            }
            close();
        }

        /** Applies the commands; the answer is the status of the first failing one, else of the last. */
        synchronized byte[] apply(List<Map<String, String>> commands) {
            byte[] result = status(0, SUCCEEDED_COMMAND_SUBS + COMMANDS.indexOf("ADD"), "Nothing to change");
            byte[] failure = null;
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (Map<String, String> c : commands) {
                String service = c.get("S");
                int command = COMMANDS.indexOf(c.get("C"));
                Integer sid = SERVICES.get(service);
                List<String> given = new ArrayList<>();
                for (String k : c.getOrDefault("P", "").split("\\+")) {
                    if (!k.trim().isEmpty()) given.add(k.trim());
                }
                byte[] failed = service == null || command < 0 ? status(0, BAD_COMMAND_FORMAT, "Bad command " + c)
                        : sid == null ? status(0, SERVICE_NOT_AVAILABLE, "No service " + service)
                        : command != 3 && given.isEmpty() ? status(sid, FAILED_COMMAND_SUBS + command, "No keys for " + service)
                        : null;
                if (failed != null) {
                    if (failure == null) failure = failed;
                    continue;
                }
                if (c.containsKey("T")) fields.put(service, fieldList(c.get("T")));
                Set<String> set = keys.computeIfAbsent(service, s -> new LinkedHashSet<>());
                String name = COMMANDS.get(command);
                if ("SUBS".equals(name)) set.clear();
                if ("UNSUBS".equals(name)) {
                    set.removeAll(given);
                } else if (!"VIEW".equals(name)) {
                    for (String k : given) {
                        if (set.add(k) || "SUBS".equals(name)) frames.writeBytes(data(service, k, 0));
                    }
                }
                result = status(sid, SUCCEEDED_COMMAND_SUBS + command, name + " " + service + " " + set);
            }
            write(frames.toByteArray());
            return failure != null ? failure : result;
        }

        /** The stream frame of one key of a service at a tick (0: the plain quote). */
        byte[] data(String service, String key, int tick) {
            try {
                Payload p = new Payload();
                int sid = SERVICES.get(service);
                // a symbol the market doesn't list gets no data
                if (java.util.Set.of("QUOTE", "OPTION", "LEVELONE_FUTURES", "TOTAL_VIEW", "NYSE_BOOK", "OPRA").contains(service)
                        && !Market.known(key.replace(">L2", ""))) return new byte[0];
                switch (service) {
                    case "QUOTE":
                        level1(p, key, tick, fields.getOrDefault(service, Collections.singletonList(0)));
                        break;
                    case "OPTION":
                        option(p, key, tick, fields.getOrDefault(service, Collections.singletonList(0)));
                        break;
                    case "LEVELONE_FUTURES":
                        futures(p, key, tick, fields.getOrDefault(service, Collections.singletonList(0)));
                        break;
                    case "TOTAL_VIEW":
                        totalView(p, key, tick);
                        break;
                    case "NYSE_BOOK":
                    case "OPRA":
                        book(p, key, tick);
                        break;
                    case "ACCT_ACTIVITY":
                        return activity(key, tick);
                    default:
                        actives(p, key, tick);
                }
                return p.frame(sid);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * ACCT_ACTIVITY: a PositionChange frame (key, account, message type, message data) for each
         * order of the user filled since the last tick (its positions and cash changed); at the
         * subscription (tick 0) the orders as they stand are only noted.
         */
        byte[] activity(String key, int tick) throws IOException {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            synchronized (state) {
                for (State.Account a : user.accounts) {
                    for (State.Order o : a.orders) {
                        String before = told.put(o.id, o.status);
                        if (tick == 0 || o.status.equals(before) || !"FILLED".equals(o.status)) continue;
                        Payload p = new Payload();
                        p.string(0, key);
                        p.string(1, a.id);
                        p.string(2, "PositionChange");
                        p.string(3, "Order " + o.id + " " + o.instruction + " " + o.quantity + " " + o.symbol + " " + o.status);
                        frames.write(p.frame(SERVICES.get("ACCT_ACTIVITY")));
                    }
                }
            }
            return frames.toByteArray();
        }

        synchronized void write(byte[] bytes) {
            if (closed || bytes.length == 0) return;
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // the app closed the connection (disconnect, stop, log-out)
                close();
            }
        }

        void close() {
            closed = true;
            streams.remove(id);
            StreamerServer.close(socket);
        }
    }

    static List<Integer> fieldList(String t) {
        List<Integer> list = new ArrayList<>();
        for (String f : t.split("\\+")) {
            try {
                list.add(Integer.parseInt(f.trim()));
            } catch (NumberFormatException e) {
                // not a column: skipped
            }
        }
        return list;
    }

    // ------------------------------------------------------------------------------ values

    /** The quote of the symbol now, its last trade moved by the tick (tick 0: as the quote service has it). */
    static Market.Quote ticked(String symbol, int tick) {
        Market.Quote q = Market.quote(symbol);
        if (tick > 0) {
            int cents = (1 + (int) (Market.noise(symbol, 5000L + tick) * 4)) * (Market.noise(symbol, 9000L + tick) < 0.5 ? -1 : 1);
            double spread = q.ask - q.last;
            q.last = Market.round2(Math.max(0.01, q.last + cents / 100.0));
            q.bid = Market.round2(q.last - spread);
            q.ask = Market.round2(q.last + spread);
            q.high = Math.max(q.high, q.last);
            q.low = Math.min(q.low, q.last);
            q.change = Market.round2(q.last - q.close);
            q.changePercent = q.close == 0 ? 0 : Market.round2(q.change / q.close * 100);
            q.volume += Market.isIndex(q.symbol) ? 0 : 100L * tick;
        }
        return q;
    }

    /** Level I columns as the client's LevelIQuote reads them; only the fields asked (T) and the key. */
    private static void level1(Payload p, String key, int tick, List<Integer> asked) throws IOException {
        Market.Quote q = ticked(key, tick);
        p.string(0, key);
        long now = q.timestamp;
        int secondOfDay = (int) ((now / 1000) % 86400);
        for (int f : asked) {
            switch (f) {
                case 1: p.f(f, q.bid); break;
                case 2: p.f(f, q.ask); break;
                case 3: p.f(f, q.last); break;
                case 4: p.i(f, (int) (q.bidSize / 100)); break;
                case 5: p.i(f, (int) (q.askSize / 100)); break;
                case 6: p.c(f, 'Q'); break;
                case 7: p.c(f, 'Q'); break;
                case 8: p.l(f, q.volume); break;
                case 9: p.i(f, 1 + (int) (Market.noise(key, tick) * 9)); break;
                case 10: case 11: p.i(f, secondOfDay); break;
                case 12: p.f(f, q.high); break;
                case 13: p.f(f, q.low); break;
                case 15: p.f(f, q.close); break;
                case 16: p.c(f, q.exchange.charAt(0)); break;
                case 17: p.bool(f, !Market.isIndex(q.symbol)); break;
                case 22: case 23: p.i(f, (int) Market.lastTradingDay().toEpochDay()); break;
                case 24: p.f(f, OptionChain.volatility(key)); break;
                case 25: p.string(f, q.description); break;
                case 26: p.c(f, 'Q'); break;
                case 28: p.f(f, q.open); break;
                case 29: p.f(f, q.change); break;
                case 30: p.f(f, q.yearHigh); break;
                case 31: p.f(f, q.yearLow); break;
                case 32: p.f(f, q.peRatio); break;
                case 33: p.f(f, q.dividendAmount); break;
                case 34: p.f(f, q.dividendYield); break;
                case 39: p.string(f, q.exchange); break;
                case 40: p.string(f, ""); break;
                case 43: p.f(f, q.last); break;
                case 47: p.f(f, q.change); break;
                case 49: p.d(f, q.last); break;
                case 50: case 51: p.l(f, now); break;
                case 55: p.d(f, q.change); break;
                case 56: p.d(f, q.changePercent); break;
                default: break; // a column the client does not read
            }
        }
    }

    /**
     * Option columns as the client's LevelIOption reads them, for a key UNDERLYING_MMDDYY{C|P}STRIKE
     * (the option chain's symbols): Black-Scholes on the underlying's last, as OptionChain prices
     * its chain and its fills (the underlying's ticks don't move it, so the ticket's bid and ask are
     * the chain's and the fill's).
     */
    private static void option(Payload p, String key, int tick, List<Integer> asked) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)_(\\d{2})(\\d{2})(\\d{2})([CP])([\\d.]+)").matcher(key);
        p.string(0, key);
        if (!m.matches()) return;
        String underlying = m.group(1);
        java.time.LocalDate exp = java.time.LocalDate.of(2000 + Integer.parseInt(m.group(4)),
                Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        boolean call = "C".equals(m.group(5));
        double k = Double.parseDouble(m.group(6));
        Market.Quote u = Market.quote(underlying);
        long days = OptionChain.daysToExpiration(exp);
        double t = days / 365.0, sigma = OptionChain.volatility(underlying);
        double price = Math.max(0.01, Market.round2(blackScholes(u.last, k, t, sigma, call)));
        double prev = Math.max(0.01, Market.round2(blackScholes(u.close, k, t + 1 / 365.0, sigma, call)));
        double spread = Math.max(0.01, Market.round2(price * 0.02));
        double d1 = (Math.log(u.last / k) + (0.04 + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
        double pdf = 0.3989422804014327 * Math.exp(-d1 * d1 / 2);
        int secondOfDay = (int) ((u.timestamp / 1000) % 86400);
        for (int f : asked) {
            switch (f) {
                case 1: p.string(f, underlying + " " + exp + " " + OptionChain.fmtStrike(k) + (call ? " Call" : " Put")); break;
                case 2: p.f(f, Market.round2(price - spread)); break;
                case 3: p.f(f, Market.round2(price + spread)); break;
                case 4: case 19: p.f(f, price); break;
                case 5: p.f(f, Math.max(price, prev)); break;
                case 6: p.f(f, Math.min(price, prev)); break;
                case 7: p.f(f, prev); break;
                case 8: p.l(f, (long) (Market.noise(key, 11) * 5000) + tick); break;
                case 9: p.i(f, (int) (Market.noise(key, 13) * 20000)); break;
                case 10: p.f(f, sigma * 100); break;
                case 11: case 12: p.i(f, secondOfDay); break;
                case 14: case 15: p.i(f, (int) Market.lastTradingDay().toEpochDay()); break;
                case 16: p.i(f, exp.getYear()); break;
                case 17: p.f(f, 100); break;
                case 20: case 21: p.i(f, 1 + (int) (Market.noise(key, f + tick) * 200)); break;
                case 22: p.i(f, 1 + (int) (Market.noise(key, tick) * 9)); break;
                case 23: p.f(f, Market.round2(price - prev)); break;
                case 24: p.f(f, k); break;
                case 26: p.string(f, underlying); break;
                case 27: p.i(f, exp.getMonthValue()); break;
                case 28: p.string(f, ""); break;
                case 29: p.f(f, Market.round2(price - Math.max(0, call ? u.last - k : k - u.last))); break;
                case 30: p.i(f, exp.getDayOfMonth()); break;
                case 31: p.i(f, (int) days); break;
                case 32: p.f(f, call ? OptionChain.cnd(d1) : OptionChain.cnd(d1) - 1); break;
                case 33: p.f(f, pdf / (u.last * sigma * Math.sqrt(t))); break;
                case 35: p.f(f, u.last * pdf * Math.sqrt(t) / 100); break;
                case 38: p.f(f, price); break;
                case 39: p.d(f, u.last); break;
                case 41: p.d(f, price); break;
                case 49: p.d(f, Market.round2(price - prev)); break;
                case 50: p.d(f, OptionChain.round4((price - prev) / prev)); break;
                default: break;
            }
        }
    }

    /** The Black-Scholes value of an option (4% rate), as the chain, the stream, the fills and the core stand-in price it. */
    public static double blackScholes(double spot, double k, double t, double sigma, boolean call) {
        double d1 = (Math.log(spot / k) + (0.04 + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
        double d2 = d1 - sigma * Math.sqrt(t);
        double disc = Math.exp(-0.04 * t);
        return call ? spot * OptionChain.cnd(d1) - k * disc * OptionChain.cnd(d2)
                : k * disc * OptionChain.cnd(-d2) - spot * OptionChain.cnd(-d1);
    }

    /** Futures columns as the client's LevelIFutures reads them (0..10). */
    private static void futures(Payload p, String key, int tick, List<Integer> asked) throws IOException {
        Market.Quote q = ticked(key, tick);
        p.string(0, key);
        for (int f : asked) {
            switch (f) {
                case 1: p.d(f, q.bid); break;
                case 2: p.d(f, q.ask); break;
                case 3: p.d(f, q.last); break;
                case 4: p.d(f, q.high); break;
                case 5: p.d(f, q.low); break;
                case 6: p.d(f, q.close); break;
                case 7: p.l(f, q.volume); break;
                case 8: p.d(f, q.change); break;
                case 9: p.d(f, q.changePercent); break;
                case 10: p.string(f, q.description); break;
                default: break;
            }
        }
    }

    /** NASDAQ book (LevelIINasdaq): key "SYM>L2", time, bid and ask books "time;levels;price;depth;count;mm;size;time...". */
    private static void totalView(Payload p, String key, int tick) throws IOException {
        String symbol = key.endsWith(">L2") ? key.substring(0, key.length() - 3) : key;
        Market.Quote q = ticked(symbol, tick);
        int time = (int) ((System.currentTimeMillis() / 1000) % 86400);
        p.string(0, key);
        p.i(1, time);
        p.string(2, nasdaqSide(symbol, q.bid, -0.01, time, tick));
        p.string(3, nasdaqSide(symbol, q.ask, 0.01, time, tick));
    }

    private static String nasdaqSide(String symbol, double top, double step, int time, int tick) {
        StringBuilder sb = new StringBuilder().append(time).append(';').append(5);
        for (int level = 0; level < 5; level++) {
            double price = Market.round2(top + step * level);
            int count = 1 + (int) (Market.noise(symbol, tick * 31L + level) * 3);
            sb.append(';').append(Market.fmt(price)).append(';').append(level).append(';').append(count);
            for (int m = 0; m < count; m++) {
                String mm = MARKET_MAKERS[(level + m) % MARKET_MAKERS.length];
                sb.append(';').append(mm).append(';').append(100 * (1 + (int) (Market.noise(symbol + mm, tick + level) * 20)))
                        .append(';').append(time);
            }
        }
        return sb.toString();
    }

    /** NYSE/OPRA book (LevelIINyseOpra): key, time, deflated "count;0;mm;price;size...;count;0;..." (lots of 100). */
    private static void book(Payload p, String key, int tick) throws IOException {
        Market.Quote q = ticked(key, tick);
        int time = (int) ((System.currentTimeMillis() / 1000) % 86400);
        StringBuilder text = new StringBuilder();
        for (int side = 0; side < 2; side++) {
            text.append(side == 0 ? "" : ";").append(5).append(";0");
            for (int level = 0; level < 5; level++) {
                double price = Market.round2((side == 0 ? q.bid : q.ask) + (side == 0 ? -0.01 : 0.01) * level);
                String mm = MARKET_MAKERS[(level + side) % MARKET_MAKERS.length];
                text.append(';').append(mm).append(';').append(Market.fmt(price)).append(';')
                        .append(1 + (int) (Market.noise(key + mm, tick + level) * 20));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        p.string(0, key);
        p.i(1, time);
        p.bytes(2, zipped.toByteArray());
    }

    /**
     * Actives (key e.g. NASDAQ-ALL, OPTS-DESC-ALL): the market's most active symbols, "symbol|description|count|percent;...":
     * field 1 the leaders by share volume, field 2 the leaders by number of trades that the volume list leaves out (the
     * app shows both lists as one). The options list ranks the active stocks' near-the-money contracts of the first
     * expiration, at the volume their streamed quotes carry.
     */
    private static void actives(Payload p, String key, int tick) throws IOException {
        String market = key.split("-")[0];
        Map<String, String> descriptions = new LinkedHashMap<>();
        Map<String, Long> volumes = new LinkedHashMap<>(), trades = new LinkedHashMap<>();
        if (market.equals("NYSE") || market.equals("NASDAQ") || market.equals("OTCBB")) {
            for (String s : ACTIVE_SYMBOLS) {
                Market.Quote q = ticked(s, tick);
                if (!market.equals(q.exchange)) continue;
                descriptions.put(q.symbol, q.description);
                volumes.put(q.symbol, q.volume);
                // trades of 50 to 250 shares on average, by the symbol
                trades.put(q.symbol, q.volume / (50 + Math.abs(Market.hash(q.symbol)) % 200));
            }
        } else if (market.equals("OPTS") || market.equals("CALLS") || market.equals("PUTS")) {
            java.time.LocalDate exp = OptionChain.expirations(Market.today()).get(0);
            for (String s : ACTIVE_SYMBOLS) {
                Market.Quote u = ticked(s, tick);
                double step = OptionChain.strikeStep(u.last), atm = Math.floor(u.last / step) * step;
                for (double k : new double[]{atm, atm + step}) {
                    for (char type : new char[]{'C', 'P'}) {
                        if ((market.equals("CALLS") && type == 'P') || (market.equals("PUTS") && type == 'C')) continue;
                        String option = u.symbol + "_" + exp.format(java.time.format.DateTimeFormatter.ofPattern("MMddyy")) + type + OptionChain.fmtStrike(k);
                        long volume = (long) (Market.noise(option, 11) * 5000) + tick;
                        descriptions.put(option, u.symbol + " " + exp + " " + OptionChain.fmtStrike(k) + (type == 'C' ? " Call" : " Put"));
                        volumes.put(option, volume);
                        trades.put(option, volume / (2 + Math.abs(Market.hash(option)) % 9));
                    }
                }
            }
        }
        List<String> byVolume = leaders(volumes, Collections.emptySet());
        p.string(0, key);
        p.string(1, activesList(byVolume, descriptions, volumes));
        p.string(2, activesList(leaders(trades, new java.util.HashSet<>(byVolume)), descriptions, trades));
    }

    /** The ten symbols of most count, leaving out those given. */
    private static List<String> leaders(Map<String, Long> counts, java.util.Set<String> without) {
        List<String> symbols = new ArrayList<>(counts.keySet());
        symbols.removeAll(without);
        symbols.sort(Comparator.comparingLong((String s) -> counts.get(s)).reversed());
        return symbols.subList(0, Math.min(10, symbols.size()));
    }

    private static String activesList(List<String> symbols, Map<String, String> descriptions, Map<String, Long> counts) {
        long total = 0;
        for (long c : counts.values()) total += c;
        StringBuilder list = new StringBuilder();
        for (String s : symbols) {
            if (list.length() > 0) list.append(';');
            list.append(s).append('|').append(descriptions.get(s)).append('|').append(counts.get(s)).append('|')
                    .append(total == 0 ? "0" : Market.fmt(Market.round2(counts.get(s) * 100.0 / total)));
        }
        return list.toString();
    }

    // ------------------------------------------------------------------------------ frames

    /** A server status payload (service 100): a short, then service id, return code, description. */
    static byte[] status(int serviceId, int code, String description) {
        try {
            Payload p = new Payload();
            p.out.writeShort(0);
            p.out.writeByte(0);
            p.out.writeShort(serviceId);
            p.out.writeByte(1);
            p.out.writeShort(code);
            p.string(2, description);
            return p.bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 'N' frame of the server status service. */
    static byte[] snapshot(byte[] payload) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write('N');
            out.writeUTF("100");
            out.writeInt(payload.length);
            out.write(payload);
            out.write(0xff);
            out.write(0x0a);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Column byte + value pairs, big-endian, strings and byte arrays with a short length. */
    static final class Payload {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        void string(int column, String s) throws IOException {
            byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            out.writeByte(column);
            out.writeShort(b.length);
            out.write(b);
        }

        void bytes(int column, byte[] b) throws IOException {
            out.writeByte(column);
            out.writeShort(b.length);
            out.write(b);
        }

        void f(int column, double v) throws IOException {
            out.writeByte(column);
            out.writeFloat((float) v);
        }

        void d(int column, double v) throws IOException {
            out.writeByte(column);
            out.writeDouble(v);
        }

        void i(int column, int v) throws IOException {
            out.writeByte(column);
            out.writeInt(v);
        }

        void l(int column, long v) throws IOException {
            out.writeByte(column);
            out.writeLong(v);
        }

        void c(int column, char v) throws IOException {
            out.writeByte(column);
            out.writeChar(v);
        }

        void bool(int column, boolean v) throws IOException {
            out.writeByte(column);
            out.writeByte(v ? 1 : 0);
        }

        /** An 'S' frame: length (payload + 2), service id, payload, 0xff 0x0a. */
        byte[] frame(int sid) throws IOException {
            byte[] payload = bytes.toByteArray();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream f = new DataOutputStream(frame);
            f.write('S');
            f.writeShort(payload.length + 2);
            f.writeShort(sid);
            f.write(payload);
            f.write(0xff);
            f.write(0x0a);
            return frame.toByteArray();
        }
    }
}
