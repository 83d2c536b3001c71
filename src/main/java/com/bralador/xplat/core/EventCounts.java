/*
 * Immutable per-day record of event counts: one date plus twenty-nine long counters, grouped as
 * dividends, conferences, earnings, economics, ipos, ratings and splits, with an overall total.
 * The constructor only stores its arguments; no total is computed or checked against its parts, so
 * each total is whatever the producer passed. Instances travel between Android components as
 * Parcels: writeToParcel emits thirty longs, the date first as epoch milliseconds, and CREATOR
 * reads them back in the same order to call the constructor. Because every counter is a long, the
 * write order, the read order and the constructor parameter order must be kept in step by hand.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/** Event count summary on given day */
public final class EventCounts implements Parcelable {
    /**
     * Must be non-null because writeToParcel calls getTime on it without a check. The getter hands
     * out this same mutable instance rather than a copy.
     */
    final Date eventDate;
    /**
     * Dividends counters: four breakdowns followed by dividendsTotalCount. Nothing in this class
     * makes the four add up to the total; readers get exactly the values the producer supplied.
     */
    final long dividendsEtfsCount;
    final long dividendsStocksCount;
    final long dividendsGtrThreeCount;
    final long dividendsLeqThreeCount;
    final long dividendsTotalCount;
    /**
     * Conferences counters: ten kinds, then conferencesTotalCount at the end of the group; as in
     * every group, the total is stored, not derived.
     */
    final long conferencesAnalystCount;
    final long conferencesBusinessCount;
    final long conferencesCompanyTravelCount;
    final long conferencesConferencesCount;
    final long conferencesForumCount;
    final long conferencesRAndDCount;
    final long conferencesSeminarCount;
    final long conferencesSummitCount;
    final long conferencesTradeCount;
    final long conferencesWorkshopCount;
    final long conferencesTotalCount;
    /**
     * Earnings counters: four outcomes and a total, kept in this order in the parcel and in the
     * constructor.
     */
    final long earningsBeatCount;
    final long earningsMetCount;
    final long earningsMissedCount;
    final long earningsUnreportedCount;
    final long earningsTotalCount;
    /**
     * Economics and ipos carry only a total, with no breakdown fields.
     */
    final long economicsTotalCount;
    final long iposTotalCount;
    /**
     * Ratings counters: three kinds, then the group total.
     */
    final long ratingsDowngradesCount;
    final long ratingsInitiatedCount;
    final long ratingsUpgradesCount;
    final long ratingsTotalCount;
    /**
     * Splits, like economics and ipos, has a total only.
     */
    final long splitsTotalCount;
    /**
     * Overall count as supplied by the caller, not a sum of the group totals computed here; it is
     * the last of the thirty longs in the parcel.
     */
    final long totalCount;

