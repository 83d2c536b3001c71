package com.bralador.xplat.core;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** API for calendar event related data */
@SuppressWarnings("deprecation")
public abstract class CalendarEventsApi {

    /**
     * Method that retrieves a list of today's event counts for the user's accounts for a given
     * event type
     * @param eventType the type of event we're querying
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getTodaysEventCounts(
        @Nonnull String eventType,
        @CheckForNull String token,
        @CheckForNull EventCountCallback callback);

    /**
     * Method that retrieves a list of the user's event counts of the given date range from account
     * events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getEventCounts(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @CheckForNull EventCountCallback callback);

    /**
     * Method that retrieves a list of upcoming event counts for the user's accounts for a given
     * event type
     * @param eventType the type of event we're querying
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getUpcomingEventCounts(
        @Nonnull String eventType,
        @CheckForNull String token,
        @CheckForNull EventCountCallback callback);

    /**
     * Method that retrieves list of dividends on account events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getDividends(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull DividendSortFields sortField,
        @Nonnull SortOrder sortOrder,
        @Nonnull DividendsConditions filter,
        @CheckForNull DividendCallback callback);

    /**
     * Method that retrieves list of earnings on account events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getEarnings(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull EarningsSortFields sortField,
        @Nonnull SortOrder sortOrder,
        @Nonnull EarningsConditions filter,
        @CheckForNull EarningsCallback callback);

    /**
     * Method that retrieves list of ratings events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getRatings(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull RatingsSortFields sortField,
        @Nonnull SortOrder sortOrder,
        @Nonnull RatingsConditions filter,
        @CheckForNull CalendarRatingsCallback callback);

    /**
     * Method that retrieves list of splits events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getSplits(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull SplitsSortFields sortField,
        @Nonnull SortOrder sortOrder,
        @CheckForNull SplitsCallback callback);

    /**
     * Method that retrieves list of IPOs events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getIpos(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull IposSortFields sortField,
        @Nonnull SortOrder sortOrder,
        @CheckForNull IposCallback callback);

    /**
     * Method that retrieves list of economic events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getEconomics(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull EconomicsSortFields sortField,
        @Nonnull SortOrder sortOrder,
        @CheckForNull EconomicsCallback callback);

    /**
     * Method that retrieves list of conference call events
     * @param startDate the beginning date range
     * @param endDate the end of the date range
     * @param token FOR TESTING PURPOSES ONLY: custom auth token used when person invokes method via
     * webapp TAApp
     */
    public abstract void getConference(
        @CheckForNull String token,
        @Nonnull Date startDate,
        @Nonnull Date endDate,
        @Nonnull ConferenceCondition filter,
        @CheckForNull ConferenceCallback callback);

    /**
     * Implementation backed by a native object. Every method forwards its arguments unchanged,
     * prefixed with nativeRef, and returns nothing, so results arrive only through the callback.
     */
    private static final class CppProxy extends CalendarEventsApi {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Zero is refused so no proxy is built around a missing native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // Only the first caller of destroy, whether explicit or from finalize, sees false and
            // releases the native object; later calls do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object if destroy was never called, then runs the inherited
         * finalizer.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void getTodaysEventCounts(@Nonnull String eventType, @CheckForNull String token,
            @CheckForNull EventCountCallback callback)
        {
            // Argument order here is eventType then token, unlike the date-range methods, which
            // take token first; the native signature must keep the same order.
            native_getTodaysEventCounts(this.nativeRef, eventType, token, callback);
        }
        private native void native_getTodaysEventCounts(long _nativeRef, String eventType,
            String token, EventCountCallback callback);

        @Override
        public void getEventCounts(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @CheckForNull EventCountCallback callback)
        {
            // token comes first, then the start and end of the range. Nothing here checks that
            // startDate precedes endDate.
            native_getEventCounts(this.nativeRef, token, startDate, endDate, callback);
        }
        private native void native_getEventCounts(long _nativeRef, String token, Date startDate,
            Date endDate, EventCountCallback callback);

        @Override
        public void getUpcomingEventCounts(@Nonnull String eventType, @CheckForNull String token,
            @CheckForNull EventCountCallback callback)
        {
            // Same argument order as getTodaysEventCounts. The callback may be null and the call
            // is forwarded regardless.
            native_getUpcomingEventCounts(this.nativeRef, eventType, token, callback);
        }
        private native void native_getUpcomingEventCounts(long _nativeRef, String eventType,
            String token, EventCountCallback callback);

