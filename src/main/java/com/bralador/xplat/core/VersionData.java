/*
 * Holds sixteen lists, seven of AlertType values and nine of strings, and carries them between
 * Android components as a Parcelable. The constructor fixes all sixteen, and the getters hand them
 * out unchanged. writeToParcel writes every list in a fixed sequence, and CREATOR.createFromParcel
 * reads them back in that same sequence before passing them to the constructor. The write order,
 * the read order and the constructor's parameter order must therefore stay aligned whenever a list
 * is added, removed or moved.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class VersionData implements Parcelable {
    /**
     * The seven AlertType lists are written and read at the head of the parcel, before any string
     * list.
     */
    final ArrayList<AlertType> subscribeToAlertTypes;
    final ArrayList<AlertType> subscribeToAccountTypes;
    final ArrayList<AlertType> subscribeToAccdocsTypes;
    final ArrayList<AlertType> subscribeToMCallTypes;
    final ArrayList<AlertType> subscribeToIntraRiskLiqTypes;
    final ArrayList<AlertType> subscribeToDepositTransferTypes;
    final ArrayList<AlertType> subscribeToOrderStatusTypes;
    /**
     * The nine string lists follow the AlertType lists in the parcel, in this same declaration
     * order.
     */
    final ArrayList<String> priceVolumeCategories;
    final ArrayList<String> newsEventCategories;
    final ArrayList<String> accountCategories;
    final ArrayList<String> taxCategories;
    final ArrayList<String> mCallCategories;
    final ArrayList<String> intraRiskLiqCategories;
    final ArrayList<String> depositTransferCategories;
    final ArrayList<String> orderStatusCategories;
    final ArrayList<String> ignoredCategories;

    public VersionData(
            @Nonnull ArrayList<AlertType> subscribeToAlertTypes,
            @Nonnull ArrayList<AlertType> subscribeToAccountTypes,
            @Nonnull ArrayList<AlertType> subscribeToAccdocsTypes,
            @Nonnull ArrayList<AlertType> subscribeToMCallTypes,
            @Nonnull ArrayList<AlertType> subscribeToIntraRiskLiqTypes,
            @Nonnull ArrayList<AlertType> subscribeToDepositTransferTypes,
            @Nonnull ArrayList<AlertType> subscribeToOrderStatusTypes,
            @Nonnull ArrayList<String> priceVolumeCategories,
            @Nonnull ArrayList<String> newsEventCategories,
            @Nonnull ArrayList<String> accountCategories,
            @Nonnull ArrayList<String> taxCategories,
            @Nonnull ArrayList<String> mCallCategories,
            @Nonnull ArrayList<String> intraRiskLiqCategories,
            @Nonnull ArrayList<String> depositTransferCategories,
            @Nonnull ArrayList<String> orderStatusCategories,
            @Nonnull ArrayList<String> ignoredCategories) {

        // Required properties
        this.subscribeToAlertTypes = subscribeToAlertTypes;
        this.subscribeToAccountTypes = subscribeToAccountTypes;
        this.subscribeToAccdocsTypes = subscribeToAccdocsTypes;
        this.subscribeToMCallTypes = subscribeToMCallTypes;
        this.subscribeToIntraRiskLiqTypes = subscribeToIntraRiskLiqTypes;
        this.subscribeToDepositTransferTypes = subscribeToDepositTransferTypes;
        this.subscribeToOrderStatusTypes = subscribeToOrderStatusTypes;
        this.priceVolumeCategories = priceVolumeCategories;
        this.newsEventCategories = newsEventCategories;
        this.accountCategories = accountCategories;
        this.taxCategories = taxCategories;
        this.mCallCategories = mCallCategories;
        this.intraRiskLiqCategories = intraRiskLiqCategories;
        this.depositTransferCategories = depositTransferCategories;
        this.orderStatusCategories = orderStatusCategories;
        this.ignoredCategories = ignoredCategories;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes elements
     * changes this object's state, including what a later writeToParcel sends.
     */
    @Nonnull
    public ArrayList<AlertType> getSubscribeToAlertTypes() {
        return this.subscribeToAlertTypes;
    }

    @Nonnull
    public ArrayList<AlertType> getSubscribeToAccountTypes() {
        return this.subscribeToAccountTypes;
    }

    @Nonnull
    public ArrayList<AlertType> getSubscribeToAccdocsTypes() {
        return this.subscribeToAccdocsTypes;
    }

    @Nonnull
    public ArrayList<AlertType> getSubscribeToMCallTypes() {
        return this.subscribeToMCallTypes;
    }

    @Nonnull
    public ArrayList<AlertType> getSubscribeToIntraRiskLiqTypes() {
        return this.subscribeToIntraRiskLiqTypes;
    }

    @Nonnull
    public ArrayList<AlertType> getSubscribeToDepositTransferTypes() {
        return this.subscribeToDepositTransferTypes;
    }

    @Nonnull
    public ArrayList<AlertType> getSubscribeToOrderStatusTypes() {
        return this.subscribeToOrderStatusTypes;
    }

    /**
     * Like the AlertType getters, the string getters hand out the live backing list.
     */
    @Nonnull
    public ArrayList<String> getPriceVolumeCategories() {
        return this.priceVolumeCategories;
    }

    @Nonnull
    public ArrayList<String> getNewsEventCategories() {
        return this.newsEventCategories;
    }

    @Nonnull
    public ArrayList<String> getAccountCategories() {
        return this.accountCategories;
    }

    @Nonnull
    public ArrayList<String> getTaxCategories() {
        return this.taxCategories;
    }

    @Nonnull
    public ArrayList<String> getMCallCategories() {
        return this.mCallCategories;
    }

    @Nonnull
    public ArrayList<String> getIntraRiskLiqCategories() {
        return this.intraRiskLiqCategories;
    }

    @Nonnull
    public ArrayList<String> getDepositTransferCategories() {
        return this.depositTransferCategories;
    }

    @Nonnull
    public ArrayList<String> getOrderStatusCategories() {
        return this.orderStatusCategories;
    }

    @Nonnull
    public ArrayList<String> getIgnoredCategories() {
        return this.ignoredCategories;
    }

    @Override
    public String toString() {
        // Builds the text from each list's own toString, so a list holding "a" and "b" appears as
        // priceVolumeCategories=[a, b]; fields are separated by commas without spaces.
        return "VersionData{"
                + "subscribeToAlertTypes="
                + this.subscribeToAlertTypes
                + ","
                + "subscribeToAccountTypes="
                + this.subscribeToAccountTypes
                + ","
                + "subscribeToAccdocsTypes="
                + this.subscribeToAccdocsTypes
                + ","
                + "subscribeToMCallTypes="
                + this.subscribeToMCallTypes
                + ","
                + "subscribeToIntraRiskLiqTypes="
                + this.subscribeToIntraRiskLiqTypes
                + ","
                + "subscribeToDepositTransferTypes="
                + this.subscribeToDepositTransferTypes
                + ","
                + "subscribeToOrderStatusTypes="
                + this.subscribeToOrderStatusTypes
                + ","
                + "priceVolumeCategories="
                + this.priceVolumeCategories
                + ","
                + "newsEventCategories="
                + this.newsEventCategories
                + ","
                + "accountCategories="
                + this.accountCategories
                + ","
                + "taxCategories="
                + this.taxCategories
                + ","
                + "mCallCategories="
                + this.mCallCategories
                + ","
                + "intraRiskLiqCategories="
                + this.intraRiskLiqCategories
                + ","
                + "depositTransferCategories="
                + this.depositTransferCategories
                + ","
                + "orderStatusCategories="
                + this.orderStatusCategories
                + ","
                + "ignoredCategories="
                + this.ignoredCategories
                + "}";
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors for this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeList records the list's size followed by its elements, and the sixteen calls
        // run in exactly the order createFromParcel reads them back. Nothing in the parcel names
        // the fields, so swapping two calls would hand data to the wrong lists.
        dest.writeList(this.subscribeToAlertTypes);
        dest.writeList(this.subscribeToAccountTypes);
        dest.writeList(this.subscribeToAccdocsTypes);
        dest.writeList(this.subscribeToMCallTypes);
        dest.writeList(this.subscribeToIntraRiskLiqTypes);
        dest.writeList(this.subscribeToDepositTransferTypes);
        dest.writeList(this.subscribeToOrderStatusTypes);
        dest.writeList(this.priceVolumeCategories);
        dest.writeList(this.newsEventCategories);
        dest.writeList(this.accountCategories);
        dest.writeList(this.taxCategories);
        dest.writeList(this.mCallCategories);
        dest.writeList(this.intraRiskLiqCategories);
        dest.writeList(this.depositTransferCategories);
        dest.writeList(this.orderStatusCategories);
        dest.writeList(this.ignoredCategories);
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling a VersionData.
     */
    public static final Creator<VersionData> CREATOR =
            new Creator<VersionData>() {
                @Override
                public VersionData createFromParcel(Parcel source) {
                    // readList appends into an existing list instead of returning one, so an empty
                    // list is created before each read.
                    ArrayList<AlertType> subscribeToAlertTypes = new ArrayList<>();
                    // AlertType's own class loader is passed so the app-defined elements can be
                    // resolved while reading.
                    source.readList(subscribeToAlertTypes, AlertType.class.getClassLoader());
                    ArrayList<AlertType> subscribeToAccountTypes = new ArrayList<>();
                    source.readList(subscribeToAccountTypes, AlertType.class.getClassLoader());
                    ArrayList<AlertType> subscribeToAccdocsTypes = new ArrayList<>();
                    source.readList(subscribeToAccdocsTypes, AlertType.class.getClassLoader());
                    ArrayList<AlertType> subscribeToMCallTypes = new ArrayList<>();
                    source.readList(subscribeToMCallTypes, AlertType.class.getClassLoader());
                    ArrayList<AlertType> subscribeToIntraRiskLiqTypes =
                            new ArrayList<>();
                    source.readList(subscribeToIntraRiskLiqTypes, AlertType.class.getClassLoader());
                    ArrayList<AlertType> subscribeToDepositTransferTypes =
                            new ArrayList<>();
                    source.readList(
                            subscribeToDepositTransferTypes, AlertType.class.getClassLoader());
                    ArrayList<AlertType> subscribeToOrderStatusTypes = new ArrayList<>();
                    source.readList(subscribeToOrderStatusTypes, AlertType.class.getClassLoader());
                    // Strings are platform types, so the Parcel class's own loader is enough for
                    // these lists.
                    ArrayList<String> priceVolumeCategories = new ArrayList<>();
                    source.readList(priceVolumeCategories, source.getClass().getClassLoader());
                    ArrayList<String> newsEventCategories = new ArrayList<>();
                    source.readList(newsEventCategories, source.getClass().getClassLoader());
                    ArrayList<String> accountCategories = new ArrayList<>();
                    source.readList(accountCategories, source.getClass().getClassLoader());
                    ArrayList<String> taxCategories = new ArrayList<>();
                    source.readList(taxCategories, source.getClass().getClassLoader());
                    ArrayList<String> mCallCategories = new ArrayList<>();
                    source.readList(mCallCategories, source.getClass().getClassLoader());
                    ArrayList<String> intraRiskLiqCategories = new ArrayList<>();
                    source.readList(intraRiskLiqCategories, source.getClass().getClassLoader());
                    ArrayList<String> depositTransferCategories = new ArrayList<>();
                    source.readList(depositTransferCategories, source.getClass().getClassLoader());
                    ArrayList<String> orderStatusCategories = new ArrayList<>();
                    source.readList(orderStatusCategories, source.getClass().getClassLoader());
                    ArrayList<String> ignoredCategories = new ArrayList<>();
                    source.readList(ignoredCategories, source.getClass().getClassLoader());
                    // Argument order mirrors the constructor's parameters, and the compiler cannot
                    // catch two lists of the same element type being swapped.
                    return new VersionData(
                            subscribeToAlertTypes,
                            subscribeToAccountTypes,
                            subscribeToAccdocsTypes,
                            subscribeToMCallTypes,
                            subscribeToIntraRiskLiqTypes,
                            subscribeToDepositTransferTypes,
                            subscribeToOrderStatusTypes,
                            priceVolumeCategories,
                            newsEventCategories,
                            accountCategories,
                            taxCategories,
                            mCallCategories,
                            intraRiskLiqCategories,
                            depositTransferCategories,
                            orderStatusCategories,
                            ignoredCategories);
                }

                @Override
                public VersionData[] newArray(int size) {
                    // Returns an array of the requested size with every slot null, as the Creator
                    // contract requires.
                    return new VersionData[size];
                }
            };
}
