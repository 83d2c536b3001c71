/*
 * Presents a full-screen prompt that offers to create new login info, skip for now, open log-on
 * help or contact us, or close the screen. Back presses and the toolbar home item log the account
 * out, while the close button keeps the session and moves on to the home screen when the user is
 * logged in. At creation, dark mode repaints the views in code. Text from the shared
 * transition-hub CMS object then replaces the layout's default wording. Each resume re-checks
 * whether the skip link may be shown.
 */
package com.bralador.mobile3.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class BiometricInterceptActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biometric_intercept)

        setSupportActionBar(findViewById(R.id.biometric_intercept_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        // Back is routed here rather than to a plain finish, so leaving by back always ends the
        // session; onOptionsItemSelected also goes through this callback when it calls
        // onBackPressed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Base.getAccountManager().logout()
                finish()
            }
        })

        // This screen is finished after launching, so backing out of the creation screen does not
        // return here.
        findViewById<Button>(R.id.biometric_intercept_tda_create_schwab_login_info_button).setOnClickListener {
            val intent = Intent(this, CreateSchwabLoginInfoActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Snooze preferences are updated before closing, and the check in onResume reads them on
        // later visits.
        findViewById<TextView>(R.id.biometric_intercept_tda_skip_for_now_tv).setOnClickListener {
            TransitionHubDateUtil.updateSnoozeCLWEPrefsOnSkip()
            finish()
        }

        // The help and contact screens do not finish this one, so back from them returns here and
        // onResume runs again.
        findViewById<LinearLayout>(R.id.biometric_intercept_tda_log_in_help_layout).setOnClickListener {
            val intent = Intent(this, LogOnHelpActivity::class.java)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.biometric_intercept_tda_contact_us_layout).setOnClickListener {
            val intent = Intent(this, ContactUsActivity::class.java)
            startActivity(intent)
        }

        // Unlike back, closing does not log out: a logged-in user goes on to HomeActivity, and
        // anyone else just leaves this screen.
        findViewById<ImageView>(R.id.biometric_close_button).setOnClickListener {

            val accountManager = Base.getAccountManager()

            if (accountManager.isLoggedIn) {
                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }

        // Kotlin's infix `and` binds tighter than `==`, so the night bits are masked out of uiMode
        // first and then compared with UI_MODE_NIGHT_YES.
        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {

            findViewById<ConstraintLayout>(R.id.biometric_intercept_main_layout).backgroundColor =
                Color.parseColor("#131313")
            findViewById<Toolbar>(R.id.biometric_intercept_toolbar).setTitleTextColor(Color.WHITE)

            findViewById<ConstraintLayout>(R.id.biometric_intercept_body_layout).backgroundColor = Color.parseColor("#131313")
            findViewById<ImageView>(R.id.biometric_intercept_tda_logo).background =
                ContextCompat.getDrawable(this, R.drawable.ic_tda_logo_white)
            findViewById<TextView>(R.id.biometric_intercept_tda_headline).textColor = Color.parseColor("#FFFFFF")
            findViewById<TextView>(R.id.biometric_intercept_tda_p1).textColor = Color.parseColor("#FFFFFF")
            findViewById<TextView>(R.id.biometric_intercept_tda_p2).textColor = Color.parseColor("#FFFFFF")
            findViewById<Button>(R.id.biometric_intercept_tda_create_schwab_login_info_button).background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_blue_dark_mode)
            findViewById<TextView>(R.id.biometric_intercept_tda_skip_for_now_tv).textColor = Color.parseColor("#00B7FF")

            findViewById<LinearLayout>(R.id.biometric_intercept_tda_log_in_help_layout).background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_white_with_border)
            findViewById<LinearLayout>(R.id.biometric_intercept_tda_contact_us_layout).background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_white_with_border)
            findViewById<TextView>(R.id.biometric_intercept_log_in_help_button_tv).textColor = Color.parseColor("#d8d8d8")
            findViewById<TextView>(R.id.biometric_intercept_contact_us_button_tv).textColor = Color.parseColor("#d8d8d8")

            findViewById<Button>(R.id.biometric_intercept_tda_log_in_help_button_icon).background =
                ContextCompat.getDrawable(this, R.drawable.schwab_login_help_dark)
            findViewById<Button>(R.id.biometric_intercept_contact_us_button_icon).background =
                ContextCompat.getDrawable(this, R.drawable.schwab_contact_us_dark)

            findViewById<ConstraintLayout>(R.id.biometric_intercept_footer_layout).backgroundColor =
                Color.parseColor("#333333")
            findViewById<TextView>(R.id.biometric_intercept_tda_f1).textColor = Color.parseColor("#999999")
            findViewById<TextView>(R.id.biometric_intercept_tda_f2).textColor = Color.parseColor("#999999")

        }

        // Each safe call stops the block if any level is null, and each field below is applied
        // separately, so a partial CMS message overrides only the texts it carries.
        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedFeatures?._messages?._clwe?.let {

            it._messageHeader?.let { messageHeader ->
                findViewById<TextView>(R.id.biometric_intercept_tda_headline).text = messageHeader
            }

            it._message?.let { message ->
                findViewById<TextView>(R.id.biometric_intercept_tda_p1).text = message
            }

            it._messageAlt?.let { messageAlt ->
                findViewById<TextView>(R.id.biometric_intercept_tda_p2).text = messageAlt
            }

            it._buttonText?.let { buttonText ->
                findViewById<Button>(R.id.biometric_intercept_tda_create_schwab_login_info_button).text =
                    buttonText
            }

            it._messageAlt2?.let { messageAlt2 ->

                val skipForNowSpannableString = SpannableString(messageAlt2)
                // The underline span covers the whole string, from index 0 to its length, with no
                // span flags set.
                skipForNowSpannableString.setSpan(UnderlineSpan(), 0, messageAlt2.length, 0)
                findViewById<TextView>(R.id.biometric_intercept_tda_skip_for_now_tv).text =
                    skipForNowSpannableString
            }
        }
    }

    /**
     * The home item logs out, then runs the back callback, which logs out and finishes. It then
     * writes false to the biometric intercept setting and calls loginNewUser.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            android.R.id.home -> {

                Base.getAccountManager().logout()
                onBackPressed()

                val settingsManager = Base.getSettingsManager()
                val key = "BIOMETRIC_INTERCEPT_KEY_FOR_ANDROID"
                settingsManager.putBooleanSetting(key, false, false)

                Base.getAccountManager().loginNewUser()

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {

        super.onResume()

        // This runs on every resume, not just at creation, so the skip link's visibility follows
        // the latest answer from TransitionHubDateUtil.
        if (TransitionHubDateUtil.toShowSkipForNow()) {

            findViewById<TextView>(R.id.biometric_intercept_tda_skip_for_now_tv).visibility = View.VISIBLE

        } else {

            findViewById<TextView>(R.id.biometric_intercept_tda_skip_for_now_tv).visibility = View.GONE
        }
    }
}
