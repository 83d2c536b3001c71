/*
 * Holds one account's transaction-history result together with fixed lookup tables that turn
 * two-letter transaction codes into readable text. A HistoryDO carries the request fields and a
 * list of TransactionDO records, and EnvelopeDO wraps one HistoryDO under an outer "amtd" tag. The
 * two static maps, types and subTypes, are filled once by the static initializer when the class is
 * first initialized, so any code that can reach them sees them already populated. The initializer
 * fills subTypes only through the private subtype helper, which creates each inner map on first
 * use. The maps are public, static and mutable, so any change made to them is seen by every user
 * of the class.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@Bind("history")
public class HistoryDO {

    /**
     * Outer wrapper tagged "amtd"; it adds only the history field to whatever AmtdMessageDO
     * declares.
     */
    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO {
        /**
         * Untagged here; the HistoryDO class tag "history" is the only name attached to this
         * value, and it stays null until something assigns it.
         */
        public HistoryDO history;
    }

    public String accountId;
    /**
     * Kept as a raw String; no date parsing happens in this class, unlike TransactionDO's Date
     * fields.
     */
    @Bind("endDate")
    public String endDate;
    @Bind("requestType")
    public String requestType;
    /**
     * Primitive int, so it reads 0 when never assigned, and an unset value cannot be told apart
     * from a real 0.
     */
    @Bind("searchTransactionType")
    public int searchTransactionType;
    @Bind("startDate")
    public String startDate;
    /**
     * Starts as an empty list rather than null, so code can iterate or call size() on a fresh
     * HistoryDO without a null check. Its tag matches the class-level tag on TransactionDO.
     */
    @Bind("transaction-list")
    public ArrayList<TransactionDO> transactionList = new ArrayList<TransactionDO>();

    /**
     * Maps a two-letter transaction type code to its description, with 14 entries filled in the
     * static block. HashMap.get returns null for a code not listed, for example types.get("ZZ").
     */
    public static final HashMap<String, String> types = new HashMap<String, String>();
    /**
     * Two-level table: the outer key is a type code, and the inner map goes from subtype code to
     * description. For example, subTypes.get("TR").get("BY") gives "Buy Trade". Only AR, CD, CR,
     * DV, EF, JN, RD, TR, WI and WO get inner maps. For AD, MI, MC or SM the outer get returns
     * null, so calling .get on that result throws NullPointerException unless the caller checks
     * first.
     */
    public static final HashMap<String, HashMap<String, String>> subTypes = new HashMap<String, HashMap<String, String>>();

    /**
     * One row of the history, tagged "transaction-list" like the list that holds it. Numeric
     * fields are primitives that default to 0.0, so a missing amount looks the same as a zero
     * amount.
     */
    @Bind("transaction-list")
    public static class TransactionDO {
        @Bind("accruedInterest")
        public double accruedInterest;
        public double additionalFees;
        @Bind("assetType")
        public String assetType;
        @Bind("bankingStatus")
        public String bankingStatus;
        @Bind("bondInterestRate")
        public double bondInterestRate;
        @Bind("bondMaturityDate")
        public String bondMaturityDate;
        @Bind("buySellCode")
        public String buySellCode;
        @Bind("cashBalanceEffect")
        public String cashBalanceEffect;
        @Bind("cdscFee")
        public double cdscFee;
        public double commission;
        public String cusip;
        public String description;
        public String error;
        /**
         * One of only two Date fields in this record (the other is orderDateTime); every other
         * date-like value here is a String.
         */
        @Bind("executedDate")
        public Date executedDate;
        public double fees;
        @Bind("openClose")
        public String openClose;
        /**
         * The tag text starts with an uppercase "O", while the field name and every other tag in
         * the class start in lowercase.
         */
        @Bind("OptionExpirationDate")
        public String optionExpirationDate;
        @Bind("optionStrike")
        public double optionStrike;
        @Bind("optionType")
        public String optionType;
        @Bind("optionUnderlyingSymbol")
        public String optionUnderlyingSymbol;
        @Bind("orderDateTime")
        public Date orderDateTime;
        @Bind("orderNumber")
        public String orderNumber;
        @Bind("otherCharges")
        public double otherCharges;
        @Bind("parentChildIndicator")
        public String parentChildIndicator;
        public double price;
        public double quantity;
        @Bind("redemptionFee")
        public double redemptionFee;
        @Bind("sharesAfter")
        public double sharesAfter;
        @Bind("sharesBefore")
        public double sharesBefore;
        @Bind("splitRatio")
        public String splitRatio;
        /**
         * Used as the inner key of HistoryDO.subTypes, under the outer key held in type. The same
         * subtype code can mean different things under different types, for example "DD" under AR,
         * DV, EF and JN.
         */
        @Bind("subType")
        public String subType;
        public String symbol;
        @Bind("symbolDescription")
        public String symbolDescription;
        @Bind("transactionId")
        public String transactionId;
        /**
         * Used as the key into HistoryDO.types and as the outer key of HistoryDO.subTypes. This
         * class never checks that the value is one of the listed codes.
         */
        public String type;
        public String value;
    }

    static {
        // The static block runs once, at class initialization, before any static member can be
        // read from outside. The types entries and the subtype calls are independent, since
        // subtype never consults types. Every outer code passed to subtype below also appears in
        // types.
        HistoryDO.types.put("AD", "ACH Disbursement");
        HistoryDO.types.put("AR", "ACH Receipt");
        HistoryDO.types.put("CD", "Cash Disbursement");
        HistoryDO.types.put("CR", "Cash Receipt");
        HistoryDO.types.put("DV", "Dividend Receipt");
        HistoryDO.types.put("EF", "Electronic Funds");
        HistoryDO.types.put("JN", "Miscellaneous Journal Action");
        HistoryDO.types.put("MI", "Margin Interest");
        HistoryDO.types.put("MC", "Close Margin Calls/Maintenance Call");
        HistoryDO.types.put("RD", "Receive and Deliver");
        HistoryDO.types.put("TR", "Trade");
        HistoryDO.types.put("SM", "SMA Adjustment");
        HistoryDO.types.put("WI", "Wire Incoming");
        HistoryDO.types.put("WO", "Wire Out");
        // Each call puts one (type, subtype, description) triple into subTypes. The first call for
        // a type, such as this "AR", creates that type's inner map. Later calls with the same
        // type, such as "AR"/"DD" on the next line, reuse it. If a (type, subtype) pair were given
        // twice, the later description would replace the earlier one.
        HistoryDO.subtype("AR", "AR", "ACH In");
        HistoryDO.subtype("AR", "DD", "Direct Deposit");
        HistoryDO.subtype("CD", "AB", "Disbursement (Automatic Process)");
        HistoryDO.subtype("CD", "AC", "Disbursement (ACD Request)");
        HistoryDO.subtype("CD", "AM", "Cash Disbursement Alt Payee or Address");
        HistoryDO.subtype("CD", "AP", "Disbursement to Alternate Payee or Address");
        HistoryDO.subtype("CD", "CD", "Check (Manual Request)");
        HistoryDO.subtype("CD", "CK", "Check (Written against Brokerage Account)");
        HistoryDO.subtype("CD", "DC", "Debit Cards (against Brokerage Account)");
        HistoryDO.subtype("CD", "TO", "Account Transfer Out (via Check)");
        HistoryDO.subtype("CD", "TP", "Third Party");
        HistoryDO.subtype("CR", "BD", "Bank Draft Received");
        HistoryDO.subtype("CR", "BP", "Cash Receipt Bill Payments");
        HistoryDO.subtype("CR", "CH", "Credit Card Check Received");
        HistoryDO.subtype("CR", "CR", "Personal Check Receipt");
        HistoryDO.subtype("CR", "CU", "Currency (Cash) Received");
        HistoryDO.subtype("CR", "FF", "Foreign Funds Instrument");
        HistoryDO.subtype("CR", "FX", "Cash Receipt Via Fax");
        HistoryDO.subtype("CR", "GC", "Government Check Received");
        HistoryDO.subtype("CR", "LB", "Lock Box Receipt");
        HistoryDO.subtype("CR", "MO", "Money Order Received");
        HistoryDO.subtype("CR", "SC", "Cash Receipts Starter Check");
        HistoryDO.subtype("CR", "TC", "Travelers Check Received");
        HistoryDO.subtype("CR", "TI", "Account Transfer Incoming (via Check)");
        HistoryDO.subtype("CR", "TP", "Cash Receipts Third Party");
        // DV holds the largest set of income-related codes after JN. The two-letter subtype keys
        // here overlap with keys used under other types, for example "DC" also appears under CD
        // and "CL" under JN, which is why lookups need the type as well as the subtype.
        HistoryDO.subtype("DV", "AF", "ADR Fees");
        HistoryDO.subtype("DV", "CA", "Free Balance Interest Adjustment");
        HistoryDO.subtype("DV", "CF", "Contract Fee");
        HistoryDO.subtype("DV", "CL", "Cash in Lieu of Fractional Shares");
        HistoryDO.subtype("DV", "DC", "Return of Capital");
        HistoryDO.subtype("DV", "DD", "Cash Liquidation");
        HistoryDO.subtype("DV", "DE", "Non-Taxable Dividends");
        HistoryDO.subtype("DV", "DG", "Long Term Gain Distribution");
        HistoryDO.subtype("DV", "DN", "Non-Cash Liquidation Value");
        HistoryDO.subtype("DV", "DQ", "Qualified 5 Year Gain");
        HistoryDO.subtype("DV", "DS", "Short Term Capital Gains");
        HistoryDO.subtype("DV", "DX", "Investment Expense");
        HistoryDO.subtype("DV", "GN", "Section 1202 Gain");
        HistoryDO.subtype("DV", "IG", "US Treasury Interest");
        HistoryDO.subtype("DV", "IN", "Non-Taxable Interest");
        HistoryDO.subtype("DV", "IS", "Interest Income - Securities");
        HistoryDO.subtype("DV", "IX", "Investment Expense -- Interest");
        HistoryDO.subtype("DV", "MA", "Margin Interest Adjustment");
        HistoryDO.subtype("DV", "MF", "Management Fees");
        HistoryDO.subtype("DV", "NC", "Partnership Distribution");
        HistoryDO.subtype("DV", "ND", "Foreign Tax Withheld");
        HistoryDO.subtype("DV", "NI", "Foreign Interest Withholding");
        HistoryDO.subtype("DV", "NP", "Principal Credited");
        HistoryDO.subtype("DV", "OD", "Ordinary Dividend");
        HistoryDO.subtype("DV", "OI", "Other Income");
        HistoryDO.subtype("DV", "OX", "Investment Expense -- OID");
        HistoryDO.subtype("DV", "PI", "Price Improvement");
        HistoryDO.subtype("DV", "QF", "Qualified Dividend");
        HistoryDO.subtype("DV", "QI", "Qualified Interest Income Dividend");
        HistoryDO.subtype("DV", "RB", "Commission or Other Rebate");
        HistoryDO.subtype("DV", "RE", "Dividend Reinvestment");
        HistoryDO.subtype("DV", "RG", "28% Gain Distribution");
        HistoryDO.subtype("DV", "RI", "Industrial Royalties");
        HistoryDO.subtype("DV", "RM", "Motion Picture Royalties");
        HistoryDO.subtype("DV", "RO", "Other Royalties");
        HistoryDO.subtype("DV", "RP", "Short-term Real Property Gain");
        HistoryDO.subtype("DV", "RY", "Natural Resource Royalties");
        HistoryDO.subtype("DV", "SH", "Dividend Short Sale");
        HistoryDO.subtype("DV", "SI", "Short Credit Interest Adjustment");
        HistoryDO.subtype("DV", "SP", "Substitute Payment");
        HistoryDO.subtype("DV", "SR", "Sale of Rights");
        HistoryDO.subtype("DV", "SS", "Sale of Stock");
        HistoryDO.subtype("DV", "SW", "Sale of Warrants");
        HistoryDO.subtype("DV", "UR", "Unrecaptured 1250 Gain");
        // EF descriptions start with "In" or "Out", which gives the direction within the text
        // itself. No separate field records direction.
        HistoryDO.subtype("EF", "CI", "In Incoming ACH (Customer initiated at the Bank - push)");
        HistoryDO.subtype("EF", "DD", "In Direct Deposit");
        HistoryDO.subtype("EF", "FI", "In Client Requested Electronic Funding Receipt (Funds NOW)");
        HistoryDO.subtype("EF", "FO", "Out Client Requested Electronic Funding Disbursement (Funds NOW)");
        HistoryDO.subtype("EF", "NA", "In Electronic New Account Funding");
        HistoryDO.subtype("EF", "RF", "In Recurring Electronic Transfer Funding");
        HistoryDO.subtype("JN", "AD", "Accrued Dividend or Interest Payment");
        HistoryDO.subtype("JN", "AF", "Alternate Address or Payee Fee");
        HistoryDO.subtype("JN", "AP", "Appraisal or Dissenters Fee");
        HistoryDO.subtype("JN", "AR", "ACH Return Fee");
        HistoryDO.subtype("JN", "AV", "Amerivest Maintenance Fee");
        HistoryDO.subtype("JN", "BC", "Debit Client for Bounced Check");
        HistoryDO.subtype("JN", "BD", "Beneficiary Distribution Fee");
        HistoryDO.subtype("JN", "BI", "Bond Interest Payment");
        HistoryDO.subtype("JN", "BN", "B-Notice Withholding Fee");
        HistoryDO.subtype("JN", "BP", "Bankruptcy Distribution Payment");
        HistoryDO.subtype("JN", "BW", "Backup Withholding (W-9)");
        HistoryDO.subtype("JN", "CA", "Commission Adjustment");
        HistoryDO.subtype("JN", "CB", "Credit Back Pre-Paid Trades");
        HistoryDO.subtype("JN", "CD", "Option Cash Distribution");
        HistoryDO.subtype("JN", "CF", "Roth Conversion Fee");
        HistoryDO.subtype("JN", "CL", "Cash in Lieu Payment");
        HistoryDO.subtype("JN", "CR", "Charge Refunding Fee for Pre-Paid Trades");
        HistoryDO.subtype("JN", "DC", "Craft Copy Request Fee");
        HistoryDO.subtype("JN", "DD", "ACH Direct Deposits");
        HistoryDO.subtype("JN", "DF", "Roth Distribution Fee");
        HistoryDO.subtype("JN", "DP", "Distribution Payment");
        HistoryDO.subtype("JN", "DR", "Reorganization Deposit Fee");
        HistoryDO.subtype("JN", "DS", "Short Term Capital Gains");
        HistoryDO.subtype("JN", "DT", "DWAC Fee");
        HistoryDO.subtype("JN", "DV", "Duplicate 1099 Fee");
        HistoryDO.subtype("JN", "DW", "Cash Movement of ESPP transaction");
        HistoryDO.subtype("JN", "EF", "Early Settlement Fee");
        HistoryDO.subtype("JN", "EP", "Early Payment Fee");
        HistoryDO.subtype("JN", "ER", "EF Return Fee");
        HistoryDO.subtype("JN", "ES", "Monetary Escheatment");
        HistoryDO.subtype("JN", "FD", "Returned Draft Fee");
        HistoryDO.subtype("JN", "FE", "Account Transfer Out Fee");
        HistoryDO.subtype("JN", "FN", "Failed Statement Notification Fee");
        HistoryDO.subtype("JN", "FS", "Foreign Security Fee");
        HistoryDO.subtype("JN", "FT", "Free Trade");
        HistoryDO.subtype("JN", "FW", "Federal Withholding on IRA Distributions");
        HistoryDO.subtype("JN", "GL", "Transaction between two GL Accounts");
        HistoryDO.subtype("JN", "IA", "Intra-account Transfer");
        HistoryDO.subtype("JN", "IF", "Inactivity Fee");
        HistoryDO.subtype("JN", "IP", "Interest Payment");
        HistoryDO.subtype("JN", "IR", "Recharacterization Fee");
        HistoryDO.subtype("JN", "IT", "Internal Transfer of Cash");
        HistoryDO.subtype("JN", "IW", "International Wire Fee");
        HistoryDO.subtype("JN", "JN", "Miscellaneous Journal Entry");
        HistoryDO.subtype("JN", "LA", "LP Annual Fee");
        HistoryDO.subtype("JN", "LF", "Legal Fee");
        HistoryDO.subtype("JN", "LP", "Late Payment Fee");
        HistoryDO.subtype("JN", "LQ", "Liquidation Payment");
        HistoryDO.subtype("JN", "LR", "LP Review Fee");
        HistoryDO.subtype("JN", "LT", "LP Transfer In Fee");
        HistoryDO.subtype("JN", "MF", "Mandatory Reorganization Fee");
        HistoryDO.subtype("JN", "MI", "Mortgage Interest");
        HistoryDO.subtype("JN", "MK", "Mark to the Market");
        HistoryDO.subtype("JN", "MM", "Money Market Movement");
        HistoryDO.subtype("JN", "MO", "Mortgage Principal");
        HistoryDO.subtype("JN", "MP", "Mandatory Reorg Payment");
        HistoryDO.subtype("JN", "NF", "Management Fee");
        HistoryDO.subtype("JN", "ON", "Overnight Fee");
        HistoryDO.subtype("JN", "OR", "Wire Out Returns");
        HistoryDO.subtype("JN", "PC", "Paper Confirmation Fee");
        HistoryDO.subtype("JN", "PD", "Premature Distribution Fee");
        HistoryDO.subtype("JN", "PF", "Reorganization Processing Fee");
        HistoryDO.subtype("JN", "PI", "Preferred Stock \u2013 Interest Payment");
        HistoryDO.subtype("JN", "PM", "Money Market Purchase");
        HistoryDO.subtype("JN", "PP", "Purchase Pre-Paid Trades");
        HistoryDO.subtype("JN", "PR", "Promotions");
        HistoryDO.subtype("JN", "PS", "Paper Statement Fee");
        HistoryDO.subtype("JN", "QM", "Quarterly Maintenance Fee");
        HistoryDO.subtype("JN", "QW", "Quarterly Maintenance Fee Write Off");
        HistoryDO.subtype("JN", "RA", "ACH Returns");
        HistoryDO.subtype("JN", "RB", "Rebate");
        HistoryDO.subtype("JN", "RC", "Return Check Fee");
        HistoryDO.subtype("JN", "RD", "Redemption");
        HistoryDO.subtype("JN", "RE", "Removal of Excess Fee");
        HistoryDO.subtype("JN", "RF", "IRA Termination Fee");
        HistoryDO.subtype("JN", "RI", "Wire in Returns");
        HistoryDO.subtype("JN", "RJ", "DTC Reject Fee");
        HistoryDO.subtype("JN", "RM", "Money Market Redemption");
        HistoryDO.subtype("JN", "RO", "Check Reorder Fee");
        HistoryDO.subtype("JN", "RP", "Realize Pre-Paid Trades as Revenue");
        HistoryDO.subtype("JN", "RQ", "Real Time Quote Fee");
        HistoryDO.subtype("JN", "RR", "Refund from Reorganization");
        HistoryDO.subtype("JN", "RS", "Restricted Stock Fee");
        HistoryDO.subtype("JN", "RT", "Reg T Extension Fee");
        HistoryDO.subtype("JN", "RW", "Reorg Withdrawal Fee");
        HistoryDO.subtype("JN", "SF", "Software Fee");
        HistoryDO.subtype("JN", "SL", "Sellout Fee");
        HistoryDO.subtype("JN", "SO", "ESOP Fee");
        HistoryDO.subtype("JN", "SP", "Stop Payment on Distribution");
        HistoryDO.subtype("JN", "SR", "Voluntary - Rights Subscription Fee");
        HistoryDO.subtype("JN", "SS", "Subscription Service Charge");
        HistoryDO.subtype("JN", "ST", "Stop Payment Fee");
        HistoryDO.subtype("JN", "SW", "State Withholding on IRA Distributions");
        HistoryDO.subtype("JN", "TC", "Security Transfer Fee");
        HistoryDO.subtype("JN", "TD", "TOD Fee");
        HistoryDO.subtype("JN", "TI", "Cash Movement of Incoming Account Transfer");
        HistoryDO.subtype("JN", "TO", "Cash Movement of Outgoing Account Transfer");
        HistoryDO.subtype("JN", "TP", "Third Party");
        // A literal "{none identified}" is stored as the description, so a lookup for JN/TR
        // returns this text rather than null. RD/TP, TR/DM, TR/TA and WO/TP are stored the same
        // way.
        HistoryDO.subtype("JN", "TR", "{none identified}");
        HistoryDO.subtype("JN", "TT", "Cash Movement of DVP transaction");
        HistoryDO.subtype("JN", "TW", "12B-1 Fees");
        HistoryDO.subtype("JN", "UI", "UIT - Interest Payment");
        HistoryDO.subtype("JN", "VC", "Void Check");
        HistoryDO.subtype("JN", "VD", "Verification of Deposit Fee");
        HistoryDO.subtype("JN", "VF", "Voluntary Fee");
        HistoryDO.subtype("JN", "VP", "Voluntary - Reorganization Payment");
        HistoryDO.subtype("JN", "VR", "Voluntary - Reorganization Withdrawal Fee");
        HistoryDO.subtype("JN", "WB", "Account Write Off - Bankruptcy");
        HistoryDO.subtype("JN", "WC", "Wire Charge (Fee)");
        HistoryDO.subtype("JN", "WD", "Wells Fargo ACH Direct Deposits");
        HistoryDO.subtype("JN", "WE", "Voluntary - Warrant Exercise Fee");
        HistoryDO.subtype("JN", "WF", "W-8 Withholding");
        HistoryDO.subtype("JN", "WI", "Wired From Suspense Account to Client");
        HistoryDO.subtype("JN", "WO", "Account Write Off");
        HistoryDO.subtype("JN", "WT", "Outgoing wires to 401K customers");
        HistoryDO.subtype("JN", "XC", "Tax Correction Fee");
        HistoryDO.subtype("JN", "ZA", "NRA Withholding - Ordinary Income");
        HistoryDO.subtype("JN", "ZB", "NRA Withholding - Partnership Distribution");
        HistoryDO.subtype("JN", "ZC", "NRA Withholding - REIT Capital Gains");
        HistoryDO.subtype("JN", "ZD", "NRA Withholding - Substitute Payment");
        HistoryDO.subtype("JN", "ZE", "NRA Withholding - Resource Royalties");
        HistoryDO.subtype("JN", "ZF", "NRA Withholding - Industrial Royalties");
        HistoryDO.subtype("JN", "ZG", "NRA Withholding - Copyright Royalties");
        HistoryDO.subtype("JN", "ZH", "NRA Withholding - Other Royalties");
        // RD subtypes: several codes share a description, for example PF and PR both map to
        // "Pre-refunding". They remain separate keys, and neither replaces the other.
        HistoryDO.subtype("RD", "AT", "Transfer Request Entries");
        HistoryDO.subtype("RD", "BD", "Bankruptcy Distribution");
        HistoryDO.subtype("RD", "CA", "Recapitalization");
        HistoryDO.subtype("RD", "CC", "Mandatory - Cusip Change");
        HistoryDO.subtype("RD", "CL", "Reclassification");
        HistoryDO.subtype("RD", "CV", "Voluntary - Conversion Offer");
        HistoryDO.subtype("RD", "DA", "Voluntary - Dutch Auction");
        HistoryDO.subtype("RD", "DM", "Default Mandatory");
        HistoryDO.subtype("RD", "DR", "Move Position due to Reorganization");
        HistoryDO.subtype("RD", "DW", "Security movement for ESPP transaction");
        HistoryDO.subtype("RD", "EM", "Voluntary - Election Merger");
        HistoryDO.subtype("RD", "EO", "Voluntary - Exchange Offer");
        HistoryDO.subtype("RD", "ER", "Removal of Expired Rights");
        HistoryDO.subtype("RD", "ES", "Security Escheatment");
        HistoryDO.subtype("RD", "EW", "Removal of Expired Warrants");
        HistoryDO.subtype("RD", "EX", "Mandatory - Exchange");
        HistoryDO.subtype("RD", "FS", "Mandatory - Forward Split");
        HistoryDO.subtype("RD", "HS", "Movement involving Hard Seg location code 80");
        HistoryDO.subtype("RD", "IA", "Internal Transfer between location codes");
        HistoryDO.subtype("RD", "IT", "Internal Transfer between accounts or account types");
        HistoryDO.subtype("RD", "LC", "Leap Conversion");
        HistoryDO.subtype("RD", "LG", "Deposit of Non-Negotiable Securities");
        HistoryDO.subtype("RD", "MA", "Option Position Change");
        HistoryDO.subtype("RD", "MC", "Share Class Conversion");
        HistoryDO.subtype("RD", "MM", "Money Market Movement");
        HistoryDO.subtype("RD", "MR", "Mandatory - Rounding");
        HistoryDO.subtype("RD", "NA", "Option Name Change");
        HistoryDO.subtype("RD", "NC", "Mandatory - Name Change");
        HistoryDO.subtype("RD", "NP", "Non Pre-refunding");
        HistoryDO.subtype("RD", "NS", "Non-Taxable Spin off/Liquidation Distribution");
        HistoryDO.subtype("RD", "OA", "Removal of Option due to assignment");
        HistoryDO.subtype("RD", "OE", "Removal of Option due to exercise");
        HistoryDO.subtype("RD", "OL", "Voluntary - Odd Lot Offer");
        HistoryDO.subtype("RD", "OX", "Removal of Option due to expiration");
        HistoryDO.subtype("RD", "PC", "Move Position Due to Partial Call");
        HistoryDO.subtype("RD", "PD", "Physical Deposit of Negotiable Securities");
        HistoryDO.subtype("RD", "PF", "Pre-refunding");
        HistoryDO.subtype("RD", "PL", "Partial Call Lottery");
        HistoryDO.subtype("RD", "PM", "Money Market Purchase");
        HistoryDO.subtype("RD", "PO", "Remove Paid Out Securities");
        HistoryDO.subtype("RD", "PR", "Pre-refunding");
        HistoryDO.subtype("RD", "RC", "Option Reorganization/Corporate Action");
        HistoryDO.subtype("RD", "RD", "Redemption");
        HistoryDO.subtype("RD", "RE", "Option Right Expiration");
        HistoryDO.subtype("RD", "RM", "Money Market Redemption");
        HistoryDO.subtype("RD", "RN", "Option Right Distribution");
        HistoryDO.subtype("RD", "RO", "Voluntary - Rights Oversubscription");
        HistoryDO.subtype("RD", "RP", "Remove Position Per Client Request");
        HistoryDO.subtype("RD", "RS", "Mandatory Reverse Split");
        HistoryDO.subtype("RD", "RT", "Voluntary - Rights Subscription");
        HistoryDO.subtype("RD", "SA", "Scheme of Arrangement");
        HistoryDO.subtype("RD", "SD", "Stock Dividend");
        HistoryDO.subtype("RD", "SE", "Option Even Split Reorganization");
        HistoryDO.subtype("RD", "SN", "Option Spin Off");
        HistoryDO.subtype("RD", "SO", "Option Odd Split Reorganization");
        HistoryDO.subtype("RD", "SP", "Stock Split");
        HistoryDO.subtype("RD", "SU", "Rights Subscription");
        HistoryDO.subtype("RD", "TD", "Voluntary - Tender Offer");
        HistoryDO.subtype("RD", "TI", "Transfer of Security or Option In");
        HistoryDO.subtype("RD", "TO", "Transfer of Security or Option Out");
        HistoryDO.subtype("RD", "TP", "{none identified}");
        HistoryDO.subtype("RD", "TR", "Dividend Reinvestment (Shares)");
        HistoryDO.subtype("RD", "TS", "Taxable Spin off/Stock Dividend");
        HistoryDO.subtype("RD", "TT", "Security movement for DVP transaction");
        HistoryDO.subtype("RD", "US", "Mandatory - Unit Separation");
        HistoryDO.subtype("RD", "WE", "Voluntary - Warrant Exercise");
        HistoryDO.subtype("RD", "WS", "Removal of Worthless Securities");
        HistoryDO.subtype("RD", "ZI", "Transfer of Security in Safekeeping");
        HistoryDO.subtype("RD", "ZO", "Transfer of Security Out Safekeeping");
        // TR subtypes: OP and VO both map to "Voluntary - Odd Lot Tender Payment" as distinct
        // keys, so code that only compares descriptions cannot tell them apart.
        HistoryDO.subtype("TR", "AT", "Mandatory - ADR Termination");
        HistoryDO.subtype("TR", "BY", "Buy Trade");
        HistoryDO.subtype("TR", "CM", "Mandatory - Cash Merger");
        HistoryDO.subtype("TR", "CS", "Close Short Position");
        HistoryDO.subtype("TR", "DM", "{none identified}");
        HistoryDO.subtype("TR", "DP", "Voluntary - Dutch Auction Payment");
        HistoryDO.subtype("TR", "DR", "Dividend Reinvest");
        HistoryDO.subtype("TR", "DT", "DWAC Fee");
        HistoryDO.subtype("TR", "FC", "Bonds - Full Call");
        HistoryDO.subtype("TR", "LP", "Mandatory - Liquidation Payment");
        HistoryDO.subtype("TR", "MA", "Bonds - Maturity");
        HistoryDO.subtype("TR", "OA", "Option Assignment");
        HistoryDO.subtype("TR", "OE", "Option Exercise");
        HistoryDO.subtype("TR", "OP", "Voluntary - Odd Lot Tender Payment");
        HistoryDO.subtype("TR", "PC", "Bonds - Partial Call");
        HistoryDO.subtype("TR", "PO", "Voluntary - Odd Lot Purchase Payment");
        HistoryDO.subtype("TR", "RE", "Bonds - Redemption");
        HistoryDO.subtype("TR", "RR", "Redemption of Rights");
        HistoryDO.subtype("TR", "RW", "Redemption of Warrants");
        HistoryDO.subtype("TR", "SL", "Sell Trade");
        HistoryDO.subtype("TR", "SS", "Short Sale");
        HistoryDO.subtype("TR", "TA", "{none identified}");
        HistoryDO.subtype("TR", "TC", "Trade Correction");
        HistoryDO.subtype("TR", "TO", "Voluntary - Tender Payment");
        HistoryDO.subtype("TR", "UB", "UIT Rollover - Buy");
        HistoryDO.subtype("TR", "US", "UIT Rollover - Sell");
        HistoryDO.subtype("TR", "UT", "Voluntary - UIT Termination");
        HistoryDO.subtype("TR", "VO", "Voluntary - Odd Lot Tender Payment");
        HistoryDO.subtype("TR", "WI", "When Issued Security");
        // WI has a single inner entry whose subtype code equals its type code, so the lookup is
        // subTypes.get("WI").get("WI").
        HistoryDO.subtype("WI", "WI", "Wire Incoming");
        HistoryDO.subtype("WO", "AC", "Wire Outgoing (ACD Wire Disbursements)");
        HistoryDO.subtype("WO", "IW", "International Wire");
        HistoryDO.subtype("WO", "TP", "{none identified}");
        HistoryDO.subtype("WO", "WO", "Wire Outgoing (Non ACD Wire Disbursements)");
    }

    /**
     * Get-or-create insert into the two-level table. It looks up the inner map for type, creates
     * and registers an empty one if none exists, and then stores description under subtype. It is
     * private and called only from the static initializer, so it runs during class initialization.
     * The parameter named subtype has the same name as the method, which Java permits because
     * methods and variables live in separate namespaces.
     */
    private static void subtype(String type, String subtype, String description) {
        // A null result here means this is the first entry for type. HashMap.get cannot tell an
        // absent key from a key mapped to null, but this method never stores null as an inner map.
        HashMap<String, String> subType = HistoryDO.subTypes.get(type);
        if (subType == null) {
            // The new inner map must be put into subTypes before it is filled. The put on the next
            // line registers it, and the final put then writes into the same object the outer map
            // holds.
            subType = new HashMap<String, String>();
            HistoryDO.subTypes.put(type, subType);
        }
        // HashMap.put replaces any description already stored under this subtype code for the same
        // type. It leaves entries under other types untouched, even when they use the same subtype
        // code.
        subType.put(subtype, description);
    }
}
