package com.bralador.mobile.model;

import com.bralador.mobile.api.model.CheckingInfoDO;
import com.bralador.xplat.core.CheckDeposit;
import com.bralador.xplat.core.CheckHistory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mobile check deposit state of one account, kept by CashManager: the RDC info of the account
 * (eligibility, daily limits, IRA contribution types), whether its terms are accepted, the deposit
 * history and the last history error.
 */
public class Checking
{
    /** Contribution code of a rollover deposit, limited by the rollover maximum. */
    private static final String ROLLOVER_CODE = "C5";

    private CheckingInfoDO.CheckAccountDO checkAccount;
    private final LoginSession.Account account;
    private boolean termsAccepted;
    private String error;

    public List<CheckDeposit> deposits = new ArrayList<CheckDeposit>();

    public Checking(CheckingInfoDO.CheckAccountDO checkAccount, LoginSession.Account account)
    {
        this.checkAccount = checkAccount;
        this.account = account;
    }

    public LoginSession.Account getAccount()
    {
        return account;
    }

    public CheckingInfoDO.CheckAccountDO getCheckAccount()
    {
        return checkAccount;
    }

    /**
     * New RDC info of the account.
     */
    public void update(CheckingInfoDO.CheckAccountDO checkAccount)
    {
        this.checkAccount = checkAccount;
    }

    /**
     * New deposit history of the account.
     */
    public void update(CheckHistory history)
    {
        deposits = history != null && history.getDeposits() != null ? history.getDeposits() : new ArrayList<CheckDeposit>();
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public boolean isTermsAccepted()
    {
        return termsAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted)
    {
        this.termsAccepted = termsAccepted;
    }

    /**
     * An account without RDC info is not eligible.
     */
    public boolean isEligible()
    {
        return checkAccount != null && checkAccount.eligible;
    }

    /**
     * The eligibility errors of the account, error code to message; empty for an eligible account
     * unless all is set.
     */
    public Map<String, String> getIneligibleCodes(boolean all)
    {
        Map<String, String> codes = new LinkedHashMap<String, String>();
        if (checkAccount != null && (all || !checkAccount.eligible))
        {
            for (CheckingInfoDO.ErrorDO e : checkAccount.errors)
            {
                codes.put(e.errorCode, e.errorMessage);
            }
        }
        return codes;
    }

    public boolean isIRAAccount()
    {
        return checkAccount != null && checkAccount.isIRAAccount;
    }

    public List<CheckingInfoDO.IRAInfoDO> getIRAContributionInfoLists()
    {
        return checkAccount != null ? checkAccount.iraContributionInfoList : new ArrayList<CheckingInfoDO.IRAInfoDO>();
    }

    public int getMaxChecks()
    {
        return checkAccount != null ? checkAccount.maxChecks : 0;
    }

    public int getCurrentChecks()
    {
        return checkAccount != null ? checkAccount.currentChecks : 0;
    }

    public double getCurrentAmount()
    {
        return checkAccount != null ? checkAccount.currentAmount : 0;
    }

    /**
     * The daily deposit maximum.
     */
    public double getMaxAmount()
    {
        return checkAccount != null ? checkAccount.maxAmount : 0;
    }

    /**
     * The deposit maximum for a contribution code: the rollover maximum for a rollover, else the
     * daily maximum.
     */
    public double getMaxAmount(String contributionCode)
    {
        if (checkAccount != null && ROLLOVER_CODE.equals(contributionCode))
        {
            return checkAccount.maxRolloverAmount;
        }
        return getMaxAmount();
    }

    /**
     * What may still be contributed under a contribution type: its limit less what is contributed,
     * not below zero.
     */
    public double getRemAllowContribution(CheckingInfoDO.IRAInfoDO info)
    {
        if (info == null)
        {
            return 0;
        }
        return Math.max(0, info.limit - info.amountContributed);
    }

    public boolean isIRAContributionLimitZero(CheckingInfoDO.IRAInfoDO info)
    {
        return info != null && info.limit == 0;
    }
}
