/*
 * Lets a debug user choose where transition hub data comes from, saves that choice as a string
 * setting, and reloads the data from that source. onCreate sets up a dialog whose OK handler saves
 * the new source and calls fetchTransitionHub. That method turns the source into a content server
 * URL, the marker "Local", or a Firebase Remote Config JSON string. It then passes the result to
 * CmsTransitionHubSerializer on a new thread, together with the main-thread Handler and the
 * progress bar. getLastSelectedCmsSourceItem maps the stored string back to an index in
 * cmsSourceArray, so the array labels serve as dialog items, stored values and fetch keys.
 */
package com.bralador.mobile3.activities

import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.bralador.mobile.Base
import com.bralador.mobile.CoreSettings
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile3.R
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.settings.SettingsFragment
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

/*
  Debug activity used to override the transition hub data source.

  The user selects one of the options: Prod. Default, CMS, Local, Firebase-1, Firebase-2

  If "CMS" is selected while staging is not enabled, the user is asked to enable it on the
  previous screen and the activity closes.
 */

class DebugOverrideTransitionHubActivity : AppCompatActivity() {

    var fragment: SettingsFragment? = null
    private lateinit var progressBar: ProgressBar

    /**
     * These labels are shown in the dialog, written to and read from the preference, and matched
     * in fetchTransitionHub, so renaming one entry affects all three uses. A stored value that no
     * longer matches any label falls back to index 0.
     */
    private val cmsSourceArray =  arrayOf("Prod. Default", "CMS", "Local", "Firebase-1", "Firebase-2")
    /**
     * Remote Config keys read by fetchTransitionHub for the Firebase-1 and Firebase-2 options.
     */
    private val CMS_FIREBASE_1 = "th_test_1"
    private val CMS_FIREBASE_2 = "th_test_2"

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_override_transition_hub)

        val cms_data_select_override_radio_btn: TextView =
            findViewById(R.id.cms_data_select_override_tv)
        val firebase_main_switch_reload_btn: ToggleButton =
            findViewById(R.id.firebase_main_switch_reload_btn)
        progressBar = findViewById(R.id.progress_bar_cms)

        // Bound to the looper of the thread running onCreate, the main thread, and handed to the
        // serializer together with the progress bar.
        val handler = Handler()

        if (getLastSelectedCmsSourceItem() == -1) {
            cms_data_select_override_radio_btn.text = getString(R.string.select_cms_data_source)
        } else {
            cms_data_select_override_radio_btn.text = cmsSourceArray[getLastSelectedCmsSourceItem()]
        }

        // Each toggle starts a new Remote Config fetch and passes the button's checked state to
        // MyFirebaseRemoteConfig.
        firebase_main_switch_reload_btn.setOnCheckedChangeListener { _, isChecked ->
            MyFirebaseRemoteConfig(isChecked).fetchRemoteConfigData()
        }

        // Masks out the night bits of uiMode, so the selector's colours are overridden only in
        // dark mode and the layout colours stay otherwise.
        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            cms_data_select_override_radio_btn.backgroundColor = Color.parseColor("#292929")
            cms_data_select_override_radio_btn.textColor = Color.parseColor("#e25b46")
        }

        cms_data_select_override_radio_btn.onClick {
            // Set only when the user taps an item, so pressing OK without tapping leaves it null
            // and OK then does nothing.
            var cmsSelectedItem: String? = null

            val builder = AlertDialog.Builder(this@DebugOverrideTransitionHubActivity)
            builder.setTitle("Select CMS Data Source")
            builder.setCancelable(false);
            // Preselects the stored source's index, which is 0 when the stored value matches no
            // label.
            builder.setSingleChoiceItems(cmsSourceArray, getLastSelectedCmsSourceItem()) { dialog, which ->
                cmsSelectedItem = cmsSourceArray[which]
            }

            builder.setPositiveButton("OK") { _, _ ->
                if (cmsSelectedItem != null) {
                    cms_data_select_override_radio_btn.text = cmsSelectedItem

                    for (selectedItem in cmsSourceArray) {
                        if (selectedItem == cmsSelectedItem) {
                            // Skips all work when the chosen label equals the stored one. For
                            // example, pressing OK on Local while Local is already saved neither
                            // saves nor refetches.
                            if (selectedItem != cmsSourceArray[getLastSelectedCmsSourceItem()]) {
                                // CMS is allowed only when in-app staging is on; every other
                                // source passes this check regardless of staging.
                                if (CoreSettings.isDebugStagingInApp() || selectedItem != "CMS") {
                                    // The choice is saved before the fetch, so the next dialog and
                                    // getLastSelectedCmsSourceItem already report the new source.
                                    Base.getSettingsManager().putStringSetting(
                                        R.string.pref_cms_data_select_override,
                                        selectedItem, false
                                    )
                                    progressBar.visibility = View.VISIBLE
                                    fetchTransitionHub(selectedItem, handler)
                                } else {
                                    // CMS without staging: nothing is saved and the activity
                                    // closes, so the user can turn on staging on the previous
                                    // screen.
                                    Toast.makeText(
                                        this@DebugOverrideTransitionHubActivity,
                                        "Select Use staging for CMS contents * from previous screen",
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                    finish()
                                }
                            }
                        }
                    }
                }
            }

            builder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
        }

        /*  Initialize fragment
         */

        fragment = SettingsFragment()
        // Shows the override preferences. The instance is kept in fragment so onResume and
        // onWindowFocusChanged can refresh it.
        fragment?.arguments = SettingsFragment.createArgs(R.xml.settings_transition_hub_override_debug)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.debug_override_transition_hub, fragment as SettingsFragment).commit()

        //Toolbar code
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Transition Hub Debug")

        // The navigation icon closes the activity, like the home item in onOptionsItemSelected.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Loads the transition hub data from the selected source on a background thread.
     */
    fun fetchTransitionHub(element: String, handler: Handler) {
        // Starts as the content server URL. Prod. Default, CMS and any unmatched label all load
        // from this address.
        var customUrl = ApiFactory.getInstance().contentServerApi.getContentServerUrlData(getString(R.string.url_transition_hub))
        var jsonString = ""
        var isFirebase = false

        when (element) {
            cmsSourceArray[0] -> customUrl = ApiFactory.getInstance().contentServerApi.getContentServerUrlData(getString(R.string.url_transition_hub))

            cmsSourceArray[1] -> customUrl = ApiFactory.getInstance().contentServerApi.getContentServerUrlData(getString(R.string.url_transition_hub))

            // Local passes the literal string "Local" to readJsonFileAndDeserialize in place of a
            // URL.
            cmsSourceArray[2] -> customUrl = "Local"

            // The Firebase options read a JSON string from Remote Config instead of a URL, and
            // isFirebase routes the thread to deserializeJsonFile.
            cmsSourceArray[3] -> {
                jsonString = FirebaseRemoteConfig.getInstance().getString(CMS_FIREBASE_1)
                isFirebase = true
            }

            cmsSourceArray[4] -> {
                jsonString = FirebaseRemoteConfig.getInstance().getString(CMS_FIREBASE_2)
                isFirebase = true
            }
            else -> customUrl = ApiFactory.getInstance().contentServerApi.getContentServerUrlData(getString(R.string.url_transition_hub))
        }

        // Loading runs off the main thread. The progress bar, made visible by the caller, is
        // passed to the serializer.
        val thread = Thread(Runnable {
            if (isFirebase) {
                CmsTransitionHubSerializer(this@DebugOverrideTransitionHubActivity).deserializeJsonFile(jsonString, handler, progressBar)
            } else {
                CmsTransitionHubSerializer(this@DebugOverrideTransitionHubActivity).readJsonFileAndDeserialize(customUrl, handler, progressBar)
            }
        })
        thread.start()
    }

    fun getLastSelectedCmsSourceItem(): Int {
        val pos: Int

        // "Prod. Default" is the fallback when no source has been saved yet.
        val storedCmsSource = Base.getSettingsManager().getStringSetting(
            R.string.pref_cms_data_select_override,
            "Prod. Default", false
        )

        // Stays 0 when the stored value matches no label, so a missing or unknown value shows as
        // Prod. Default.
        var assignPosition = 0
        for (x in cmsSourceArray) {
            if (x == storedCmsSource.toString()) {
                assignPosition = cmsSourceArray.indexOf(x)
            }
        }

        pos = assignPosition
        return pos
    }

    /**
     * Refreshes the override debug info when the window focus changes
     */
    override
    /**
     * Refreshes when focus changes as well as on resume, for example when the window regains focus
     * after a dialog closes, but only while an account is logged in.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (Base.getAccountManager().isLoggedIn) {
            fragment?.refreshOverrideDisplay()
        }
    }

    override
    fun onResume() {
        super.onResume()
        if (Base.getAccountManager().isLoggedIn) {
            fragment?.refreshOverrideDisplay()
        }
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            android.R.id.home -> {
                finish() // go back to the previous Activity
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
