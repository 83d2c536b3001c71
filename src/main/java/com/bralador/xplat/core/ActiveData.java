/*
 * Bundles a market service, a time period and two lists of Actives entries, labelled volumes and
 * trades, and marshals them through an Android Parcel. Enum fields travel as ordinal ints and are
 * rebuilt by indexing values(). Reordering or inserting constants in ActivesService or
 * ActivesPeriod therefore changes how existing parcels decode.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class ActiveData implements Parcelable {

    public ActiveData(
            @Nonnull ActivesService service,
            @Nonnull ActivesPeriod period,
            @Nonnull ArrayList<Actives> volumes,
            @Nonnull ArrayList<Actives> trades) {
        this.service = service;
        this.period = period;
        this.volumes = volumes;
        this.trades = trades;
    }

    final ActivesService service;

    @Nonnull
    public ActivesService getService() {
        return service;
    }

    final ActivesPeriod period;

    @Nonnull
    public ActivesPeriod getPeriod() {
        return period;
    }

    final ArrayList<Actives> volumes;

    @Nonnull
    public ArrayList<Actives> getVolumes() {
        return volumes;
    }

    final ArrayList<Actives> trades;

    @Nonnull
    public ArrayList<Actives> getTrades() {
        return trades;
    }

    @Override
    public String toString() {
        return "ActiveData{" +
                "service=" + service +
                "," + "period=" + period +
                "," + "volumes=" + volumes +
                "," + "trades=" + trades +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the ordinal int; the reader maps it back with values()[i], so an out-of-range int
        // throws ArrayIndexOutOfBoundsException.
        out.writeInt(service.ordinal());
        out.writeInt(period.ordinal());
        // writeList writes each Actives through the Parcelable mechanism; readList needs the
        // Actives class loader to find its CREATOR.
        out.writeList(volumes);
        out.writeList(trades);
    }

    public static final Parcelable.Creator<ActiveData> CREATOR
            = new Parcelable.Creator<ActiveData>() {
        @Override
        public ActiveData createFromParcel(Parcel in) {
            ActivesService service = ActivesService.values()[in.readInt()];
            ActivesPeriod period = ActivesPeriod.values()[in.readInt()];
            // Each list is read into a fresh ArrayList in the order it was written, volumes first
            // and then trades.
            ArrayList<Actives> volumes = new ArrayList<Actives>();
            in.readList(volumes, Actives.class.getClassLoader());
            ArrayList<Actives> trades = new ArrayList<Actives>();
            in.readList(trades, Actives.class.getClassLoader());
            return new ActiveData(
                service,
                period,
                volumes,
                trades
            );
        }

        @Override
        public ActiveData[] newArray(int size) {
            return new ActiveData[size];
        }
    };
}
