package com.bralador.standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the back-end stand-in (see BackEndServer): the in-memory state behind the answers:
 * users and their accounts (cash and positions), watchlists, orders, price alerts, and the
 * log-in's codes and tokens. Everything starts from the users listed in BackEndServer and
 * changes only through requests (a watchlist made, an order placed, an alert set).
 */
final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, AuthCode> codes = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    /** Edge-style sessions of the LogIn call: session id -> user id. */
    final Map<String, String> sessions = new HashMap<>();
    final AtomicLong ids = new AtomicLong(1000);

    State() {
        User demo = addUser("demo", "demo123", "Demo User");
        Account individual = addAccount(demo, "490000001", "Individual", "MARGIN", 25_000);
        individual.positions.put("AAPL", new Position("AAPL", 50, 150.00));
        individual.positions.put("MSFT", new Position("MSFT", 20, 280.00));
        CheckDeposit check = new CheckDeposit("RDD" + ids.incrementAndGet(), 250.00, "1041"); // deposited three days ago
        check.submitted -= 3 * 86_400_000L;
        check.status = "ACCEPTED";
        check.credited = true;
        individual.deposits.add(check);
        Account ira = addAccount(demo, "490000002", "Roth IRA", "CASH", 8_000);
        ira.positions.put("SPY", new Position("SPY", 10, 400.00));
        ira.iraContributed = 6_500;
        individual.contactToVerify = true;
        addWatchlist(individual, "Tech", "AAPL", "MSFT", "NVDA", "GOOGL");
        demo.banks.add(new Bank("B" + ids.incrementAndGet(), "****4321", "Demo User Checking", "Everyday checking"));

        User trader = addUser("trader", "trader123", "Active Trader");
        Account t = addAccount(trader, "490000003", "Individual", "MARGIN", 100_000);
        t.positions.put("TSLA", new Position("TSLA", 30, 200.00));
        t.callType = "DAY_TRADING"; // yesterday's day trades went beyond the day-trading buying power
        t.callDue = 4_250.00;
        t.tranche = "T1";
        addWatchlist(t, "Movers", "TSLA", "AMZN", "META");
        Bank savings = new Bank("B" + ids.incrementAndGet(), "****8765", "Active Trader Savings", "Savings");
        savings.status = "Pending"; // linked, not yet verified
        trader.banks.add(savings);
    }

    User addUser(String id, String password, String name) {
        User u = new User(id, password, name);
        users.put(id.toLowerCase(), u);
        return u;
    }

    Account addAccount(User user, String id, String name, String type, double cash) {
        Account a = new Account(id, name, type, cash, user);
        user.accounts.add(a);
        accounts.put(id, a);
        return a;
    }

    /** A new list of the account's (kept with its owner's lists). */
    Watchlist addWatchlist(Account account, String name, String... symbols) {
        Watchlist w = new Watchlist(ids.incrementAndGet(), account.id, name);
        for (String s : symbols) w.symbols.add(new WatchSymbol(Market.norm(s)));
        account.owner.watchlists.put(w.id, w);
        return w;
    }

    /** The user named (as given or as user@domain), or null. */
    User user(String name) {
        if (name == null) return null;
        String n = name.trim().toLowerCase();
        int at = n.indexOf('@');
        if (at > 0) n = n.substring(0, at);
        return users.get(n);
    }

    /** The user of a live access token, or null. */
    synchronized User byToken(String accessToken) {
        Token t = accessToken == null ? null : accessTokens.get(accessToken);
        if (t == null || t.expiresAt < System.currentTimeMillis()) return null;
        return t.user;
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    synchronized Map<String, Object> issueTokens(User user, String scope) {
        Token access = new Token(random(24), user, System.currentTimeMillis() + 1800_000L, scope);
        Token refresh = new Token(random(32), user, System.currentTimeMillis() + 90L * 24 * 3600_000L, scope);
        accessTokens.put(access.value, access);
        refreshTokens.put(refresh.value, refresh);
        return Json.obj("access_token", access.value, "token_type", "Bearer", "expires_in", 1800,
                "refresh_token", refresh.value, "refresh_token_expires_in", 7776000,
                "scope", scope == null ? "" : scope, "username", user.id);
    }

    static final class User {
        final String id, password, name;
        final List<Account> accounts = new ArrayList<>();
        final Map<Long, Watchlist> watchlists = new LinkedHashMap<>();
        final Map<Long, Alert> alerts = new LinkedHashMap<>();
        final Map<String, String> acceptedEula = new HashMap<>();
        final List<Bank> banks = new ArrayList<>();
        int failedLogins;
        long lastLogin, login;

        User(String id, String password, String name) {
            this.id = id;
            this.password = password;
            this.name = name;
        }

        Account account(String id) {
            for (Account a : accounts) if (a.id.equals(id)) return a;
            return null;
        }

        Account primary() {
            return accounts.isEmpty() ? null : accounts.get(0);
        }
    }

    static final class Account {
        final String id, name, type;
        final User owner;
        double cash;
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        /** Saved (not placed) orders, newest first; status "SAVED". */
        final List<Order> saved = new ArrayList<>();
        final List<Transaction> transactions = new ArrayList<>();
        final List<Transfer> transfers = new ArrayList<>();
        final List<CheckDeposit> deposits = new ArrayList<>();
        boolean rdcTermsAccepted;
        /** An IRA's contributions of this year (code C14), limit 7,000.00. */
        double iraContributed;
        /** A margin call on the account: its type (the core's CallType name) and the amount still due (none at 0). */
        String callType = "";
        double callDue;
        /** The owner has the contact details of this account to verify (ACL flag CV). */
        boolean contactToVerify;
        /** The account's transition tranche (ACL flag T0-T9), none when empty. */
        String tranche = "";

        Account(String id, String name, String type, double cash, User owner) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.cash = cash;
            this.owner = owner;
        }

        double marketValue() {
            double v = 0;
            for (Position p : positions.values()) v += p.quantity * Market.quote(p.symbol).last * Market.multiplier(p.symbol);
            return Market.round2(v);
        }

        double dayChange() {
            double v = 0;
            for (Position p : positions.values()) v += p.quantity * Market.quote(p.symbol).change * Market.multiplier(p.symbol);
            return Market.round2(v);
        }

        double liquidationValue() {
            return Market.round2(cash + marketValue());
        }

        double buyingPower() {
            return Market.round2("MARGIN".equals(type) ? Math.max(0, cash) * 2 + marketValue() * 0.5 : Math.max(0, cash));
        }

        Order order(String id) {
            for (Order o : orders) if (o.id.equals(id)) return o;
            return null;
        }
    }

    static final class Position {
        final String symbol;
        double quantity, averagePrice;

        Position(String symbol, double quantity, double averagePrice) {
            this.symbol = symbol;
            this.quantity = quantity;
            this.averagePrice = averagePrice;
        }
    }

    static final class Watchlist {
        final long id;
        final String accountId;
        String name;
        final List<WatchSymbol> symbols = new ArrayList<>();

        Watchlist(long id, String accountId, String name) {
            this.id = id;
            this.accountId = accountId;
            this.name = name;
        }
    }

    static final class WatchSymbol {
        final String symbol;
        Double quantity, averagePrice, commission;
        String openDate;

        WatchSymbol(String symbol) {
            this.symbol = symbol;
        }
    }

    /**
     * An order; a multi-leg order is its first leg with the net order type (NET_DEBIT, NET_CREDIT
     * or MARKET) and net limit price, its strategy's name, and its other legs.
     */
    static final class Order {
        final String id;
        final String accountId, symbol, instruction, orderType, duration;
        final double quantity, limitPrice, stopPrice;
        final long entered;
        String status;
        double filledQuantity, fillPrice;
        long closed;
        /** The other legs of a multi-leg order (none for a single-leg order). */
        final List<Order> otherLegs = new ArrayList<>();
        String strategy = "";
        /** The net price a multi-leg order was filled at, given as its limit price is. */
        double netFillPrice;

        Order(String id, String accountId, String symbol, String instruction, String orderType, String duration,
              double quantity, double limitPrice, double stopPrice) {
            this.id = id;
            this.accountId = accountId;
            this.symbol = symbol;
            this.instruction = instruction;
            this.orderType = orderType;
            this.duration = duration;
            this.quantity = quantity;
            this.limitPrice = limitPrice;
            this.stopPrice = stopPrice;
            this.entered = System.currentTimeMillis();
            this.status = "QUEUED";
        }

        boolean isBuy() {
            return instruction.startsWith("BUY");
        }

        /** The instruction as the order status calls word it: buy, sell, sellshort, buytocover, buytoopen, selltoclose ... */
        String action() {
            return instruction.replace("_", "").toLowerCase(Locale.US);
        }

        /** O for an order that opens a position, C for one that closes it. */
        String openClose() {
            return "SELL".equals(instruction) || instruction.endsWith("_CLOSE") || instruction.endsWith("_COVER") ? "C" : "O";
        }

        boolean isMultiLeg() {
            return !otherLegs.isEmpty();
        }

        boolean isOpen() {
            return "QUEUED".equals(status) || "WORKING".equals(status) || "PENDING_ACTIVATION".equals(status);
        }
    }

    static final class Transaction {
        final String id, type, description, symbol;
        final double quantity, price, amount;
        final long time;

        Transaction(String id, String type, String description, String symbol, double quantity, double price, double amount) {
            this.id = id;
            this.type = type;
            this.description = description;
            this.symbol = symbol;
            this.quantity = quantity;
            this.price = price;
            this.amount = amount;
            this.time = System.currentTimeMillis();
        }
    }

    static final class Alert {
        final long id;
        final String symbol, field, comparison, accountId;
        final double value;
        final long created;
        String status = "ACTIVE";
        long triggered;

        Alert(long id, String symbol, String field, String comparison, double value, String accountId) {
            this.id = id;
            this.symbol = symbol;
            this.field = field;
            this.comparison = comparison;
            this.value = value;
            this.accountId = accountId;
            this.created = System.currentTimeMillis();
        }
    }

    static final class AuthCode {
        final String code, clientId, redirectUri, challenge, challengeMethod, scope;
        final User user;
        final long expiresAt;

        AuthCode(String code, User user, String clientId, String redirectUri, String challenge, String challengeMethod, String scope) {
            this.code = code;
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.challenge = challenge;
            this.challengeMethod = challengeMethod;
            this.scope = scope;
            this.expiresAt = System.currentTimeMillis() + 300_000L;
        }
    }

    static final class Token {
        final String value;
        final User user;
        final long expiresAt;
        final String scope;

        Token(String value, User user, long expiresAt, String scope) {
            this.value = value;
            this.user = user;
            this.expiresAt = expiresAt;
            this.scope = scope;
        }
    }

    /** A linked bank account (an ACH instruction). */
    static final class Bank {
        final String id, accountNumber, title, nickname;
        String status = "Verified"; // the app offers only verified banks for ACH transfers (Banking.statusList spells it so: any other case reads as NOT_KNOWN)

        Bank(String id, String accountNumber, String title, String nickname) {
            this.id = id;
            this.accountNumber = accountNumber;
            this.title = title;
            this.nickname = nickname;
        }
    }

    /** A bank (ACH) or internal (ICT) transfer, one-time or recurring. */
    static final class Transfer {
        final String id;
        final boolean internal;
        String type; // deposit, withdrawal or internal
        String fundSource;
        double amount;
        int frequency;
        java.time.LocalDate start, end, next;
        boolean active = true;
        String email, contributionCode;
        final long submitted = System.currentTimeMillis();

        Transfer(String id, boolean internal) {
            this.id = id;
            this.internal = internal;
        }
    }

    /** A mobile check deposit. */
    static final class CheckDeposit {
        final String id;
        final double amount;
        final String checkNumber;
        long submitted = System.currentTimeMillis();
        String status = "PENDING";
        boolean credited;

        CheckDeposit(String id, double amount, String checkNumber) {
            this.id = id;
            this.amount = amount;
            this.checkNumber = checkNumber;
        }
    }
}
