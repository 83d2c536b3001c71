/*
 * Serves mobile check deposits for the account named in the path after "accounts", or the user's
 * primary account when the path has none; a request without a known bearer token gets 401 and an
 * unknown account gets 404. Under the lock on the shared State, each request first settles the
 * account's deposits: one that has been pending for five seconds becomes accepted, and an accepted
 * one that is not yet credited adds its amount to cash and a DEPOSIT transaction, once. The
 * segment after the account id then picks terms, history or deposits, and any other segment gives
 * info. On deposits, a POST without a deposit id submits a check, and anything else reads a
 * status. Limits count the non-rejected deposits of the last 30 days. A check whose number matches
 * an earlier non-rejected one is stored as rejected.
 */
package com.bralador.standin.server;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): mobile check deposit, service "rdc", JSON
 * for the xplat core's RdcApi stand-in (getRdcInfo, acceptTerms, getCheckHistory, submitDeposit,
 * getDepositStatus), with the bearer token of a log-in:
 * <pre>
 * GET  /rdc/v1/accounts/{a}/info           {accountId, totalCheckCount, totalCheckAmount, maxCount, maxAmount,
 *                                          maxRolloverAmount, isEligible, accountType, isIra, termsAccepted,
 *                                          iraContributions:[..], eligibilityMessages:[{severity, message}]}
 * POST /rdc/v1/accounts/{a}/terms          {accepted:true}
 * GET  /rdc/v1/accounts/{a}/history?beginDate=yyyy-MM-dd   {deposits:[{id, insertTime, amount, status}]}
 * POST /rdc/v1/accounts/{a}/deposits       {amount, checkNumber} (JSON, form or multipart with images)
 *                                          -&gt; 201 {rddId, status} or 400 {error}
 * GET  /rdc/v1/accounts/{a}/deposits/{rddId}   {isComplete, hasException, desc, processorId,
 *                                          processorReturnCode, additionalData}
 * </pre>
 * Limits are computed over the last 30 days (at most 10 checks and 25,000.00); a deposit is
 * reviewed for five seconds, then accepted and its amount added to the account's cash (a check
 * number used twice is returned as a duplicate).
 */
final class RdcService {
    static final int MAX_COUNT = 10;
    static final double MAX_AMOUNT = 25_000;
    private final State state;

    RdcService(State state) {
        this.state = state;
    }

    void handle(Exchange ex) throws IOException {
        State.User user = state.byToken(ex.bearer());
        if (user == null) {
            ex.json(401, Json.obj("error", "Not logged in: no valid bearer token."));
            return;
        }
        synchronized (state) {
            int i = ex.path.indexOf("accounts");
            String id = i >= 0 && i + 1 < ex.path.size() ? ex.path.get(i + 1) : null;
            State.Account a = id == null ? user.primary() : user.account(id);
            if (a == null) {
                ex.json(404, Json.obj("error", "No account " + id + " for this user."));
                return;
            }
            process(a);
            String what = i >= 0 && i + 2 < ex.path.size() ? ex.path.get(i + 2) : "info";
            String rdd = i >= 0 && i + 3 < ex.path.size() ? ex.path.get(i + 3) : null;
            switch (what) {
                case "terms":
                    a.rdcTermsAccepted = true;
                    ex.json(Json.obj("accepted", true));
                    return;
                case "history":
                    history(ex, a);
                    return;
                case "deposits":
                    if (rdd == null && "POST".equals(ex.method)) submit(ex, a);
                    else status(ex, a, rdd);
                    return;
                default:
                    info(ex, a);
            }
        }
    }

    /** Accepts (and credits) deposits that have been reviewed. */
    private void process(State.Account a) {
        for (State.CheckDeposit d : a.deposits) {
            if ("PENDING".equals(d.status) && System.currentTimeMillis() - d.submitted >= 5000) {
                d.status = "ACCEPTED";
            }
            if ("ACCEPTED".equals(d.status) && !d.credited) {
                d.credited = true;
                a.cash = Market.round2(a.cash + d.amount);
                a.transactions.add(0, new State.Transaction(String.valueOf(state.ids.incrementAndGet()), "DEPOSIT",
                        "Mobile check deposit #" + d.checkNumber, null, 0, 0, d.amount));
            }
        }
    }

    private double[] recent(State.Account a) {
        long since = System.currentTimeMillis() - 30L * 24 * 3600_000L;
        double count = 0, amount = 0;
        for (State.CheckDeposit d : a.deposits) {
            if (d.submitted >= since && !"REJECTED".equals(d.status)) {
                count++;
                amount += d.amount;
            }
        }
        return new double[]{count, amount};
    }

