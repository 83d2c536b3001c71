/*
 * Holds one education category as an id and a display name, and moves both through an Android
 * Parcel as two strings in that order. createFromParcel must read them in the order writeToParcel
 * writes them.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * <ul>
 *     <li>categoryId: The category Id field.</li>
 *     <li>categoryDisplayName: Is the name that displays in the category select drop down.</li>
 * </ul>
 */
public final class EducationCategory implements Parcelable {

    /*package*/ final String categoryId;

    /*package*/ final String categoryDisplayName;

    public EducationCategory(
            @Nonnull String categoryId,
            @Nonnull String categoryDisplayName) {
        this.categoryId = categoryId;
        this.categoryDisplayName = categoryDisplayName;
    }

    @Nonnull
    public String getCategoryId() {
        return categoryId;
    }

    @Nonnull
    public String getCategoryDisplayName() {
        return categoryDisplayName;
    }

    @Override
    public String toString() {
        return "EducationCategory{"
                + "categoryId=" + categoryId
                + "," + "categoryDisplayName=" + categoryDisplayName
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(categoryId);
        out.writeString(categoryDisplayName);
    }

    public static final Parcelable.Creator<EducationCategory> CREATOR
            = new Parcelable.Creator<EducationCategory>() {
        @Override
        public EducationCategory createFromParcel(Parcel in) {
            // Swapping these two reads would silently put the display name into categoryId, since
            // both are plain strings with no tags.
            final String categoryId = in.readString();
            final String categoryDisplayName = in.readString();
            return new EducationCategory(categoryId, categoryDisplayName);
        }

        @Override
        public EducationCategory[] newArray(int size) {
            return new EducationCategory[size];
        }
    };
}
