/*
 * Loads transition hub JSON from the bundled asset or over HTTP, parses it into THData with Gson,
 * and publishes the result into the static TransitionHubNewJsonObject. readJsonFileAndDeserialize
 * picks the source and hands the text to deserializeJsonFile. That method stores the parsed data,
 * derives per-feature toggles from the current tranche and rebuilds the tranche key lists. The
 * parsed data has to be stored before storeAllTrancheKeys runs, because that method reads tranches
 * only from the shared field. Everything, including the network read, runs on the calling thread,
 * and the only deferred work is a delayed post that hides the progress bar.
 */
package com.bralador.mobile3.schwabTransitionHub

import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.ProgressBar
import com.google.gson.GsonBuilder
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.HttpURLConnection

class CmsTransitionHubSerializer(val context: Context) {
    object TransitionHubNewJsonObject {
        @JvmField
        var transitionHubNewJson: THData? = null
        @JvmField
        var granularFeatureToggle: ThGranularFeatureToggle? = null
        @JvmField
        var listOfTranchesEntries: MutableList<String> = ArrayList()
        @JvmField
        var listOfTranchesValues: MutableList<String> = ArrayList()
    }
    /**
     * Reads the whole response body as UTF-8 text. Any exception is printed and turns into a null
     * result, and the caller treats null as "nothing to parse". A malformed URL, a failed
     * connection or an error status that makes HttpURLConnection.inputStream throw all end this
     * way.
     */
    private fun downloadFile(urlString: String?): String? {
        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.connect()

            val inputStream = connection.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            // use closes the reader and the underlying stream even if readText throws.
            return reader.use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads the transition hub JSON either from the bundled asset ("Local")
     * or from the given URL, then deserializes it.
     */
    fun readJsonFileAndDeserialize(
        cmsUrl: String?,
        handler: Handler?,
        progressBar: ProgressBar?,
    ) {
        // Only the exact string "Local" selects the asset. Any other value, including null, is
        // treated as a URL, and a null or unusable URL makes downloadFile return null.
        val jsonFile = if (cmsUrl == "Local") {
            useLocalFileFromAssets()
        } else {
            downloadFile(cmsUrl)
        }
        // When the download fails, nothing is parsed: the shared object keeps its previous values
        // and this path never posts the progress bar hider.
        jsonFile?.let { deserializeJsonFile(jsonFile, handler, progressBar) }
    }

    /**
     * Asset open and read errors are not caught here, so they propagate out of
     * readJsonFileAndDeserialize.
     */
    private fun useLocalFileFromAssets(): String {
        val inputStream = context.assets.open("transition_hub_data.json")
        return inputStream.bufferedReader().use { it.readText() }
    }

    /**
     * Public, so JSON text obtained elsewhere can be parsed and published the same way as
     * downloaded or bundled data.
     */
    fun deserializeJsonFile(
        data: String,
        handler: Handler?,
        progressBar: ProgressBar?,
    ) {
        // setting json to my local type objects
        val gson = GsonBuilder().setPrettyPrinting().serializeNulls().create()
        // Pretty printing and serializeNulls affect only output, not parsing. Gson returns null
        // for empty input, which makes the cast throw. Malformed JSON throws from fromJson and is
        // not caught here.
        val thData = gson.fromJson(data, THDataTypeToken().type) as THData
        // Runs on the freshly parsed object before it is published or used to compute toggles.
        thData.setSharedData()
        println("TransitionHubSerializer: $thData")
        // Has to be assigned before storeAllTrancheKeys, which reads the tranches only through
        // this field.
        TransitionHubNewJsonObject.transitionHubNewJson = thData
        TransitionHubNewJsonObject.granularFeatureToggle = getThGranularFeatureToggle()
        storeAllTrancheKeys()

        // After 5000 ms the hider sets the bar to GONE. With a null handler the bar is never
        // hidden here, and with a null bar the posted runnable does nothing.
        val progress = ProgressBarHider(progressBar)
        handler?.postDelayed(progress, 5000)
    }
    // Reads each feature's enabled flag from the current tranche, defaulting to true.
    private fun getThGranularFeatureToggle(): ThGranularFeatureToggle {
        // Every flag walks an optional chain, and a null at any link yields true. If
        // currentTranche() returns null, all 20 flags come out true. currentTranche() is called
        // again for each flag.
        val alerts =
            TransitionHubDateUtil.currentTranche()?._features?._messages?._alerts
                ?._enabled ?: true
        val balanceHistory =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._balanceHistory?._enabled ?: true
        val clwe =
            TransitionHubDateUtil.currentTranche()?._features?._messages?._clwe
                ?._enabled ?: true
        val manageBeneficiaries =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._manageBeneficiaries?._enabled ?: true
        val marginApplication =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._marginApplication?._enabled ?: true
        val paperTradeConfirmations =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._paperTradeConfirmations?._enabled ?: true
        val pushNotifications =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._pushNotifications?._enabled ?: true
        val transitionHub1 =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_1?._enabled ?: true
        val transitionHub2Se =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_2_SE?._enabled ?: true
        val transitionHub3Se =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_3_SE?._enabled ?: true
        // Only the first _warningChanges entry is consulted. An empty or missing list gives true,
        // and later entries are ignored. The CP and CS warnings below follow the same rule.
        val transitionHub3SeWarning =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_3_SE?._warningChanges?.firstOrNull()?._enabled ?: true
        val transitionHub2Cp =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_2_CP?._enabled ?: true
        val transitionHub3Cp =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_3_CP?._enabled ?: true
        val transitionHub3CpWarning =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_3_CP?._warningChanges?.firstOrNull()?._enabled ?: true
        val transitionHub2Cs =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_2_CS?._enabled ?: true
        val transitionHub3Cs =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_3_CS?._enabled ?: true
        val transitionHub3CsWarning =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._transitionHub_3_CS?._warningChanges?.firstOrNull()?._enabled ?: true
        val contactCard =
            TransitionHubDateUtil.currentTranche()?._features?._messages
                ?._contactCard?._enabled ?: true
        val watchlist =
            TransitionHubDateUtil.currentTranche()?._features?._messages?._watchlist
                ?._enabled ?: true
        val orders =
            TransitionHubDateUtil.currentTranche()?._features?._messages?._orders
                ?._enabled ?: true
        // The arguments are positional, so reordering them here silently maps a flag to a
        // different feature.
        return ThGranularFeatureToggle(
            alerts, balanceHistory, clwe, manageBeneficiaries,
            marginApplication, paperTradeConfirmations, pushNotifications,
            transitionHub1, transitionHub2Se, transitionHub3Se, transitionHub3SeWarning,
            transitionHub2Cp, transitionHub3Cp, transitionHub3CpWarning, transitionHub2Cs,
            transitionHub3Cs, transitionHub3CsWarning, contactCard, watchlist, orders
        )
    }
    /**
     * Builds two parallel lists with identical contents, so index i in one matches index i in the
     * other. "Prod. Default" is always first, then each non-null tranche from T0 to T9 in order.
     * For example, data with only T0 and T3 gives ["Prod. Default", "T0", "T3"], and the size
     * ranges from 1 to 11.
     */
    private fun storeAllTrancheKeys() {
        // Fresh lists prevent repeated loads from piling up duplicate keys.
        TransitionHubNewJsonObject.listOfTranchesEntries = ArrayList()
        TransitionHubNewJsonObject.listOfTranchesValues = ArrayList()
        TransitionHubNewJsonObject.listOfTranchesEntries.add("Prod. Default")
        TransitionHubNewJsonObject.listOfTranchesValues.add("Prod. Default")

        // A tranche counts as present only when its object is non-null. If transitionHubNewJson is
        // null, every check fails and only the default entry remains.
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T0")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T0")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T1")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T1")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T2")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T2")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T3")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T3")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T4")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T4")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T5")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T5")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T6")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T6")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T7")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T7")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T8")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T8")
        }
        if (TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9 != null) {
            TransitionHubNewJsonObject.listOfTranchesEntries.add("T9")
            TransitionHubNewJsonObject.listOfTranchesValues.add("T9")
        }
        Log.d("Application", " stored all tranche keys and values!")
    }

    companion object {
        const val TAG = "TransitionHubSerializer"
    }
}
