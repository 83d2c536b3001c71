/*
 * Turns one account's balances-and-positions data into view objects: Balance for balance and
 * buying-power entries, Call for margin calls, and Position for holdings with live quotes. update
 * merges fresh server data into the held object section by section, and it filters the call list
 * each time balances arrive. The list getters return lazy Guava views over the lists the data
 * holds when they are called, so each get() runs a conversion. Positions go through a static weak
 * memo shared by all instances, so the same PositionDO yields the same Position while that
 * Position is still referenced. showCallWarning keeps a one-shot flag per instance.
 */
package com.bralador.mobile.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.R;
import com.bralador.mobile.api.model.AltBalancesAndPositionsDO;
import com.bralador.mobile.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

public class Balances {
	/**
	 * Passed to every Position this instance builds and to the watchlist from getPositionsList.
	 */
	private final LoginSession.Account acct;
	/**
	 * Merged state: the first update stores the given object itself, and later updates only swap
	 * its balances and positions sections.
	 */
	private AltBalancesAndPositionsDO data;
        /**
         * Set on the first showCallWarning call and never cleared, not even by update.
         */
        private boolean callWarningDisplayed;

	/**
	 * Entry names matched against Balance.getName by the lookup methods; BUYING_POWER_AVAILABLE is
	 * also the fallback in getBuyingPowerByName.
	 */
	public static final String BALANCE_ACCOUNT_VALUE = "account-value";
	public static final String BALANCE_EQUITY_PCT = "equity-percentage";
        public static final String BUYING_POWER_AVAILABLE = "available-funds-for-trading";
        public static final String BUYING_POWER_STOCK = "stock-buying-power";
        public static final String BUYING_POWER_OPTION = "option-buying-power";

	/**
	 * Non-static, so each Position is tied to the Balances that built it; it pairs one PositionDO
	 * with the quote, if any, fetched when it was built.
	 */
	public class Position {
		public static final int TYPE_CASH = 1;
		public static final int TYPE_MARGIN = 2;
		public static final int TYPE_SHORT = 3;
		public static final int TYPE_DIVIDEND = 4;

		private final AltBalancesAndPositionsDO.PositionDO data;
                private Quote quote;
                private LoginSession.Account acct;

                /**
                 * Only a PositionDO that carries a quote gets one from the subscription manager;
                 * without it, hasQuote is false and price values fall back to server fields or
                 * zero.
                 */
                public Position(AltBalancesAndPositionsDO.PositionDO p, LoginSession.Account acct) {
                        this.data = p;
                        this.acct = acct;
                        if(p.quote != null) {
                                setQuote(Base.getSubscriptionManager().getQuote(p.quote, true));
                        }
                }

                public LoginSession.Account getAccount() {
                        return acct;
                }

		public String getSymbol() {
			return data.security != null ? data.security.symbol : null;
		}

		public String getDescription() {
			return data.security != null ? data.security.description : null;
		}
                
                public String getCusip() {
                        return data.security != null ? data.security.cusip : null;
                }

                /**
                 * Matches "B" in any case, while getMultiplier, getMarketValue and getDayGain
                 * compare the asset type case-sensitively.
                 */
                public boolean isBond() {
                        return "B".equalsIgnoreCase(getAssetType());
                }
                
                public boolean isFund() {
                        return "F".equalsIgnoreCase(getAssetType());
                }

                /**
                 * Decided by the put/call flag, not by the "O" asset type that getMultiplier and
                 * getMarketValue test.
                 */
                public boolean isOption() {
                        return isCall() || isPut();
                }

                public void setQuote(Quote q) {
                    this.quote = q;
                }

                public Quote getQuote() {
                        return quote;
                }

                public boolean hasQuote() {
                        return quote != null;
                }

                public String getAssetType() {
                        return data.security != null ? data.security.assetType : null;
                }

                public double getQuantity() {
                        return data.quantity;
                }
                
		public double getClosePrice() {
			return data.closePrice;
		}
		
		public double getAveragePrice() {
			return data.averagePrice;
		}