        @Override
        public void getDividends(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull DividendSortFields sortField,
            @Nonnull SortOrder sortOrder, @Nonnull DividendsConditions filter,
            @CheckForNull DividendCallback callback)
        {
            // Dividends take sort field, sort order and filter after the dates; the native method
            // must declare them in this order.
            native_getDividends(this.nativeRef, token, startDate, endDate, sortField, sortOrder,
                filter, callback);
        }
        private native void native_getDividends(long _nativeRef, String token, Date startDate,
            Date endDate, DividendSortFields sortField, SortOrder sortOrder,
            DividendsConditions filter, DividendCallback callback);

        @Override
        public void getEarnings(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull EarningsSortFields sortField,
            @Nonnull SortOrder sortOrder, @Nonnull EarningsConditions filter,
            @CheckForNull EarningsCallback callback)
        {
            // Same shape as getDividends, with earnings-specific sort fields and filter.
            native_getEarnings(this.nativeRef, token, startDate, endDate, sortField, sortOrder,
                filter, callback);
        }
        private native void native_getEarnings(long _nativeRef, String token, Date startDate,
            Date endDate, EarningsSortFields sortField, SortOrder sortOrder,
            EarningsConditions filter, EarningsCallback callback);

        @Override
        public void getRatings(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull RatingsSortFields sortField,
            @Nonnull SortOrder sortOrder, @Nonnull RatingsConditions filter,
            @CheckForNull CalendarRatingsCallback callback)
        {
            // Same shape as getDividends, with ratings types; results reach the
            // CalendarRatingsCallback.
            native_getRatings(this.nativeRef, token, startDate, endDate, sortField, sortOrder,
                filter, callback);
        }
        private native void native_getRatings(long _nativeRef, String token, Date startDate,
            Date endDate, RatingsSortFields sortField, SortOrder sortOrder,
            RatingsConditions filter, CalendarRatingsCallback callback);

        @Override
        public void getSplits(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull SplitsSortFields sortField,
            @Nonnull SortOrder sortOrder, @CheckForNull SplitsCallback callback)
        {
            // Splits take no filter, only a sort field and order.
            native_getSplits(this.nativeRef, token, startDate, endDate, sortField, sortOrder,
                callback);
        }
        private native void native_getSplits(long _nativeRef, String token, Date startDate,
            Date endDate, SplitsSortFields sortField, SortOrder sortOrder, SplitsCallback callback);

        @Override
        public void getIpos(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull IposSortFields sortField, @Nonnull SortOrder sortOrder,
            @CheckForNull IposCallback callback)
        {
            // Like getSplits, there is no filter argument.
            native_getIpos(this.nativeRef, token, startDate, endDate, sortField, sortOrder,
                callback);
        }
        private native void native_getIpos(long _nativeRef, String token, Date startDate,
            Date endDate, IposSortFields sortField, SortOrder sortOrder, IposCallback callback);

        @Override
        public void getEconomics(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull EconomicsSortFields sortField,
            @Nonnull SortOrder sortOrder, @CheckForNull EconomicsCallback callback)
        {
            // Like getSplits, there is no filter argument.
            native_getEconomics(this.nativeRef, token, startDate, endDate, sortField, sortOrder,
                callback);
        }
        private native void native_getEconomics(long _nativeRef, String token, Date startDate,
            Date endDate, EconomicsSortFields sortField, SortOrder sortOrder,
            EconomicsCallback callback);

        @Override
        public void getConference(@CheckForNull String token, @Nonnull Date startDate,
            @Nonnull Date endDate, @Nonnull ConferenceCondition filter,
            @CheckForNull ConferenceCallback callback)
        {
            // Conference takes a filter but no sort field or sort order.
            native_getConference(this.nativeRef, token, startDate, endDate, filter, callback);
        }
        private native void native_getConference(long _nativeRef, String token, Date startDate,
            Date endDate, ConferenceCondition filter, ConferenceCallback callback);

        /**
         * Releases the native object; called only from destroy, so it runs at most once.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
