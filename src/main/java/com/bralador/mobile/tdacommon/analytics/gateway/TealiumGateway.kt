package com.bralador.mobile.tdacommon.analytics.gateway

import android.app.Application
import android.content.Context
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.BlockingQueueProcessor
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Custom
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.TDALog
import com.tealium.internal.tagbridge.RemoteCommand
import com.tealium.library.Tealium
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementation of [AnalyticsGateway] for managing interactions with the Tealium library.
 */
class TealiumGateway : AnalyticsGateway<Map<String, Any?>, JSONObject>() {
    companion object {
        /**
         * TAG for logging purposes.
         */
        private const val TAG = "TealiumGateway"

        /* ----- Function Types ----- */
        private const val FUNCTION_VIEW_STATE = "tagView"
        private const val FUNCTION_ACTION = "tagAction"
        private const val FUNCTION_TAG = "sendTag"

        /* ----- Event Types ----- */
        private const val TRACKING_TYPE_VIEW = "view"
        private const val TRACKING_TYPE_EVENT = "event"

        /* ----- Data Payload Keys ----- */
        private const val KEY_INTERACTION_NAME = "interaction_name"
        /**
         * These keys are written by toDataMap and read back in the dataTo* methods. Renaming one
         * breaks the round trip through toSource.
         */
        private const val KEY_FUNCTION = "funct"
        private const val KEY_ARGUMENTS = "args"
        private const val KEY_LOCATION = "gdpr_location"
        private const val KEY_TRACKING_TYPE = "tracking_type"
        private const val KEY_EVENT_TYPE = "tda_event_type"
        private const val KEY_APP_SECTION = "tda_app_section"
        private const val KEY_VENDORS = "tda_vendors"
        private const val KEY_CREATED = "tda_created"

        /**
         * Stored under KEY_EVENT_TYPE, separate from the tracking type. "view" appears in both
         * without conflict.
         */
        private const val EVENT_TYPE_VIEW_STATE = "view"
        private const val EVENT_TYPE_ACTION = "action"
        private const val EVENT_TYPE_TAG = "tag"
        private const val EVENT_TYPE_CUSTOM = "custom"
    }

    /**
     * The [Tealium] instance being used.
     */
    private lateinit var tealium: Tealium

    /**
     * The GDPR Location
     */
    private var location = ""

    /**
     * The processor of queue events.
     */
    private val queueProcessor: BlockingQueueProcessor<JSONObject> =
        BlockingQueueProcessor("TealiumEventThread", ::processEventData)

    /**
     * @see [AnalyticsGateway.initialize]
     */
    override fun initialize(application: Application) {
        tealium = Tealium.createInstance("TDAMOBILE", createTealiumConfig(application))
    }

    /**
     * @see [AnalyticsGateway.configure]
     */
    override fun configure(context: Context) {
        // Restores the persisted location so events built before the GDPR command answers still
        // carry it.
        location = Base.getSettingsManager().getGDPRLocation(KEY_LOCATION)
        // tealium is lateinit, so configure must run after initialize or this throws
        // UninitializedPropertyAccessException.
        registerGDPRFlagCommand()
        registerCallbackCommand()
    }

    /**
     * Sends a [TrackingEvent] to Tealium.
     */
    override fun send(event: TrackingEvent) {
        val sinkEvent = toSink(event)
        // toSink only produces the view or event tracking types, so no event is silently skipped.
        when (sinkEvent[KEY_TRACKING_TYPE]) {
            TRACKING_TYPE_VIEW -> tealium.trackView(
                sinkEvent[KEY_INTERACTION_NAME] as String,
                sinkEvent
            )
            TRACKING_TYPE_EVENT -> tealium.trackEvent(
                sinkEvent[KEY_INTERACTION_NAME] as String,
                sinkEvent
            )
        }
    }

    /**
     * @see [AnalyticsGateway.toSink]
     */
    override fun toSink(event: TrackingEvent): Map<String, Any?> {
        return when (event) {
            is ViewState -> viewStateToData(event)
            is Action -> actionToData(event)
            is Tag -> tagToData(event)
            is Custom -> customToData(event)
            else -> throw IllegalArgumentException("Unknown tracking event type.")
        }
    }

    /**
     * @see [AnalyticsGateway.toSource]
     */
    override fun toSource(event: JSONObject): TrackingEvent {
        // JSONObject.get throws JSONException when the event type key is missing, before the
        // unknown-type branch is reached.
        return when (event[KEY_EVENT_TYPE]) {
            EVENT_TYPE_VIEW_STATE -> dataToViewState(event)
            EVENT_TYPE_ACTION -> dataToAction(event)
            EVENT_TYPE_TAG -> dataToTag(event)
            EVENT_TYPE_CUSTOM -> dataToCustom(event)
            else -> throw IllegalArgumentException("Unknown tracking event type.")
        }
    }

    /**
     * Processes a [JSONObject] event data payload.
     *
     * @param data The event data payload.
     */
    internal fun processEventData(data: JSONObject) {
        val sourceEvent = toSource(data)
        sendToCallbacks(sourceEvent)
    }