		/**
		 * Zero when no quote is attached.
		 */
		public double getLastPrice() {
			return quote != null ? quote.getLast() : 0;
		}

                public double getCurrentValue() {
                        return data.currentValue;
                }

                public boolean isPut() {
                        return "P".equals(data.putCall);
                }
                
                public boolean isCall() {
                        return "C".equals(data.putCall);
                }

                public double getMaintenanceRequirement() {
                        return data.maintenanceRequirement;
                }

                public boolean isLong() {
                        return "LONG".equals(data.positionType);
                }

                public boolean isShort() {
                        return "SHORT".equals(data.positionType);
                }
                
                public int getAccountType() {
                        return data.accountType;
                }

                /**
                 * Checks run in order: a bond is always 10, even with a quote; otherwise the
                 * quote's multiplier is used; otherwise options fall back to 10 for a mini option
                 * and 100 for others. Anything else, or no security, stays 1. Example: an option
                 * with no quote whose symbol is not a mini option gives 100.
                 */
                public double getMultiplier() {
                        double multi = 1;

                        if(data.security != null) {
                                if("B".equals(data.security.assetType)) {
                                        multi = 10;
                                } else if(hasQuote()) {
                                        multi = getQuote().getMultiplier();
                                } else if("O".equals(data.security.assetType)) {
                                    if (Util.isMiniOption(data.security.symbol)) {
                                        multi = 10;
                                    } else {
                                        multi = 100;
                                    }
                                }
                        }

                        return multi;
                }

		/**
		 * Null without security data. Quantity keeps its sign, so a short has a negative cost.
		 * Example: quantity 2, average 3.50 and multiplier 100 give 700.
		 */
		public Double getTotalCost() {
                        Double d = null;

                        if(data.security != null) {
                                double qty = getQuantity();
                                double prc = getAveragePrice();
                                double multi = getMultiplier();

                                d = (qty * prc) * multi;
                        }
                        
                        return d;
                }

		/**
		 * With a quote and a non-bond asset the value is priced live; otherwise, including for
		 * every bond, the server's current value is used. Null without security data.
		 */
		public Double getMarketValue() {
			Double d = null;

                        if(data.security != null) {
                                if(hasQuote() && !"B".equals(data.security.assetType)) {
                                        double qty = getQuantity();
                                        double prc = getQuote().getLast();

                                        // Options use the bid when quantity is positive and the
                                        // ask when it is zero or negative. Example: 3 contracts,
                                        // bid 1.20 and multiplier 100 give 360.
                                        if("O".equals(data.security.assetType)) {
                                                if(qty > 0) {
                                                        prc = getQuote().getBid();
                                                } else {
                                                        prc = getQuote().getAsk();
                                                }
                                        }

                                        double multi = getMultiplier();
                                        d = qty * prc * multi;
                                } else {
                                        d = getCurrentValue();
                                }
                        }

                        return d;
		}

		public Double getGain() {
                        Double mkt = getMarketValue();
                        Double ttl = getTotalCost();
                        // Null when either market value or total cost is null; otherwise market
                        // value minus cost.
                        return mkt != null && ttl != null ? (getMarketValue() - getTotalCost()) : null;
                }

		public Double getGainPct() {
                        Double gain = getGain();
                        Double ttl = getTotalCost();
			// Divides by the absolute cost so a short's negative cost does not flip the sign of
			// the gain. Example: gain 100 on cost -700 gives about 14.29. Null on zero cost.
			return gain != null && ttl != null && ttl != 0 ? (gain / Math.abs(ttl)) * 100 : null;
		}

		public Double getDayGain() {
                        Double d = null;

                        // Funds, bonds and positions without a quote give null; otherwise quantity
                        // times the quote's change times the multiplier. Example: 10 shares with
                        // change 0.5 and multiplier 1 give 5.
                        if(data.security != null && !"F".equals(data.security.assetType) && !"B".equals(data.security.assetType) && hasQuote()) {
                                double qty = getQuantity();
                                double multi = getMultiplier();
                                double chg = getQuote().getChange();

                                d = qty * chg * multi;
                        }

                        return d;
                }

