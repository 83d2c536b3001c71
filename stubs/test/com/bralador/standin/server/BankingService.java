package com.bralador.standin.server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Iterator;
import java.util.Locale;

/**
 * Part of the back-end stand-in (see BackEndServer): the transfers of ConsumerApi (edge XML):
 * BankingStatus, CreateBankTransaction, EditBankTransaction, EditInternalTransaction and
 * DeleteBankTransaction, answered as BankingStatusDO. A user's linked banks are ACH
 * instructions, the user's other accounts ICT instructions. Transfers run on their dates
 * (checked whenever the status is read): a deposit adds the amount to the account's cash, a
 * withdrawal takes it (when the cash is there), an internal transfer moves it from the account
 * to the one sent as its fund source (the app sends the account money leaves as accountid, and
 * the destination's ICT instruction as fundsource); a recurring one then moves to its next date by its frequency code, a one-time
 * one leaves the pending list.
 */
final class BankingService {
    static final String INCOMPLETE = "Please complete all fields to continue.";
    static final String OVER_ROOM = "The amount entered exceeds the maximum remaining allowable contribution.";
    private static final double ROTH_LIMIT = 7000.0;
    static final String AFTER_28 = "Because not all months have more than 28 days, please set your recurring transaction to occur on or before the 28th of each month.";
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US);

    private final State state;

    BankingService(State state) {
        this.state = state;
    }

    /** Handles the banking methods; false when the method is none of them. */
    boolean handle(String method, Exchange ex, State.User user) throws IOException {
        switch (method) {
            case "BankingStatus": status(ex, user, null); return true;
            case "CreateBankTransaction": create(ex, user); return true;
            case "EditBankTransaction": case "EditInternalTransaction": edit(ex, user); return true;
            case "DeleteBankTransaction": delete(ex, user); return true;
            default: return false;
        }
    }

    private static State.Account account(Exchange ex, State.User user) {
        String id = ex.param("accountid");
        return id == null ? null : user.account(id);
    }

    /** The next date after d for an ACH (internal=false) or ICT frequency code; null for one-time. */
    static LocalDate next(LocalDate d, int code, boolean internal) {
        int c = code;
        if (internal) {
            switch (code) {
                case 7: c = 5; break;      // weekly
                case 8: c = 2; break;      // every other week
                case 2: c = 3; break;      // monthly
                case 10: c = 8; break;     // first business day
                case 11: c = 9; break;     // last business day
                case 3: case 13: c = 4; break;
                case 6: c = 6; break;
                case 9: case 15: c = 7; break;
                default: c = 1;
            }
        }
        switch (c) {
            case 2: return d.plusWeeks(2);
            case 3: return d.plusMonths(1);
            case 4: return d.plusMonths(3);
            case 5: return d.plusWeeks(1);
            case 6: return d.plusMonths(6);
            case 7: return d.plusYears(1);
            case 8: {
                LocalDate first = d.plusMonths(1).withDayOfMonth(1);
                while (!Market.tradingDay(first)) first = first.plusDays(1);
                return first;
            }
            case 9: {
                LocalDate last = d.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
                while (!Market.tradingDay(last)) last = last.minusDays(1);
                return last;
            }
            default: return null;
        }
    }

    /** Runs the account's transfers that are due. */
    void process(State.User user, State.Account a) {
        LocalDate today = Market.today();
        for (Iterator<State.Transfer> it = a.transfers.iterator(); it.hasNext(); ) {
            State.Transfer t = it.next();
            while (t.active && t.next != null && !t.next.isAfter(today) && (t.end == null || !t.next.isAfter(t.end))) {
                String description;
                double amount = t.amount;
                if ("deposit".equals(t.type)) {
                    a.cash = Market.round2(a.cash + amount);
                    if ("C14".equals(t.contributionCode)) a.iraContributed = Market.round2(a.iraContributed + amount);
                    description = "Bank deposit";
                } else if ("withdrawal".equals(t.type)) {
                    if (a.cash < amount) break;
                    a.cash = Market.round2(a.cash - amount);
                    amount = -amount;
                    description = "Bank withdrawal";
                } else {
                    State.Account to = user.account(t.fundSource);
                    if (to == null || a.cash < amount) break;
                    a.cash = Market.round2(a.cash - amount);
                    to.cash = Market.round2(to.cash + amount);
                    if ("C14".equals(t.contributionCode)) to.iraContributed = Market.round2(to.iraContributed + amount);
                    to.transactions.add(0, new State.Transaction(String.valueOf(state.ids.incrementAndGet()), "TRANSFER",
                            "Transfer from " + a.id, null, 0, 0, amount));
                    amount = -amount;
                    description = "Transfer to " + to.id;
                }
                a.transactions.add(0, new State.Transaction(String.valueOf(state.ids.incrementAndGet()), "TRANSFER",
                        description, null, 0, 0, amount));
                t.next = next(t.next, t.frequency, t.internal);
            }
            if (t.next == null || (t.end != null && t.next.isAfter(t.end))) it.remove();
        }
    }

    private void instruction(Xml x, String id, String number, String title, String nickname, String status) {
        instruction(x, "instruction", id, number, title, nickname, status, null, null);
    }

    /**
     * An instruction under the element tag (a transaction's bank is its "transfer-account"); an
     * ICT instruction names the user's account, whose IRA flag and contributions it carries.
     */
    private void instruction(Xml x, String tag, String id, String number, String title, String nickname, String status,
                             State.User user, State.Account account) {
        boolean ira = account != null && account.name.contains("IRA");
        x.open(tag).leaf("id", id).leaf("account-number", number).leaf("internal-account-number", id)
                .leaf("account-title", title).leaf("nickname", nickname).leaf("status", status).leaf("ira-account", ira);
        if (ira) contributions(x, user, account);
        x.close(tag);
    }

    /**
     * This year's Roth contribution of an IRA account: the limit, what went in and what is pending
     * (its bank deposits, and the user's internal transfers into it).
     */
    private static void contributions(Xml x, State.User user, State.Account a) {
        double pending = pending(user, a, null);
        int year = Market.today().getYear();
        x.open("ira-contribution-info-list").leaf("ira-contribution-code", "C14").leaf("contribution-year", String.valueOf(year))
                .leaf("contribution-limit", ROTH_LIMIT).leaf("contributed-amount-to-date", a.iraContributed)
                .leaf("pending-contribution-amount", Market.round2(pending)).leaf("description", "Roth contribution " + year)
                .close("ira-contribution-info-list");
    }

    /** The active Roth contributions into the account a, the transfer left out (one being edited) aside. */
    private static double pending(State.User user, State.Account a, State.Transfer left) {
        double pending = 0;
        for (State.Account from : user.accounts) {
            for (State.Transfer t : from.transfers) {
                boolean into = t.internal ? a.id.equals(t.fundSource) : from == a;
                if (into && t != left && t.active && "C14".equals(t.contributionCode)) pending += t.amount;
            }
        }
        return pending;
    }

    private void status(Exchange ex, State.User user, String message) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) {
            ex.xml(EdgeService.fail("No such account."));
            return;
        }
        process(user, a);
        boolean ira = a.name.contains("IRA");
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("banking-status").leaf("account", a.id)
                .leaf("ach-restricted", false).leaf("ict-eligible", user.accounts.size() > 1).leaf("ira-account", ira)
                .leaf("eligible-for-mobile-contributions", ira).leaf("message", message);
        if (ira) contributions(x, user, a);
        x.open("established-banks").open("ach-instructions");
        for (State.Bank b : user.banks) instruction(x, b.id, b.accountNumber, b.title, b.nickname, b.status);
        x.close("ach-instructions").open("ict-instructions");
        for (State.Account other : user.accounts) {
            if (other != a) instruction(x, "instruction", other.id, other.id, other.name, other.name, "ACTIVE", user, other);
        }
        x.close("ict-instructions").close("established-banks").open("pending-transactions");
        for (State.Transfer t : a.transfers) {
            if (t.internal) continue;
            State.Bank bank = null;
            for (State.Bank b : user.banks) if (b.id.equals(t.fundSource)) bank = b;
            x.open("bank-transaction").leaf("id", t.id).leaf("active", t.active)
                    .leaf("date-submitted", DF.format(java.time.Instant.ofEpochMilli(t.submitted).atZone(Market.NY).toLocalDate()))
                    .leaf("requested-transaction-date", DF.format(t.start))
                    .leaf("end-transaction-date", t.end == null ? null : DF.format(t.end));
            // the date it runs next: a recurring one's next date, a one-time one's requested date
            if (t.next != null) {
                x.leaf("deposit".equals(t.type) ? "recurring-next-deposit-date" : "recurring-next-withdrawal-date", DF.format(t.next));
            }
            x.leaf("requested-amount", t.amount).leaf("net-amount", Market.fmt(t.amount)).leaf("original-requested-amount", t.amount)
                    .leaf("total-amount", t.amount).leaf("fee-amount", 0.0)
                    .leaf("transaction-type", "deposit".equals(t.type) ? "Deposit" : "Withdrawal")
                    .leaf("in-process-indicator", false);
            if (bank != null) instruction(x, "transfer-account", bank.id, bank.accountNumber, bank.title, bank.nickname, bank.status, null, null);
            x.leaf("recurring-transaction", t.frequency != 1).leaf("transaction-frequency", t.frequency)
                    .leaf("email-reminder", t.email != null).leaf("email-reminder-address", t.email)
                    .leaf("ira-contribution-code", t.contributionCode).close("bank-transaction");
        }
        x.close("pending-transactions").open("pending-ict-transactions");
        for (State.Transfer t : a.transfers) {
            if (!t.internal) continue;
            x.open("ict-transaction").leaf("id", t.id).leaf("editable", t.active).leaf("cancelable", t.active)
                    .leaf("transfer-amount", t.amount).leaf("to-account", t.fundSource).leaf("from-account", a.id)
                    .leaf("instruction-id", t.fundSource).leaf("transfer-frequency", t.frequency)
                    .leaf("requested-transaction-start-date", DF.format(t.start))
                    .leaf("requested-transaction-end-date", t.end == null ? null : DF.format(t.end))
                    .leaf("next-transaction-date", t.next == null ? null : DF.format(t.next))
                    .leaf("ira-contribution-code", t.contributionCode).close("ict-transaction");
        }
        ex.xml(x.close("pending-ict-transactions").close("banking-status").close("amtd"));
    }

    private static LocalDate date(Exchange ex, String prefix) {
        try {
            return LocalDate.of(Integer.parseInt(ex.param(prefix + "year")), Integer.parseInt(ex.param(prefix + "month")),
                    Integer.parseInt(ex.param(prefix + "day")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads the transfer's fields from the request; the answer is an error text or null. */
    private String read(Exchange ex, State.User user, State.Account a, State.Transfer t) {
        String source = ex.param("fundsource");
        LocalDate start = date(ex, "start");
        double amount;
        try {
            amount = Double.parseDouble(ex.param("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (source == null || start == null || amount <= 0) return INCOMPLETE;
        int frequency = ex.intParam("frequency", 1);
        if (frequency != 1 && start.getDayOfMonth() > 28) return AFTER_28;
        if (start.isBefore(Market.today())) return "The transfer date can't be in the past.";
        if (t.internal) {
            if (user.account(source) == null || source.equals(a.id)) return "Choose another of your accounts to transfer from.";
        } else {
            boolean known = false;
            for (State.Bank b : user.banks) known |= b.id.equals(source);
            if (!known) return "The bank account " + source + " is not linked to this account.";
        }
        // a one-time Roth contribution fits what is left of this year's limit of the account that receives the money:
        // the deposit's account, or an internal transfer's fund source
        State.Account ira = t.internal ? user.account(source) : a;
        if (frequency == 1 && "C14".equals(ex.param("IRAContributionCode"))
                && Market.round2(amount) > Market.round2(ROTH_LIMIT - ira.iraContributed - pending(user, ira, t))) return OVER_ROOM;
        t.fundSource = source;
        t.amount = Market.round2(amount);
        t.frequency = frequency;
        t.start = start;
        t.next = start;
        t.end = frequency == 1 ? null : date(ex, "end");
        t.email = "true".equals(ex.param("emailflag")) ? ex.param("emailaddress") : null;
        t.contributionCode = ex.param("IRAContributionCode");
        return null;
    }

    private void create(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) {
            ex.xml(EdgeService.fail("No such account."));
            return;
        }
        String type = ex.param("trantype", "deposit");
        State.Transfer t = new State.Transfer("T" + state.ids.incrementAndGet(), "internal".equals(type));
        t.type = type;
        String error = read(ex, user, a, t);
        if (error != null) {
            ex.xml(EdgeService.fail(error));
            return;
        }
        a.transfers.add(t);
        status(ex, user, "Your transfer of " + Market.fmt(t.amount) + " is set up for " + DF.format(t.start) + ".");
    }

    private State.Transfer find(State.Account a, String id) {
        if (id == null) return null;
        for (State.Transfer t : a.transfers) if (t.id.equals(id)) return t;
        return null;
    }

    private void edit(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        State.Transfer t = a == null ? null : find(a, ex.param("editid"));
        if (t == null) {
            ex.xml(EdgeService.fail("The transfer was not found."));
            return;
        }
        String action = ex.param("action", "edit");
        if ("activate".equals(action)) {
            t.active = true;
        } else if ("deactivate".equals(action)) {
            t.active = false;
        } else {
            if (t.internal && ex.param("frequency") == null) ex.params.put("frequency", String.valueOf(t.frequency));
            String error = read(ex, user, a, t);
            if (error != null) {
                ex.xml(EdgeService.fail(error));
                return;
            }
        }
        status(ex, user, "Your transfer was updated.");
    }

    private void delete(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) {
            ex.xml(EdgeService.fail("No such account."));
            return;
        }
        int removed = 0;
        for (String id : ex.param("deleteids", "").split(",")) {
            State.Transfer t = find(a, id.trim());
            if (t != null && a.transfers.remove(t)) removed++;
        }
        if (removed == 0) {
            ex.xml(EdgeService.fail("The transfer was not found."));
            return;
        }
        status(ex, user, "Your transfer was canceled.");
    }
}
