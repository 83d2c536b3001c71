/*
 * Builds a map of string query options for a price-history request, where one HashMap is owned by
 * the outer object and written by every inner builder through the enclosing instance. Choosing a
 * period type records "periodtype" and returns a period builder whose constructor already writes
 * default interval keys, and for YTD, Year and Month a default "period". Interval builders write
 * "intervaltype" and reset "intervalduration" to "1". Because all builders share one map, a later
 * call overwrites an earlier one for the same key, so the order of calls decides the result.
 */
package com.bralador.mobile.api.util;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

public class PriceHistoryOptions {
    /**
     * Keys written are extended, periodtype, period, intervaltype and intervalduration; a builder
     * object obtained earlier keeps writing here even after another period type is chosen.
     */
    private final Map<String, String> params = Maps.newHashMap();

    public Map<String, String> getOptions() {
        // The view is backed by the live map, so changes made after this call still show through
        // it, while callers cannot modify it.
        return Collections.unmodifiableMap(params);
    }

    public void enableExtendedHours() {
        this.params.put("extended", "true");
    }

    public void disableExtendedHours() {
        // Disabling removes the key rather than storing "false", so the option is simply absent
        // from the map.
        this.params.remove("extended");
    }

    /**
     * No "period" is written here, so any value left by an earlier call stays, and the DayPeriod
     * constructor sets intervaltype MINUTE with duration 1.
     */
    public DayPeriod usePeriodTypeDay() {
        this.params.put("periodtype", "DAY");
        return new DayPeriod();
    }

    /**
     * The result holds periodtype YTD, period 1 and a daily interval of 1, with no further calls
     * needed.
     */
    public YTDPeriod usePeriodTypeYTD() {
        this.params.put("periodtype", "YTD");
        return new YTDPeriod();
    }

    public YearPeriod usePeriodTypeYear() {
        this.params.put("periodtype", "YEAR");
        return new YearPeriod();
    }

    public MonthPeriod usePeriodTypeMonth() {
        this.params.put("periodtype", "MONTH");
        return new MonthPeriod();
    }

    /**
     * These methods leave periodtype untouched and only overwrite the interval keys; for example,
     * useDuration5 followed by another useIntervalTypeMinute sets intervalduration back to "1".
     */
    public MinuteInterval useIntervalTypeMinute() {
        return new MinuteInterval();
    }

    public DayInterval useIntervalTypeDay() {
        return new DayInterval();
    }

    public WeekInterval useIntervalTypeWeek() {
        return new WeekInterval();
    }

    public MonthInterval useIntervalTypeMonth() {
        return new MonthInterval();
    }

    public class DayPeriod {
        public DayPeriod() {
            // Only the side effect of writing the minute interval defaults matters; the returned
            // builder is discarded.
            this.useInterval();
        }

        public void usePeriod1() {
            PriceHistoryOptions.this.params.put("period", "1");
        }

        public void usePeriod2() {
            PriceHistoryOptions.this.params.put("period", "2");
        }

        public void usePeriod3() {
            PriceHistoryOptions.this.params.put("period", "3");
        }

        public void usePeriod4() {
            PriceHistoryOptions.this.params.put("period", "4");
        }

        public void usePeriod5() {
            PriceHistoryOptions.this.params.put("period", "5");
        }

        public void usePeriod10() {
            PriceHistoryOptions.this.params.put("period", "10");
        }

        /**
         * Each call builds a new MinuteInterval, which resets intervalduration to "1" even if a
         * duration had been chosen.
         */
        public MinuteInterval useInterval() {
            return new MinuteInterval();
        }
    }

    public class YTDPeriod {
        public YTDPeriod() {
            PriceHistoryOptions.this.params.put("period", "1");
            this.useDayInterval();
        }

        public DayInterval useDayInterval() {
            return new DayInterval();
        }

        public WeekInterval useWeekInterval() {
            return new WeekInterval();
        }
    }

    public class YearPeriod {
        public YearPeriod() {
            PriceHistoryOptions.this.params.put("period", "1");
            this.useDayInterval();
        }

        public DayInterval useDayInterval() {
            return new DayInterval();
        }

        public WeekInterval useWeekInterval() {
            return new WeekInterval();
        }

        public MonthInterval useMonthInterval() {
            return new MonthInterval();
        }

        public void usePeriod1() {
            PriceHistoryOptions.this.params.put("period", "1");
        }

        public void usePeriod2() {
            PriceHistoryOptions.this.params.put("period", "2");
        }

        public void usePeriod3() {
            PriceHistoryOptions.this.params.put("period", "3");
        }

        public void usePeriod5() {
            PriceHistoryOptions.this.params.put("period", "5");
        }

        public void usePeriod10() {
            PriceHistoryOptions.this.params.put("period", "10");
        }

        public void usePeriod15() {
            PriceHistoryOptions.this.params.put("period", "15");
        }

        public void usePeriod20() {
            PriceHistoryOptions.this.params.put("period", "20");
        }
    }

    public class MonthPeriod {
        public MonthPeriod() {
            // The interval and period keys differ, so writing the interval before period "6" gives
            // the same map as the reverse order.
            this.useDayInterval();
            PriceHistoryOptions.this.params.put("period", "6");
        }

        public DayInterval useDayInterval() {
            return new DayInterval();
        }

        public WeekInterval useWeekInterval() {
            return new WeekInterval();
        }

        public void usePeriod1() {
            PriceHistoryOptions.this.params.put("period", "1");
        }

        public void usePeriod2() {
            PriceHistoryOptions.this.params.put("period", "2");
        }

        public void usePeriod3() {
            PriceHistoryOptions.this.params.put("period", "3");
        }

        public void usePeriod6() {
            PriceHistoryOptions.this.params.put("period", "6");
        }
    }

    public class MinuteInterval {
        /**
         * The constructor writes duration "1" before any useDuration call, so a duration is always
         * present once a minute interval is selected.
         */
        public MinuteInterval() {
            PriceHistoryOptions.this.params.put("intervalduration", "1");
            PriceHistoryOptions.this.params.put("intervaltype", "MINUTE");
        }

        /**
         * Each useDuration method overwrites only intervalduration and leaves intervaltype as
         * MINUTE.
         */
        public void useDuration1() {
            PriceHistoryOptions.this.params.put("intervalduration", "1");
        }

        public void useDuration5() {
            PriceHistoryOptions.this.params.put("intervalduration", "5");
        }

        public void useDuration10() {
            PriceHistoryOptions.this.params.put("intervalduration", "10");
        }

        public void useDuration15() {
            PriceHistoryOptions.this.params.put("intervalduration", "15");
        }

        public void useDuration30() {
            PriceHistoryOptions.this.params.put("intervalduration", "30");
        }
    }

    public class DayInterval {
        /**
         * Daily, weekly and monthly intervals fix the duration at "1", and none of these classes
         * offers a way to change it.
         */
        public DayInterval() {
            PriceHistoryOptions.this.params.put("intervalduration", "1");
            PriceHistoryOptions.this.params.put("intervaltype", "DAILY");
        }
    }

    public class WeekInterval {
        public WeekInterval() {
            PriceHistoryOptions.this.params.put("intervalduration", "1");
            PriceHistoryOptions.this.params.put("intervaltype", "WEEKLY");
        }
    }

    public class MonthInterval {
        public MonthInterval() {
            PriceHistoryOptions.this.params.put("intervalduration", "1");
            PriceHistoryOptions.this.params.put("intervaltype", "MONTHLY");
        }
    }
}
