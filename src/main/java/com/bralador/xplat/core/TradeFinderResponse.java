/*
 * Response of a trade-finder call that carries an ErrorResponse and a list of strategy chain
 * nodes, either of which may be null. When parcelling, each nullable field is preceded by a
 * presence byte, 1 when present and 0 when null, and the value follows only when present.
 * createFromParcel reads each byte and reads the value only when the byte is 1.
 */
package com.bralador.xplat.core;

import javax.annotation.CheckForNull;

public final class TradeFinderResponse implements android.os.Parcelable {
    final ErrorResponse error;

    /**
     * The getter hands back this same list instance, so callers that modify it change the
     * response's contents.
     */
    final java.util.ArrayList<StrategyChainNode> strategyChainList;

    public TradeFinderResponse(@CheckForNull ErrorResponse error,
                               @CheckForNull java.util.ArrayList<StrategyChainNode> strategyChainList) {

        this.error = error;
        this.strategyChainList = strategyChainList;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public java.util.ArrayList<StrategyChainNode> getStrategyChainList() {
        return strategyChainList;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TradeFinderResponse{")
                .append("error=").append(error)
                .append(",strategyChainList=").append(strategyChainList)
                .append('}')
                .toString();
    }

    public static final Creator<TradeFinderResponse> CREATOR = new Creator<TradeFinderResponse>() {
        @Override
        public TradeFinderResponse createFromParcel(android.os.Parcel in) {
            ErrorResponse error;
            java.util.ArrayList<StrategyChainNode> strategyChainList;

            // Any byte other than 1 counts as absent, and then nothing more is read for that
            // field, so the next read is the list's flag.
            byte flag0 = in.readByte();
            error = (flag0 == 1) ? (ErrorResponse) in.readParcelable(ErrorResponse.class.getClassLoader()) : null;

            byte flag1 = in.readByte();
            // The list is created only when present, so a null list comes back as null rather than
            // empty; for example, bytes 0 and 1 followed by a two-element list give a null error
            // and a two-node list.
            strategyChainList = (flag1 == 1) ? new java.util.ArrayList<>() : null;
            if (strategyChainList != null) {

                in.readList(strategyChainList, StrategyChainNode.class.getClassLoader());
            }

            return new TradeFinderResponse(
                    error,
                    strategyChainList);
        }

        @Override
        public TradeFinderResponse[] newArray(int size) {
            return new TradeFinderResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The presence byte is written even for null, so the stream keeps one byte per field and
        // the reader stays in step.
        dest.writeByte((byte) ((error == null) ? 0 : 1));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }

        dest.writeByte((byte) ((strategyChainList == null) ? 0 : 1));
        if (strategyChainList != null) {
            // writeList stores each element with its type, so every StrategyChainNode must be a
            // type Parcel can write, and the reader resolves elements through StrategyChainNode's
            // class loader.
            dest.writeList(strategyChainList);
        }

    }

}
