/*
 * Shows a date as three spinning number pickers (day, month, year) and keeps the chosen date
 * inside a minimum and maximum. Four calendars share the state: currentCalendar holds the
 * selection, minCalendar and maxCalendar hold the bounds, and tempCalendar is scratch space. Every
 * change, whether from a wheel, setDate or a new bound, passes through the same steps.
 * setClampedDate pins the date inside the bounds, updatePickerRanges limits each wheel to the
 * values still reachable, and for user or setDate changes notifyDateChanged informs the listener.
 * The constructor must localize the calendars before anything else touches them.
 */
package com.bralador.mobile3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IcsDatePicker
        extends LinearLayout
{

    private static final String TAG = IcsDatePicker.class.getSimpleName();
    /**
     * Fixed pattern used both to parse the minDate/maxDate attributes and to build
     * getDateFormatted output.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private Locale currentLocale;
    private final IcsNumberPicker dayPicker;
    private Calendar maxCalendar;
    private Calendar minCalendar;
    private final IcsNumberPicker monthPicker;
    private String[] monthNames;
    private int monthCount;
    /**
     * Scratch calendar reused by the wheel listener, the constructor and setMinDate/setMaxDate, so
     * none of them disturbs currentCalendar or the bounds while computing.
     */
    private Calendar tempCalendar;
    private final IcsNumberPicker yearPicker;
    private Calendar currentCalendar;

    public interface OnDateChangedListener
    {
        void onDateChanged(IcsDatePicker picker, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Shared by all three wheels; it tells them apart by identity and turns each wheel step into
     * calendar arithmetic on a copy of the current date.
     */
    IcsNumberPicker.OnValueChangeListener valueChangedListener = new IcsNumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(IcsNumberPicker picker, int oldVal, int newVal)
        {
            tempCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
            if (picker == dayPicker)
            {
                // wrapping past the last/first day rolls the month forward/back
                int maxDayOfMonth = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // A wheel that wraps reports a jump from the last day to 1, not a change of +1.
                // Both wrap cases are read as a single day so the month carries, e.g. Jan 31
                // wrapped to 1 becomes Feb 1.
                if (oldVal == maxDayOfMonth && newVal == 1)
                {
                    tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                else if (oldVal == 1 && newVal == maxDayOfMonth)
                {
                    tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                else
                {
                    tempCalendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                }
            } else
            if (picker == monthPicker)
            {
                // wrapping past December/January rolls the year forward/back
                if (oldVal == 11 && newVal == 0)
                {
                    // Wrapping from December (11) to January (0) adds one month, so Dec 2020
                    // becomes Jan 2021 rather than Jan 2020.
                    tempCalendar.add(Calendar.MONTH, 1);
                }
                else if (oldVal == 0 && newVal == 11)
                {
                    tempCalendar.add(Calendar.MONTH, -1);
                }
                else
                {
                    tempCalendar.add(Calendar.MONTH, newVal - oldVal);
                }
            } else
            if (picker == yearPicker)
            {
                // Calendar is lenient by default, so an impossible day carries over, e.g. Feb 29
                // 2020 with year set to 2021 reads back as Mar 1 2021.
                tempCalendar.set(Calendar.YEAR, newVal);
            } else
            {
                throw new IllegalArgumentException();
            }
            // Reading the fields back normalizes the arithmetic before the result is pinned to the
            // bounds and the wheels are rebuilt around it.
            setClampedDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));
            updatePickerRanges();
            notifyDateChanged();
        }
    };

    private OnDateChangedListener onDateChangedListener;

    public IcsDatePicker(Context context)
    {
        this(context, null);
    }

    public IcsDatePicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.datePickerStyle);
    }

    public IcsDatePicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        // Must run first: it creates all four calendars from null and fills monthCount and
        // monthNames, which the month wheel setup below reads.
        setCurrentLocale(Locale.getDefault());
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.IcsDatePicker, defStyle, 0);
        // Attribute indexes follow R.styleable.IcsDatePicker order. Without attributes the range
        // defaults to Jan 1 1900 through Dec 31 2100.
        int startYear = attributesArray.getInt(0, 1900);
        int endYear = attributesArray.getInt(1, 2100);
        String minDate = attributesArray.getString(2);
        String maxDate = attributesArray.getString(3);
        attributesArray.recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.widget_date_picker, this, true);

        dayPicker = ((IcsNumberPicker) layout.findViewById(R.id.datepicker_day));
        dayPicker.setFormatter(IcsNumberPicker.TWO_DIGIT_FORMATTER);
        dayPicker.setOnLongPressUpdateInterval(100L);
        dayPicker.setOnValueChangedListener(valueChangedListener);

        monthPicker = ((IcsNumberPicker) layout.findViewById(R.id.datepicker_month));
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(monthCount - 1);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setOnLongPressUpdateInterval(200L);
        monthPicker.setOnValueChangedListener(valueChangedListener);

        yearPicker = ((IcsNumberPicker) layout.findViewById(R.id.datepicker_year));
        yearPicker.setOnLongPressUpdateInterval(100L);
        yearPicker.setOnValueChangedListener(valueChangedListener);

        // clear() drops the current time so a parsed or fallback bound starts at midnight. An
        // unparsable string falls back to the year attribute.
        tempCalendar.clear();
        if (!TextUtils.isEmpty(minDate))
        {
            if (!parseDateInto(minDate, tempCalendar))
            {
                tempCalendar.set(startYear, Calendar.JANUARY, 1);
            }
        } else
        {
            tempCalendar.set(startYear, Calendar.JANUARY, 1);
        }
        setMinDate(tempCalendar.getTimeInMillis());

        tempCalendar.clear();
        if (!TextUtils.isEmpty(maxDate))
        {
            if (!parseDateInto(maxDate, tempCalendar))
            {
                tempCalendar.set(endYear, Calendar.DECEMBER, 31);
            }
        } else
        {
            tempCalendar.set(endYear, Calendar.DECEMBER, 31);
        }
        setMaxDate(tempCalendar.getTimeInMillis());

        // The initial selection is today, pinned into the range just set, e.g. a maxDate in the
        // past makes the picker open on that maxDate.
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        setClampedDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));

        updatePickerRanges();
        // Layout order is rebuilt from the system date format only here, after the wheels already
        // hold their values.
        updateFieldOrder();
    }

    public Date getDate()
    {
        return new Date(currentCalendar.getTimeInMillis());
    }

    public String getDateFormatted()
    {
        return dateFormat.format(new Date(currentCalendar.getTimeInMillis()));
    }

    public int getDayOfMonth()
    {
        return currentCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public long getMaxDate()
    {
        return maxCalendar.getTimeInMillis();
    }

    public long getMinDate()
    {
        return minCalendar.getTimeInMillis();
    }

    public int getMonth()
    {
        return currentCalendar.get(Calendar.MONTH);
    }

    public long getTimeInMillis()
    {
        return currentCalendar.getTimeInMillis();
    }

    public int getYear()
    {
        return currentCalendar.get(Calendar.YEAR);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    public void setCurrentLocale(Locale locale)
    {
        // Returning early on the same locale keeps the existing calendars. On first use
        // currentLocale is null, so the calendars are always created.
        if (locale.equals(currentLocale))
        {
            return;
        }
        currentLocale = locale;
        // Each calendar is rebuilt for the locale but keeps its instant, so bounds and selection
        // survive a locale change.
        tempCalendar = localizeCalendar(tempCalendar, locale);
        minCalendar = localizeCalendar(minCalendar, locale);
        maxCalendar = localizeCalendar(maxCalendar, locale);
        currentCalendar = localizeCalendar(currentCalendar, locale);

        // Month count comes from the calendar rather than being fixed at twelve. The rebuilt names
        // show up the next time updatePickerRanges runs.
        monthCount = tempCalendar.getActualMaximum(Calendar.MONTH) + 1;
        monthNames = new String[monthCount];
        for (int m = 0; m < monthCount; ++m)
        {
            monthNames[m] = DateUtils.getMonthString(m + 0, 20);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (isEnabled() == enabled)
        {
            return;
        }
        super.setEnabled(enabled);
        dayPicker.setEnabled(enabled);
        monthPicker.setEnabled(enabled);
        yearPicker.setEnabled(enabled);
    }

    public void setMaxDate(long maxDate)
    {
        tempCalendar.setTimeInMillis(maxDate);
        // Only year and day-of-year are compared, so a new bound on the same day with a different
        // time is ignored.
        if (tempCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) && tempCalendar.get(Calendar.DAY_OF_YEAR) == maxCalendar.get(Calendar.DAY_OF_YEAR))
        {
            return;
        }
        maxCalendar.setTimeInMillis(maxDate);
        // Moving the bound below the selection drags the selection down with it. Unlike setDate,
        // no listener is notified.
        if (currentCalendar.after(maxCalendar))
        {
            currentCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
        updatePickerRanges();
    }

    public void setMinDate(long minDate)
    {
        tempCalendar.setTimeInMillis(minDate);
        if (tempCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR) && tempCalendar.get(Calendar.DAY_OF_YEAR) == minCalendar.get(Calendar.DAY_OF_YEAR))
        {
            return;
        }
        minCalendar.setTimeInMillis(minDate);
        if (currentCalendar.before(minCalendar))
        {
            currentCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        }
        updatePickerRanges();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener)
    {
        onDateChangedListener = listener;
    }

    private boolean isDateDifferent(int year, int monthOfYear, int dayOfMonth)
    {
        return currentCalendar.get(Calendar.YEAR) != year || currentCalendar.get(Calendar.MONTH) != monthOfYear || currentCalendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth;
    }

    /**
     * Copies the instant into a calendar built for the locale, or returns a fresh calendar set to
     * the current time when given null.
     */
    private Calendar localizeCalendar(Calendar calendar, Locale locale)
    {
        if (calendar != null)
        {
            long currentTimeInMillis = calendar.getTimeInMillis();
            Calendar localizedCalendar = Calendar.getInstance(locale);
            localizedCalendar.setTimeInMillis(currentTimeInMillis);
            return localizedCalendar;
        }
        return Calendar.getInstance(locale);
    }

    private void notifyDateChanged()
    {
        if (onDateChangedListener != null)
        {
            onDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    /**
     * Returns false instead of throwing so callers can fall back to a default bound. The failure
     * is logged.
     */
    private boolean parseDateInto(String dateString, Calendar calendarToSet)
    {
        try
        {
            calendarToSet.setTime(dateFormat.parse(dateString));
        } catch (ParseException e)
        {
            TDALog.e(TAG, "Date: " + dateString + " not in format: MM/dd/yyyy");
            return false;
        }
        return true;
    }

    private void setClampedDate(int year, int month, int dayOfMonth)
    {
        // Only year, month and day are replaced; the time of day stays from the previous value,
        // which matters because the min/max comparisons below use full instants.
        currentCalendar.set(year, month, dayOfMonth);
        if (currentCalendar.before(minCalendar))
        {
            currentCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        } else if (currentCalendar.after(maxCalendar))
        {
            currentCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth)
    {
        if (!isDateDifferent(year, monthOfYear, dayOfMonth))
        {
            return;
        }
        setClampedDate(year, monthOfYear, dayOfMonth);
        updatePickerRanges();
        notifyDateChanged();
    }

    private void updateFieldOrder()
    {
        // The inflated layout already holds the wheels; they are removed and added back in the
        // order of the device's date format (for example d, M, y).
        removeAllViews();
        char[] dateFormatOrder = android.text.format.DateFormat.getDateFormatOrder(getContext());

        for (int i = 0; i < dateFormatOrder.length; ++i)
        {
            char order = dateFormatOrder[i];
            if (order == 'M')
            {
                addView(monthPicker);
            } else if (order == 'd')
            {
                addView(dayPicker);
            } else if (order == 'y')
            {
                addView(yearPicker);
            } else
            {
                // Any order character other than M, d or y stops construction.
                throw new IllegalArgumentException();
            }
        }
    }

    private void updatePickerRanges()
    {
        int maxMonths;
        int startAt;
        String[] displayedValues;
        int j;
        // When the selection sits exactly on a bound, the day and month wheels are cut to the
        // reachable side and stop wrapping. Otherwise they span the full month or year and wrap.
        if (currentCalendar.equals(minCalendar))
        {
            dayPicker.setMinValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
            dayPicker.setMaxValue(currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapWheel(false);

            // Old displayed names are dropped here and rebuilt below for the new range.
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(currentCalendar.get(Calendar.MONTH));
            monthPicker.setMaxValue(currentCalendar.getActualMaximum(Calendar.MONTH));
            monthPicker.setWrapWheel(false);
        } else if (currentCalendar.equals(maxCalendar))
        {
            dayPicker.setMinValue(currentCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            dayPicker.setMaxValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapWheel(false);

            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(currentCalendar.getActualMinimum(Calendar.MONTH));
            monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH));
            monthPicker.setWrapWheel(false);
        } else
        {
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapWheel(true);

            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(monthCount - 1);
            monthPicker.setWrapWheel(true);
        }

        // show only the month names within the current range
        maxMonths = monthPicker.getMaxValue() + 1;
        startAt = monthPicker.getMinValue();
        // Labels cover only the visible range, e.g. a selection on a minimum in September (8)
        // gives min 8, max 11 and four labels, September through December.
        displayedValues = new String[(maxMonths - startAt) - 0];
        for (j = 0; startAt < maxMonths; ++j)
        {
            displayedValues[j] = monthNames[startAt];
            ++startAt;
        }
        monthPicker.setDisplayedValues(displayedValues);

        // The year wheel always spans the bounds and never wraps. Values are set after every range
        // so each value falls inside its wheel's new limits.
        yearPicker.setMinValue(minCalendar.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxCalendar.get(Calendar.YEAR));
        yearPicker.setWrapWheel(false);
        yearPicker.setValue(currentCalendar.get(Calendar.YEAR));
        monthPicker.setValue(currentCalendar.get(Calendar.MONTH));
        dayPicker.setValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
    }
}
