package com.bralador.standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the back-end stand-in (see BackEndServer): order placing and filling against the
 * computed market. A market order fills at once at the ask (buy) or bid (sell); a limit order
 * fills when the market reaches its price (checked whenever the account is read); a stop order
 * becomes a market order when the last price crosses its stop. A multi-leg order fills all its
 * legs at once, each at its ask (buy) or bid (sell), when their net price is within its net debit
 * or credit (a market one at once). A fill moves cash and the position and is kept as a
 * transaction. Orders the account can't pay for, or sells of more shares than held (cash
 * accounts), are rejected.
 */
final class Trading {
    private final State state;

    Trading(State state) {
        this.state = state;
    }

    /** Places an order; the answer is an error text, or null with the order added and maybe filled. */
    String place(State.Account a, State.Order o) {
        if (o.quantity <= 0) return "The quantity must be more than zero.";
        if (o.symbol.isEmpty() || !o.symbol.matches("[A-Z0-9$./_-]+")) return "The symbol " + o.symbol + " is not valid.";
        if (Market.isIndex(o.symbol) && !o.symbol.startsWith("/")) return "Indices can't be traded.";
        if (("LIMIT".equals(o.orderType) || "STOP_LIMIT".equals(o.orderType)) && o.limitPrice <= 0) {
            return "A limit order needs a limit price.";
        }
        if (("STOP".equals(o.orderType) || "STOP_LIMIT".equals(o.orderType)) && o.stopPrice <= 0) {
            return "A stop order needs a stop price.";
        }
        if (o.isMultiLeg()) {
            if (("NET_DEBIT".equals(o.orderType) || "NET_CREDIT".equals(o.orderType)) && o.limitPrice <= 0) {
                return "A net debit or credit order needs a net price.";
            }
            for (State.Order leg : o.otherLegs) {
                if (leg.quantity <= 0 || !leg.symbol.matches("[A-Z0-9$./_-]+")) return "The leg " + leg.symbol + " is not valid.";
            }
            // a debit is paid from the buying power (options are not marginable)
            double debit = "NET_DEBIT".equals(o.orderType) ? o.limitPrice : "MARKET".equals(o.orderType) ? netPrice(o) : 0;
            String over = overBuyingPower(a, debit * o.quantity * Market.multiplier(o.symbol), false);
            if (debit > 0 && over != null) return over;
        } else {
            Market.Quote q = Market.quote(o.symbol);
            double price = "LIMIT".equals(o.orderType) ? o.limitPrice : q.ask;
            String over = overBuyingPower(a, price * o.quantity * Market.multiplier(o.symbol), !Market.isOption(o.symbol) && !Market.isFund(o.symbol));
            if (o.isBuy() && over != null) return over;
        }
        for (State.Order leg : legs(o)) {
            if (leg.isBuy()) continue;
            State.Position p = a.positions.get(leg.symbol);
            double held = p == null ? 0 : p.quantity;
            if (!"MARGIN".equals(a.type) && held < leg.quantity) {
                return "You hold " + Market.fmt(held) + " shares of " + leg.symbol + "; you can't sell " + Market.fmt(leg.quantity) + ".";
            }
        }
        o.status = "WORKING";
        a.orders.add(0, o);
        evaluate(a);
        return null;
    }

    /**
     * The refusal of a buy that costs more than the buying power the balances show for it, else
     * null: a margin account's cash and margin buying power (its margin half as much for an option
     * or a fund, which are not marginable), a cash account's cash for trading.
     */
    static String overBuyingPower(State.Account a, double cost, boolean marginable) {
        double cash = Math.max(0, a.cash);
        double power = "MARGIN".equals(a.type) && !marginable ? Market.round2(a.buyingPower() / 2) : a.buyingPower();
        if (cost <= power) return null;
        return "MARGIN".equals(a.type)
                ? String.format(Locale.US, "This order ($%,.2f) exceeds your buying power: cash buying power $%,.2f and margin buying power $%,.2f.",
                        cost, cash, power - cash)
                : String.format(Locale.US, "This order ($%,.2f) exceeds your cash for trading ($%,.2f).", cost, power);
    }

    /** The order's legs: the order itself, then its other legs. */
    static List<State.Order> legs(State.Order o) {
        List<State.Order> legs = new ArrayList<>();
        legs.add(o);
        legs.addAll(o.otherLegs);
        return legs;
    }

