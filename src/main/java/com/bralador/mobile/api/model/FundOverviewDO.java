/*
 * Flat holder for one fund's overview figures, ratings, fees and flags. Its standardized returns
 * are nested in StandardizedReturnsDO. EnvelopeDO carries these in a Results list that starts
 * empty.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class FundOverviewDO {

    public String Category;
    public double DividendYield;
    public long ExDivDate;
    public long NetAssets;
    public long AsOfDate;
    public String Description;
    public String Family;
    public StandardizedReturnsDO StandardizedReturns;
    public double OneDayChange;
    public double OneDayChangePct;
    public double Management;
    public long InceptionDate;
    public double AnnDividend;
    public String FundCompany;
    public double YTDReturnPct;
    public String PremiumDiscount;
    public String Symbol;
    /**
     * Stored as int, so a fractional amount cannot be held.
     */
    public int MinimumInitialInvestment;
    public int MinimumIRAInvestment;
    public String ProspectusLink;
    public double GrossExpenseRatio;
    public double ExpenseRatio;
    public String RiskRating;
    public int MorningStarRating;
    public String ReturnRating;
    public String InvestmentStyle;
    public String LoadWaived;
    public int CommissionFreeFlag;
    public String LoadIndicator;
    public String LeveragedETFFactor;
    public double DistributionYieldTTM;
    public int TransactionFeeIndicator;
    public int NTFFlag;
    public int PremierFlag;
    public double SECYield;
    public double NAV;
    public int PremierListIndicator;
    public double SEC30DayYield;
    public double PercentForeignStocks;
    public String StrategyText;

    public static class EnvelopeDO {

        public List<FundOverviewDO> Results;

        public EnvelopeDO()
        {
            Results = Lists.newArrayList();
        }
    }

    /**
     * Not static, so each instance is tied to an enclosing FundOverviewDO. It can only be created
     * through one, as in fund.new StandardizedReturnsDO(), because its implicit constructor takes
     * that outer instance.
     */
    public class StandardizedReturnsDO {

        public double MonthlySinceInception;
        public long MonthlyAsOfDate;
        public double Monthly1Yr;
        public double Monthly5Yr;
        public double Monthly10Yr;
    }
}
