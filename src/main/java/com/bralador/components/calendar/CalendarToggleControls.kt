/*
 * Header control that shows the visible month and year as a toggle button's label and offers a
 * today button. Checking the toggle forwards the expanded state to the ToggleListener, and tapping
 * today asks the date range provider to view and select today. The data also flows back in:
 * updateState copies the listener's expanded state onto the toggle and then refreshes the label.
 * updateDate rebuilds the label from the provider's visibleDate whenever onVisibleDateChanged
 * reports a new date. All three constructors repeat the same setup.
 */
package com.bralador.components.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ToggleButton
import com.bralador.components.R
import com.bralador.components.month
import com.bralador.components.year
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * User interface controls for switching between monthly and weekly calendars, as well as scrolling and selecting the
 * current date.
 */
class CalendarToggleControls : AbsCalendarControls, DateRangeProvider.DateRangeListener {

    /**
     * Control toggle listener.
     */
    var toggleListener: ToggleListener? = null
        set(value) {
            // Syncing right after assignment makes the toggle show the new listener's state
            // immediately.
            field = value
            updateState()
        }

    private val toggle: ToggleButton
    private val today: ImageView
    private val monthLabels: Array<String>

    constructor(context: Context) : super(context) {
        val symbols = DateFormatSymbols.getInstance(Locale.getDefault())
        // The label array is indexed by the value of visibleDate.month() in updateDate.
        monthLabels = symbols.getMonths()
        // The layout is attached to this view, so it must be inflated before the findViewById
        // lookups below can find cv_toggle and cv_today.
        LayoutInflater.from(context).inflate(R.layout.calendar_toggle_controls, this, true)
        toggle = findViewById(R.id.cv_toggle)
        toggle.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                // updateState sets toggle.isChecked from the listener, which fires this callback.
                // When the states already match, the comparison stops that change from being
                // echoed back. With no listener, the safe call below does nothing.
                if (toggleListener == null || toggleListener!!.isExpanded() != isChecked)
                // Only notify the listener when its state differs from the toggle
                toggleListener?.setExpanded(isChecked)
            }
        })

        today = findViewById(R.id.cv_today)
        // The click does nothing until a dateRangeProvider is set.
        today.setOnClickListener { dateRangeProvider?.viewAndSelectToday() }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val symbols = DateFormatSymbols.getInstance(Locale.getDefault())
        monthLabels = symbols.getMonths()
        LayoutInflater.from(context).inflate(R.layout.calendar_toggle_controls, this, true)
        toggle = findViewById(R.id.cv_toggle)
        toggle.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (toggleListener == null || toggleListener!!.isExpanded() != isChecked)
                // Only notify the listener when its state differs from the toggle
                toggleListener?.setExpanded(isChecked)
            }
        })

        today = findViewById(R.id.cv_today)
        today.setOnClickListener { dateRangeProvider?.viewAndSelectToday() }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val symbols = DateFormatSymbols.getInstance(Locale.getDefault())
        monthLabels = symbols.getMonths()
        LayoutInflater.from(context).inflate(R.layout.calendar_toggle_controls, this, true)
        toggle = findViewById(R.id.cv_toggle)
        toggle.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (toggleListener == null || toggleListener!!.isExpanded() != isChecked)
                // Only notify the listener when its state differs from the toggle
                toggleListener?.setExpanded(isChecked)
            }
        })

        today = findViewById(R.id.cv_today)
        today.setOnClickListener { dateRangeProvider?.viewAndSelectToday() }
    }

    /**
     * Disabling a ViewGroup does not disable its children, so the toggle and the today button are
     * switched explicitly.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        toggle.isEnabled = enabled
        today.isEnabled = enabled
    }

    override fun updateState() {
        // Without a listener, the toggle keeps whatever checked state it already has.
        if (toggleListener != null) toggle.isChecked = toggleListener!!.isExpanded()
        updateDate()
    }

    override fun updateDate() {
        // Without a provider, the label is left unchanged.
        dateRangeProvider?.let { drp ->
            val date =
                context.getString(R.string.cv_month_year, monthLabels[drp.visibleDate.month()], drp.visibleDate.year())
            // ToggleButton replaces its text with textOn or textOff when its checked state
            // changes, so all three get the same date to keep the label fixed.
            toggle.text = date
            toggle.textOff = date
            toggle.textOn = date
        }
    }

    override fun onVisibleDateChanged(calendar: Calendar) {
        updateDate()
    }

    /**
     * isExpanded is read to sync the toggle, and setExpanded is called only when the user's toggle
     * differs from it.
     */
    interface ToggleListener {
        fun isExpanded(): Boolean
        fun setExpanded(expanded: Boolean)
    }
}