                /**
                 * Needs only a quote, not security data. Change over close price, negated for a
                 * negative quantity: change 0.5 on close 25 gives 2, or -2 for a short. A zero
                 * close price gives an infinite or NaN result by double division.
                 */
                public Double getDayGainPct() {
                        Double d = null;

                        if(hasQuote()) {
                                double chg = getQuote().getChange();
                                double prc = getClosePrice();
                                d = (chg/prc) * 100;

                                if(getQuantity() < 0) {
                                        d = d * -1;
                                }
                        }

                        return d;
                }

		/**
		 * A position without a quote counts as valid.
		 */
		public boolean isInvalid() {
                        return quote == null ? false : quote.isInvalid();
                }
	}

        /**
         * Lists.transform applies this on every get(), so each read builds a new Balance and its
         * display name is recomputed.
         */
        private static final Function<AltBalancesAndPositionsDO.BuyingPowerDO, Balance> balanceToBalance = new Function<AltBalancesAndPositionsDO.BuyingPowerDO, Balance>() {
                @Override
                public Balance apply(AltBalancesAndPositionsDO.BuyingPowerDO p) {
                    return new Balance(p);
                }
        };

        /**
         * Static wrapper over one CallDO; the label constructor presets the display name and skips
         * the name conversion.
         */
        public static class Call {
                @VisibleForTesting public final AltBalancesAndPositionsDO.CallDO data;
                private String displayName;
                public String accountLabel;

                public Call(AltBalancesAndPositionsDO.CallDO b) {
                    this.data = b;
                }

                public Call(AltBalancesAndPositionsDO.CallDO b, String label) {
                    this.data = b;
                    this.displayName = label;
                }

                /**
                 * Built once and cached: hyphens become spaces, the first character and each one
                 * after a hyphen are title-cased, and the rest are kept. Example:
                 * "day-trading-call-value" gives "Day Trading Call Value". data.name must be
                 * non-null unless a label was given.
                 */
                public String getDisplayName() {
                        if(displayName == null) {
                                int length = data.name.length();
                                StringBuilder sb = new StringBuilder(length);
                                boolean nextUpperCase = false;

                                for(int i=0;i<length;i++) {
                                        char charCode = data.name.charAt(i);

                                        if(charCode == '-') {
                                                charCode = ' ';
                                                nextUpperCase = true;
                                        } else if(nextUpperCase || i == 0) {
                                            charCode = Character.toTitleCase(charCode);
                                                nextUpperCase = false;
                                        }

                                        sb.append(charCode);
                                }

                                displayName = sb.toString();
                        }

                        return displayName;
                }

                public String getName() {
                        return data.name;
                }

                public double getInitial() {
                        return data.initial;
                }

                public double getCurrent() {
                        return data.current;
                }
                
                /**
                 * NaN and 0 both mean there is no potential call amount.
                 */
                public boolean isPotential() {
                        return !Double.isNaN(data.potential) && data.potential != 0;
                }

                public double getPotential() {
                        return data.potential;
                }

                /**
                 * The amount the call banner shows: the potential amount of a potential call, else
                 * the initial one.
                 */
                public double getValue() {
                        return isPotential() ? data.potential : data.initial;
                }

                /**
                 * NaN and 0 both count as no current value, as for isPotential.
                 */
                public boolean isCurrent() {
                        return !Double.isNaN(data.current) && data.current != 0;
                }

                /**
                 * The title and explanation of this kind of call (by name), as string resources.
                 */
                public int getLabelId() {
                        return callTexts(data.name)[0];
                }

                public int getMessageId() {
                        // Second entry of callTexts, paired with the title from getLabelId.
                        return callTexts(data.name)[1];
                }

