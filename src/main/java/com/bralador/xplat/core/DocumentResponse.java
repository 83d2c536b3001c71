/*
 * Returns the outcome of a document request as an optional ErrorResponse and an optional document
 * path string. The parcel layout is flag byte, optional error, flag byte, optional path. CREATOR
 * reads the fields back in that order, so each null comes back as null.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * Result object
 */
public final class DocumentResponse implements Parcelable {

    /**
     * Status object to provide information about failures
     */
    final ErrorResponse error;

    /**
     * Document Path
     */
    final String documentPath;

    public DocumentResponse(
            @CheckForNull ErrorResponse error, @CheckForNull String documentPath) {
        this.error = error;
        this.documentPath = documentPath;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public String getDocumentPath() {
        return documentPath;
    }

    @Override
    public String toString() {
        return "DocumentResponse{" +
                "error=" + error +
                ",documentPath=" + documentPath +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A 1 byte means an ErrorResponse follows, and a 0 byte means the reader skips straight to
        // the path flag.
        dest.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
        // The path flag is written after the error block. For example, no error with the path
        // "a/b.pdf" gives 0, 1, then the string.
        dest.writeByte((byte) (documentPath != null ? 1 : 0));
        if (documentPath != null) {
            dest.writeString(documentPath);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DocumentResponse> CREATOR = new Creator<DocumentResponse>() {
        @Override
        public DocumentResponse createFromParcel(Parcel source) {
            // The error is read before the path to match the write order, and a flag other than 1
            // yields null without reading further.
            final ErrorResponse error = source.readByte() == 1 ? source.<ErrorResponse>readParcelable(ErrorResponse.class.getClassLoader()) : null;
            final String documentPath = source.readByte() == 1 ? source.readString() : null;
            return new DocumentResponse(error, documentPath);
        }

        @Override
        public DocumentResponse[] newArray(int size) {
            return new DocumentResponse[size];
        }
    };

}
