package com.bralador.mobile3.dialog

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.jvm.JvmStatic

object MaterialDatePickerHelper {
  /**
   * Opens a MaterialDatePicker dialog. To get result from date picker, make sure parent class implements
   * @link [MaterialDatePickerListener] interface to handle callbacks with selected [Date]
   *
   * @param fragmentManager the parent Activity's [FragmentManager] or it's containing Fragment's
   * [FragmentManager] on which to set this date picker.
   * @param listener a [MaterialDatePickerListener] implementing class used to receive the results of the date picker action
   * @param preselectedDateInMS an optional [Long] representing time in milliseconds for which the date picker should
   * preselect and open up to. If null, this value will default to today's date
   * @param startDateInMS a [Long] representing time in milliseconds of the earliest date which can be selected in the date picker.
   * @param endDateInMS an optional [Long] representing time in milliseconds of the latest date which can be selected in the date picker.
   * Note that startDateInMS must be before endDateInMS
   * @param dialogTitle a [String] title of the date picker dialog.
   */
  @JvmStatic
  fun showPickerDialog(fragmentManager: FragmentManager,
                       listener: MaterialDatePickerListener,
                       preselectedDateInMS: Long?,
                       startDateInMS: Long,
                       endDateInMS: Long?,
                       dialogTitle: String) {
    // Passes a null key, so callbacks receive null and the picker fragment is added without a tag.
    showPickerDialog(fragmentManager, listener, null, preselectedDateInMS, startDateInMS, endDateInMS, dialogTitle)
  }

  @JvmStatic
  fun showPickerDialog(fragmentManager: FragmentManager,
                       listener: MaterialDatePickerListener,
                       dialogKey: String?,
                       preselectedDateInMS: Long?,
                       startDateInMS: Long,
                       endDateInMS: Long?,
                       dialogTitle: String) {
    // Calendars must be in UTC to match selection time in the calendar
    val preSelectedCalendar = if (preselectedDateInMS != null) {
      preselectedDateInMS
    } else {
      // Epoch millis do not depend on the zone, so this equals the current instant in any time
      // zone.
      val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
      utcCal.timeInMillis
    }
    // A preselection before the start is clamped to the start for both the opened month and the
    // selection. For example, start 1000 and preselected 500 open and select 1000.
    val isPreSelectedBeforeStart = (preSelectedCalendar < startDateInMS)

    val calendarValidator = CalendarConstraints.Builder().apply {
      setStart(startDateInMS)
      // With no end date the validator bounds only the start of the calendar.
      if (endDateInMS != null) {
        setEnd(endDateInMS)
        // Both ends are inclusive, so start and end themselves can be picked.
        setValidator(DateWithinRangeValidator(startDateInMS, endDateInMS))
      } else {
        setValidator(DateWithinRangeValidator(startDateInMS, Long.MAX_VALUE))
      }
      if (isPreSelectedBeforeStart) {
        setOpenAt(startDateInMS)
      } else {
        setOpenAt(preSelectedCalendar)
      }
    }.build()

    val datePicker: MaterialDatePicker<Long> = MaterialDatePicker.Builder.datePicker().apply {
      if(isPreSelectedBeforeStart) {
        setSelection(startDateInMS)
      } else {
        setSelection(preSelectedCalendar)
      }
      setCalendarConstraints(calendarValidator)
      setTitleText(dialogTitle)
    }.build()

    datePicker.addOnNegativeButtonClickListener {
      listener.onDatePickerNegativeButtonClicked(dialogKey)
    }

    datePicker.addOnPositiveButtonClickListener { selection ->
      // Ensures timezone for selection date is in UTC
      val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        timeInMillis = selection
      }

      // Rebuilds the selected year, month and day in the local timezone
      val localDateCal = Calendar.getInstance().apply {
        set(utcCal[Calendar.YEAR], utcCal[Calendar.MONTH], utcCal[Calendar.DATE])
      }
      listener.onDatePickerPositiveButtonClicked(dialogKey,localDateCal.time)
    }

    datePicker.addOnDismissListener {
      listener.onDatePickerDialogDismissed(dialogKey)
    }

    // dialogKey becomes the fragment tag and may be null.
    datePicker.show(fragmentManager, dialogKey)
  }

  /**
   * A listener interface for the date picker dialog.
   */
  interface MaterialDatePickerListener {
    fun onDatePickerNegativeButtonClicked(dialogKey: String?)
    fun onDatePickerPositiveButtonClicked(dialogKey: String?, dateSelected: Date)
    fun onDatePickerDialogDismissed(dialogKey: String?)
    /**
     * The range variant is part of the interface, but nothing here calls it.
     */
    fun onDatePickerPositiveButtonClicked(dialogKey: String?, startDateSelected: Date, endDateSelected: Date)
  }

  /**
   * An implementation of a [com.google.android.material.datepicker.CalendarConstraints.DateValidator] which checks if a date
   * is continuously within a specified range.
   */
  private class DateWithinRangeValidator(private val startDateInMS: Long, private val endDateInMS: Long): CalendarConstraints.DateValidator {
    override fun isValid(date: Long): Boolean = (startDateInMS <= date) && (endDateInMS >= date)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeLong(startDateInMS)
      parcel.writeLong(endDateInMS)
    }

    companion object CREATOR : Parcelable.Creator<DateWithinRangeValidator> {
      override fun createFromParcel(parcel: Parcel): DateWithinRangeValidator {
        // Values must be read in the order they were written: start, then end.
        val startDate = parcel.readLong()
        val endDate = parcel.readLong()
        return DateWithinRangeValidator(startDate, endDate)
      }

      override fun newArray(size: Int): Array<DateWithinRangeValidator?> = arrayOfNulls(size)
    }

  }

}