    /**
     * @param eventDate Date of event in question
     * @param dividendsTotalCount ...Dividends part
     * @param conferencesTotalCount ...Conferences part
     * @param earningsTotalCount ...Earnings part
     * @param economicsTotalCount ...Economics part
     * @param iposTotalCount ...Ipos part
     * @param ratingsTotalCount ...Ratings part
     * @param splitsTotalCount ...Splits part
     * @param totalCount Total counts
     */
    public EventCounts(
        final @Nonnull Date eventDate,
        final long dividendsEtfsCount,
        final long dividendsStocksCount,
        final long dividendsGtrThreeCount,
        final long dividendsLeqThreeCount,
        final long dividendsTotalCount,
        final long conferencesAnalystCount,
        final long conferencesBusinessCount,
        final long conferencesCompanyTravelCount,
        final long conferencesConferencesCount,
        final long conferencesForumCount,
        final long conferencesRAndDCount,
        final long conferencesSeminarCount,
        final long conferencesSummitCount,
        final long conferencesTradeCount,
        final long conferencesWorkshopCount,
        final long conferencesTotalCount,
        final long earningsBeatCount,
        final long earningsMetCount,
        final long earningsMissedCount,
        final long earningsUnreportedCount,
        final long earningsTotalCount,
        final long economicsTotalCount,
        final long iposTotalCount,
        final long ratingsDowngradesCount,
        final long ratingsInitiatedCount,
        final long ratingsUpgradesCount,
        final long ratingsTotalCount,
        final long splitsTotalCount,
        final long totalCount) {
        // Assignments only, with no validation: negative counts and a null date are accepted here,
        // and a null date fails only later, when the object is parceled.
        this.eventDate = eventDate;
        this.dividendsEtfsCount = dividendsEtfsCount;
        this.dividendsStocksCount = dividendsStocksCount;
        this.dividendsGtrThreeCount = dividendsGtrThreeCount;
        this.dividendsLeqThreeCount = dividendsLeqThreeCount;
        this.dividendsTotalCount = dividendsTotalCount;
        this.conferencesAnalystCount = conferencesAnalystCount;
        this.conferencesBusinessCount = conferencesBusinessCount;
        this.conferencesCompanyTravelCount = conferencesCompanyTravelCount;
        this.conferencesConferencesCount = conferencesConferencesCount;
        this.conferencesForumCount = conferencesForumCount;
        this.conferencesRAndDCount = conferencesRAndDCount;
        this.conferencesSeminarCount = conferencesSeminarCount;
        this.conferencesSummitCount = conferencesSummitCount;
        this.conferencesTradeCount = conferencesTradeCount;
        this.conferencesWorkshopCount = conferencesWorkshopCount;
        this.conferencesTotalCount = conferencesTotalCount;
        this.earningsBeatCount = earningsBeatCount;
        this.earningsMetCount = earningsMetCount;
        this.earningsMissedCount = earningsMissedCount;
        this.earningsUnreportedCount = earningsUnreportedCount;
        this.earningsTotalCount = earningsTotalCount;
        this.economicsTotalCount = economicsTotalCount;
        this.iposTotalCount = iposTotalCount;
        this.ratingsDowngradesCount = ratingsDowngradesCount;
        this.ratingsInitiatedCount = ratingsInitiatedCount;
        this.ratingsUpgradesCount = ratingsUpgradesCount;
        this.ratingsTotalCount = ratingsTotalCount;
        this.splitsTotalCount = splitsTotalCount;
        this.totalCount = totalCount;
    }

    /**
     * @return Date of event in question
     */
    public @Nonnull Date getEventDate() {
        // Returns the stored reference, so calling setTime on the result changes the date seen by
        // every holder of this object.
        return eventDate;
    }

    public long getDividendsEtfsCount() {
        return dividendsEtfsCount;
    }

    public long getDividendsStocksCount() {
        return dividendsStocksCount;
    }

    public long getDividendsGtrThreeCount() {
        return dividendsGtrThreeCount;
    }

    public long getDividendsLeqThreeCount() {
        return dividendsLeqThreeCount;
    }

    /**
     * @return ...Dividends part
     */
    public long getDividendsTotalCount() {
        // Stored value, not recomputed from the four dividends breakdowns.
        return dividendsTotalCount;
    }

    public long getConferencesAnalystCount() {
        return conferencesAnalystCount;
    }

    public long getConferencesBusinessCount() {
        return conferencesBusinessCount;
    }

    public long getConferencesCompanyTravelCount() {
        return conferencesCompanyTravelCount;
    }

    public long getConferencesConferencesCount() {
        return conferencesConferencesCount;
    }

    public long getConferencesForumCount() {
        return conferencesForumCount;
    }

    public long getConferencesRAndDCount() {
        return conferencesRAndDCount;
    }

    public long getConferencesSeminarCount() {
        return conferencesSeminarCount;
    }

    public long getConferencesSummitCount() {
        return conferencesSummitCount;
    }

    public long getConferencesTradeCount() {
        return conferencesTradeCount;
    }

    public long getConferencesWorkshopCount() {
        return conferencesWorkshopCount;
    }

    /**
     * @return ...Conferences part
     */
    public long getConferencesTotalCount() {
        // Stored value, not recomputed from the ten conference getters above.
        return conferencesTotalCount;
    }

    public long getEarningsBeatCount() {
        return earningsBeatCount;
    }

    public long getEarningsMetCount() {
        return earningsMetCount;
    }

    public long getEarningsMissedCount() {
        return earningsMissedCount;
    }

