/*
 * Turns a list of RdcInfo records into a bindable model tree for check deposit data. The
 * constructor walks each RdcInfo and copies its counts, limits and flags into a CheckAccountDO.
 * That constructor in turn makes one ErrorDO for each EligibilityMessage and one IRAInfoDO for
 * each IraContributionType. The @Bind names on the classes and fields give the element names used
 * when the tree is bound, and EnvelopeDO nests the whole result under an "amtd" root.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;
import com.bralador.xplat.core.EligibilityMessage;
import com.bralador.xplat.core.IraContributionType;
import com.bralador.xplat.core.RdcInfo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@Bind("RDCInfo")
public class CheckingInfoDO extends AmtdMessageDO {

    /**
     * The accounts field initializer runs before this body, so the list already exists when the
     * loop adds to it. A null argument throws NullPointerException at the loop, an empty one
     * leaves accounts empty, and output order follows input order.
     */
    public CheckingInfoDO(ArrayList<RdcInfo> accounts) {
        for (RdcInfo account : accounts) {
            // Arguments are positional, and the constructor expects count, amount, max count, max
            // amount in that order. Swapping two getters of the same type would still compile but
            // would put the values in the wrong fields.
            this.accounts.add(new CheckAccountDO(
                account.getAccountId(),
                account.getTotalCheckCount(),
                account.getTotalCheckAmount(),
                account.getMaxCount(),
                account.getMaxAmount(),
                account.getMaxRolloverAmount(),
                account.getIsEligible(),
                account.getAccountType(),
                account.getIsIra(),
                account.getIraContributions(),
                account.getEligibilityMessages()
            ));
        }
    }

    /**
     * Shares the "RDCAccounts" name with the CheckAccountDO class and holds one entry per input
     * RdcInfo.
     */
    @Bind("RDCAccounts")
    public List<CheckAccountDO> accounts = new ArrayList<CheckAccountDO>();

    @Bind("RDCAccounts")
    public static class CheckAccountDO {

        @Bind("account-number")
        public String accountId;
        @Bind("eligible")
        public boolean eligible;

        @Bind("daily-check-count")
        public int currentChecks;
        @Bind("max-checks-per-day")
        public int maxChecks;

        @Bind("daily-check-amount-total")
        public double currentAmount;
        @Bind("max-deposit-amount-per-day")
        public double maxAmount;

        @Bind("max-rollover-amount")
        public double maxRolloverAmount;

        @Bind("IRA_Account")
        public boolean isIRAAccount;

        @Bind("account-type")
        public String accountType;

        @Bind("eligibility-errors")
        public List<ErrorDO> errors = new ArrayList<ErrorDO>();

        @Bind("ira-contribution-info-list")
        public List<IRAInfoDO> iraContributionInfoList = new ArrayList<IRAInfoDO>();

        /**
         * Parameter order differs from field order. Both lists must be non-null, because each is
         * iterated directly.
         */
        public CheckAccountDO(
            String accountId,
            long currentChecks,
            double currentAmount,
            long maxChecks,
            double maxAmount,
            double maxRolloverAmount,
            boolean isEligible,
            String accountType,
            boolean isIRAAccount,
            List<IraContributionType> iraContributionList,
            List<EligibilityMessage> eligibilityMessages)
        {
            this.accountId = accountId;
            this.eligible = isEligible;
            // The long counts are narrowed to int with a plain cast, which keeps only the low 32
            // bits, so a count above Integer.MAX_VALUE would wrap.
            this.currentChecks = (int) currentChecks;
            this.maxChecks = (int) maxChecks;
            this.currentAmount = currentAmount;
            this.maxAmount = maxAmount;
            this.maxRolloverAmount = maxRolloverAmount;
            this.isIRAAccount = isIRAAccount;
            this.accountType = accountType;
            // Each message becomes one ErrorDO holding its code and text, in input order. An empty
            // list leaves errors empty.
            for (EligibilityMessage errorEntry : eligibilityMessages) {
                errors.add(new ErrorDO(errorEntry.getCode(), errorEntry.getMessage()));
            }
            for (IraContributionType eligibilityContribution : iraContributionList) {
                // getIsRmdRequired feeds the isRdcRmdDeadline parameter, which is stored in
                // rmdRequired.
                iraContributionInfoList.add(
                    new IRAInfoDO(
                        eligibilityContribution.getDesc(),
                        eligibilityContribution.getYear(),
                        eligibilityContribution.getTaxDeadline(),
                        eligibilityContribution.getContributionCode(),
                        eligibilityContribution.getActualDepositAmount(),
                            eligibilityContribution.getMaxDepositAmount(),
                            eligibilityContribution.getIsRmdRequired()
                    )
                );
            }
        }

        @Override
        public String toString() {
            return "CheckAccountDO[accountId=" + accountId + ", eligible=" + eligible + ", currentChecks=" + currentChecks + ", maxChecks=" + maxChecks + ", currentAmount=" + currentAmount + ", maxAmount=" + maxAmount + ", errors=" + errors + ",iraAccount="+isIRAAccount +",iraContributionInfoList=" + iraContributionInfoList + "]";
        }
    }

    /**
     * One IRA contribution entry. The code string alone drives the three classification methods
     * below.
     */
    @Bind("ira-contribution-info-list")
    public static class IRAInfoDO {

        @Bind("description")
        public String description;
        @Bind("year")
        public String year;
        public String taxDeadline;
        @Bind("ira-contribution-code")
        public String code;
        @Bind("contributed-amount")
        public double amountContributed;
        @Bind("contribution-limit")
        public double limit;
        @Bind("RMDRequired")
        public boolean rmdRequired;

        public IRAInfoDO(
            @Nonnull String description,
            @Nonnull String year,
            @Nonnull String taxDeadline,
            @Nonnull String code,
            double amountContributed,
            double limit,
            boolean isRdcRmdDeadline)
        {
            this.description = description;
            this.year = year;
            this.taxDeadline = taxDeadline;
            this.code = code;
            this.amountContributed = amountContributed;
            this.limit = limit;
            this.rmdRequired = isRdcRmdDeadline;
        }

        /**
         * Exact, case-sensitive match: code "C5" gives true, while "c5" gives false. A null code
         * also gives false, because equals is called on the literal.
         */
        public boolean isRollover() {
            return "C5".equals(code);
        }

        /**
         * True for any of the three listed codes, so "C15" gives true and "C14" gives false, since
         * "C14" belongs to isCurrentYear. The two code sets share no value, so no entry is both
         * prior and current year.
         */
        public boolean isPriorYear() {
            return "C2".equals(code) || "C15".equals(code) || "C17".equals(code);
        }

        public boolean isCurrentYear() {
            return "C1".equals(code) || "C14".equals(code) || "C16".equals(code);
        }

        @Override
        public String toString() {
            return "IRAInfoDO[iraContributionCode=" + code + ", contributionAmount=" + amountContributed + ", year="+year+" , contributionLimit=" + limit + "]";
        }
    }

    @Bind("eligibility-errors")
    public static class ErrorDO {

        @Bind("eligibility-error-code")
        public String errorCode;
        @Bind("eligibility-error-desc")
        public String errorMessage;

        public ErrorDO(String errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString() {
            return "ErrorDO[errorCode=" + errorCode + ", errorMessage=" + errorMessage + "]";
        }
    }

    @Override
    public String toString() {
        // error is inherited from AmtdMessageDO.
        return "CheckInfoDO[deposits=" + accounts + ", error=" + error + "]";
    }

    /**
     * Wraps a CheckingInfoDO under an "amtd" element, with the info itself bound as "RDCInfo".
     */
    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO {
        @Bind("RDCInfo")
        public CheckingInfoDO info;
    }
}
