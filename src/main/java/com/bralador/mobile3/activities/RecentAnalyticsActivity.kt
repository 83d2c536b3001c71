/*
 * Shows the tracker's recorded event history as a filtered, colour-coded text listing. onCreate
 * fills the two spinners and calls registerListeners. onResume, every filter-text edit, every
 * spinner selection and every direction-toggle click call updateText. updateText cancels the
 * running job and launches a new one: it builds the text on the IO dispatcher and assigns it back
 * on the main thread. Spinner positions and the toggle are saved in settings and restored on the
 * next visit. The share button sends the displayed text, and the cancel action clears the filters.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton

import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Custom
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.input.EditTextX
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity

import java.util.Locale
import java.util.stream.Collectors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentAnalyticsActivity : ActionBarActivity() {
    /**
     * Coroutines start on the main thread; only the most recent load is tracked, in job.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Null until the first updateText; otherwise the latest launched load, possibly already
     * finished or cancelled.
     */
    private var job: Job? = null
    private lateinit var filterField: EditTextX
    private lateinit var dataField: TextView
    private lateinit var vendorsSpinner: Spinner
    private lateinit var tagTypesSpinner: Spinner
    private lateinit var directionButton: ToggleButton
    private lateinit var shareButton: ImageButton

    /**
     * onCreate
     *
     * @param savedInstanceState A Bundle of state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_analytics)

        // home-as-up | use-logo
        appActionBar.addDisplayFlags(5)

        filterField = findViewById(R.id.filter)
        dataField = findViewById(R.id.analytics)
        directionButton = findViewById(R.id.direction)
        shareButton = findViewById(R.id.share)
        vendorsSpinner = findViewById(R.id.vendors)
        tagTypesSpinner = findViewById(R.id.tagTypes)

        // Position 0 means no vendor filter, so the entries after it must stay in enum order for
        // getVendorFilter's position-minus-one lookup.
        setChoices(vendorsSpinner,this,
                listOf("All Vendors") +
                VendorType.values().map { it.name.capitalized() })
        // The label order must match the positions mapped in getTagTypeFilter: 1 ViewState, 2
        // Action, 3 Tag, 4 Custom.
        setChoices(tagTypesSpinner,this,
            listOf("All Types","ViewState","Action","Tag","Custom"))

        // Restores the saved spinner positions and toggle state as well as attaching listeners.
        registerListeners()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume so that events recorded while the screen was hidden appear.
        updateText()
    }

    override fun onPause() {
        super.onPause()

        // Stops a pending load from assigning text while the activity is paused.
        job?.cancel()
    }

    private fun updateText() {
        // Cancelling first means a superseded load does not assign its text after withContext
        // returns.
        job?.cancel()
        job = loadResults()
    }

    private fun loadResults(): Job {
        return scope.launch {
            // The filter text is read on the main thread before switching dispatchers.
            val filter = filterField.text?.toString()
            val message = withContext(Dispatchers.IO) {
                getFilteredResult(filter)
            }
            dataField.text = message
        }
    }

    /**
     * Each history entry pairs an event with a vendor list that is passed to toDisplay as
     * disabledVendors. The text match is case-insensitive and runs on the formatted string, time
     * and vendor list included. A null or blank filter keeps everything. With 3 of 10 entries
     * matching, the header reads "Showing 3 of 10 events".
     */
    fun getFilteredResult(filter: String?): CharSequence {
        val type = getVendorFilter()
        val tagType = getTagTypeFilter()
        val tracker = Tracker.instance
        val history = tracker.history
        val filtered = history
            .stream()
            // pick only one vendor datatype if filter present
            .filter { type == null || it.first.vendors.contains(type) }
            // pick only one tag type if filter present
            .filter { tagType == null || it.first.javaClass == tagType }
            // format each event for display
            .map{ it.first to it.first.toDisplay(it.first,it.second) }
            // keep only entries containing the filter text
            .filter { filter == null || filter.isBlank() ||
                    it.second.contains(filter,true) }
            .collect(Collectors.toList())

        // A checked toggle reverses the order in which the history list is stored.
        val display =
            if (directionButton.isChecked) filtered.reversed() else filtered

        return SpannableStringBuilder()
            .append("Showing ${display.size} of ${history.size} events\n\n")
            .applyFormattedResult(display)
    }

    /**
     * Example: position 2 selects VendorType.values()[1]; position 0 gives null, meaning all
     * vendors.
     */
    private fun getVendorFilter(): VendorType? {
        var type = if (vendorsSpinner.selectedItemPosition != 0) {
            VendorType.values()[vendorsSpinner.selectedItemPosition -1]
        }
        else {
            null
        }
        return type
    }

    /**
     * Position 0, and any position without a case, gives null, meaning all event types.
     */
    private fun getTagTypeFilter(): Class<out TrackingEvent>? {
        return when(tagTypesSpinner.selectedItemPosition) {
            1 -> ViewState::class.java
            2 -> Action::class.java
            3 -> Tag::class.java
            4 -> Custom::class.java
            else -> null
        }
    }

    /**
     * Splits the event's toString output at its first '['. The part before it follows the
     * formatted created time on the first line, and the part from '[' onward forms the second
     * line. For "Action click [A, B]" the result is "<time>:  Action click \n[A, B]". With no '[',
     * the index of -1 is raised to 0, so the first line holds only the time.
     */
    private fun TrackingEvent.toDisplay(event: TrackingEvent, disabledVendors: List<VendorType>): String {
        val string = this.toString(disabledVendors)
        val listIndex = string.indexOf('[').coerceAtLeast(0)
        val vendorStr = string.substring(listIndex)
        return StringBuilder()
            .append(Format.DF_TIME_SEC_AMPM.format(created))
            .append(":  ").append(string.substring(0,listIndex)).append('\n')
            .append(vendorStr).toString()
    }

    /**
     * Appends each entry, bolds its first line and colours the whole entry by type: ViewState
     * green, Action blue, Custom red, and Tag or any other type black. Entries are separated by a
     * blank line.
     */
    private fun SpannableStringBuilder.applyFormattedResult(list: List<Pair<TrackingEvent,String>>): CharSequence {
        list.forEach { item ->
            val prev = length
            // Always 0 or more, because toDisplay always inserts a '\n'.
            val newLineIndex = item.second.indexOf('\n')

            val color = when(item.first) {
                is ViewState -> 0xFF008800
                is Action -> 0xFF0000BB
                is Custom -> 0xFFBB0000
                else -> 0xFF000000
            }

            append(item.second)
            // Covers only the first line, the time and the event text, ending just before the
            // newline.
            setSpan(StyleSpan(Typeface.BOLD),prev,prev+newLineIndex,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // Colours the full entry and is set before the blank-line separator is appended. The
            // ARGB literal is a Long, so toInt keeps its bit pattern as the colour int.
            setSpan(ForegroundColorSpan(color.toInt()),prev,length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("\n\n")
        }
        return this
    }

    private fun registerListeners() {
        filterField.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Ignored
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Ignored
            }

            // Every edit relaunches the load; updateText cancels the previous one.
            override fun afterTextChanged(s: Editable?) {
                updateText()
            }
        })
        // Sends the displayed text as plain text, so toString drops the bold and colour spans.
        shareButton.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, dataField.text.toString())
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }

        val settingsManager = Base.getSettingsManager()
        // Setting isChecked programmatically does not invoke the click listener attached below.
        directionButton.isChecked = settingsManager.getBooleanSetting(KEY_SORT, false, false)
        // The click listener runs after the toggle has flipped, so the reload and the saved value
        // both use the new state.
        directionButton.setOnClickListener {
            updateText()
            settingsManager.putBooleanSetting(KEY_SORT, directionButton.isChecked, false)
        }
        setSpinnerListener(vendorsSpinner, KEY_VENDOR)
        setSpinnerListener(tagTypesSpinner, KEY_TAG_TYPE)
    }

    private fun resetForm() {
        // Acts only when some filter is set. setText fires the TextWatcher and each select may
        // fire its spinner listener, and each of these reloads the text.
        if (filterField.text.toString().length>0 ||
            vendorsSpinner.selectedItemPosition != 0 ||
            tagTypesSpinner.selectedItemPosition != 0 ) {
            println("reset")
            filterField.setText("")
            vendorsSpinner.select(0)
            tagTypesSpinner.select(0)
        }
    }

    override fun onCreateActionMenu(menu: Menu?, inflater: MenuInflater?): Boolean {
        if (menu != null && inflater != null) {
            inflater.inflate(R.menu.action_cancel, menu)
        }
        return super.onCreateActionMenu(menu, inflater)
    }

    override fun onActionItemSelected(item: MenuItem): Boolean {
        // Reports true for back and cancel and false for any other item.
        val handled = when (item.itemId) {
            R.id.action_back -> {
                onBackPressed()
                true
            }
            R.id.action_cancel -> {
                this.resetForm()
                true
            }
            else -> false
        }

        return handled
    }

    private fun setChoices(spinner: Spinner, context: Context, values: List<String>) {
        val choicesAdapter = ArrayAdapter(context,
            android.R.layout.simple_spinner_item,
            values.toTypedArray() )
        choicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = choicesAdapter
    }

    private fun setSpinnerListener(spinner: Spinner, key: String) {
        val settingsManager = Base.getSettingsManager()
        // The saved position is applied before the listener is attached, so this selection is not
        // handled by the listener below.
        spinner.select(settingsManager.getIntegerSetting(key, 0))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateText()
                // Saves the new position under the spinner's own key so the choice survives
                // leaving the screen.
                settingsManager.putIntegerSetting(key, spinner.selectedItemPosition)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    private fun Spinner.select(index: Int) {
        // An index at or beyond the entry count falls back to 0. For example, a saved position of
        // 7 on a 5-entry spinner selects "All".
        setSelection(if (index>=count) 0 else index)
    }

    // Uppercases the first character unless it already is
    private fun String.capitalized(): String {
        return if (isEmpty() || this[0].isUpperCase()) this
        else this.substring(0,1).uppercase(Locale.getDefault()) + substring(1)
    }
    /**
     * Settings keys for the vendor position, the direction toggle and the tag-type position.
     */
    companion object {
        private const val KEY_VENDOR = "recent.analytics.vendor"
        private const val KEY_SORT = "recent.analytics.sort"
        private const val KEY_TAG_TYPE = "recent.analytics.type"
    }
}