                /**
                 * Returns a fresh pair of title and message resource ids; any unlisted name, null
                 * included, gets the generic pair.
                 */
                private static int[] callTexts(String name) {
                        if("maintenance-call-value".equals(name)) {
                                return new int[]{R.string.balances_call_maintenance, R.string.balances_call_maintenance_message};
                        } else if("regulation-t-call-value".equals(name)) {
                                return new int[]{R.string.balances_call_regulation_t, R.string.balances_call_regulation_t_message};
                        } else if("day-trading-call-value".equals(name)) {
                                return new int[]{R.string.balances_call_day_trading, R.string.balances_call_day_trading_message};
                        } else if("day-equity-call-value".equals(name)) {
                                return new int[]{R.string.balances_call_day_equity, R.string.balances_call_day_equity_message};
                        } else if("cash-debit-call-value".equals(name)) {
                                return new int[]{R.string.balances_call_cash_debit, R.string.balances_call_cash_debit_message};
                        }
                        return new int[]{R.string.balances_call_other, R.string.balances_call_other_message};
                }
        }

        /**
         * Static wrapper used for both balance and buying-power entries; getDisplayName follows
         * the same rule as in Call.
         */
        public static class Balance {
                @VisibleForTesting public final AltBalancesAndPositionsDO.BuyingPowerDO data;
                private String displayName;

                public Balance(AltBalancesAndPositionsDO.BuyingPowerDO b) {
                    this.data = b;
                }

                public Balance(AltBalancesAndPositionsDO.BuyingPowerDO b, String label) {
                    this.data = b;
                    this.displayName = label;
                }

                public String getDisplayName() {
                        if(displayName == null) {
                                int length = data.name.length();
                                StringBuilder sb = new StringBuilder(length);
                                boolean nextUpperCase = false;

                                for(int i=0;i<length;i++) {
                                        char charCode = data.name.charAt(i);

                                        if(charCode == '-') {
                                                charCode = ' ';
                                                nextUpperCase = true;
                                        } else if(nextUpperCase || i == 0) {
                                            charCode = Character.toTitleCase(charCode);
                                                nextUpperCase = false;
                                        }

                                        sb.append(charCode);
                                }

                                displayName = sb.toString();
                        }

                        return displayName;
                }

                public String getName() {
                        return data.name;
                }

                public double getCurrent() {
                        return data.current;
                }

                /**
                 * Only entries whose data is a BalanceDO carry a change; getChange returns NaN for
                 * the rest.
                 */
                public boolean hasChange() {
                    return data instanceof AltBalancesAndPositionsDO.BalanceDO;
                }

                public double getChange() {
                    return data instanceof AltBalancesAndPositionsDO.BalanceDO ? ((AltBalancesAndPositionsDO.BalanceDO) data).change : Double.NaN;
                }
        }

	/**
	 * Like balanceToBalance, this runs on every get(), so each read of a getCalls() item is a new
	 * Call with its display name recomputed.
	 */
	private static final Function<AltBalancesAndPositionsDO.CallDO, Call> balanceToCall = new Function<AltBalancesAndPositionsDO.CallDO, Call>() {
		@Override
		public Call apply(AltBalancesAndPositionsDO.CallDO c) {
			return new Call(c);
		}
	};

        /**
         * Static and shared by all Balances instances. The same PositionDO maps to the same
         * Position, so its quote lookup is not repeated. A cached Position keeps the Balances and
         * account it was first built with. The Position refers to its PositionDO, so it is held
         * weakly too, and an entry goes once nothing else holds the Position.
         */
        private static final WeakHashMap<AltBalancesAndPositionsDO.PositionDO, WeakReference<Position>> memo = new WeakHashMap<AltBalancesAndPositionsDO.PositionDO, WeakReference<Position>>();

        /**
         * Lists.transform is lazy, so apply runs on every get(). The memo keeps repeated reads
         * returning one Position per PositionDO while anything holds that Position.
         */
        private final Function<AltBalancesAndPositionsDO.PositionDO, Position> positionToPosition(final Balances b) {
                return new Function<AltBalancesAndPositionsDO.PositionDO, Position>() {
                        @Override
                        public Position apply(AltBalancesAndPositionsDO.PositionDO p) {
                                // The reference may have been cleared by the collector; then
                                // ref.get() is null, and a new Position is built and stored.
                                WeakReference<Position> ref = memo.get(p);
                                Position pos = ref != null ? ref.get() : null;

                                if(pos == null) {
                                        // Built as an inner instance of the Balances passed in,
                                        // with that instance's account.
                                        pos = b.new Position(p, b.acct);
                                        memo.put(p, new WeakReference<Position>(pos));
                                }

                                return pos;
                        }
                };
        };

