/*
 * Value describing crypto-linked products: two lists of CryptoSymbol entries, one for ETFs and one
 * for MFs, plus a disclaimer path string. The lists are stored and returned by reference.
 * Parcelling writes the ETF list, then the MF list, then the path, and createFromParcel reads them
 * back in that order into fresh ArrayLists.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * The CryptoInfo API model objects
 */
public final class CryptoInfo implements Parcelable {

    final ArrayList<CryptoSymbol> futureLinkedETFs;
    final ArrayList<CryptoSymbol> futureLinkedMFs;
    final String disclaimerUrlPath;

    public CryptoInfo(@Nonnull ArrayList<CryptoSymbol> futureLinkedETFs,
                   @Nonnull ArrayList<CryptoSymbol> futureLinkedMFs,
                   @Nonnull String disclaimerUrlPath) {
        this.futureLinkedETFs = futureLinkedETFs;
        this.futureLinkedMFs = futureLinkedMFs;
        this.disclaimerUrlPath = disclaimerUrlPath;
    }

    @Nonnull
    public ArrayList<CryptoSymbol> getFutureLinkedETFs() {
        return futureLinkedETFs;
    }

    @Nonnull
    public ArrayList<CryptoSymbol> getFutureLinkedMFs() {
        return futureLinkedMFs;
    }

    @Nonnull
    public String getDisclaimerUrlPath() {
        return disclaimerUrlPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeList records each element's type, so every CryptoSymbol is written through its own
        // Parcelable logic.
        out.writeList(this.futureLinkedETFs);
        out.writeList(this.futureLinkedMFs);
        out.writeString(this.disclaimerUrlPath);
    }

    public static final Creator<CryptoInfo> CREATOR
            = new Creator<CryptoInfo>() {
        @Override
        public CryptoInfo createFromParcel(Parcel in) {
            // readList appends to the list it is given, so each list must start empty. For
            // example, two ETFs and no MFs come back as lists of size 2 and 0.
            final ArrayList<CryptoSymbol> futureLinkedETFs = new ArrayList<>();
            // CryptoSymbol's class loader lets readList resolve the stored element class.
            in.readList(futureLinkedETFs, CryptoSymbol.class.getClassLoader());
            final ArrayList<CryptoSymbol> futureLinkedMFs = new ArrayList<>();
            in.readList(futureLinkedMFs, CryptoSymbol.class.getClassLoader());
            final String disclaimerUrlPath = in.readString();

            return new CryptoInfo(futureLinkedETFs,
                    futureLinkedMFs,
                    disclaimerUrlPath);
        }

        @Override
        public CryptoInfo[] newArray(int size) {
            return new CryptoInfo[size];
        }
    };

    @Override
    public String toString(){
        // The lists print through ArrayList.toString, which calls CryptoSymbol.toString on each
        // element.
        return "CryptoInfo{" +
                "futureLinkedETFs=" + futureLinkedETFs +
                ",futureLinkedMFs=" + futureLinkedMFs +
                ",disclaimerUrlPath=" + disclaimerUrlPath +
                "}";
    }
}
