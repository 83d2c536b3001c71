/*
 * Computes the time-axis grid for the main bars: which bars get a grid line, which get a text
 * label, and which get a day or year divider. performCalculations picks a bucket width in seconds
 * (secModule) and a date pattern from timelapseInDays and zoomX. It then walks mainBars once and
 * emits a line whenever a bar enters a new bucket. lines holds bar indices. labels and dividers
 * are flat lists that alternate a bar index with its text. All text comes from one GMT Calendar
 * and one SimpleDateFormat, whose pattern is switched and restored during the walk.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.util.FloatMath;

import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class AxisChartLayer extends AChartLayer {

    protected List<Object> lines;
    protected List<Object> labels;
    protected List<Object> dividers;

    /**
     * Reused for every label and set to GMT in the constructor, so bar seconds format without a
     * local offset.
     */
    private Calendar c = Calendar.getInstance();

    /**
     * Bucket width in seconds: a bar starts a new grid line when time / secModule rises.
     */
    private int secModule;
    private int jumpFactor;
    private String format;
    private Date date;

    private SimpleDateFormat dateFormatter;

    public AxisChartLayer(ChartEngine cSettings, Context context) {
        super(cSettings, context);
        this.c.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.setCalendarFormat("yyyy");
        this.date = new Date();
        this.lines = new ArrayList<Object>();
        this.labels = new ArrayList<Object>();
        this.dividers = new ArrayList<Object>();
    }

    @Override
    public void performCalculations() {
        if (!cEngine.hasData())
            return;
        // Compared with mapToXAxis results, so it acts as the minimum x gap between labels.
        int maxChars = 20;

        // Count of sequential days in view, both ends included.
        int cantDays = cEngine.secuentialDayEnd - cEngine.getSecuentialDayStart() + 1;
        int moduleLimitDays = -1;
        boolean showDayDividers = false;
        boolean showYearDividers = false;

        // Five years or more: 30-day buckets with year text when zoomX is below 4, otherwise daily
        // buckets with month text and year dividers.
        if (cEngine.timelapseInDays >= 1825) {
            if (cSpace.zoomX < 4) {
                secModule = 1;
                // 60*60*24*30 = 2,592,000 seconds per bucket.
                secModule *= 60 * 60 * 24 * 30;
                format = "yyyy";
                maxChars = 40;
            } else {
                showYearDividers = true;
                secModule = 1;
                secModule *= 60 * 60 * 24;
                format = "MMM";
                maxChars = 30;
            }
        } else if (cEngine.timelapseInDays >= 365) {
            // For this range and the next two, only a zoom threshold (16, 8 or 4) is set; the
            // shared block after the chain picks the bucket and pattern.
            moduleLimitDays = 16;
        } else if (cEngine.timelapseInDays >= 182) {
            moduleLimitDays = 8;
        } else if (cEngine.timelapseInDays >= 93) {
            moduleLimitDays = 4;
        } else if (cEngine.timelapseInDays > 5) {
            // Six to 92 days: daily buckets labelled month/day/year.
            secModule = 1;
            secModule *= 60 * 60 * 24;
            format = "M/dd/yy";
        } else if (cEngine.timelapseInDays > 1) {
            // Two to five days: daily weekday labels, switching to hourly or finer buckets with
            // day dividers once zoomX reaches 4.
            secModule = 1;
            secModule *= 60 * 60 * 24;
            format = "EEE";
            maxChars = 30;
            if (cSpace.zoomX >= 4) {
                showDayDividers = true;
                if (cSpace.zoomX > 3.5 * cantDays) {
                    int[] hs = { 2, 6, 12 };
                    // Example: 2 days at zoomX 20 gives 20 > 7 and div = floor(20/7) = 2. The
                    // first hs entry above 2 is 6, so secModule = 3600/6 = 600 s. A div of 12 or
                    // more is kept unchanged.
                    int div = (int) FloatMath.floor(cSpace.zoomX / (3.5f * cantDays));
                    for (int i = 0; i < hs.length; i++)
                        if (hs[i] > div) {
                            div = hs[i];
                            break;
                        }
                    secModule = 1;
                    secModule *= 60 * 60;
                    secModule /= div;
                    format = "h:mma";
                    maxChars = 50;
                } else {
                    secModule = 1;
                    secModule *= 60 * 60;
                    format = "ha";
                    maxChars = 35;
                }
            }
        } else {
            // One day or less: the same sub-hour logic as above, without day dividers.
            if (cSpace.zoomX > 3.5 * cantDays) {
                int[] hs = { 2, 6, 12 };
                int div = (int) FloatMath.floor(cSpace.zoomX / (3.5f * cantDays));
                for (int i = 0; i < hs.length; i++)
                    if (hs[i] > div) {
                        div = hs[i];
                        break;
                    }
                secModule = 1;
                secModule *= 60 * 60;
                secModule /= div;
                format = "h:mma";
                maxChars = 50;
            } else {
                secModule = 1;
                secModule *= 60 * 60;
                format = "ha";
                maxChars = 35;
            }
        }

        // Shared by the three middle ranges: daily buckets, with month names below the zoom
        // threshold and month/day at or above it.
        if (moduleLimitDays != -1) {
            if (cSpace.zoomX < moduleLimitDays) {
                secModule = 1;
                secModule *= 60 * 60 * 24;
                format = "MMM";
                maxChars = 30;
            } else {
                secModule = 1;
                secModule *= 60 * 60 * 24;
                format = "MM/dd";
                maxChars = 40;
            }
        }

        this.setCalendarFormat(format);
        int lastDateVal = -1;
        String lastVal1 = "";
        int dt = 0;
        int realDay = 0;

        lines.clear();
        labels.clear();
        dividers.clear();

        jumpFactor = 1;
        // One day that includes after-market bars labels only every second line.
        if (cEngine.timelapseInDays == 1 && cEngine.includeAfterMarket)
            jumpFactor = 2;

        if (cEngine.timelapseInDays >= 93 && cEngine.timelapseInDays < 1825) {
            jumpFactor = 1;
        }

        jumpFactor = jumpFactor < 1 ? 1 : jumpFactor;

        // Placed so that any first label at x of 0 or more passes the gap test: xval + maxChars +
        // 1 > maxChars.
        int lastXVal = -maxChars - 1;

        for (int i = 0; i < cEngine.mainBars.size(); i++) {
            ChartBar cBar = cEngine.mainBars.get(i);
            // Absolute seconds: the day number times 86,400 plus the bar's time of day. The
            // division below turns this into a bucket number.
            long time = cBar.getRealDay() * 60 * 60 * 24 + cBar.getTime();

            int dateVal = (int) (time / secModule);
            // Above five days every bar is considered. Otherwise only bars inside dayStart..dayEnd
            // and the visible sequential-day range count, since && binds tighter than ||.
            if (cEngine.timelapseInDays > 5 || cBar.getTime() >= cEngine.dayStart && cBar.getTime() < cEngine.dayEnd
                    && cBar.getSecuentialDay() >= cEngine.getSecuentialDayStart()
                    && cBar.getSecuentialDay() <= cEngine.secuentialDayEnd) {
                // Only the first bar of each new bucket goes on.
                if (dateVal > lastDateVal) {
                    lastDateVal = dateVal;
                    String val1 = getLabel(cBar.getRealDay() * 60 * 60 * 24 + cBar.getTime());
                    if (cEngine.timelapseInDays > 5 && cEngine.timelapseInDays <= 31) {
                        // From 6 to 31 days, the text comes from bar i but the position comes from
                        // bar i+3, so this branch reads up to three bars past i, stopping at the last bar.
                        cBar = cEngine.mainBars.get(Math.min(i + 3, cEngine.mainBars.size() - 1));
                        time = cBar.getRealDay() * 60 * 60 * 24 + cBar.getTime();

                        dateVal = (int) (time / secModule);
                    }
                    // Above five days a line is also skipped when its text repeats the previous
                    // one. Example: 30-day buckets with yyyy text give only one line per year.
                    if (cEngine.timelapseInDays <= 5 || !lastVal1.equals(val1)) {
                        lastDateVal = dateVal;
                        int xval = cEngine.mapToXAxis(cBar);

                        // A label is added only on every jumpFactor-th line (or always at exactly
                        // five days), and only when it lies more than maxChars past the previous
                        // label.
                        if (cEngine.timelapseInDays == 5 || (dt + 1) % jumpFactor == 0) {
                            if (xval - lastXVal > maxChars) {
                                labels.add(i);
                                labels.add(val1);
                                lastXVal = xval;
                            }
                        }
                        // Day dividers go on bars at dayStart. Year dividers go where realDay /
                        // 365 exceeds that of the last divider bar.
                        if (showDayDividers && cBar.getTime() == cEngine.dayStart || showYearDividers
                                && (cBar.getRealDay() / 365 > realDay / 365)) {
                            dividers.add(i);
                            // The divider text uses its own pattern, so the current pattern is
                            // saved here and restored after formatting.
                            String oldPattern = this.toCalendarPattern();
                            if (cEngine.timelapseInDays >= 365)
                                this.setCalendarFormat("yyyy");
                            else
                                this.setCalendarFormat("EEE");
                            String dividerLabel = getLabel(cBar.getRealDay() * 60 * 60 * 24 + cBar.getTime());
                            dividers.add(dividerLabel);
                            this.setCalendarFormat(oldPattern);
                            realDay = cBar.getRealDay();
                        }
                        dt++;
                        lines.add(i);
                        lastVal1 = val1;
                    }
                }
            }

        }
    }

    //
    // INTERNAL METHODS TO SUPPORT CALENDAR OBJECTS
    //
    public String toCalendarPattern() {
        return dateFormatter == null ? "" : dateFormatter.toPattern();
    }

    public String formatCalendar(Calendar c) {
        return dateFormatter == null ? "" : dateFormatter.format(c.getTime());
    }

    public void setCalendarFormat(String f) {
        if (dateFormatter == null) {
            // Created lazily and set to GMT to match the shared calendar.
            dateFormatter = new SimpleDateFormat();
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        dateFormatter.applyPattern(f);
    }

    private String getLabel(long t) {
        // t is in seconds and Date takes milliseconds.
        date.setTime(t * 1000);
        c.setTime(date);
        return formatCalendar(c);
    }

}