	/**
	 * Names not listed below are always kept.
	 */
	private static final Predicate<AltBalancesAndPositionsDO.CallDO> callFilter = new Predicate<AltBalancesAndPositionsDO.CallDO>() {
		@Override
		public boolean apply(@Nullable AltBalancesAndPositionsDO.CallDO call) {
			boolean result = true;

			// Keep only calls that carry a meaningful value for their kind.
			if("maintenance-call-value".equals(call.name)) {
				// A maintenance call is kept if it has a non-NaN, non-zero initial amount and a
				// current amount that is not zero, or if its potential amount is non-NaN and
				// non-zero.
				if((Double.isNaN(call.initial) || call.initial == 0 || call.current == 0) && (Double.isNaN(call.potential) || call.potential == 0)) {
					result = false;
				}
			} else if("regulation-t-call-value".equals(call.name)) {
                                // Same as maintenance, but the initial amount must be negative.
                                // Initial -500 with current -500 is kept; initial 500 with current
                                // 500 and potential 0 is dropped.
                                if((Double.isNaN(call.initial) || !(call.initial < 0) || call.current == 0) && (Double.isNaN(call.potential) || call.potential == 0)) {
                                        result = false;
                                }
			} else if("day-trading-call-value".equals(call.name)) {
                                // Day-trading and cash-debit calls need a non-zero, non-NaN
                                // initial amount; the day-equity call checks its current amount
                                // instead.
                                if(Double.isNaN(call.initial) || call.initial == 0) {
                                        result = false;
                                }
			} else if("day-equity-call-value".equals(call.name)) {
				if(Double.isNaN(call.current) || call.current == 0) {
					result = false;
				}
			} else if("cash-debit-call-value".equals(call.name)) {
				if(Double.isNaN(call.initial) || call.initial == 0) {
					result = false;
				}
			}

			return result;
		}
	};

	/**
	 * Goes through update with no prior data, so the given object becomes the held data as is.
	 */
	public Balances(AltBalancesAndPositionsDO b, LoginSession.Account acct) {
		this.acct = acct;
		update(b);
	}

        public void update(AltBalancesAndPositionsDO newData) {
                boolean updateCalls = false;

                // First load: there is no merge, and the object is held by reference.
                if(data == null) {
                        data = newData;
                        updateCalls = true;
                } else if(newData != null) {
                        if(newData.balances != null) {
                                data.balances = newData.balances;
                                updateCalls = true;
                        }

                        if(newData.positions != null) {
                                data.positions = newData.positions;
                        }
                }

                // Calls are filtered only when balances came in; a positions-only update leaves
                // the list that was already filtered.
                if(updateCalls) {
                        if(data != null && data.balances != null && data.balances.calls != null && data.balances.calls.size() > 0) {
                                // The filtered copy is written back into the balances object,
                                // which is the one taken from the new data, so that object now
                                // holds the filtered list too. Null or empty lists are left as
                                // they are.
                                data.balances.calls = Lists.newArrayList(Iterables.filter(data.balances.calls, callFilter));
                        }
                }
        }

	/**
	 * Zero when the data has no balances section.
	 */
	public int getRoundTrips() {
		return data.balances == null ? 0 : data.balances.roundTrips;
	}

        public List<Balance> getBalances() {
                // A new empty list when there is no balances section. Otherwise it is a lazy view
                // over the list held now, which a later update replacing the section does not
                // change.
                return data.balances == null ? Lists.<Balance>newArrayList() : Lists.transform(data.balances.balances, balanceToBalance);
        }

	public List<Balance> getBuyingPowers() {
                return data.balances == null ? Lists.<Balance>newArrayList() : Lists.transform(data.balances.buyingPowers, balanceToBalance);
	}

