/*
 * Models a banking status reply for one account: transfer eligibility flags, IRA contribution
 * state, established bank instructions and pending transfers. The status links to BanksDO, which
 * splits InstructionDO records into ACH and ICT groups. It also links to two pending holders that
 * keep AchTransactionDO and IctTransactionDO lists, and both transaction types take their id from
 * TransactionDO. IRAInfoDO entries appear on the status itself and on each instruction. EnvelopeDO
 * wraps a status under amtd, so the whole reply, including its error and result, binds as one
 * object.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Bind("banking-status")
public class BankingStatusDO
        extends AmtdMessageDO
{
    /**
     * Contribution codes kept as strings, to compare with equals against
     * AchTransactionDO.contributionCode, IctTransactionDO.contributionCode or IRAInfoDO.code; all
     * eight values differ, so a code matches at most one constant.
     */
    public static final String IRA_EDUCATIONAL_CURRENT = "C16";
    public static final String IRA_EDUCATIONAL_PRIOR = "C17";
    public static final String IRA_ROLLOVER = "C5";
    public static final String IRA_ROTH_CURRENT = "C14";
    public static final String IRA_ROTH_PRIOR = "C15";
    public static final String IRA_SEP = "C3";
    public static final String IRA_TRADITIONAL_CURRENT = "C1";
    public static final String IRA_TRADITIONAL_PRIOR = "C2";

    @Bind("account")
    public String account;
    @Bind("ach-restricted")
    public boolean achRestricted;
    @Bind("ict-eligible")
    public boolean ictEligible;
    /**
     * iraAccount and iraEligible are independent flags bound to different names; iraEligible's
     * bound name is eligible-for-mobile-contributions.
     */
    @Bind("ira-account")
    public boolean iraAccount;
    @Bind("eligible-for-mobile-contributions")
    public boolean iraEligible;
    @Bind("message")
    public String message;
    public String error;
    /**
     * These three references start as null, unlike iraContributionInfoList, which starts as an
     * empty list.
     */
    @Bind("established-banks")
    public BanksDO establishedBanks;
    @Bind("pending-transactions")
    public PendingAchTransactionsDO pendingAchTransactions;
    @Bind("pending-ict-transactions")
    public PendingIctTransactionsDO pendingIctTransactions;
    @Bind("ira-contribution-info-list")
    public List<IRAInfoDO> iraContributionInfoList = new ArrayList<BankingStatusDO.IRAInfoDO>();

    public String toString()
    {
        // Prints nested objects through their own toString methods, so one call shows the full
        // tree of instructions and transactions; message is left out.
        return "BankingStatusDO[account=" + this.account + ", achRestricted=" + this.achRestricted + ", "
                + "ictEligible=" + this.ictEligible + ", iraAccount=" + this.iraAccount + ", iraEligible="
                + this.iraEligible + ", iraContributionInfoList=" + this.iraContributionInfoList + ", "
                + "error=" + this.error + ", establishedBanks=" + this.establishedBanks + ", "
                + "pendingAchTransactions=" + this.pendingAchTransactions + ", "
                + "pendingIctTransactions=" + this.pendingIctTransactions + "]";
    }

    /**
     * One established bank instruction; the same class serves both groups in BanksDO and the
     * transferAccount of an AchTransactionDO.
     */
    @Bind("instruction")
    public static class InstructionDO
    {
        @Bind("id")
        public String id;
        @Bind("account-number")
        public String accountNumber;
        @Bind("internal-account-number")
        public String internalAccountNumber;
        @Bind("account-title")
        public String accountTitle;
        @Bind("nickname")
        public String nickname;
        @Bind("status")
        public String status;
        @Bind("ira-account")
        public boolean iraAccount;
        /**
         * Starts empty, so an instruction with no contribution entries still has a list.
         */
        @Bind("ira-contribution-info-list")
        public List<IRAInfoDO> iraContributionInfoList = new ArrayList<BankingStatusDO.IRAInfoDO>();

        public String toString()
        {
            return "InstructionDO[id=" + this.id + ", accountNumber=" + this.accountNumber + ", "
                    + "internalAccountNumber=" + this.internalAccountNumber + ", accountTitle="
                    + this.accountTitle + ", nickname=" + this.nickname + ", status=" + this.status
                    + ", iraAccount= " + this.iraAccount + ", iraContributionList= "
                    + this.iraContributionInfoList + " ]";
        }
    }

    /**
     * Holds two InstructionsDO groups bound to ach-instructions and ict-instructions; each is null
     * until set.
     */
    @Bind("established-banks")
    public static class BanksDO
    {
        @Bind("ach-instructions")
        public BankingStatusDO.InstructionsDO achInstructions;
        @Bind("ict-instructions")
        public BankingStatusDO.InstructionsDO ictInstructions;

        public String toString()
        {
            return "BanksDO[achInstructions=" + this.achInstructions + ", "
                    + "ictInstructions=" + this.ictInstructions + "]";
        }
    }

    /**
     * Wraps one list of InstructionDO bound to the instruction name; the list starts empty.
     */
    @Bind("instructions")
    public static class InstructionsDO
    {
        @Bind("instruction")
        public List<BankingStatusDO.InstructionDO> instructions = new ArrayList<BankingStatusDO.InstructionDO>();

        public String toString()
        {
            return "InstructionsDO[instructions=" + this.instructions + "]";
        }
    }

    /**
     * ACH transfer record that inherits id from TransactionDO; toString prints id first.
     */
    @Bind("bank-transaction")
    public static class AchTransactionDO
            extends BankingStatusDO.TransactionDO
    {
        @Bind("active")
        public boolean active;
        /**
         * Dates in this class are raw strings with no parsing, unlike IRAInfoDO.taxDeadlineDate,
         * which is a Date.
         */
        @Bind("date-submitted")
        public String dateSubmitted;
        @Bind("requested-transaction-date")
        public String requestedTransationDate;
        @Bind("end-transaction-date")
        public String endTransationDate;
        @Bind("recurring-next-deposit-date")
        public String recurringNextDepositDate;
        @Bind("recurring-next-withdrawal-date")
        public String recurringNextWithdrawalDate;
        @Bind("requested-amount")
        public double requestedAmount;
        /**
         * netAmount is held as a String, while the other amounts are doubles.
         */
        @Bind("net-amount")
        public String netAmount;
        @Bind("federal-percentage")
        public double federalPercentage;
        @Bind("original-requested-amount")
        public double originalRequestedAmount;
        @Bind("total-amount")
        public double totalAmount;
        @Bind("fee-amount")
        public double feeAmount;
        @Bind("transaction-type")
        public String transactionType;
        @Bind("in-process-indicator")
        public boolean inProcessIndicator;
        /**
         * Nested InstructionDO for the transfer account; null unless set.
         */
        @Bind("transfer-account")
        public BankingStatusDO.InstructionDO transferAccount;
        @Bind("recurring-transaction")
        public boolean recurringTransaction;
        /**
         * Frequency is a plain int code, and no values for it are defined here.
         */
        @Bind("transaction-frequency")
        public int transactionFrequency;
        @Bind("email-reminder")
        public boolean emailReminder;
        @Bind("email-reminder-address")
        public String emailReminderAddress;
        /**
         * Bound to the same ira-contribution-code name as IRAInfoDO.code, so the two can be
         * matched against each other and against the IRA_ constants.
         */
        @Bind("ira-contribution-code")
        public String contributionCode;

        /**
         * Includes transferAccount through its own toString but leaves out
         * recurringNextWithdrawalDate.
         */
        public String toString()
        {
            return "AchTransactionDO[id=" + this.id + ", active=" + this.active + ", "
                    + "transactionType=" + this.transactionType + ", transferAccount="
                    + this.transferAccount + ", requestedAmount=" + this.requestedAmount
                    + ", totalAmount=" + this.totalAmount + ", dateSubmitted=" + this.dateSubmitted + ", "
                    + "requestedTransationDate=" + this.requestedTransationDate
                    + ", endTransationDate=" + this.endTransationDate + ", recurringNextDepositDate="
                    + this.recurringNextDepositDate + ", federalPercentage=" + this.federalPercentage + ", "
                    + "feeAmount=" + this.feeAmount + ", inProcessIndicator=" + this.inProcessIndicator + ", "
                    + "netAmount=" + this.netAmount + ", originalRequestedAmount=" + this.originalRequestedAmount
                    + ", recurringTransaction=" + this.recurringTransaction + ", transactionFrequency=" + this.transactionFrequency
                    + ", emailReminder=" + this.emailReminder
                    + ", emailAddress=" + this.emailReminderAddress
                    + ", contributionCode=" + this.contributionCode + "]";
        }
    }

    /**
     * Transfer record between toAccount and fromAccount, with editable and cancelable flags and
     * its own schedule dates; id comes from TransactionDO.
     */
    @Bind("ict-transaction")
    public static class IctTransactionDO
            extends BankingStatusDO.TransactionDO
    {
        @Bind("editable")
        public boolean editable;
        @Bind("cancelable")
        public boolean cancelable;
        @Bind("transfer-amount")
        public double transferAmount;
        @Bind("to-account")
        public String toAccount;
        @Bind("from-account")
        public String fromAccount;
        /**
         * instructionId is a plain string, not a nested InstructionDO as in
         * AchTransactionDO.transferAccount.
         */
        @Bind("instruction-id")
        public String instructionId;
        @Bind("transfer-frequency")
        public int transferFrequency;
        @Bind("requested-transaction-start-date")
        public String requestedTransactionStartDate;
        @Bind("requested-transaction-end-date")
        public String requestedTransactionEndDate;
        @Bind("next-transaction-date")
        public String nextTransactionDate;
        @Bind("ira-contribution-code")
        public String contributionCode;

        public String toString()
        {
            return "IctTransactionDO[id=" + this.id + ", editable=" + this.editable + ", "
                    + "cancelable=" + this.cancelable + ", transferAmount=" + this.transferAmount
                    + ", toAccount=" + this.toAccount + ", fromAccount=" + this.fromAccount
                    + ", instructionId=" + this.instructionId + ", transferFrequency=" + this.transferFrequency + ", "
                    + "requestedTransactionStartDate=" + this.requestedTransactionStartDate
                    + ", requestedTransactionEndDate=" + this.requestedTransactionEndDate
                    + ", nextTransactionDate=" + this.nextTransactionDate + ", contributionCode=" + this.contributionCode + "]";
        }
    }

    /**
     * Its list is bound to bank-transaction, the same name AchTransactionDO carries at class
     * level.
     */
    @Bind("pending-transactions")
    public static class PendingAchTransactionsDO
    {
        @Bind("bank-transaction")
        public List<BankingStatusDO.AchTransactionDO> achTransactions = new ArrayList<BankingStatusDO.AchTransactionDO>();

        public String toString()
        {
            return "PendingAchTransactionsDO[" + this.achTransactions + "]";
        }
    }

    /**
     * Same shape for the ICT transfers, bound to ict-transaction.
     */
    @Bind("pending-ict-transactions")
    public static class PendingIctTransactionsDO
    {
        @Bind("ict-transaction")
        public List<BankingStatusDO.IctTransactionDO> ictTransactions = new ArrayList<BankingStatusDO.IctTransactionDO>();

        public String toString()
        {
            return "PendingIctTransactionsDO[" + this.ictTransactions + "]";
        }
    }

    public static class TransactionDO
    {
        @Bind("id")
        public String id;
    }

    /**
     * Outer wrapper of the reply: it inherits error and result and carries the status under
     * banking-status.
     */
    @Bind("amtd")
    public static class EnvelopeDO
            extends AmtdMessageDO
    {
        @Bind("banking-status")
        public BankingStatusDO status;
    }

    /**
     * Contribution totals for one code and year; the class carries the same bound name as the list
     * fields that hold it.
     */
    @Bind("ira-contribution-info-list")
    public static class IRAInfoDO
    {
        @Bind("ira-contribution-code")
        public String code;
        @Bind("contribution-year")
        public String year;
        /**
         * limit, amountContributed and amountPending are separate doubles, and no remaining amount
         * is computed here; limit 6000 minus contributed 2500 minus pending 500 would leave 3000.
         */
        @Bind("contribution-limit")
        public double limit;
        @Bind("contributed-amount-to-date")
        public double amountContributed;
        @Bind("pending-contribution-amount")
        public double amountPending;
        @Bind("description")
        public String description;
        @Bind("RMDRequired")
        public boolean rmdRequired;
        /**
         * The only Date-typed field in this class tree; the transaction dates are strings.
         */
        @Bind("tax-deadline-date")
        public Date taxDeadlineDate;

        public String toString()
        {
            return "IRAInfoDO[iraContributionCode=" + this.code + ", contributionAmount=" + this.amountContributed + ", "
                    + "year=" + this.year + ", contributionLimit=" + this.limit + ", amountContributed=" + this.amountContributed + ", "
                    + "amountPending=" + this.amountPending + ", taxDeadlineDate=" + this.taxDeadlineDate + "]";
        }
    }
}
