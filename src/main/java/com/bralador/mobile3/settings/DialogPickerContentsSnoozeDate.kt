/*
 * Provides a settings view that overrides a snooze instant: a checkbox turns the override on or
 * off, a text row opens a Material date dialog, and a 24-hour time picker supplies the time of
 * day. Two settings are kept in step, the instant in millis and a UTC-formatted string, where the
 * string "Prod. Default" means no override. populateValues restores state and attaches listeners
 * once at construction. The time picker only stages hour and minute, and registerNewDateMillis
 * stores both settings when a date is confirmed.
 */
package com.bralador.mobile3.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.FragmentActivity

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.bralador.mobile.Base
import com.bralador.mobile3.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DialogPickerContentsSnoozeDate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr) {

    /**
     * Its UTC output is both shown in dateTextView and stored as the string setting.
     */
    private val format: SimpleDateFormat
    var dateTextView: TextView
    var checkbox: CheckBox
    var displayedPreference = "Prod. Default"//This variable is non-null even when no preference exists as a way to indicate no preference
    private var dateRow: LinearLayout
    private var datePicker: MaterialDatePicker<Long>
    private var timePicker: TimePicker
    /**
     * Holds the staged time of day; when a date is confirmed, only its hour, minute and second are
     * read.
     */
    private val calFromTimePicker = GregorianCalendar(UTC_TIME_ZONE)
    /**
     * Replaced from the stored setting in populateValues before any listener can read it.
     */
    private var dateSelectedMillis = Date().time

    init {
        format = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
        format.timeZone = UTC_TIME_ZONE

        orientation = VERTICAL

        val v = LayoutInflater.from(context).inflate(R.layout.date_picker_preference, this, false)
        addView(v)

        dateTextView = v.findViewById(R.id.date_text)

        // Falls back to the current time when no instant has been stored, so the dialog opens near
        // now.
        val initialSelectedMillis = Base.getSettingsManager()
            .getLongSetting(R.string.pref_snooze_clwe_override_millis, System.currentTimeMillis())

        val constraintsBuilder = CalendarConstraints.Builder()
            .setOpenAt(initialSelectedMillis)

        val constraints = constraintsBuilder.build()

        checkbox = v.findViewById(R.id.enable_custom_date)
        // setSelection is called twice and the last call wins; both preselect initialSelectedMillis,
        // which also sets the month the calendar opens at.
        datePicker =  MaterialDatePicker.Builder.datePicker()
            .setSelection(initialSelectedMillis)
            .setTitleText(resources.getString(R.string.debub_select_date))
            .setCalendarConstraints(constraints)
            .setSelection(initialSelectedMillis).build()

        timePicker = v.findViewById(R.id.originalTimePicker)
        timePicker.setIs24HourView(true)

        dateRow = v.findViewById(R.id.date_row)

        dateTextView.setOnClickListener {
            showDatePicker()
        }

        v.findViewById<Button>(R.id.open_date_picker_button).setOnClickListener {
            showDatePicker()
        }

        // Must run last, since it reads and attaches listeners to every view and to the dialog
        // assigned above.
        populateValues()
    }

    /**
     * Makes cal's instant the override: it is kept for later checkbox toggles, written to both
     * settings and shown.
     */
    private fun registerNewDateMillis(cal: Calendar) {
        // The stored setting, the text and dateSelectedMillis all use the raw calendar millis.
        dateSelectedMillis = cal.timeInMillis
        displayedPreference = format.format(Date(cal.timeInMillis))
        Base.getSettingsManager()
            .putLongSetting(R.string.pref_snooze_clwe_override_millis, cal.timeInMillis)
        Base.getSettingsManager()
            .putStringSetting(R.string.pref_snooze_clwe_override, displayedPreference, false)
        dateTextView.text = displayedPreference
    }

    private fun showDatePicker() {
        // The text and the button both call here, so this check keeps a disabled override from
        // opening the dialog.
        if (!checkbox.isChecked) {
            return
        }

        // Throws ClassCastException if the hosting Context is not a FragmentActivity.
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        val existingDatePicker = fragmentManager.findFragmentByTag("date_picker")

        // One dialog instance is reused, so a second tap while it is shown returns instead of
        // adding the fragment again.
        if (existingDatePicker != null && existingDatePicker.isAdded) {
            return
        }

        datePicker.show(fragmentManager, "date_picker")
    }

    private fun populateValues() {


        // Only the string setting decides whether the override is on; the millis setting is kept
        // while it is off.
        displayedPreference =  Base.getSettingsManager().getStringSetting(R.string.pref_snooze_clwe_override, "Prod. Default", false)
        dateSelectedMillis = Base.getSettingsManager().getLongSetting(R.string.pref_snooze_clwe_override_millis, Date().time)
        // The text comes from the millis, so it shows the last instant even when the override is
        // off.
        dateTextView.text = format.format(Date(dateSelectedMillis))

        //Set default value of CheckBox to true or false depending on presence of Preference
        if (displayedPreference == "Prod. Default") { //No preference
            // Set before the checkbox listener is attached, so restoring state writes no settings.
            checkbox.isChecked = false
            timePicker.visibility = View.GONE
            dateRow.visibility = View.GONE
        } else {
            checkbox.isChecked = true
            timePicker.visibility = View.VISIBLE
            dateRow.visibility = View.VISIBLE
        }

        calFromTimePicker.timeInMillis = dateSelectedMillis //UTC millis

        // Fields are read in UTC, so stored millis of 52_200_000 show as 14:30.
        timePicker.hour = calFromTimePicker.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = calFromTimePicker.get(Calendar.MINUTE)

        // Only stages the time; nothing is stored until a date is confirmed. Resetting from
        // dateSelectedMillis first keeps its date and seconds.
        timePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            calFromTimePicker.timeInMillis = dateSelectedMillis
            calFromTimePicker.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calFromTimePicker.set(Calendar.MINUTE, minute)
        }


        checkbox.setOnCheckedChangeListener { _, isEnabled ->
            if (isEnabled) {
                dateRow.visibility = View.VISIBLE
                dateTextView.visibility = View.VISIBLE
                timePicker.visibility = View.VISIBLE

                // Enabling again restores the last kept instant and writes both settings back.
                displayedPreference = format.format(Date(dateSelectedMillis))
                dateTextView.text = displayedPreference
                Base.getSettingsManager()
                    .putStringSetting(R.string.pref_snooze_clwe_override, displayedPreference, false)
                Base.getSettingsManager()
                    .putLongSetting(R.string.pref_snooze_clwe_override_millis, dateSelectedMillis)
            } else {
                dateRow.visibility = View.GONE
                dateTextView.visibility = View.GONE
                timePicker.visibility = View.GONE

                // Only the string becomes the sentinel; the millis setting is left so a later
                // enable or relaunch reuses it.
                displayedPreference = "Prod. Default"
                Base.getSettingsManager()
                    .putStringSetting(R.string.pref_snooze_clwe_override, displayedPreference, false)
            }
        }


        // Joins the chosen day with the staged time. A selection of 86_400_000 with 14:30:00
        // staged gives 138_600_000 in calSelectedDate.
        datePicker.addOnPositiveButtonClickListener {
            val calSelectedDate = GregorianCalendar()
            calSelectedDate.timeZone = UTC_TIME_ZONE
            calSelectedDate.timeInMillis = it

            calSelectedDate.set(Calendar.HOUR_OF_DAY, calFromTimePicker.get(Calendar.HOUR_OF_DAY))
            calSelectedDate.set(Calendar.MINUTE, calFromTimePicker.get(Calendar.MINUTE))
            calSelectedDate.set(Calendar.SECOND,  calFromTimePicker.get(Calendar.SECOND))

            // The picker's selection is in UTC millis, so the chosen date and time fields are copied into a UTC calendar.

            val localizedCalendar = Calendar.getInstance()
            // The zone is set before the fields are copied, so they are read as UTC.
            localizedCalendar.timeZone = UTC_TIME_ZONE

            localizedCalendar.set(Calendar.YEAR, calSelectedDate.get(Calendar.YEAR))
            localizedCalendar.set(Calendar.MONTH, calSelectedDate.get(Calendar.MONTH))
            localizedCalendar.set(Calendar.DAY_OF_MONTH, calSelectedDate.get(Calendar.DAY_OF_MONTH))
            localizedCalendar.set(Calendar.HOUR_OF_DAY, calSelectedDate.get(Calendar.HOUR_OF_DAY))
            localizedCalendar.set(Calendar.MINUTE, calSelectedDate.get(Calendar.MINUTE))
            localizedCalendar.set(Calendar.SECOND, calSelectedDate.get(Calendar.SECOND))

            // Stores the result and updates the text; the time picker is not changed here.
            registerNewDateMillis(localizedCalendar)
        }
    }

    companion object {
        /**
         * Shared by the formatter and every calendar here, so the text, the stored millis and the
         * picker fields agree.
         */
        private val UTC_TIME_ZONE = TimeZone.getTimeZone("UTC")
    }
}
