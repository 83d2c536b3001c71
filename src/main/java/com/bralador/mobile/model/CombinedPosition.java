/*
 * Groups position records and presents them as a single position. Symbol, quote, multiplier,
 * prices and similar fields come from the first position added. Quantity and total cost are
 * running sums kept by addPosition. Market value, gain and day gain are recomputed on each call by
 * summing the members. After any member with a zero average price is added, gain, day gain and
 * their percentages return null. Positions must be added through addPosition so that the running
 * totals match the list.
 */
package com.bralador.mobile.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A group of positions combined into a single aggregate position
 */
public class CombinedPosition {
    /** This implementation is an aggregation of multiple positions */
    protected ArrayList<Balances.Position> positions = new ArrayList<Balances.Position>();

    // Running totals, updated as positions are added
    private double quantity = 0;
    /**
     * Stays null until a member reports a non-null total cost, so null means no member reported a
     * cost, which differs from a cost of 0.
     */
    private Double totalCost = null;
    private Double marketValue = null;
    private Double gain = null;
    private Double dayGain = null;
    /**
     * Set by any member whose average price is exactly 0.0 and never cleared again, so one such
     * member suppresses gain figures for the whole group.
     */
    private boolean hasZeroCostPosition = false;

    public CombinedPosition() {}

    /**
     * Create an aggregate position using the passed in position as a basis
     * @param pos the first position of the group
     */
    public CombinedPosition(Balances.Position pos) {
        this.addPosition(pos);
    }

    /**
     * @return The account of the first position in this combined position.
     * Only valid for positions within a single account.
     */
    public LoginSession.Account getAccount() {
        return positions.size() == 0 ? null : positions.get(0).getAccount();
    }

    public void addPosition(Balances.Position pos) {
        if (pos.getAveragePrice() == 0.0)
            hasZeroCostPosition = true;

        positions.add(pos);
        // Quantity is summed even for members whose cost or value is null.
        quantity += pos.getQuantity();
        Double value = pos.getTotalCost();
        if (value != null) {
            // The first non-null value replaces null and later ones add to it; costs of null, 100
            // and 50 give 150.
            if (totalCost == null) totalCost = value;
            else totalCost += value;
        }

        value = pos.getMarketValue();
        if (value != null) {
            if (marketValue == null) marketValue = value;
            else marketValue += value;
        }

        value = pos.getGain();
        if (value != null) {
            if (gain == null) gain = value;
            else gain += value;
        }

        value = pos.getDayGain();
        if (value != null) {
            if (dayGain == null) dayGain = value;
            else dayGain += value;
        }
    }

    /**
     * @return The number of accounts represented by this position
     */
    public int getAccountCount() {
        Set<String> set = new HashSet<String>();
        for (Balances.Position pos : positions) {
            // Accounts are counted by id, so members in accounts A, A and B give a count of 2.
            set.add(pos.getAccount().getId());
        }
        return set.size();
    }


    public int getPositionCount() {
        return positions.size();
    }

    public Balances.Position getPosition(int i) {
        return positions.get(i);
    }

    public boolean isMultiple() {
        return this.getPositionCount() > 1;
    }

    public boolean isBond() {
        return (positions.size() != 0) ? positions.get(0).isBond() : false;
    }

    public boolean isOption() {
        return (positions.size() != 0) ? positions.get(0).isOption() : false;
    }

    public String getSymbol() {
        return positions.size() == 0 ? null : positions.get(0).getSymbol();
    }

    public String getDescription() {
        return positions.size() == 0 ? null : positions.get(0).getDescription();
    }

    public String getCusip() {
        return positions.size() == 0 ? null : positions.get(0).getCusip();
    }

    public double getClosePrice() {
        return positions.size() == 0 ? 0 : positions.get(0).getClosePrice();
    }

    public boolean hasQuote() {
        return (positions.size() != 0) ? positions.get(0).hasQuote() : false;
    }

    public Quote getQuote() {
        return positions.size() == 0 ? null : positions.get(0).getQuote();
    }

    /**
     * Set the quote on all positions in the group
     */
    public void setQuote(Quote quote) {
        // The same quote object is set on every member, so later reads from any member see it.
        for (int i=0; i<this.getPositionCount(); i++)
            positions.get(i).setQuote(quote);
    }

    public double getMultiplier() {
        return positions.size() == 0 ? 1 : positions.get(0).getMultiplier();
    }

    public String getAssetType() {
        return positions.size() == 0 ? null : positions.get(0).getAssetType();
    }

    public double getAveragePrice() {
        // Needs a non-null total cost to unbox; a total cost of 5000 over quantity 10 with
        // multiplier 100 gives 500 / 100 = 5.0.
        return (this.getTotalCost()/this.getQuantity()) / this.getMultiplier();
    }

    public double getLastPrice() {
        return positions.size() == 0 ? 0 : positions.get(0).getLastPrice();
    }

    public double getQuantity() {
        return quantity;
    }

    public Double getTotalCost() {
        return totalCost;
    }

    public double getCurrentValue() {
        // Reads only the first member and needs at least one; an empty group throws
        // IndexOutOfBoundsException.
        return positions.get(0).getCurrentValue();
    }

    public Double getMarketValue() {
        Double sum;

        if (hasZeroCostPosition && positions.size() == 0) {
            sum = null;
        } else {
            sum = 0.0;
            // Members with a null market value are skipped, so a group where none report a value
            // returns 0.0 rather than null.
            for (int i=0; i<positions.size(); i++) {
                if (positions.get(i).getMarketValue() != null) {
                    sum += positions.get(i).getMarketValue();
                }
            }
        }

        return sum;
    }

    public Double getGain() {
        Double sum = null;

        if (hasZeroCostPosition || (positions.size() == 0))  { // cannot provide value if position array is empty or if any position is gifted
            sum = null;
        } else {
            sum = 0.0;
            for (int i=0; i<positions.size(); i++) {
                if (positions.get(i).getGain() != null) {
                    sum += positions.get(i).getGain();
                }
            }
        }

        return sum;
    }

    public Double getGainPct() {
        if (!hasZeroCostPosition) {
            Double gain = this.getGain(); // this will handle zero cost positions
            Double ttl = this.getTotalCost();
            // Uses the absolute cost so that a negative total keeps the sign of the gain; a gain
            // of 250 on a cost of -1000 gives 25.0. A null or zero cost returns null.
            if (gain != null && ttl != null && ttl != 0.0) return (gain/Math.abs(ttl)) * 100;
        }

        return null;
    }

    public Double getDayGain() {
        Double sum = null;

        if (hasZeroCostPosition || (positions.size() == 0))  { // cannot provide value if position array is empty or if any position is gifted
            sum = null;
        } else {
            sum = 0.0;
            for (int i=0; i<positions.size(); i++) {
                if (positions.get(i).getDayGain() != null) {
                    sum += positions.get(i).getDayGain();
                }
            }
        }

        return sum;
    }

    public Double getDayGainPct() {
        Double dayGainPct = null;

        if (!hasZeroCostPosition && positions.size() != 0) {
            // Taken from the first member only rather than weighted across the group.
            dayGainPct = positions.get(0).getDayGainPct();
        }

        return dayGainPct;
    }
}
