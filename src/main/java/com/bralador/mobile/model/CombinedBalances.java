/*
 * Holds four account-level totals as plain public mutable fields, with no behaviour.
 */
package com.bralador.mobile.model;

public class CombinedBalances {
        public double availableFunds;
        public double accountValue;
        public double dayGain;
        public double dayGainPct;
}
