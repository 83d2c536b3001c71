/*
 * Shows recent network requests from NetworkImpl.recentRequests, mixed with screen-view section
 * headers from the Tracker history, in a list that can be filtered and shared. Each change to the
 * text filter, spinners or direction toggle calls updateList, which runs getFilteredResult off the
 * main thread and hands the rows to NetworkAdapter. Before filtering, checkForDuplicates flags
 * near-identical requests, and setRequest draws those flags in the negative style. The spinner
 * choices and the sort direction are saved through the settings manager and restored in
 * registerListeners. Tapping a row opens a detail dialog that uses the same setRequest code as the
 * list rows.
 */
package com.bralador.mobile3.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSerializer
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.input.EditTextX
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.xplat.core.Method
import com.bralador.xplat.core.NetworkImpl
import com.bralador.xplat.core.NetworkImpl.NetworkRequestResponse
import com.bralador.xplat.core.NetworkRequest

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.textAppearance

class RecentNetworkActivity : ActionBarActivity()
{
    /**
     * start is passed as epoch milliseconds, so a request at 3:04:05.123 PM shows as
     * "3:04:05.123PM ET".
     */
    private val dateFormat = SimpleDateFormat("h:mm:ss.SSSa 'ET'", Locale.US).apply { timeZone = Format.EST }
    /** A shared request carries its Authorization header as the details show it, only its start. */
    private val gson = GsonBuilder().setPrettyPrinting()
        .registerTypeAdapter(NetworkRequest::class.java, JsonSerializer<NetworkRequest> { request, _, _ ->
            Gson().toJsonTree(request).also { json ->
                json.asJsonObject.getAsJsonObject("requestHeaders")?.takeIf { it.has("Authorization") }?.let { headers ->
                    // the details' own form of the header, less its "Authorization="
                    headers.addProperty("Authorization", concatenate(mapOf("Authorization" to headers["Authorization"].asString)).substringAfter("="))
                }
            }
        })
        .create()
    /**
     * Only codes from 200 to 299 count as OK. This range drives the status filter, the code colour
     * and whether the error line is shown, so 304 counts as an error.
     */
    private val okayRange = 200..299
    /**
     * find() searches anywhere in the text, so "slow 100-500" still reads as an elapsed range of
     * 100 to 500 ms.
     */
    private val rangeRegex = "(\\d+)-(\\d+)".toRegex()
    /**
     * Matches "n+", a minimum elapsed time, such as "300+".
     */
    private val minimumRegex = "(\\d+)\\+".toRegex()

    private lateinit var filterField : EditTextX
    private lateinit var directionButton : ToggleButton
    private lateinit var shareButton : ImageButton
    private lateinit var statusSpinner : Spinner
    private lateinit var methodSpinner : Spinner
    private lateinit var requestsList : ListView
    private lateinit var requestsAdapter : NetworkAdapter
    private lateinit var requestsHeader : TextView

