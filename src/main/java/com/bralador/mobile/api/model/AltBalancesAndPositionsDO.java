/*
 * Models a reply that holds an alternate balance summary and a positions listing for one account,
 * extending AmtdMessageDO so error and result travel with them. BalancesDO owns lists of
 * BalanceDO, BuyingPowerDO and CallDO entries. PositionsDO sorts PositionDO items into six lists
 * by asset group. BalanceDO and CallDO reuse the name and current fields of BuyingPowerDO. Each
 * toString gives a short text form that prints only some of the fields.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

@Bind("amtd")
public class AltBalancesAndPositionsDO extends AmtdMessageDO
{
    @Bind("alternate-balance")
    public BalancesDO balances;
    @Bind("positions")
    public PositionsDO positions;

    public String toString()
    {
        // Leaves out the inherited error and result fields.
        return "BalancesAndPositionsDO[balances=" + this.balances + ", positions=" + this.positions + "]";
    }

    @Bind("alternate-balance")
    public static class BalancesDO
    {
        public String accountId;
        /**
         * Flags and counters start at false and 0, and the lists start empty, so an unset value
         * reads as false, zero or an empty list rather than null.
         */
        @Bind("in-call")
        public boolean inCall = false;
        @Bind("in-potential-call")
        public boolean inPotentialCall = false;
        @Bind("resticted-closing-transactions-only")
        public boolean closingTransactionsOnly = false;
        @Bind("day-trader")
        public boolean dayTrader = false;
        @Bind("round-trips")
        public int roundTrips = 0;
        @Bind("balances")
        public List<BalanceDO> balances = new ArrayList<BalanceDO>();
        @Bind("buying-powers")
        public List<BuyingPowerDO> buyingPowers = new ArrayList<BuyingPowerDO>();
        @Bind("calls")
        public List<CallDO> calls = new ArrayList<CallDO>();

        public String toString()
        {
            // Omits the call flags, roundTrips and calls from the text.
            return "BalancesDO[accountId=" + this.accountId + ", balances=" + this.balances + ", "
                    + "buyingPowers=" + this.buyingPowers + "]";
        }
    }

    @Bind("buying-power")
    public static class BuyingPowerDO
    {
        public String name;
        public double current;

        public String toString()
        {
            // Formats current to two decimals; for name X and current 1234.5 this prints "BP: X,
            // Curr: 1234.50".
            return String.format("BP: %s, Curr: %.2f", this.name, this.current);
        }
    }

    @Bind("balance")
    public static class BalanceDO extends AltBalancesAndPositionsDO.BuyingPowerDO
    {
        public double change;

        public String toString()
        {
            return String.format("Bal: %s, Curr: %.2f, Chg: %.2f", this.name, this.current, this.change);
        }
    }

    @Bind("call")
    public static class CallDO extends AltBalancesAndPositionsDO.BuyingPowerDO
    {
        public double initial;
        public double potential;

        public String toString()
        {
            return String.format("Call: %s, Curr: %.2f, Init: %.2f, Poten: %.2f", this.name, this.current, this.initial,
                    this.potential);
        }
    }

    @Bind("position")
    public static class PositionDO
    {
        public QuoteDO quote;
        public SecurityDO security;
        public double quantity;
        public double averagePrice;
        public double currentValue;
        public int accountType;
        public String positionType;
        public double maintenanceRequirement;
        public double closePrice;
        public String putCall;
        public String error;

        public String toString()
        {
            return "PositionDO[security=" + this.security + ", quantity=" + this.quantity + ", averagePrice="
                    + this.averagePrice + ", positionType=" + this.positionType + "]";
        }
    }

    @Bind("positions")
    public static class PositionsDO
    {
        public String error;
        public String accountId;
        public List<PositionDO> stocks = new ArrayList<PositionDO>();
        public List<PositionDO> options = new ArrayList<PositionDO>();
        public List<PositionDO> funds = new ArrayList<PositionDO>();
        public List<PositionDO> bonds = new ArrayList<PositionDO>();
        public List<PositionDO> moneyMarket = new ArrayList<PositionDO>();
        public List<PositionDO> savings = new ArrayList<PositionDO>();

        public String toString()
        {
            return "Positions [error=" + this.error + ", accountId=" + this.accountId + ", stocks=" + this.stocks
                    + ", options=" + this.options + ", funds=" + this.funds + ", bonds=" + this.bonds
                    + ", moneyMarket=" + this.moneyMarket + ", savings=" + this.savings + "]";
        }
    }
}
