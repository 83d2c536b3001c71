package com.bralador.xplat.core;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/** Contains information about a specific account necessary to verify that account's eligibility for RDC services.
 */
public final class RdcInfo implements android.os.Parcelable {

    /**REQUIRED: Encrypted Account number
Value is required to retrieve information from the analysis end point.*/
    final String accountId;

    /**REQUIRED: Total Check Count
Sum total of all checks that have not yet been approved for deposit.*/
    final long totalCheckCount;

    /**REQUIRED: Total Check Amount
Sum total value of all checks being deposited.*/
    final double totalCheckAmount;

    /**REQUIRED: Maximum Check Count
The maximum number of checks which may be deposited in a given instance of RDC.*/
    final long maxCount;

    /**REQUIRED: Maximum Check Amount
The maximum value of a single check which may be deposited.*/
    final double maxAmount;

    /**REQUIRED: Maximum Account Rollover
The maximum in excess amount which may be deposited into the account.*/
    final double maxRolloverAmount;

    /**REQUIRED: Eligible
A boolean used to determine whether or not an individual may be approved for RDC.*/
    final boolean isEligible;

    /**REQUIRED: Account Type
The EVC case types which might be relevant to a specific account.*/
    final String accountType;

    /**REQUIRED: IRA
A boolean indicating whether or not the user should be asked as to whether or not they would like the deposit to be a tax-deferred contribution.*/
    final boolean isIra;

    /**REQUIRED: Contribution Types
Accepted types of IRA contributions.*/
    final ArrayList<IraContributionType> iraContributions;

    /**REQUIRED: Eligibility Messages
Major, minor, and contextual messages which might be used to describe the circumstances surrounding a request.*/
    final ArrayList<EligibilityMessage> eligibilityMessages;

    /**
     * Stores the arguments as given, with no validation, so negative counts or amounts are
     * accepted. Both lists are kept by reference.
     */
    public RdcInfo(
            @Nonnull String accountId,
            long totalCheckCount,
            double totalCheckAmount,
            long maxCount,
            double maxAmount,
            double maxRolloverAmount,
            boolean isEligible,
            @Nonnull String accountType,
            boolean isIra,
            @Nonnull ArrayList<IraContributionType> iraContributions,
            @Nonnull ArrayList<EligibilityMessage> eligibilityMessages) {
        this.accountId = accountId;
        this.totalCheckCount = totalCheckCount;
        this.totalCheckAmount = totalCheckAmount;
        this.maxCount = maxCount;
        this.maxAmount = maxAmount;
        this.maxRolloverAmount = maxRolloverAmount;
        this.isEligible = isEligible;
        this.accountType = accountType;
        this.isIra = isIra;
        this.iraContributions = iraContributions;
        this.eligibilityMessages = eligibilityMessages;
    }

    @Nonnull
    public String getAccountId() {
        return accountId;
    }

    public long getTotalCheckCount() {
        return totalCheckCount;
    }

    public double getTotalCheckAmount() {
        return totalCheckAmount;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public double getMaxRolloverAmount() {
        return maxRolloverAmount;
    }

    public boolean getIsEligible() {
        return isEligible;
    }

    @Nonnull
    public String getAccountType() {
        return accountType;
    }

    public boolean getIsIra() {
        return isIra;
    }

    @Nonnull
    public ArrayList<IraContributionType> getIraContributions() {
        // Returns the stored list itself, so edits by the caller change this object's contents.
        return iraContributions;
    }

    @Nonnull
    public ArrayList<EligibilityMessage> getEligibilityMessages() {
        return eligibilityMessages;
    }

    @Override
    public String toString() {
        return "RdcInfo{"
                + "accountId=" + accountId
                + ",totalCheckCount=" + totalCheckCount
                + ",totalCheckAmount=" + totalCheckAmount
                + ",maxCount=" + maxCount
                + ",maxAmount=" + maxAmount
                + ",maxRolloverAmount=" + maxRolloverAmount
                + ",isEligible=" + isEligible
                + ",accountType=" + accountType
                + ",isIra=" + isIra
                + ",iraContributions=" + iraContributions
                + ",eligibilityMessages=" + eligibilityMessages
                + "}";
    }

    /**
     * Android Parcelable requires this exact name. It rebuilds an RdcInfo from a parcel written by
     * writeToParcel.
     */
    public static final android.os.Parcelable.Creator<RdcInfo> CREATOR
        = new android.os.Parcelable.Creator<RdcInfo>() {
            @Override
            public RdcInfo createFromParcel(android.os.Parcel in) {
                // Fields must be read in exactly the order writeToParcel writes them. A parcel
                // carries no field names, so reordering either side shifts every later value.
                String _accountId;
                _accountId = in.readString();

                long _totalCheckCount;
                // Counts travel as 64-bit longs and amounts as doubles. The reader must use the
                // same widths or every later offset drifts.
                _totalCheckCount = in.readLong();

                double _totalCheckAmount;
                _totalCheckAmount = in.readDouble();

                long _maxCount;
                _maxCount = in.readLong();

                double _maxAmount;
                _maxAmount = in.readDouble();

                double _maxRolloverAmount;
                _maxRolloverAmount = in.readDouble();

                boolean _isEligible;
                _isEligible = in.readByte() != 0;

                String _accountType;
                _accountType = in.readString();

                boolean _isIra;
                _isIra = in.readByte() != 0;

                // Each list is read into a fresh ArrayList, so a list written empty comes back
                // empty, not null.
                ArrayList<IraContributionType> _iraContributions;
                _iraContributions = new ArrayList<IraContributionType>();
                in.readList(_iraContributions, RdcInfo.class.getClassLoader());

                ArrayList<EligibilityMessage> _eligibilityMessages;
                _eligibilityMessages = new ArrayList<EligibilityMessage>();
                in.readList(_eligibilityMessages, RdcInfo.class.getClassLoader());

                return new RdcInfo(_accountId, _totalCheckCount, _totalCheckAmount, _maxCount, _maxAmount, _maxRolloverAmount, _isEligible, _accountType, _isIra, _iraContributions, _eligibilityMessages);
            }

            @Override
            public RdcInfo[] newArray(int size) {
                return new RdcInfo[size];
            }
    };

    /**
     * Zero means no file descriptors are carried in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order defines the parcel layout: accountId, counts and amounts, the flags and
     * accountType, then the two lists. createFromParcel must match it.
     */
    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeString(accountId);
        out.writeLong(totalCheckCount);
        out.writeDouble(totalCheckAmount);
        out.writeLong(maxCount);
        out.writeDouble(maxAmount);
        out.writeDouble(maxRolloverAmount);
        out.writeInt(isEligible ? 1 : 0);
        out.writeString(accountType);
        out.writeInt(isIra ? 1 : 0);
        out.writeList(iraContributions);
        out.writeList(eligibilityMessages);
    }
}
