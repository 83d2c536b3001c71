/*
 * Wraps one optional selectedButton string in an immutable Parcelable. The parcel layout is a
 * presence byte followed by the string only when it is non-null.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class MessageResult implements Parcelable {

    @CheckForNull
    final String selectedButton;

    /**
     * Null is accepted and round-trips through the parcel as null.
     */
    public MessageResult(@CheckForNull String selectedButton) {
        this.selectedButton = selectedButton;
    }

    @CheckForNull
    public String getSelectedButton() {
        return selectedButton;
    }

    @Override
    public String toString() {
        return "MessageResult{"
                + "selectedButton=" + selectedButton
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null selection writes just the byte 0; a selection such as "OK" writes 1 and then the
        // string.
        parcel.writeByte((byte) ((selectedButton == null) ? 0 : 1));     //if selectedButton is null
        if (selectedButton != null) {
            parcel.writeString(selectedButton);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageResult> CREATOR
            = new Parcelable.Creator<MessageResult>() {
        @Override
        public MessageResult createFromParcel(Parcel in) {
            String selectedButton = null;
            // Any flag value other than 1 leaves the selection null.
            if (in.readByte() == 1) {
                selectedButton = in.readString();
            }

            return new MessageResult(selectedButton);
        }

        @Override
        public MessageResult[] newArray(int size) {
            return new MessageResult[size];
        }
    };
}