    private void info(Exchange ex, State.Account a) throws IOException {
        double[] recent = recent(a);
        boolean ira = a.name.contains("IRA");
        List<Object> messages = new ArrayList<>();
        if (!a.rdcTermsAccepted) messages.add(Json.obj("severity", "INFO", "message", "Accept the deposit terms to continue."));
        if (recent[0] >= MAX_COUNT) messages.add(Json.obj("severity", "ERROR", "message", "You have reached the 30-day check limit."));
        List<Object> contributions = new ArrayList<>();
        if (ira) {
            int year = Market.today().getYear();
            contributions.add(Json.obj("code", "C14", "description", "Roth contribution " + year, "year", String.valueOf(year),
                    "limit", 7000.0, "contributed", a.iraContributed));
            if (Market.today().getMonthValue() <= 4) {
                contributions.add(Json.obj("code", "C15", "description", "Roth contribution " + (year - 1),
                        "year", String.valueOf(year - 1), "limit", 7000.0, "contributed", 0.0));
            }
        }
        ex.json(Json.obj("accountId", a.id, "totalCheckCount", (long) recent[0], "totalCheckAmount", Market.round2(recent[1]),
                "maxCount", (long) MAX_COUNT, "maxAmount", Market.round2(MAX_AMOUNT - recent[1]), "maxRolloverAmount", ira ? 100_000.0 : 0.0,
                "isEligible", recent[0] < MAX_COUNT && recent[1] < MAX_AMOUNT, "accountType", a.type, "isIra", ira,
                "termsAccepted", a.rdcTermsAccepted, "iraContributions", contributions, "eligibilityMessages", messages));
    }

    private void history(Exchange ex, State.Account a) throws IOException {
        long since = 0;
        try {
            since = LocalDate.parse(ex.param("beginDate", "1970-01-01").substring(0, 10)).atStartOfDay(Market.NY).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
            // an unreadable date lists every deposit
        }
        List<Object> list = new ArrayList<>();
        for (State.CheckDeposit d : a.deposits) {
            if (d.submitted < since) continue;
            list.add(Json.obj("id", d.id, "insertTime", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")
                            .format(Instant.ofEpochMilli(d.submitted).atZone(Market.NY)), // the core's form, e.g. 2026-12-12T16:18:34-0500
                    "amount", d.amount, "status", d.status, "checkNumber", d.checkNumber));
        }
        ex.json(Json.obj("deposits", list));
    }

    private void submit(Exchange ex, State.Account a) throws IOException {
        Map<String, Object> body = Json.asMap(ex.json());
        if (body.isEmpty()) body = new java.util.LinkedHashMap<>(ex.params);
        double amount = Json.num(body, "amount", 0);
        String checkNumber = Json.str(body, "checkNumber", "");
        double[] recent = recent(a);
        String error = null;
        if (!a.rdcTermsAccepted) error = "Accept the deposit terms first.";
        else if (amount <= 0) error = "Enter the check's amount.";
        else if (recent[0] >= MAX_COUNT) error = "You have reached the 30-day limit of " + MAX_COUNT + " checks.";
        else if (recent[1] + amount > MAX_AMOUNT) error = String.format(Locale.US, "This check exceeds your remaining limit of %.2f.", MAX_AMOUNT - recent[1]);
        if (error != null) {
            ex.json(400, Json.obj("error", error, "message", error));
            return;
        }
        State.CheckDeposit d = new State.CheckDeposit("RDD" + state.ids.incrementAndGet(), Market.round2(amount), checkNumber);
        for (State.CheckDeposit other : a.deposits) {
            if (!checkNumber.isEmpty() && checkNumber.equals(other.checkNumber) && !"REJECTED".equals(other.status)) {
                d.status = "REJECTED";
            }
        }
        a.deposits.add(0, d);
        ex.json(201, Json.obj("rddId", d.id, "status", d.status));
    }

    private void status(Exchange ex, State.Account a, String rdd) throws IOException {
        State.CheckDeposit d = null;
        for (State.CheckDeposit x : a.deposits) if (x.id.equals(rdd)) d = x;
        if (d == null) {
            ex.json(404, Json.obj("error", "No deposit " + rdd + "."));
            return;
        }
        boolean rejected = "REJECTED".equals(d.status);
        ex.json(Json.obj("isComplete", !"PENDING".equals(d.status), "hasException", rejected,
                "desc", rejected ? "Duplicate check: check #" + d.checkNumber + " was already deposited."
                        : "PENDING".equals(d.status) ? "Your deposit is being reviewed." : "Your deposit was accepted.",
                "processorId", d.id, "processorReturnCode", rejected ? "DUP" : "PENDING".equals(d.status) ? "" : "OK",
                "additionalData", Market.fmt(d.amount)));
    }
}