        public int getCallsCount() {
                // Counts the calls left after callFilter.
                return data.balances == null || data.balances.calls == null ? 0 : data.balances.calls.size();
        }

        public List<Call> getCalls() {
                return data.balances == null || data.balances.calls == null ? Lists.<Call>newArrayList() : Lists.transform(data.balances.calls, balanceToCall);
        }

        /**
         * Answers true at most once per instance. The first call sets the flag whether or not
         * calls exist, so if there were none then, later calls return false even when calls
         * appear.
         */
        public boolean showCallWarning() {
                boolean warning;

                if(!callWarningDisplayed) {
                        callWarningDisplayed = true;
                        warning = getCalls().size() > 0;
                } else {
                        warning = false;
                }

                return warning;
        }

        /**
         * Returns null when no balance has the name; name must be non-null because equals is
         * called on it. Each check goes through getBalances, which builds a Balance per entry
         * read.
         */
        public Balance getBalanceByName(final String name) {
                Predicate<Balance> pred = new Predicate<Balance>() {
                        public boolean apply(Balance b) {
                                return name.equals(b.getName());
                        }
                };

                return Iterables.find(getBalances(), pred, null);
        }

        /**
         * This returns the buying power by the given name or if it can't find it returns the available funds
         */
        public Balance getBuyingPowerByName(final String name) {
                Predicate<Balance> pred = new Predicate<Balance>() {
                        public boolean apply(Balance b) {
                                return name.equals(b.getName());
                        }
                };

                Balance b = Iterables.find(getBuyingPowers(), pred, null);

                // The fallback recursion stops after one step because the second call passes
                // BUYING_POWER_AVAILABLE itself; the result can still be null.
                if(b == null && !BUYING_POWER_AVAILABLE.equals(name)) {
                        b = getBuyingPowerByName(BUYING_POWER_AVAILABLE);
                }

                return b;
        }

	/**
	 * Each call makes a new memo function, but the memo map is static, so Positions are shared
	 * across calls and across Balances instances that hold the same PositionDO.
	 */
	public List<Position> getStockPositions() {
		return data.positions == null ? Lists.<Position>newArrayList() : Lists.transform(data.positions.stocks, positionToPosition(this));
	}

	public List<Position> getOptionPositions() {
		return data.positions == null ? Lists.<Position>newArrayList() : Lists.transform(data.positions.options, positionToPosition(this));
	}

	public List<Position> getFundPositions() {
		return data.positions == null ? Lists.<Position>newArrayList() : Lists.transform(data.positions.funds, positionToPosition(this));
	}

	public List<Position> getBondPositions() {
		return data.positions == null ? Lists.<Position>newArrayList() : Lists.transform(data.positions.bonds, positionToPosition(this));
	}
        
	public List<Position> getMoneyMarketPositions() {
		return data.positions == null ? Lists.<Position>newArrayList() : Lists.transform(data.positions.moneyMarket, positionToPosition(this));
	}
        
	public List<Position> getSavingsPositions() {
		return data.positions == null ? Lists.<Position>newArrayList() : Lists.transform(data.positions.savings, positionToPosition(this));
	}

	/**
	 * Gathers symbols from stock, option and fund positions only; bond, money market and savings
	 * positions are not added, and positions without a symbol are skipped.
	 */
	public LocalWatchlist.PositionWatchlist getPositionsList() {
		LocalWatchlist.PositionWatchlist p = new LocalWatchlist.PositionWatchlist(acct);

                for(Position pos : getStockPositions()) {
                        if(pos.getSymbol() != null) {
				p.addSymbol(pos.getSymbol());
			}
		}

                for(Position pos : getOptionPositions()) {
                        if(pos.getSymbol() != null) {
				p.addSymbol(pos.getSymbol());
			}
		}

                for(Position pos : getFundPositions()) {
                        if(pos.getSymbol() != null) {
				p.addSymbol(pos.getSymbol());
			}
		}

		return p;
	}
}
