/*
 * Immutable Parcelable describing a message: a non-null title and body plus three optional button
 * labels. writeToParcel writes the two required strings directly and puts each optional label
 * behind a presence byte. createFromParcel reads in the same order, consuming each flag before
 * deciding whether a string follows, then calls the constructor. toString prints all five values.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class MessageInfo implements Parcelable {

    @Nonnull
    final String title;

    @Nonnull
    final String message;

    /**
     * Any of the three labels may be null, and the class does not require at least one button to
     * be set.
     */
    @CheckForNull
    final String positiveButton;

    @CheckForNull
    final String neutralButton;

    @CheckForNull
    final String negativeButton;

    public MessageInfo(
            @Nonnull String title,
            @Nonnull String message,
            @CheckForNull String positiveButton,
            @CheckForNull String neutralButton,
            @CheckForNull String negativeButton) {
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.neutralButton = neutralButton;
        this.negativeButton = negativeButton;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }

    @Nonnull
    public String getMessage() {
        return message;
    }

    @CheckForNull
    public String getPositiveButton() {
        return positiveButton;
    }

    @CheckForNull
    public String getNeutralButton() {
        return neutralButton;
    }

    @CheckForNull
    public String getNegativeButton() {
        return negativeButton;
    }

    @Override
    public String toString() {
        return "MessageInfo{"
                + "title=" + title
                + ",message=" + message
                + ",positiveButton=" + positiveButton
                + ",neutralButton=" + neutralButton
                + ",negativeButton=" + negativeButton
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The title and message are written without presence flags, unlike the button labels that
        // follow.
        parcel.writeString(title);
        parcel.writeString(message);
        // Each label is written as flag 1 then the string, or as flag 0 alone. For example,
        // positive "OK", neutral null and negative "Cancel" write 1, "OK", 0, 1, "Cancel" after
        // the title and message.
        parcel.writeByte((byte) ((positiveButton == null) ? 0 : 1));     //if positiveButton is null
        if (positiveButton != null) {
            parcel.writeString(positiveButton);
        }
        parcel.writeByte((byte) ((neutralButton == null) ? 0 : 1));     //if neutralButton is null
        if (neutralButton != null) {
            parcel.writeString(neutralButton);
        }
        parcel.writeByte((byte) ((negativeButton == null) ? 0 : 1));     //if negativeButton is null
        if (negativeButton != null) {
            parcel.writeString(negativeButton);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageInfo> CREATOR
            = new Parcelable.Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            final String title = in.readString();
            final String message = in.readString();

            // Each label stays null unless its flag reads exactly 1. Reading the flags in the same
            // positive, neutral, negative order as the writer keeps each string attached to its
            // own button.
            String positiveButton = null;
            if (in.readByte() == 1) {
                positiveButton = in.readString();
            }

            String neutralButton = null;
            if (in.readByte() == 1) {
                neutralButton = in.readString();
            }

            String negativeButton = null;
            if (in.readByte() == 1) {
                negativeButton = in.readString();
            }

            return new MessageInfo(title, message, positiveButton, neutralButton, negativeButton);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}