    /**
     * Converts a [ViewState] to its data representation.
     *
     * @param event The [ViewState] to be converted.
     * @return The corresponding [Map] data payload.
     */
    private fun viewStateToData(event: ViewState): Map<String, Any?> {
        return event.toDataMap(
            EVENT_TYPE_VIEW_STATE,
            TRACKING_TYPE_VIEW,
            event.section,
            FUNCTION_VIEW_STATE
        )
    }

    /**
     * Converts an [Action] to its data representation.
     *
     * @param event The [Action] to be converted.
     * @return The corresponding [Map] data payload.
     */
    private fun actionToData(event: Action): Map<String, Any?> {
        return event.toDataMap(
            EVENT_TYPE_ACTION,
            TRACKING_TYPE_EVENT,
            event.action,
            FUNCTION_ACTION,
            event.attributes
        ).apply {
            // Section is written only when non-null, which is why dataToAction checks has() before
            // reading it.
            event.section?.let { put(KEY_APP_SECTION, it) }
        }
    }

    /**
     * Converts a [Tag] to its data representation.
     *
     * @param event The [Tag] to be converted.
     * @return The corresponding [Map] data payload.
     */
    private fun tagToData(event: Tag): Map<String, Any?> {
        return event.toDataMap(
            EVENT_TYPE_TAG,
            TRACKING_TYPE_EVENT,
            event.evar.toString(),
            FUNCTION_TAG,
            arguments = mapOf("value" to event.value)
        )
    }

    /**
     * Converts a [Custom] event to its data representation.
     *
     * @param event The [Custom] event to be converted.
     * @return The corresponding [Map] data payload.
     */
    private fun customToData(event: Custom): Map<String, Any?> {
        // The command goes into the funct slot, where dataToCustom reads it back.
        return event.toDataMap(
            EVENT_TYPE_CUSTOM,
            TRACKING_TYPE_EVENT,
            event.action,
            event.command,
            event.attributes
        )
    }

    /**
     * Converts a [TrackingEvent] to its "data" form.
     *
     * @param eventType The type of this event that Tealium uses internally.
     * @param trackingType The type of tracking event that can be used by Tealium.
     * @param interactionName The interaction_name attribute used by Tealium.
     * @param function The funct attribute used by Tealium.
     * @param arguments The arguments of the event.
     * @return The data representation of this tracking event.
     */
    private fun TrackingEvent.toDataMap(
        eventType: String,
        trackingType: String,
        interactionName: String,
        function: String,
        arguments: Map<String, String>? = null
    ): MutableMap<String, Any?> {
        return mutableMapOf(
            KEY_INTERACTION_NAME to interactionName,
            KEY_FUNCTION to function,
            KEY_ARGUMENTS to arguments.toArrayOfNameValueStrings(),
            KEY_LOCATION to location,
            KEY_TRACKING_TYPE to trackingType,
            KEY_EVENT_TYPE to eventType,
            KEY_CREATED to created,
            KEY_VENDORS to vendors
        )
    }

    /**
     * Converts data into a [ViewState].
     *
     * @param data The [JSONObject] containing data used to create the ViewState tracking event.
     * @return The created ViewState tracking event.
     */
    private fun dataToViewState(data: JSONObject): ViewState {
        val entryAction = data.getString(KEY_INTERACTION_NAME)
        // getJSONArray throws if the vendors array is missing. Tag payloads are never read for
        // vendors.
        val vendors = data.arrayToVendorTypes(KEY_VENDORS)

        return ViewState(entryAction, vendors).apply {
            setTimestamps(data)
        }
    }

    /**
     * Converts data into an [Action].
     *
     * @param data The [JSONObject] containing data used to create the Action tracking event.
     * @return The created Action tracking event.
     */
    private fun dataToAction(data: JSONObject): Action {
        val action = data.getString(KEY_INTERACTION_NAME)
        val vendors = data.arrayToVendorTypes(KEY_VENDORS)
        val attributes = data.arrayToMap(KEY_ARGUMENTS)
        // getString throws for a key that is missing, so presence is tested first to keep section
        // optional.
        val section = if (data.has(KEY_APP_SECTION)) data.getString(KEY_APP_SECTION) else null

        return Action(action, vendors, attributes, section).apply {
            setTimestamps(data)
        }
    }

    /**
     * Converts data into a [Tag].
     *
     * @param data The [JSONObject] containing data used to create the Tag tracking event.
     * @return The created Tag tracking event.
     */
    private fun dataToTag(data: JSONObject): Tag {
        // tagToData writes evar with toString, so this parse reverses it. A non-numeric
        // interaction name throws NumberFormatException.
        val evar = Integer.parseInt(data.getString(KEY_INTERACTION_NAME))
        // Falls back to an empty value when the arguments array is absent or has no "value" entry.
        val value = data.arrayToMap(KEY_ARGUMENTS)?.get("value") ?: ""

        return Tag(evar, value).apply {
            setTimestamps(data)
        }
    }

