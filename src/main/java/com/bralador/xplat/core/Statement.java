/*
 * Immutable description of one account statement document: account, three required dates,
 * identifiers and form descriptors, and an optional title and date range. The Parcelable pair
 * writes the account number, the three dates as epoch milliseconds and five required strings, then
 * each optional string behind a presence byte. CREATOR reads the same sequence and passes the
 * values to the constructor in that order. Changing the order of any write means changing the
 * matching read, or fields land in the wrong slots.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 Key properties of a Statement item
*/
public final class Statement implements Parcelable
{
    final String accountNumber;
    final Date startDate;
    final Date endDate;
    final Date docDate;
    /**
     * StatementsApi.getDocumentFile takes an account number, document id and format as strings,
     * the same three strings this record holds.
     */
    final String documentId;
    final String category;
    final String formDescription;
    final String formStatus;
    final String format;
    /**
     * statementTitle and dateRange are the only nullable fields; their getters are marked
     * CheckForNull and the parcel code guards them.
     */
    final String statementTitle;
    final String dateRange;

    public Statement(@Nonnull String accountNumber,
                     @Nonnull Date startDate,
                     @Nonnull Date endDate,
                     @Nonnull Date docDate,
                     @Nonnull String documentId,
                     @Nonnull String category,
                     @Nonnull String formDescription,
                     @Nonnull String formStatus,
                     @Nonnull String format,
                     @CheckForNull String statementTitle,
                     @CheckForNull String dateRange)
    {
        this.accountNumber = accountNumber;
        this.startDate = startDate;
        this.endDate = endDate;
        this.docDate = docDate;
        this.documentId = documentId;
        this.category = category;
        this.formDescription = formDescription;
        this.formStatus = formStatus;
        this.format = format;
        this.statementTitle = statementTitle;
        // Strings and dates are stored by reference; Date is mutable, so a caller changing a
        // passed Date also changes this record.
        this.dateRange = dateRange;
    }

    @Nonnull public String getAccountNumber()
    {
        return accountNumber;
    }

    @Nonnull public Date getStartDate()
    {
        return startDate;
    }

    @Nonnull public Date getEndDate()
    {
        return endDate;
    }

    @Nonnull public Date getDocDate()
    {
        return docDate;
    }

    @Nonnull public String getDocumentId()
    {
        return documentId;
    }

    @Nonnull public String getCategory()
    {
        return category;
    }

    @Nonnull public String getFormDescription()
    {
        return formDescription;
    }

    @Nonnull public String getFormStatus()
    {
        return formStatus;
    }

    @Nonnull public String getFormat()
    {
        return format;
    }

    @CheckForNull public String getStatementTitle()
    {
        return statementTitle;
    }

    @CheckForNull public String getDateRange()
    {
        return dateRange;
    }

    @Override
    public String toString()
    {
        return "Statement{" +
                "accountNumber=" + accountNumber +
                ",startDate=" + startDate +
                ",endDate=" + endDate +
                ",docDate=" + docDate +
                ",documentId=" + documentId +
                ",category=" + category +
                ",formDescription=" + formDescription +
                ",formStatus=" + formStatus +
                ",format=" + format +
                ",statementTitle=" + statementTitle +
                ",dateRange=" + dateRange +
                '}';
    }

    // Begin Parcelable support
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountNumber);
        // Each required Date is written as getTime() milliseconds, so a null start, end or
        // document date throws NullPointerException before the write.
        dest.writeLong(startDate.getTime());
        dest.writeLong(endDate.getTime());
        dest.writeLong(docDate.getTime());
        dest.writeString(documentId);
        dest.writeString(category);
        dest.writeString(formDescription);
        dest.writeString(formStatus);
        dest.writeString(format);
        // Presence byte 0 means no string follows and 1 means the string follows. A statement
        // without a title but with a range writes 0, then 1 and the range.
        if (statementTitle == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeString(statementTitle);
        }
        if (dateRange == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeString(dateRange);
        }
    }

    public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator<Statement>() {
        public Statement createFromParcel(Parcel in) {
            String accountNumber = in.readString();
            // Rebuilds each date from its millisecond value, giving a new Date equal to the
            // written one but not the same object.
            Date startDate = new Date(in.readLong());
            Date endDate = new Date(in.readLong());
            Date docDate = new Date(in.readLong());
            String documentId = in.readString();
            String category = in.readString();
            String formDescription = in.readString();
            String formStatus = in.readString();
            String format = in.readString();
            String statementTitle;
            // Any byte but 1 is treated as absent and no string is read, so the following presence
            // byte stays in place.
            if (in.readByte() == 1) {
                statementTitle = in.readString();
            } else {
                statementTitle = null;
            }
            String dateRange;
            if (in.readByte() == 1) {
                dateRange = in.readString();
            } else {
                dateRange = null;
            }
            return new Statement(accountNumber, startDate, endDate, docDate, documentId, category,
                    formDescription, formStatus, format, statementTitle, dateRange);
        }

        public Statement[] newArray(int size) {
            return new Statement[size];
        }
    };
    // End Parcelable support
}
