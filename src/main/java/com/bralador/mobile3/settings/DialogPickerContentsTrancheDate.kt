/*
 * Shows a settings row where the tranche date can be overridden with a UTC date and time, and
 * keeps the override in the shared settings manager. The constructor inflates the layout and seeds
 * a material date picker from the stored millis. populateValues then restores the checkbox, time
 * picker and label, and wires every listener. The time picker only edits the shared
 * calFromTimePicker, and nothing is saved until a date is confirmed. At that point the chosen day
 * and that time are merged and passed to registerNewDateMillis, which stores both the millis and
 * the formatted text. The string setting doubles as the on/off flag: "Prod. Default" means no
 * override is active.
 */
package com.bralador.mobile3.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.FragmentActivity

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * This class is used for the Tranche Date preference
 */
class DialogPickerContentsTrancheDate : LinearLayout {
    var dateTextView: TextView
    private val datePicker: MaterialDatePicker<Long>
    private val timePicker: TimePicker
    private val dateRow: LinearLayout
    var checkbox: CheckBox
    /**
     * Holds the hour, minute and second last taken from the stored value or the time picker, in
     * UTC; it is read each time a date is confirmed.
     */
    private val calFromTimePicker = GregorianCalendar(UTC_TIME_ZONE)
    /**
     * Formats in UTC so the label matches the UTC fields used to build the stored millis, whatever
     * the device zone is.
     */
    private val format = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US).apply {
        timeZone = UTC_TIME_ZONE
    }

    /**
     * Sentinel text stored in the string setting when no override is active; populateValues
     * compares against this exact value.
     */
    var displayedPreference: String = "Prod. Default"
    /**
     * Last override instant in epoch millis; it is kept when the override is switched off, so
     * re-enabling brings it back.
     */
    private var dateSelectedMillis = Date().time

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOrientation(VERTICAL)
        val view = LayoutInflater.from(context).inflate(R.layout.date_picker_preference, this, false)
        addView(view)
        dateTextView = view.findViewById(R.id.date_text)
        // The current time is the fallback when no override was ever saved, so the picker opens on
        // today.
        val longSetting = Base.getSettingsManager()
            .getLongSetting(R.string.pref_override_tranche_date_millis, System.currentTimeMillis())
        val constraints = CalendarConstraints.Builder().setOpenAt(longSetting).build()
        checkbox = view.findViewById(R.id.enable_custom_date)
        datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(longSetting)
            .setTitleText(resources.getString(R.string.debub_select_date))
            .setCalendarConstraints(constraints)
            .setSelection(longSetting)
            .build()

        timePicker = view.findViewById(R.id.originalTimePicker)
        timePicker.setIs24HourView(true)
        dateRow = view.findViewById(R.id.date_row)

        dateTextView.setOnClickListener {
            showDatePicker()
        }

        view.findViewById<Button>(R.id.open_date_picker_button).setOnClickListener {
            showDatePicker()
        }

        populateValues()
    }

    /**
     * Commits an override: keeps the millis in memory, stores both the millis and its UTC text,
     * shows the text, then calls the date utility's snooze refresh.
     */
    private fun registerNewDateMillis(calendar: Calendar) {
            dateSelectedMillis = calendar.timeInMillis
            displayedPreference = format.format(Date(calendar.timeInMillis))

            Base.getSettingsManager().apply {
                putLongSetting(R.string.pref_override_tranche_date_millis, calendar.timeInMillis)
                putStringSetting(R.string.pref_override_tranche_date, displayedPreference, false)
            }

            dateTextView.text = displayedPreference

            TransitionHubDateUtil.getAndUpdateSnoozeCLWEActiveOnLogin()
    }

    /**
     * Opens the date dialog only while the override is enabled. The context must be a
     * FragmentActivity or the cast throws. The tag lookup skips a second show while a dialog is
     * already added, for example after tapping both the label and the button.
     */
    private fun showDatePicker() {
        if (checkbox.isChecked) {
            val supportFragmentManager = (context as FragmentActivity).supportFragmentManager
            val currentDatePickerFragment = supportFragmentManager.findFragmentByTag("date_picker")
            if ((currentDatePickerFragment != null) && currentDatePickerFragment.isAdded) return

            datePicker.show(supportFragmentManager, "date_picker")
        }
    }

    /**
     * Restores the UI from settings and wires the listeners; it runs once, from the constructor,
     * after all views are bound.
     */
    private fun populateValues() {
        displayedPreference = Base.getSettingsManager().getStringSetting(
            R.string.pref_override_tranche_date,
            "Prod. Default",
            false
        )
        dateSelectedMillis =
            Base.getSettingsManager().getLongSetting(R.string.pref_override_tranche_date_millis, Date().time)
        dateTextView.text = format.format(Date(dateSelectedMillis))

        // Any stored string other than the sentinel counts as an active override.
        if (displayedPreference == "Prod. Default") {
            checkbox.isChecked = false
            timePicker.visibility = GONE
            dateRow.visibility = GONE
        } else {
            checkbox.isChecked = true
            timePicker.visibility = VISIBLE
            dateRow.visibility = VISIBLE
        }

        calFromTimePicker.apply {
            timeInMillis = dateSelectedMillis
        }

        timePicker.apply {
            hour = calFromTimePicker[Calendar.HOUR_OF_DAY]
            minute = calFromTimePicker[Calendar.MINUTE]

            // Updates only the in-memory calendar and resets seconds to 0; the chosen time is
            // saved only when the next date is confirmed.
            setOnTimeChangedListener { _, hourOfDay, minute ->
                calFromTimePicker.apply {
                    set(Calendar.HOUR_OF_DAY, hourOfDay)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                }
            }
        }

        // Enabling re-saves the last millis as the override. Disabling writes only the sentinel
        // string and leaves the millis setting as it was.
        checkbox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                dateRow.visibility = VISIBLE
                dateTextView.visibility = VISIBLE
                timePicker.visibility = VISIBLE


                displayedPreference = format.format(Date(dateSelectedMillis))
                dateTextView.text = displayedPreference

                Base.getSettingsManager().apply {
                    putStringSetting(R.string.pref_override_tranche_date, displayedPreference, false)
                    putLongSetting(R.string.pref_override_tranche_date_millis, dateSelectedMillis)
                }
            } else {
                dateRow.visibility = GONE
                dateTextView.visibility = GONE
                timePicker.visibility = GONE

                displayedPreference = "Prod. Default"
                Base.getSettingsManager().putStringSetting(R.string.pref_override_tranche_date, displayedPreference, false)
            }
        }

        // The picker's selection is midnight UTC of the chosen day, so its time of day is replaced
        // with the time picker's fields. Example: choosing a day with the time set to 14:30 yields
        // that day at 14:30:00 UTC.
        datePicker.addOnPositiveButtonClickListener { selectionMillis: Long ->
            val cal = GregorianCalendar()
            cal.apply {
                timeZone = UTC_TIME_ZONE
                timeInMillis = selectionMillis
                set(Calendar.HOUR_OF_DAY, calFromTimePicker[Calendar.HOUR_OF_DAY])
                set(Calendar.MINUTE, calFromTimePicker[Calendar.MINUTE])
                set(Calendar.SECOND, calFromTimePicker[Calendar.SECOND])
            }
            // Copies the merged year-to-second fields into a fresh UTC calendar before saving.
            val actualDate = Calendar.getInstance().apply {
                timeZone = UTC_TIME_ZONE
                set(Calendar.YEAR, cal[Calendar.YEAR])
                set(Calendar.MONTH, cal[Calendar.MONTH])
                set(Calendar.DAY_OF_MONTH, cal[Calendar.DAY_OF_MONTH])
                set(Calendar.HOUR_OF_DAY, cal[Calendar.HOUR_OF_DAY])
                set(Calendar.MINUTE, cal[Calendar.MINUTE])
                set(Calendar.SECOND, cal[Calendar.SECOND])
            }

            registerNewDateMillis(actualDate)
        }
    }

    companion object {

        private val UTC_TIME_ZONE = TimeZone.getTimeZone("UTC")
    }
}
