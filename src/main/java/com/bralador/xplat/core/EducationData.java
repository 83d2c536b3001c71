/*
 * Describes one education video: name, description, a numeric duration with its preformatted
 * display text, thumbnail source, video and disclosure ids, and the category ids it belongs to.
 * The fields go through an Android Parcel in declaration order, with duration as a long and
 * categories as a list at the end, and createFromParcel reads them back in that same order.
 * EducationResponse parcels lists of these objects, so a change here affects every parcel that
 * holds education data.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * <ul>
 *     <li>videoName: The video name.</li>
 *     <li>videoDescription: The video description.</li>
 *     <li>duration: Length in seconds.</li>
 *     <li>displayDuration: The displayed formatted version of the duration.</li>
 *     <li>thumbnailSrc: A link to small square image representing the video.</li>
 *     <li>videoId: The youtube or kollective video id.</li>
 *     <li>disclosureId: The Id of the disclosure associated to this video.</li>
 *     <li>categories: List of categoryIds this video belongs to.</li>
 * </ul>
 */
public final class EducationData implements Parcelable {

    /*package*/ final String videoName;

    /*package*/ final String videoDescription;

    /*package*/ final long duration;

    /*package*/ final String displayDuration;

    /*package*/ final String thumbnailSrc;

    /*package*/ final String videoId;

    /*package*/ final String disclosureId;

    /*package*/ final ArrayList<String> categories;

    /**
     * Stores each argument as given; duration has no range check, so zero or negative values are
     * kept, and categories is the caller's list, not a copy.
     */
    public EducationData(
            @Nonnull String videoName,
            @Nonnull String videoDescription,
            long duration,
            @Nonnull String displayDuration,
            @Nonnull String thumbnailSrc,
            @Nonnull String videoId,
            @Nonnull String disclosureId,
            @Nonnull ArrayList<String> categories) {
        this.videoName = videoName;
        this.videoDescription = videoDescription;
        this.duration = duration;
        this.displayDuration = displayDuration;
        this.thumbnailSrc = thumbnailSrc;
        this.videoId = videoId;
        this.disclosureId = disclosureId;
        this.categories = categories;
    }

    @Nonnull
    public String getVideoName() {
        return videoName;
    }

    @Nonnull
    public String getVideoDescription() {
        return videoDescription;
    }

    /**
     * Raw duration value; displayDuration is a separate string from the caller and is not computed
     * from it, so the two can disagree.
     */
    public long getDuration() {
        return duration;
    }

    @Nonnull
    public String getDisplayDuration() {
        return displayDuration;
    }

    @Nonnull
    public String getThumbnailSrc() {
        return thumbnailSrc;
    }

    @Nonnull
    public String getVideoId() {
        return videoId;
    }

    @Nonnull
    public String getDisclosureId() {
        return disclosureId;
    }

    @Nonnull
    public ArrayList<String> getCategories() {
        // Returns the stored list itself, so adding or removing an id changes this object and what
        // a later writeToParcel emits.
        return categories;
    }

    @Override
    public String toString() {
        return "EducationData{"
                + "videoName=" + videoName
                + "," + "videoDescription=" + videoDescription
                + "," + "duration=" + duration
                + "," + "displayDuration=" + displayDuration
                + "," + "thumbnailSrc=" + thumbnailSrc
                + "," + "videoId=" + videoId
                + "," + "disclosureId=" + disclosureId
                + "," + "categories=" + categories
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(videoName);
        out.writeString(videoDescription);
        // Written as an eight-byte long between two strings, so its position in the sequence must
        // match the readLong in createFromParcel.
        out.writeLong(duration);
        out.writeString(displayDuration);
        out.writeString(thumbnailSrc);
        out.writeString(videoId);
        out.writeString(disclosureId);
        out.writeList(categories);
    }

    public static final Parcelable.Creator<EducationData> CREATOR
            = new Parcelable.Creator<EducationData>() {
        @Override
        public EducationData createFromParcel(Parcel in) {
            final String videoName = in.readString();
            final String videoDescription = in.readString();
            final long duration = in.readLong();
            final String displayDuration = in.readString();
            final String thumbnailSrc = in.readString();
            final String videoId = in.readString();
            final String disclosureId = in.readString();
            // Filled in place by readList, so an empty category list in the parcel gives an empty
            // list here, never null.
            final ArrayList<String> categories = new ArrayList<String>();
            // The elements are strings, which Parcel decodes from their type tag without loading a
            // class; the loader argument is consulted only for class-based values.
            in.readList(categories, in.getClass().getClassLoader());
            return new EducationData(videoName, videoDescription, duration, displayDuration, thumbnailSrc, videoId, disclosureId, categories);
        }

        @Override
        public EducationData[] newArray(int size) {
            return new EducationData[size];
        }
    };
}