    /**
     * Holds the load that is running now so the next updateList or onPause can cancel it.
     */
    private var job : Job? = null
    /**
     * Uses the main dispatcher so that each load sets the adapter and header text on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)




    // ----------------------------------------------------------------------------------------------------
    //region Lifecycle
    // ----------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_network)

        appActionBar.setDisplayFlags(5)

        filterField = findViewById(R.id.filter)
        directionButton = findViewById(R.id.direction)
        shareButton = findViewById(R.id.share)

        statusSpinner = findViewById(R.id.status)
        methodSpinner = findViewById(R.id.method)

        requestsList = findViewById(R.id.requests)

        // Positions 0, 1 and 2 here are the cases that requestStatusFilter checks for.
        val statusOptions = listOf("All", "OK (${okayRange.start}-${okayRange.endInclusive})", "Error (other)")
        val statusAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, statusOptions)
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        statusSpinner.adapter = statusAdapter

        // Position n, for n > 0, maps to Method.values()[n - 1] in getFilteredResult, so this list
        // must follow the enum order.
        val methodOptions = listOf("All") + Method.values().map { it.name }
        val methodAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, methodOptions)
        methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        methodSpinner.adapter = methodAdapter

        requestsAdapter = NetworkAdapter()
        requestsList.adapter = requestsAdapter

        val header = layoutInflater.inflate(R.layout.simple_header, requestsList, false)
        requestsHeader = header.findViewById(R.id.header)
        requestsHeader.textAppearance = R.style.Body1Text_Secondary
        // The last argument makes this header row unselectable. Because it takes list position 0,
        // positions in the list don't match adapter indexes, which is why the click handler reads
        // view.tag.
        requestsList.addHeaderView(header, null, false)

        // Called after every view and adapter is set, because the listeners and restored
        // selections use them.
        registerListeners()
    }

    override fun onResume()
    {
        super.onResume()
        // The first load happens here, not in onCreate, so the list is rebuilt each time the
        // screen returns.
        updateList()
    }

    override fun onPause()
    {
        super.onPause()
        // Stops a load that is in flight so it can't update views after the screen is paused.
        job?.cancel()
    }

    //endregion




    // ----------------------------------------------------------------------------------------------------
    //region Logic
    // ----------------------------------------------------------------------------------------------------

    private fun updateList()
    {
        // Cancelling first keeps an older, slower load from setting its results after a newer one
        // has started.
        job?.cancel()
        job = loadResults()
    }

    private fun loadResults() = scope.launch {
        // The filter text is read on the main thread before the switch to the IO dispatcher.
        val filterText = filterField.text?.toString()
        val result = withContext(Dispatchers.IO) {
            getFilteredResult(filterText)
        }
        requestsAdapter.data = result
        // Counts only request rows, not section headers. For example, 2 of 3 requests kept plus 4
        // headers reads "2 of 3 requests".
        requestsHeader.text = "${result.count { it.request != null }} of ${NetworkImpl.recentRequests.size} requests"
    }

    internal fun getFilteredResult(filterText: String?): List<HeaderOrRow>
    {
        val method = when (methodSpinner.selectedItemPosition) {
            0 -> null
            else -> Method.values()[methodSpinner.selectedItemPosition - 1]
        }

        // Sorting by start time gives checkForDuplicates the neighbour order it needs. The check
        // runs on the full list, so a flag doesn't depend on the current filter.
        val recentRequests = NetworkImpl.recentRequests.sortedBy { it.start }
        checkForDuplicates(recentRequests)

        val requests = recentRequests
            .filter { method == null || it.request.method == method }
            .filter { requestStatusFilter(statusSpinner.selectedItemPosition, it) }
            .filter { filterText.isNullOrBlank() || requestMatchesFilter(filterText, it) }
            .map { HeaderOrRow(it, null) }

        // Section headers are not filtered, so they stay in the list even when no request matches.
        val viewHeaders = Tracker.instance.history
            .filterIsInstance<ViewState>()
            .sortedBy { it.created }
            .map { HeaderOrRow(null, it) }

        // sortedBy is stable and requests come first in the concatenation, so a request and a
        // header with the same start keep the request first.
        val data = (requests + viewHeaders).sortedBy { it.start }
        // The toggle flips the whole merged list to newest first, headers included.
        return if (directionButton.isChecked) data.reversed() else data
    }

    private fun requestStatusFilter(selectedItemPosition: Int, request: NetworkRequestResponse) : Boolean
    {
        // Position 0 ("All") and any other position keep every request.
        return when (selectedItemPosition) {
            1 -> request.httpCode in okayRange
            2 -> request.httpCode !in okayRange
            else -> true
        }
    }

    /**
     * An elapsed pattern takes priority. If the text holds "a-b" or "n+", only elapsed time
     * decides the match and the text search is skipped. A range is checked before a minimum, so
     * "100-500+" is read as a range.
     */
    private fun requestMatchesFilter(filterText: String, request: NetworkRequestResponse) : Boolean
    {
        val range = this.rangeRegex.find(filterText)
        if (range != null) {
            // Both ends are inclusive. With "100-500", 100 ms and 500 ms both match, and 501 ms
            // does not.
            return request.elapsed() >= range.groupValues[1].toInt() && request.elapsed() <= range.groupValues[2].toInt()
        }

        val minimum = this.minimumRegex.find(filterText)
        if (minimum != null) {
            return request.elapsed() >= minimum.groupValues[1].toInt()
        }

        // From here on, matching is a case-insensitive substring search over the URL, decoded
        // query keys and values, decoded body and error text, stopping at the first hit.
        if (request.request.url.contains(filterText, true)) {
            return true
        }

        val queryParams = request.request.queryParams
        if (!queryParams.isNullOrEmpty()) {
            val decodedParams = queryParams
                .filter { decode(it.key).contains(filterText, true) || decode(it.value).contains(filterText, true) }
            if (decodedParams.isNotEmpty()) {
                return true
            }
        }

        if (decode(request.request.body).contains(filterText, true)) {
            return true
        }

        // A null error counts as empty text, so it never matches.
        if ((request.error ?: "").contains(filterText, true)) {
            return true
        }

        return false
    }

