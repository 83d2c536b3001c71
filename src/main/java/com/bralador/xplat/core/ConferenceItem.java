/*
 * Immutable value holding one conference event's name, industry, type, place and date, made
 * parcelable so it can travel inside an Android Parcel. The constructor stores each reference as
 * given, and the getters return those same references. writeToParcel and CREATOR.createFromParcel
 * must agree on field order: seven strings, then the date as a long of epoch milliseconds.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * The ConferenceItem API model object describing a single conference event.
 */
public final class ConferenceItem implements Parcelable {

    /**
     * Fields are package-private and final, and are set once in the constructor.
     */
    final String eventName;
    final String industry;
    final String eventType;
    final String city;
    final String state;
    final String country;
    final String location;
    /**
     * Stored as passed, so getDate hands back this same Date object.
     */
    final Date date;

    public ConferenceItem(@Nonnull String eventName,
            @Nonnull String industry,
            @Nonnull String eventType,
            @Nonnull String city,
            @Nonnull String state,
            @Nonnull String country,
            @Nonnull String location,
            @Nonnull Date date) {
        this.eventName = eventName;
        this.industry = industry;
        this.eventType = eventType;
        this.city = city;
        this.state = state;
        this.country = country;
        this.location = location;
        this.date = date;
    }

    @Nonnull
    public String getEventName() {
        return eventName;
    }

    @Nonnull
    public String getIndustry() {
        return industry;
    }

    @Nonnull
    public String getEventType() {
        return eventType;
    }

    @Nonnull
    public String getCity() {
        return city;
    }

    @Nonnull
    public String getState() {
        return state;
    }

    @Nonnull
    public String getCountry() {
        return country;
    }

    @Nonnull
    public String getLocation() {
        return location;
    }

    @Nonnull
    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcelled data holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format. All seven fields are strings, so swapping two writes
        // would not fail but would silently swap the values on read.
        out.writeString(this.eventName);
        out.writeString(this.industry);
        out.writeString(this.eventType);
        out.writeString(this.city);
        out.writeString(this.state);
        out.writeString(this.country);
        out.writeString(this.location);
        // Only the millisecond instant survives. For example, a Date 1500 ms after the epoch is
        // written as 1500L and rebuilt as new Date(1500L), an equal Date.
        out.writeLong(this.date.getTime());
    }

    public static final Creator<ConferenceItem> CREATOR
            = new Creator<ConferenceItem>() {
        @Override
        public ConferenceItem createFromParcel(Parcel in) {
            // Reads must mirror writeToParcel exactly, one readString per written string, before
            // the trailing long.
            final String eventName = in.readString();
            final String industry = in.readString();
            final String eventType = in.readString();
            final String city = in.readString();
            final String state = in.readString();
            final String country = in.readString();
            final String location = in.readString();
            final Date date = new Date(in.readLong());

            return new ConferenceItem(eventName,
                    industry,
                    eventType,
                    city,
                    state,
                    country,
                    location,
                    date);
        }

        @Override
        public ConferenceItem[] newArray(int size) {
            return new ConferenceItem[size];
        }
    };

    @Override
    public String toString(){
        // Values are concatenated unquoted, and the date appears in Date.toString form.
        return "ConferenceItem{" +
                "eventName=" + eventName +
                ",industry=" + industry +
                ",eventType=" + eventType +
                ",city=" + city +
                ",state=" + state +
                ",country=" + country +
                ",location=" + location +
                ",date=" + date +
                "}";
    }
}