    public long getEarningsUnreportedCount() {
        return earningsUnreportedCount;
    }

    /**
     * @return ...Earnings part
     */
    public long getEarningsTotalCount() {
        // Stored value, not the sum of beat, met, missed and unreported.
        return earningsTotalCount;
    }

    /**
     * @return ...Economics part
     */
    public long getEconomicsTotalCount() {
        return economicsTotalCount;
    }

    /**
     * @return ...Ipos part
     */
    public long getIposTotalCount() {
        return iposTotalCount;
    }

    public long getRatingsDowngradesCount() {
        return ratingsDowngradesCount;
    }

    public long getRatingsInitiatedCount() {
        return ratingsInitiatedCount;
    }

    public long getRatingsUpgradesCount() {
        return ratingsUpgradesCount;
    }

    /**
     * @return ...Ratings part
     */
    public long getRatingsTotalCount() {
        // Stored value, not recomputed from downgrades, initiated and upgrades.
        return ratingsTotalCount;
    }

    /**
     * @return ...Splits part
     */
    public long getSplitsTotalCount() {
        return splitsTotalCount;
    }

    /**
     * @return Total counts
     */
    public long getTotalCount() {
        // Returned exactly as supplied, independent of the group totals.
        return totalCount;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; the date appears through Date.toString, which
        // formats it in the device's default time zone.
        return "EventCounts{eventDate=" + eventDate + ",dividendsEtfsCount=" + dividendsEtfsCount + ",dividendsStocksCount=" + dividendsStocksCount + ",dividendsGtrThreeCount=" + dividendsGtrThreeCount + ",dividendsLeqThreeCount=" + dividendsLeqThreeCount + ",dividendsTotalCount=" + dividendsTotalCount + ",conferencesAnalystCount=" + conferencesAnalystCount + ",conferencesBusinessCount=" + conferencesBusinessCount + ",conferencesCompanyTravelCount=" + conferencesCompanyTravelCount + ",conferencesConferencesCount=" + conferencesConferencesCount + ",conferencesForumCount=" + conferencesForumCount + ",conferencesRAndDCount=" + conferencesRAndDCount + ",conferencesSeminarCount=" + conferencesSeminarCount + ",conferencesSummitCount=" + conferencesSummitCount + ",conferencesTradeCount=" + conferencesTradeCount + ",conferencesWorkshopCount=" + conferencesWorkshopCount + ",conferencesTotalCount=" + conferencesTotalCount + ",earningsBeatCount=" + earningsBeatCount + ",earningsMetCount=" + earningsMetCount + ",earningsMissedCount=" + earningsMissedCount + ",earningsUnreportedCount=" + earningsUnreportedCount + ",earningsTotalCount=" + earningsTotalCount + ",economicsTotalCount=" + economicsTotalCount + ",iposTotalCount=" + iposTotalCount + ",ratingsDowngradesCount=" + ratingsDowngradesCount + ",ratingsInitiatedCount=" + ratingsInitiatedCount + ",ratingsUpgradesCount=" + ratingsUpgradesCount + ",ratingsTotalCount=" + ratingsTotalCount + ",splitsTotalCount=" + splitsTotalCount + ",totalCount=" + totalCount + "}";
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors, which matches the fact that
        // only longs are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the date as milliseconds since the epoch, the first of thirty longs; a null
        // eventDate throws NullPointerException here.
        out.writeLong(eventDate.getTime());
        // The twenty-nine counters follow in field declaration order. Inserting, removing or
        // reordering any line here without the same change in createFromParcel shifts every later
        // value into the wrong field, and the compiler cannot catch it because all of them are
        // long.
        out.writeLong(dividendsEtfsCount);
        out.writeLong(dividendsStocksCount);
        out.writeLong(dividendsGtrThreeCount);
        out.writeLong(dividendsLeqThreeCount);
        out.writeLong(dividendsTotalCount);
        out.writeLong(conferencesAnalystCount);
        out.writeLong(conferencesBusinessCount);
        out.writeLong(conferencesCompanyTravelCount);
        out.writeLong(conferencesConferencesCount);
        out.writeLong(conferencesForumCount);
        out.writeLong(conferencesRAndDCount);
        out.writeLong(conferencesSeminarCount);
        out.writeLong(conferencesSummitCount);
        out.writeLong(conferencesTradeCount);
        out.writeLong(conferencesWorkshopCount);
        out.writeLong(conferencesTotalCount);
        out.writeLong(earningsBeatCount);
        out.writeLong(earningsMetCount);
        out.writeLong(earningsMissedCount);
        out.writeLong(earningsUnreportedCount);
        out.writeLong(earningsTotalCount);
        out.writeLong(economicsTotalCount);
        out.writeLong(iposTotalCount);
        out.writeLong(ratingsDowngradesCount);
        out.writeLong(ratingsInitiatedCount);
        out.writeLong(ratingsUpgradesCount);
        out.writeLong(ratingsTotalCount);
        out.writeLong(splitsTotalCount);
        // Last long written; createFromParcel reads totalCount last to match.
        out.writeLong(totalCount);
    }