    private fun checkForDuplicates(entries: List<NetworkRequestResponse>)
    {
        // Entries already flagged are skipped, so a flag set on a shared entry is never cleared
        // here.
        entries.forEachIndexed { index, entry ->
            if (index > 0 && !entry.possibleDuplicate) {
                // Looks back at no more than the 10 entries before this one. At index 15 it checks
                // 14 down to 5, and at index 3 it checks 2, 1 and 0.
                val first = Math.max(index - 10, 0)
                for (innerIndex in index-1 downTo first) {
                    // The loop stops at the first match, so the flag stays true once set.
                    entry.possibleDuplicate = isSameRequest(entry, entries[innerIndex])
                    if (entry.possibleDuplicate) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Request headers, HTTP code and error are not compared, so requests that differ only in those
     * still count as the same.
     */
    private fun isSameRequest(request1: NetworkRequestResponse, request2: NetworkRequestResponse) = when {
        // Starts more than 5000 ms apart are never duplicates.
        Math.abs(request1.start - request2.start) > 5000 -> false
        request1.request.method != request2.request.method -> false
        request1.request.url != request2.request.url -> false
        !isSameMap(request1.request.queryParams, request2.request.queryParams) -> false
        request1.request.body != request2.request.body -> false
        else -> {
            true
        }
    }

    private fun isSameMap(map1: Map<String, String>?, map2: Map<String, String>?) = when {
        // Two null maps count as equal. A null map and an empty map do not.
        map1 == null && map2 == null -> true
        map1 != null && map2 != null -> {
            if (map1.size != map2.size) {
                false
            }
            else {
                // With equal sizes, every key of map1 must map to an equal value in map2. A key
                // missing from map2 yields null and fails, so {a=1} against {b=1} is false.
                map1.keys.none { key -> map1[key] != map2[key] }
            }
        }
        else -> {
            false
        }
    }

    private fun registerListeners()
    {
        // Only afterTextChanged reloads, once per edit.
        filterField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateList()
            }
        })

        shareButton.setOnClickListener {
            shareButton.isEnabled = false
            // Shares the rows as shown now, section headers included. HeaderOrRow.start has no
            // backing field, so it is not in the JSON.
            val json = gson.toJson(requestsAdapter.data)
            share(json)
            shareButton.isEnabled = true
        }

        val settingsManager = Base.getSettingsManager()
        // The toggle is restored before its listener is set, so restoring it doesn't start a load
        // by itself.
        directionButton.isChecked = settingsManager.getBooleanSetting(KEY_SORT, false, false)
        directionButton.setOnClickListener {
            updateList()
            settingsManager.putBooleanSetting(KEY_SORT, directionButton.isChecked, false)
        }

        registerSpinnerListener(statusSpinner, KEY_STATUS)
        registerSpinnerListener(methodSpinner, KEY_METHOD)

        // Only request rows can be clicked, since header rows are disabled by the adapter, so the
        // tag set by setRequest is always present.
        requestsList.setOnItemClickListener { parent, view, _, _ ->
            val inflater = LayoutInflater.from(this)
            val details = inflater.inflate(R.layout.layout_recent_network_details, parent, false)
            val request = view.tag as NetworkRequestResponse
            // Passing false gives the full form: headers shown, query one pair per line, and no
            // line limit.
            setRequest(details.findViewById<View>(R.id.details), request, false)

            AlertDialog.Builder(this)
                .setView(details)
                .setNeutralButton("Share") { _, _ ->
                    share(gson.toJson(request))
                }
                .setNegativeButton("Close") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    private fun registerSpinnerListener(spinner: Spinner, key: String)
    {
        val settingsManager = Base.getSettingsManager()
        // A saved index that is not below the option count falls back to "All". For example, a
        // saved 5 with three status options becomes 0.
        spinner.setSelection(settingsManager.getIntegerSetting(key, 0).let { if (it < spinner.count) it else 0 })
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                updateList()
                // Saves the position only after starting the reload.
                settingsManager.putIntegerSetting(key, spinner.selectedItemPosition)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }

    private fun share(data: String, contentType: String = "text/plain")
    {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = contentType
        intent.putExtra(Intent.EXTRA_TEXT, data)
        // A null chooser title leaves the chooser with its default heading.
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Returns true only for the back action, so other items are left for other handlers.
     */
    override fun onActionItemSelected(item: MenuItem) : Boolean = when
    {
        item.itemId == R.id.action_back -> {
            onBackPressed()
            true
        }
        else -> false
    }

    //endregion




    // ----------------------------------------------------------------------------------------------------
    //region Helper Methods
    // ----------------------------------------------------------------------------------------------------

    internal fun setRequest(requestView : View, request : NetworkRequestResponse, compact : Boolean)
    {
        // Shared by list rows (compact) and the detail dialog (full). compact limits text views to
        // 2 lines and joins the query with "&".
        val isOk = request.httpCode in okayRange
        val maxLines = if (compact) 2 else Integer.MAX_VALUE
        // The click handler reads the request from this tag.
        requestView.tag = request
        requestView.findViewById<TextView>(R.id.timestamp).text = dateFormat.format(request.start)
        requestView.findViewById<TextView>(R.id.duration).text = "(${request.elapsed()}ms)"
        requestView.findViewById<TextView>(R.id.method).text = request.request.method.name

        val code = requestView.findViewById<TextView>(R.id.code)
        code.text = request.httpCode.toString()
        code.textAppearance = if (isOk) R.style.Body1Text_Positive else R.style.Body1Text_Negative

        val url = requestView.findViewById<TextView>(R.id.url)
        url.text = request.request.url
        url.textAppearance = dupStyle(request)
        url.maxLines = maxLines

        // Headers appear only in the full form, with one name=value per line.
        if (!compact) {
            val headers = requestView.findViewById<TextView>(R.id.headers)
            headers.visibility = if (request.request.requestHeaders.isNullOrEmpty()) GONE else VISIBLE
            headers.text = concatenate(request.request.requestHeaders, "\n")
            headers.textAppearance = dupStyle(request)
            headers.maxLines = maxLines
        }

        val query = requestView.findViewById<TextView>(R.id.query)
        query.visibility = if (request.request.queryParams.isNullOrEmpty()) GONE else VISIBLE
        // For {a=1, b=2} the compact form gives "?a=1&b=2" and the full form gives "?a=1" and
        // "b=2" on two lines.
        query.text = concatenate(request.request.queryParams, if (compact) "&" else "\n", "?")
        query.textAppearance = dupStyle(request)
        query.maxLines = maxLines

        val body = requestView.findViewById<TextView>(R.id.body)
        // Visibility uses the raw body and the text uses the decoded body, so a body of only
        // spaces stays hidden.
        body.visibility = if (request.request.body.isNullOrBlank()) GONE else VISIBLE
        body.text = decode(request.request.body)
        body.textAppearance = dupStyle(request)
        body.maxLines = maxLines

        val error = requestView.findViewById<TextView>(R.id.error)
        // The error line follows the HTTP code, not whether an error string exists. It shows
        // "unknown error" when the code is outside 200 to 299 and no error was recorded.
        error.visibility = if (isOk) GONE else VISIBLE
        error.text = "Error: ${request.error ?: "unknown error"}"
        error.maxLines = maxLines
    }

    /**
     * Possible duplicates have their URL, headers, query and body drawn in the negative style.
     */
    private fun dupStyle(request: NetworkRequestResponse): Int = if (request.possibleDuplicate) R.style.Body1Text_Negative
                                                                 else                            R.style.Body1Text_Secondary

    /**
     * Decodes every key and value. A null map gives "", and an empty map gives just the prefix.
     */
    private fun concatenate(pairs: Map<String, String>?, separator : String = "&", prefix : String = "") : String
    {
        return pairs
            ?.map {
                when {
                    // Only a key spelled exactly "Authorization" is shortened, and "..." is always
                    // appended. A decoded value "abc" becomes "Authorization=abc...", and a longer
                    // value keeps its first 20 characters.
                    it.key == "Authorization" -> {
                        // Only show the start of the credential
                        val value = decode(it.value)
                        val length = Math.min(20, value.length)
                        decode(it.key) + "=" + value.substring(0, length) + "..."
                    }
                    else -> decode(it.key) + "=" + decode(it.value)
                }
            }
            ?.joinToString(separator, prefix)
            ?: ""
    }

    /**
     * "+" becomes a space and null becomes "". A malformed escape such as "%zz" makes URLDecoder
     * throw, and the raw input is returned instead.
     */
    private fun decode(input: String?) : String = try { URLDecoder.decode(input ?: "", "utf-8") } catch (e: IllegalArgumentException) { input ?: "" }

    //endregion




    // ----------------------------------------------------------------------------------------------------
    //region Inner Classes
    // ----------------------------------------------------------------------------------------------------

    internal inner class NetworkAdapter : BaseAdapter()
    {
        /**
         * Setting a new list notifies the ListView, which then redraws from these rows.
         */
        var data = emptyList<HeaderOrRow>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
        {
            // Type 0 is a request row and type 1 is a section header.
            val type = getItemViewType(position)
            val layout = if (type == 0) R.layout.item_recent_network else R.layout.simple_header
            // A recycled view is reused as is. Because getViewTypeCount and getItemViewType are
            // set, a recycled view always matches its row's layout.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(layout, parent, false)

            if (type == 0) {
                val request = getItem(position).request!!
                setRequest(view, request, true)
            }
            else {
                val headerView = view.findViewById<TextView>(R.id.header)
                headerView.text = getItem(position).viewState!!.section
            }

            return view
        }

        override fun getCount(): Int = data.size

        override fun getItem(position: Int): HeaderOrRow = data[position]

        /**
         * The start time serves as the row id.
         */
        override fun getItemId(position: Int): Long = getItem(position).start

        override fun getViewTypeCount() = 2

        /**
         * A row is a request when request is set. Otherwise viewState must be set.
         */
        override fun getItemViewType(position: Int) = if (getItem(position).request != null) 0 else 1

        override fun isEnabled(position: Int) = getItemViewType(position) == 0

        /**
         * Must be false so the ListView asks isEnabled row by row and keeps header rows
         * unclickable.
         */
        override fun areAllItemsEnabled() = false
    }

    /**
     * Exactly one of request or viewState is set, as getFilteredResult builds them.
     */
    internal data class HeaderOrRow(val request: NetworkRequestResponse?, val viewState: ViewState?) {
        /**
         * The request start or the view's created time is used for merging and sorting. If both
         * are null, the !! throws.
         */
        val start : Long
            get() {
                return if (request != null) request.start
                else viewState!!.created
            }
    }

    //endregion




    companion object
    {
        // Settings keys for the saved status position, method position and sort direction.
        private const val KEY_STATUS = "recent.network.status"
        private const val KEY_METHOD = "recent.network.method"
        private const val KEY_SORT = "recent.network.sort"
    }
}
