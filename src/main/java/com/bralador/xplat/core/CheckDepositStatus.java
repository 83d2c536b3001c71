/*
 * Immutable record of a check deposit's processing state: two flags for completion and exception,
 * plus four non-null strings that describe the result and the processor's codes. writeToParcel
 * writes the six fields in a fixed order, and CREATOR rebuilds an instance by reading them back in
 * that same order. Adding or reordering a field means changing both places together. The getters
 * return the stored values as they are.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class CheckDepositStatus
        implements Parcelable {
    /**
     * All four strings are marked non-null, but the constructor stores every argument as given
     * without checking it.
     */
    public CheckDepositStatus(
            final boolean isComplete,
            final boolean hasException,
            @Nonnull
            final String desc,
            @Nonnull
            final String processorId,
            @Nonnull
            final String processorReturnCode,
            @Nonnull
            final String additionalData) {
        super();

        this.isComplete = isComplete;
        this.hasException = hasException;
        this.desc = desc;
        this.processorId = processorId;
        this.processorReturnCode = processorReturnCode;
        this.additionalData = additionalData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Booleans are written as ints, 1 for true and 0 for false.
        out.writeInt(this.isComplete ? 1 : 0);
        out.writeInt(this.hasException ? 1 : 0);
        out.writeString(this.desc);
        out.writeString(this.processorId);
        out.writeString(this.processorReturnCode);
        out.writeString(this.additionalData);
    }

    public static final Creator<CheckDepositStatus> CREATOR = new Creator<CheckDepositStatus>() {
        @Override
        public CheckDepositStatus createFromParcel(final Parcel in) {
            // Each flag is read as a byte, and any non-zero value counts as true.
            final boolean isComplete = in.readByte() != 0;
            final boolean hasException = in.readByte() != 0;
            // The strings come back in write order: desc, processorId, processorReturnCode, then
            // additionalData.
            final String desc = in.readString();
            final String processorId = in.readString();
            final String processorReturnCode = in.readString();
            final String additionalData = in.readString();

            return new CheckDepositStatus(isComplete, hasException, desc, processorId, processorReturnCode, additionalData);
        }

        public CheckDepositStatus[] newArray(final int size) {
            return new CheckDepositStatus[size];
        }
    };

    final boolean isComplete;

    final boolean hasException;

    @Nonnull
    final String desc;

    @Nonnull
    final String processorId;

    @Nonnull
    final String processorReturnCode;

    @Nonnull
    final String additionalData;

    public boolean getIsComplete() {
        return this.isComplete;
    }

    public boolean getHasException() {
        return this.hasException;
    }

    @Nonnull
    public String getDesc() {
        return this.desc;
    }

    @Nonnull
    public String getProcessorId() {
        return this.processorId;
    }

    @Nonnull
    public String getProcessorReturnCode() {
        return this.processorReturnCode;
    }

    @Nonnull
    public String getAdditionalData() {
        return this.additionalData;
    }

    @Override
    public String toString() {
        return "CheckDepositStatus{isComplete=" + this.isComplete + ",hasException=" + this.hasException + ",desc=" + this.desc + ",processorId=" + this.processorId + ",processorReturnCode=" + this.processorReturnCode + ",additionalData=" + this.additionalData + "}";
    }
}
