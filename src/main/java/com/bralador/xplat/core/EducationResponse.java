/*
 * Bundles the education categories and the education videos into one object and moves both lists
 * through an Android Parcel. Categories are written first and videos second, and createFromParcel
 * reads them back in that order, resolving each element with its own class loader.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * <ul>
 *     <li>Categories: list of EducationCategory objects</li>
 *     <li>EducationData: list of EducationData objects</li>
 * </ul>
 */
public final class EducationResponse implements Parcelable {

    /*package*/ final ArrayList<EducationCategory> categories;

    /*package*/ final ArrayList<EducationData> educationData;

    /**
     * Both lists are stored as given, and the getters return those same instances, so edits made
     * through any reference are shared.
     */
    public EducationResponse(
            @Nonnull ArrayList<EducationCategory> categories,
            @Nonnull ArrayList<EducationData> educationData) {
        this.categories = categories;
        this.educationData = educationData;
    }

    @Nonnull
    public ArrayList<EducationCategory> getCategories() {
        return categories;
    }

    @Nonnull
    public ArrayList<EducationData> getEducationData() {
        return educationData;
    }

    @Override
    public String toString() {
        return "EducationResponse{"
                + "categories=" + categories
                + "," + "educationData=" + educationData
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // writeList writes each list's count followed by its elements tagged with their class
        // name, so each category and video is parcelled by its own writeToParcel.
        out.writeList(categories);
        out.writeList(educationData);
    }

    public static final Parcelable.Creator<EducationResponse> CREATOR
            = new Parcelable.Creator<EducationResponse>() {
        @Override
        public EducationResponse createFromParcel(Parcel in) {
            final ArrayList<EducationCategory> categories = new ArrayList<EducationCategory>();
            // EducationCategory's loader resolves the class name stored with each element; an
            // empty list in the parcel yields an empty list here.
            in.readList(categories, EducationCategory.class.getClassLoader());
            final ArrayList<EducationData> educationData = new ArrayList<EducationData>();
            in.readList(educationData, EducationData.class.getClassLoader());
            return new EducationResponse(categories, educationData);
        }

        @Override
        public EducationResponse[] newArray(int size) {
            return new EducationResponse[size];
        }
    };
}