    /**
     * Android's Parcelable contract needs this static CREATOR; it is also what readList reaches
     * through the EventCounts class loader when the list-holding classes rebuild their lists.
     */
    public static final Creator<EventCounts> CREATOR = new Creator<EventCounts>() {
        @Override
        public EventCounts createFromParcel(Parcel in) {
            // Builds a new Date from the stored milliseconds: a date written as 1,700,000,000,000
            // ms comes back as an equal but separate Date.
            final Date eventDate = new Date(in.readLong());
            // Reads must follow the write order exactly; for example, reading
            // conferencesAnalystCount before dividendsTotalCount would put the dividends total
            // into the analyst field.
            final long dividendsEtfsCount = in.readLong();
            final long dividendsStocksCount = in.readLong();
            final long dividendsGtrThreeCount = in.readLong();
            final long dividendsLeqThreeCount = in.readLong();
            final long dividendsTotalCount = in.readLong();
            final long conferencesAnalystCount = in.readLong();
            final long conferencesBusinessCount = in.readLong();
            final long conferencesCompanyTravelCount = in.readLong();
            final long conferencesConferencesCount = in.readLong();
            final long conferencesForumCount = in.readLong();
            final long conferencesRAndDCount = in.readLong();
            final long conferencesSeminarCount = in.readLong();
            final long conferencesSummitCount = in.readLong();
            final long conferencesTradeCount = in.readLong();
            final long conferencesWorkshopCount = in.readLong();
            final long conferencesTotalCount = in.readLong();
            final long earningsBeatCount = in.readLong();
            final long earningsMetCount = in.readLong();
            final long earningsMissedCount = in.readLong();
            final long earningsUnreportedCount = in.readLong();
            final long earningsTotalCount = in.readLong();
            final long economicsTotalCount = in.readLong();
            final long iposTotalCount = in.readLong();
            final long ratingsDowngradesCount = in.readLong();
            final long ratingsInitiatedCount = in.readLong();
            final long ratingsUpgradesCount = in.readLong();
            final long ratingsTotalCount = in.readLong();
            final long splitsTotalCount = in.readLong();
            final long totalCount = in.readLong();
            // Arguments go in constructor parameter order, which matches the read order above, so
            // each local lines up with the parameter of the same name.
            return new EventCounts(eventDate, dividendsEtfsCount, dividendsStocksCount, dividendsGtrThreeCount, dividendsLeqThreeCount, dividendsTotalCount, conferencesAnalystCount, conferencesBusinessCount, conferencesCompanyTravelCount, conferencesConferencesCount, conferencesForumCount, conferencesRAndDCount, conferencesSeminarCount, conferencesSummitCount, conferencesTradeCount, conferencesWorkshopCount, conferencesTotalCount, earningsBeatCount, earningsMetCount, earningsMissedCount, earningsUnreportedCount, earningsTotalCount, economicsTotalCount, iposTotalCount, ratingsDowngradesCount, ratingsInitiatedCount, ratingsUpgradesCount, ratingsTotalCount, splitsTotalCount, totalCount);
        }

        @Override
        public EventCounts[] newArray(int size) {
            // Creates an empty array of the given size for the Parcelable framework to fill.
            return new EventCounts[size];
        }
    };
}