    /**
     * Converts data into a [Custom] event.
     *
     * @param data The [JSONObject] containing data used to create the Custom tracking event.
     * @return The created Custom tracking event.
     */
    private fun dataToCustom(data: JSONObject): Custom {
        // Reads the command that customToData stored under funct.
        val command = data.getString(KEY_FUNCTION)
        val action = data.getString(KEY_INTERACTION_NAME)
        val vendors = data.arrayToVendorTypes(KEY_VENDORS)
        val arguments = data.arrayToMap(KEY_ARGUMENTS)

        return Custom(command, action, vendors, arguments).apply {
            setTimestamps(data)
        }
    }

    /**
     * Creates the [Tealium.Config] using the default Tealium profile.
     *
     * @param application The [Application] used to get the settings for the config.
     * @return The created [Tealium.Config].
     */
    private fun createTealiumConfig(application: Application): Tealium.Config {
        return Tealium.Config.create(application, "bralador", "retailandroid", "prod").apply {
            setForceOverrideLogLevel("prod")
        }
    }

    /**
     * Registers the GDPR flag command.
     */
    private fun registerGDPRFlagCommand() {
        TDALog.d(TAG, "register location command")

        tealium.addRemoteCommand(object : RemoteCommand("_sgf", "Track GDPR location") {
            override fun onInvoke(response: Response?) {
                TDALog.d(TAG, "Get GDPR response _sgf")
                // Only a 200 response with a payload updates the location. Anything else keeps the
                // previous value.
                if (response?.status == 200 && response.requestPayload != null) {
                    // getString throws JSONException if the payload has no location key. The new
                    // value is used by every later toDataMap call and is persisted for the next
                    // configure.
                    location = response.requestPayload.getString(KEY_LOCATION)
                    Base.getSettingsManager().setGDPRLocation(KEY_LOCATION, location)
                }
            }
        })
    }

    /**
     * Registers the Tealium callback command.
     */
    @Suppress("UnstableApiUsage")
    private fun registerCallbackCommand() {
        TDALog.d(TAG, "register callback command")
        tealium.addRemoteCommand(object : RemoteCommand("_cnm", "Trigger Analytics Native Method") {
            override fun onInvoke(response: Response?) {
                if (response?.status == 200 && response.requestPayload != null) {
                    // Payloads are only queued here and converted on the "TealiumEventThread"
                    // worker. toSource exceptions are thrown from there, not from this callback.
                    queueProcessor.add(response.requestPayload)
                }
            }
        })
    }

    /**
     * Sets the [TrackingEvent] creation and validation timestamps.
     *
     * @param data The [JSONObject] data containing the "create" timestamp.
     */
    @Suppress("UnstableApiUsage")
    private fun TrackingEvent.setTimestamps(data: JSONObject) {
        // created comes from the payload and throws JSONException if it is absent.
        created = data.getLong(KEY_CREATED)
        // validated is the local time of conversion, not a value from the payload.
        validated = System.currentTimeMillis()
    }

    /**
     * Converts an array attribute to a [List] of [VendorType] instances.
     *
     * @param key The key used to obtain the array attribute.
     * @return The converted [List] of [VendorType] instances.
     */
    private fun JSONObject.arrayToVendorTypes(key: String): List<VendorType> {
        return mutableListOf<VendorType>().apply {
            getJSONArray(key).let { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    val value: String = jsonArray.getString(i)
                    // valueOf throws IllegalArgumentException for any name that is not a
                    // VendorType constant. One bad entry fails the whole event.
                    add(VendorType.valueOf(value))
                }
            }
        }
    }

    /**
     * Converts an array attribute to a [Map] of String key-value pairs.
     *
     * @param key The key used to obtain the array attribute.
     * @return The converted [Map] of keys to values.
     */
    private fun JSONObject.arrayToMap(key: String): Map<String, String>? {
        // A missing arguments key yields null rather than an empty map, matching a null arguments
        // map on the way out.
        if (!has(key)) {
            return null
        }

        return mutableMapOf<String, String>().apply {
            getJSONArray(key).let { data ->
                for (i in 0 until data.length()) {
                    // Each entry is split on every '=', so "size=10" becomes size to 10, but
                    // "q=a=b" splits into three parts and is dropped, as is any entry without '='.
                    val dataString: List<String> = data.getString(i).split('=')
                    // Later duplicate keys overwrite earlier ones, because entries go into a map.
                    if (dataString.size == 2) {
                        put(dataString.first(), dataString.last())
                    }
                }
            }
        }
    }

    /**
     * Extension function to convert a map to an array list of string representations.
     */
    private fun Map<String, String>?.toArrayOfNameValueStrings(): List<String>? {
        // Gives "key=value" strings that arrayToMap splits back. Keys or values that contain '='
        // do not survive that round trip. Null input stays null.
        return this?.map { "${it.key}=${it.value}" }
    }
}