    /**
     * The net price of a multi-leg order at the market, given as its limit is (per unit of its
     * first leg): what its buys cost at the ask less what its sells bring at the bid; above 0 a
     * debit, below 0 a credit.
     */
    static double netPrice(State.Order o) {
        double net = 0;
        for (State.Order leg : legs(o)) {
            Market.Quote q = Market.quote(leg.symbol);
            net += (leg.isBuy() ? q.ask : -q.bid) * leg.quantity * Market.multiplier(leg.symbol);
        }
        return Market.round2(net / (o.quantity * Market.multiplier(o.symbol)));
    }

    /** Fills the account's working orders whose price the market has reached. */
    void evaluate(State.Account a) {
        for (State.Order o : a.orders) {
            if (!o.isOpen()) continue;
            if (o.isMultiLeg()) {
                // all legs at once, at the market's net price, when that is within the order's net price
                double net = netPrice(o);
                if ("NET_DEBIT".equals(o.orderType) ? net > o.limitPrice : "NET_CREDIT".equals(o.orderType) && -net < o.limitPrice) continue;
                for (State.Order leg : legs(o)) {
                    Market.Quote q = Market.quote(leg.symbol);
                    fill(a, leg, leg.isBuy() ? q.ask : q.bid);
                }
                o.netFillPrice = Math.abs(net);
                continue;
            }
            Market.Quote q = Market.quote(o.symbol);
            double price;
            switch (o.orderType) {
                case "MARKET":
                    // funds trade at their NAV (the last price), everything else at the ask or bid
                    price = Market.isFund(o.symbol) ? q.last : o.isBuy() ? q.ask : q.bid;
                    break;
                case "LIMIT":
                    if (o.isBuy() ? q.ask > o.limitPrice : q.bid < o.limitPrice) continue;
                    price = o.isBuy() ? Math.min(q.ask, o.limitPrice) : Math.max(q.bid, o.limitPrice);
                    break;
                case "STOP":
                    if (o.isBuy() ? q.last < o.stopPrice : q.last > o.stopPrice) continue;
                    price = o.isBuy() ? q.ask : q.bid;
                    break;
                case "STOP_LIMIT":
                    if (o.isBuy() ? q.last < o.stopPrice || q.ask > o.limitPrice : q.last > o.stopPrice || q.bid < o.limitPrice) continue;
                    price = o.limitPrice;
                    break;
                default:
                    continue;
            }
            fill(a, o, price);
        }
    }

    private void fill(State.Account a, State.Order o, double price) {
        o.fillPrice = Market.round2(price);
        o.filledQuantity = o.quantity;
        o.status = "FILLED";
        o.closed = System.currentTimeMillis();
        double amount = Market.round2(o.fillPrice * o.quantity * Market.multiplier(o.symbol));
        State.Position p = a.positions.get(o.symbol);
        if (o.isBuy()) {
            a.cash = Market.round2(a.cash - amount);
            if (p == null) {
                a.positions.put(o.symbol, new State.Position(o.symbol, o.quantity, o.fillPrice));
            } else {
                double total = p.quantity + o.quantity;
                p.averagePrice = total == 0 ? 0 : Market.round2((p.averagePrice * p.quantity + o.fillPrice * o.quantity) / total);
                p.quantity = total;
            }
        } else {
            a.cash = Market.round2(a.cash + amount);
            if (p == null) {
                a.positions.put(o.symbol, new State.Position(o.symbol, -o.quantity, o.fillPrice));
            } else {
                p.quantity -= o.quantity;
                if (Math.abs(p.quantity) < 1e-9) a.positions.remove(o.symbol);
            }
        }
        a.transactions.add(0, new State.Transaction(String.valueOf(state.ids.incrementAndGet()), "TRADE",
                (o.isBuy() ? "Bought " : "Sold ") + Market.fmt(o.quantity) + " " + o.symbol + " @ " + Market.fmt(o.fillPrice),
                o.symbol, o.isBuy() ? o.quantity : -o.quantity, o.fillPrice, o.isBuy() ? -amount : amount));
    }

    /** Cancels a working order; the answer is an error text or null. */
    String cancel(State.Account a, State.Order o) {
        evaluate(a);
        if (!o.isOpen()) return "Order " + o.id + " is " + display(o.status).toLowerCase(Locale.US) + " and can't be canceled.";
        for (State.Order leg : legs(o)) {
            leg.status = "CANCELED";
            leg.closed = System.currentTimeMillis();
        }
        return null;
    }

    static String display(String status) {
        switch (status) {
            case "FILLED": return "Filled";
            case "CANCELED": return "Canceled";
            case "REJECTED": return "Rejected";
            case "WORKING": return "Open";
            default: return "Pending";
        }
    }
}
