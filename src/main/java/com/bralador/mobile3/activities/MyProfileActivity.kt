/*
 * Shows the profile screens in one fragment container and chooses which one appears. On first
 * creation a launch extra, or a contact-verification link turned into one, picks the landing,
 * margin application or contact verification page; the presenter contract can later switch to
 * account info, beneficiaries or margin application. Each creation reads the shared transition-hub
 * CMS data for tranches T0 to T9 and stores each tranche's formatted margin-application and
 * manage-beneficiaries warning texts in its own Bundle. On a margin or beneficiaries request, the
 * debug tranche picks a bundle, and several checks choose between a last-dates fragment built from
 * that bundle and the regular fragment built from a service URL.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile3.R
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.myProfile.AccountInfoFragment
import com.bralador.mobile3.myProfile.BeneficiariesFragment
import com.bralador.mobile3.myProfile.ClientContactVerificationFragment
import com.bralador.mobile3.myProfile.ManageBeneficiariesFragmentLastDates
import com.bralador.mobile3.myProfile.MarginApplyFragment
import com.bralador.mobile3.myProfile.MarginApplyFragmentLastDates
import com.bralador.mobile3.myProfile.MyProfileLandingFragment
import com.bralador.mobile3.presenter.myProfile.MyProfileContract
import com.bralador.mobile3.presenter.myProfile.MyProfilePresenter
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.xplat.core.XplatCoreLib
import kotlin.properties.Delegates

/**
 * The presenter is created in initPresenter, and the MyProfileContract.View overrides below are
 * how it asks this activity to change the page shown in R.id.my_profile_container.
 */
class MyProfileActivity : PresenterActivity<MyProfilePresenter>(), MyProfileContract.View {

    //per-tranche message strings and bundles
    private var marginAppMsgHeaderT0: String? = null
    /**
     * Each tranche has a header, message and button string per feature.
     * initAllTransitionHubCmsDependencies sets them, and each is copied at once into the bundle of
     * the same tranche and feature.
     */
    private var marginAppMsgT0: String? = null
    private var marginAppButtonT0: String? = null
    private var marginAppMsgHeaderT1: String? = null
    private var marginAppMsgT1: String? = null
    private var marginAppButtonT1: String? = null
    private var marginAppMsgHeaderT2: String? = null
    private var marginAppMsgT2: String? = null
    private var marginAppButtonT2: String? = null
    private var marginAppMsgHeaderT3: String? = null
    private var marginAppMsgT3: String? = null
    private var marginAppButtonT3: String? = null
    private var marginAppMsgHeaderT4: String? = null
    private var marginAppMsgT4: String? = null
    private var marginAppButtonT4: String? = null
    private var marginAppMsgHeaderT5: String? = null
    private var marginAppMsgT5: String? = null
    private var marginAppButtonT5: String? = null
    private var marginAppMsgHeaderT6: String? = null
    private var marginAppMsgT6: String? = null
    private var marginAppButtonT6: String? = null
    private var marginAppMsgHeaderT7: String? = null
    private var marginAppMsgT7: String? = null
    private var marginAppButtonT7: String? = null
    private var marginAppMsgHeaderT8: String? = null
    private var marginAppMsgT8: String? = null
    private var marginAppButtonT8: String? = null
    private var marginAppMsgHeaderT9: String? = null
    private var marginAppMsgT9: String? = null
    private var marginAppButtonT9: String? = null

    /**
     * Manage-beneficiaries texts per tranche, filled from the _manageBeneficiaries warning in the
     * same way as the margin-application texts above.
     */
    private var manageBeneficiariesMsgHeaderT0: String? = null
    private var manageBeneficiariesMsgT0: String? = null
    private var manageBeneficiariesButtonT0: String? = null
    private var manageBeneficiariesMsgHeaderT1: String? = null
    private var manageBeneficiariesMsgT1: String? = null
    private var manageBeneficiariesButtonT1: String? = null
    private var manageBeneficiariesMsgHeaderT2: String? = null
    private var manageBeneficiariesMsgT2: String? = null
    private var manageBeneficiariesButtonT2: String? = null
    private var manageBeneficiariesMsgHeaderT3: String? = null
    private var manageBeneficiariesMsgT3: String? = null
    private var manageBeneficiariesButtonT3: String? = null
    private var manageBeneficiariesMsgHeaderT4: String? = null
    private var manageBeneficiariesMsgT4: String? = null
    private var manageBeneficiariesButtonT4: String? = null
    private var manageBeneficiariesMsgHeaderT5: String? = null
    private var manageBeneficiariesMsgT5: String? = null
    private var manageBeneficiariesButtonT5: String? = null
    private var manageBeneficiariesMsgHeaderT6: String? = null
    private var manageBeneficiariesMsgT6: String? = null
    private var manageBeneficiariesButtonT6: String? = null
    private var manageBeneficiariesMsgHeaderT7: String? = null
    private var manageBeneficiariesMsgT7: String? = null
    private var manageBeneficiariesButtonT7: String? = null
    private var manageBeneficiariesMsgHeaderT8: String? = null
    private var manageBeneficiariesMsgT8: String? = null
    private var manageBeneficiariesButtonT8: String? = null
    private var manageBeneficiariesMsgHeaderT9: String? = null
    private var manageBeneficiariesMsgT9: String? = null
    private var manageBeneficiariesButtonT9: String? = null

    /**
     * Each bundle holds the keys "header", "msg" and "button", is built once per activity instance
     * and is refilled in place on each initAllTransitionHubCmsDependencies call. A bundle reaches
     * the screen only through MarginApplyFragmentLastDates.newInstance(bundle) when
     * populateBasedOnSelectedDate selects its tranche.
     */
    private var marginAppBundleT0 = Bundle()
    private var marginAppBundleT1 = Bundle()
    private var marginAppBundleT2 = Bundle()
    private var marginAppBundleT3 = Bundle()
    private var marginAppBundleT4 = Bundle()
    private var marginAppBundleT5 = Bundle()
    private var marginAppBundleT6 = Bundle()
    private var marginAppBundleT7 = Bundle()
    private var marginAppBundleT8 = Bundle()
    private var marginAppBundleT9 = Bundle()
    /**
     * The manage-beneficiaries bundles use the same three keys and are passed to
     * ManageBeneficiariesFragmentLastDates.newInstance(bundle) when their tranche is selected.
     */
    private var manageBeneficiariesBundleT0 = Bundle()
    private var manageBeneficiariesBundleT1 = Bundle()
    private var manageBeneficiariesBundleT2 = Bundle()
    private var manageBeneficiariesBundleT3 = Bundle()
    private var manageBeneficiariesBundleT4 = Bundle()
    private var manageBeneficiariesBundleT5 = Bundle()
    private var manageBeneficiariesBundleT6 = Bundle()
    private var manageBeneficiariesBundleT7 = Bundle()
    private var manageBeneficiariesBundleT8 = Bundle()
    private var manageBeneficiariesBundleT9 = Bundle()

    //debug tranche override data, holds the selected tranche
    private var debugTrancheData: DebugTrancheOverride.DebugTrancheData by Delegates.notNull()

    /**
     * The two last-dates tags mark the last-dates fragments in the container, while every other
     * page uses FRAGMENT_TAG_MY_PROFILE, the only tag that addToBackStack looks for.
     */
    companion object {
        const val FRAGMENT_TAG_MARGIN_APPLY_LASTDATES = "margin_apply_lastdates"
        const val FRAGMENT_TAG_MANAGE_BENEFICIARIES_LASTDATES = "manage_beneficiaries_lastdates"

        // EXTRA_LAUNCH_FRAGMENT carries MARGIN_APPLY or CLIENT_CONTACT, and launchFragment reads
        // it. ACCOUNT_ID goes with CLIENT_CONTACT only.
        private const val EXTRA_LAUNCH_FRAGMENT = "EXTRA_LAUNCH_FRAGMENT"
        const val FRAGMENT_TAG_MY_PROFILE = "my_profile"

        private const val ACCOUNT_ID = "ACCOUNT_ID"
        private const val MARGIN_APPLY = "MARGIN_APPLY"
        private const val CLIENT_CONTACT = "CLIENT_CONTACT"

        // Without EXTRA_LAUNCH_FRAGMENT, launchFragment receives null and opens the landing page.
        fun createIntent(context: Context): Intent {
            return Intent(context, MyProfileActivity::class.java)
        }

        // Opens the activity directly on the margin application flow, which still goes through the
        // tranche selection in populateBasedOnSelectedDate.
        fun createMarginApplyIntent(context: Context): Intent {
            return Intent(context, MyProfileActivity::class.java)
                    .putExtra(EXTRA_LAUNCH_FRAGMENT, MARGIN_APPLY)
        }

        // The new Intent has only these two extras, so when onCreate swaps it in for a link, the
        // link's data and any other extras are dropped.
        fun createClientContactIntent(context: Context, accountID: String): Intent {
            return Intent(context, MyProfileActivity::class.java)
                    .putExtra(EXTRA_LAUNCH_FRAGMENT, CLIENT_CONTACT)
                    .putExtra(ACCOUNT_ID, accountID)
        }
    }

    /**
     * The steps run in this order: the intent is rewritten first, then the layout is set, then the
     * CMS bundles and debug tranche are filled, and only then is a fragment launched.
     * showBeneficiariesFragment and showMarginApplyFragment read debugTrancheData, which
     * Delegates.notNull makes throw if read before initAllTransitionHubCmsDependencies has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The contact verification link (account-nav://contact-verify?accountId=...) opens this
        // page for the account it names.
        intent.data?.getQueryParameter("accountId")?.let { intent = createClientContactIntent(this, it) }
        // By this point intent already refers to the rewritten Intent, so the launch extra read
        // below comes from it. For example, a link whose accountId is "42" gives
        // EXTRA_LAUNCH_FRAGMENT = CLIENT_CONTACT and ACCOUNT_ID = "42".
        super.onCreate(savedInstanceState)
        appActionBar.addDisplayFlags(1)
        setContentView(R.layout.activity_my_profile)
        // This runs on every creation, recreation included, so the debug tranche and all twenty
        // bundles are filled again each time, before a launched fragment reads them.
        initAllTransitionHubCmsDependencies()

        // On recreation the fragment manager restores the container itself, so launching again
        // would replace the restored page and could push an extra back-stack entry.
        if (savedInstanceState == null) {
            launchFragment(intent.getStringExtra(EXTRA_LAUNCH_FRAGMENT))
        }
    }

    /**
     * Each of the twenty warning lookups walks the shared TransitionHubNewJsonObject as it is at
     * the time of the call, so later changes to that object reach these bundles only on the next
     * activity creation. The margin-application block handles T0 to T9 in order, and the
     * manage-beneficiaries block handles T1 to T9 and then T0. The order does not matter, because
     * each tranche writes only its own fields.
     */
    private fun initAllTransitionHubCmsDependencies() {

        // DebugTrancheOverride.returnDebugTranche() runs here once per creation. Its
        // selectedTranche string is what populateBasedOnSelectedDate compares against "T0".."T9".
        debugTrancheData = DebugTrancheOverride.returnDebugTranche()

           /**margin application CMS dependencies **/

        // warning message of each tranche, null when any part of the CMS chain is missing
        var marginAppWarningT0 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                                        .transitionHubNewJson?._tranches?._T0?._features
                                            ?._messages?._marginApplication?.warningChangesFilteredValue()
        // Same chain as T0, differing only in the tranche property, so a missing tranche leaves
        // its warning null and its texts pass null into relDateFormat.
        var marginAppWarningT1 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T1?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT2 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T2?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT3 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T3?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT4 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T4?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT5 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T5?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT6 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T6?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT7 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T7?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT8 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T8?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()
        var marginAppWarningT9 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T9?._features?._messages?._marginApplication
                ?.warningChangesFilteredValue()


        // format the relative dates in the texts and store them in the tranche bundles
        marginAppMsgT0 = TransitionHubDateUtil.relDateFormat(marginAppWarningT0?._message)
        // Each of the three texts is read from the same warning object, so when the warning is
        // null all three calls receive null.
        marginAppMsgHeaderT0 = TransitionHubDateUtil.relDateFormat(marginAppWarningT0?._messageHeader)
        marginAppButtonT0 = TransitionHubDateUtil.relDateFormat(marginAppWarningT0?._buttonText)
        // These keys are the contract with the last-dates fragments. A null value is still stored
        // under the key, so getString on it returns null rather than an old value from an earlier
        // fill.
        marginAppBundleT0.putString("header", marginAppMsgHeaderT0)
        marginAppBundleT0.putString("msg", marginAppMsgT0)
        marginAppBundleT0.putString("button", marginAppButtonT0)

        marginAppMsgT1 = TransitionHubDateUtil.relDateFormat(marginAppWarningT1?._message)
        marginAppMsgHeaderT1 = TransitionHubDateUtil.relDateFormat(marginAppWarningT1?._messageHeader)
        marginAppButtonT1 = TransitionHubDateUtil.relDateFormat(marginAppWarningT1?._buttonText)
        marginAppBundleT1.putString("header", marginAppMsgHeaderT1)
        marginAppBundleT1.putString("msg", marginAppMsgT1)
        marginAppBundleT1.putString("button", marginAppButtonT1)

        marginAppMsgT2 = TransitionHubDateUtil.relDateFormat(marginAppWarningT2?._message)
        marginAppMsgHeaderT2 = TransitionHubDateUtil.relDateFormat(marginAppWarningT2?._messageHeader)
        marginAppButtonT2 = TransitionHubDateUtil.relDateFormat(marginAppWarningT2?._buttonText)
        marginAppBundleT2.putString("header", marginAppMsgHeaderT2)
        marginAppBundleT2.putString("msg", marginAppMsgT2)
        marginAppBundleT2.putString("button", marginAppButtonT2)

        marginAppMsgT3 = TransitionHubDateUtil.relDateFormat(marginAppWarningT3?._message)
        marginAppMsgHeaderT3 = TransitionHubDateUtil.relDateFormat(marginAppWarningT3?._messageHeader)
        marginAppButtonT3 = TransitionHubDateUtil.relDateFormat(marginAppWarningT3?._buttonText)
        marginAppBundleT3.putString("header", marginAppMsgHeaderT3)
        marginAppBundleT3.putString("msg", marginAppMsgT3)
        marginAppBundleT3.putString("button", marginAppButtonT3)

        marginAppMsgT4 = TransitionHubDateUtil.relDateFormat(marginAppWarningT4?._message)
        marginAppMsgHeaderT4 = TransitionHubDateUtil.relDateFormat(marginAppWarningT4?._messageHeader)
        marginAppButtonT4 = TransitionHubDateUtil.relDateFormat(marginAppWarningT4?._buttonText)
        marginAppBundleT4.putString("header", marginAppMsgHeaderT4)
        marginAppBundleT4.putString("msg", marginAppMsgT4)
        marginAppBundleT4.putString("button", marginAppButtonT4)

        marginAppMsgT5 = TransitionHubDateUtil.relDateFormat(marginAppWarningT5?._message)
        marginAppMsgHeaderT5 = TransitionHubDateUtil.relDateFormat(marginAppWarningT5?._messageHeader)
        marginAppButtonT5 = TransitionHubDateUtil.relDateFormat(marginAppWarningT5?._buttonText)
        marginAppBundleT5.putString("header", marginAppMsgHeaderT5)
        marginAppBundleT5.putString("msg", marginAppMsgT5)
        marginAppBundleT5.putString("button", marginAppButtonT5)

        marginAppMsgT6 = TransitionHubDateUtil.relDateFormat(marginAppWarningT6?._message)
        marginAppMsgHeaderT6 = TransitionHubDateUtil.relDateFormat(marginAppWarningT6?._messageHeader)
        marginAppButtonT6 = TransitionHubDateUtil.relDateFormat(marginAppWarningT6?._buttonText)
        marginAppBundleT6.putString("header", marginAppMsgHeaderT6)
        marginAppBundleT6.putString("msg", marginAppMsgT6)
        marginAppBundleT6.putString("button", marginAppButtonT6)

        marginAppMsgT7 = TransitionHubDateUtil.relDateFormat(marginAppWarningT7?._message)
        marginAppMsgHeaderT7 = TransitionHubDateUtil.relDateFormat(marginAppWarningT7?._messageHeader)
        marginAppButtonT7 = TransitionHubDateUtil.relDateFormat(marginAppWarningT7?._buttonText)
        marginAppBundleT7.putString("header", marginAppMsgHeaderT7)
        marginAppBundleT7.putString("msg", marginAppMsgT7)
        marginAppBundleT7.putString("button", marginAppButtonT7)

        marginAppMsgT8 = TransitionHubDateUtil.relDateFormat(marginAppWarningT8?._message)
        marginAppMsgHeaderT8 = TransitionHubDateUtil.relDateFormat(marginAppWarningT8?._messageHeader)
        marginAppButtonT8 = TransitionHubDateUtil.relDateFormat(marginAppWarningT8?._buttonText)
        marginAppBundleT8.putString("header", marginAppMsgHeaderT8)
        marginAppBundleT8.putString("msg", marginAppMsgT8)
        marginAppBundleT8.putString("button", marginAppButtonT8)

        marginAppMsgT9 = TransitionHubDateUtil.relDateFormat(marginAppWarningT9?._message)
        marginAppMsgHeaderT9 = TransitionHubDateUtil.relDateFormat(marginAppWarningT9?._messageHeader)
        marginAppButtonT9 = TransitionHubDateUtil.relDateFormat(marginAppWarningT9?._buttonText)
        marginAppBundleT9.putString("header", marginAppMsgHeaderT9)
        marginAppBundleT9.putString("msg", marginAppMsgT9)
        marginAppBundleT9.putString("button", marginAppButtonT9)


           /**manage beneficiaries CMS dependencies **/

        var manageBeneficiariesWarningT0 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T0?._features?._messages
                                ?._manageBeneficiaries?.warningChangesFilteredValue()
        // These lookups read the _manageBeneficiaries node of each tranche's messages, alongside
        // the _marginApplication node used above.
        var manageBeneficiariesWarningT1 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T1?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT2 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T2?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT3 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T3?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT4 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
            .transitionHubNewJson?._tranches?._T4?._features?._messages
            ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT5 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T5?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT6 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T6?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT7 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T7?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT8 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T8?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()
        var manageBeneficiariesWarningT9 = CmsTransitionHubSerializer.TransitionHubNewJsonObject
                .transitionHubNewJson?._tranches?._T9?._features?._messages
                ?._manageBeneficiaries?.warningChangesFilteredValue()

        // Formatting and bundle filling match the margin-application block, with one key set per
        // tranche bundle.
        manageBeneficiariesMsgT1 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT1?._message)
        manageBeneficiariesMsgHeaderT1 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT1?._messageHeader)
        manageBeneficiariesButtonT1 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT1?._buttonText)
        manageBeneficiariesBundleT1.putString("header", manageBeneficiariesMsgHeaderT1)
        manageBeneficiariesBundleT1.putString("msg", manageBeneficiariesMsgT1)
        manageBeneficiariesBundleT1.putString("button", manageBeneficiariesButtonT1)

        manageBeneficiariesMsgT2 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT2?._message)
        manageBeneficiariesMsgHeaderT2 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT2?._messageHeader)
        manageBeneficiariesButtonT2 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT2?._buttonText)
        manageBeneficiariesBundleT2.putString("header", manageBeneficiariesMsgHeaderT2)
        manageBeneficiariesBundleT2.putString("msg", manageBeneficiariesMsgT2)
        manageBeneficiariesBundleT2.putString("button", manageBeneficiariesButtonT2)

        manageBeneficiariesMsgT3 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT3?._message)
        manageBeneficiariesMsgHeaderT3 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT3?._messageHeader)
        manageBeneficiariesButtonT3 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT3?._buttonText)
        manageBeneficiariesBundleT3.putString("header", manageBeneficiariesMsgHeaderT3)
        manageBeneficiariesBundleT3.putString("msg", manageBeneficiariesMsgT3)
        manageBeneficiariesBundleT3.putString("button", manageBeneficiariesButtonT3)

        manageBeneficiariesMsgT4 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT4?._message)
        manageBeneficiariesMsgHeaderT4 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT4?._messageHeader)
        manageBeneficiariesButtonT4 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT4?._buttonText)
        manageBeneficiariesBundleT4.putString("header", manageBeneficiariesMsgHeaderT4)
        manageBeneficiariesBundleT4.putString("msg", manageBeneficiariesMsgT4)
        manageBeneficiariesBundleT4.putString("button", manageBeneficiariesButtonT4)

        manageBeneficiariesMsgT5 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT5?._message)
        manageBeneficiariesMsgHeaderT5 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT5?._messageHeader)
        manageBeneficiariesButtonT5 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT5?._buttonText)
        manageBeneficiariesBundleT5.putString("header", manageBeneficiariesMsgHeaderT5)
        manageBeneficiariesBundleT5.putString("msg", manageBeneficiariesMsgT5)
        manageBeneficiariesBundleT5.putString("button", manageBeneficiariesButtonT5)

        manageBeneficiariesMsgT6 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT6?._message)
        manageBeneficiariesMsgHeaderT6 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT6?._messageHeader)
        manageBeneficiariesButtonT6 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT6?._buttonText)
        manageBeneficiariesBundleT6.putString("header", manageBeneficiariesMsgHeaderT6)
        manageBeneficiariesBundleT6.putString("msg", manageBeneficiariesMsgT6)
        manageBeneficiariesBundleT6.putString("button", manageBeneficiariesButtonT6)

        manageBeneficiariesMsgT7 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT7?._message)
        manageBeneficiariesMsgHeaderT7 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT7?._messageHeader)
        manageBeneficiariesButtonT7 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT7?._buttonText)
        manageBeneficiariesBundleT7.putString("header", manageBeneficiariesMsgHeaderT7)
        manageBeneficiariesBundleT7.putString("msg", manageBeneficiariesMsgT7)
        manageBeneficiariesBundleT7.putString("button", manageBeneficiariesButtonT7)

        manageBeneficiariesMsgT8 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT8?._message)
        manageBeneficiariesMsgHeaderT8 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT8?._messageHeader)
        manageBeneficiariesButtonT8 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT8?._buttonText)
        manageBeneficiariesBundleT8.putString("header", manageBeneficiariesMsgHeaderT8)
        manageBeneficiariesBundleT8.putString("msg", manageBeneficiariesMsgT8)
        manageBeneficiariesBundleT8.putString("button", manageBeneficiariesButtonT8)

        manageBeneficiariesMsgT9 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT9?._message)
        manageBeneficiariesMsgHeaderT9 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT9?._messageHeader)
        manageBeneficiariesButtonT9 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT9?._buttonText)
        manageBeneficiariesBundleT9.putString("header", manageBeneficiariesMsgHeaderT9)
        manageBeneficiariesBundleT9.putString("msg", manageBeneficiariesMsgT9)
        manageBeneficiariesBundleT9.putString("button", manageBeneficiariesButtonT9)

        // T0 is filled after T9 here, unlike the margin-application block. Because T0 writes only
        // its own fields, moving it does not change any result.
        manageBeneficiariesMsgT0 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT0?._message)
        manageBeneficiariesMsgHeaderT0 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT0?._messageHeader)
        manageBeneficiariesButtonT0 = TransitionHubDateUtil.relDateFormat(manageBeneficiariesWarningT0?._buttonText)
        manageBeneficiariesBundleT0.putString("header", manageBeneficiariesMsgHeaderT0)
        manageBeneficiariesBundleT0.putString("msg", manageBeneficiariesMsgT0)
        manageBeneficiariesBundleT0.putString("button", manageBeneficiariesButtonT0)
    }

    /**
     * The base class's handling runs first. A logged-out state then closes this activity, so no
     * profile page stays visible without a session.
     */
    override fun updateViewLoginState(isLoggedIn: Boolean) {
        super.updateViewLoginState(isLoggedIn)
        if (!isLoggedIn) finish()
    }

    /**
     * The argument is the launch extra. MARGIN_APPLY goes through the tranche-aware margin path,
     * CLIENT_CONTACT opens contact verification, and null or any other value falls back to the
     * landing page.
     */
    private fun launchFragment(fragmentToLaunch: String?) {
        when (fragmentToLaunch) {
            MARGIN_APPLY -> showMarginApplyFragment()
            CLIENT_CONTACT -> {
                // A CLIENT_CONTACT launch with no ACCOUNT_ID extra passes an empty string, not
                // null, to the verification fragment.
                val accountID = intent.getStringExtra(ACCOUNT_ID) ?: ""
                showClientContactVerificationFragment(accountID)
            }
            else -> showMyProfileLandingFragment()
        }
    }


    /**
     * Called by PresenterActivity to supply the presenter instance that drives this
     * MyProfileContract.View.
     */
    override fun initPresenter() {
        presenter = MyProfilePresenter()
    }

    override fun displayLoadingState() {

    }

    override fun displayErrorState() {

    }

    /**
     * When it is the first page, no my_profile-tagged fragment exists yet, so
     * showInMyProfileContainer commits it without a back-stack entry.
     */
    private fun showMyProfileLandingFragment() {
        showInMyProfileContainer(MyProfileLandingFragment(), FRAGMENT_TAG_MY_PROFILE)
    }

    /**
     * Uses the my_profile tag like the landing page, so once this page is in the container, later
     * pages are pushed onto the back stack.
     */
    override fun showAccountInfoFragment() {
        showInMyProfileContainer(AccountInfoFragment(), FRAGMENT_TAG_MY_PROFILE)
    }

    /**
     * The service URL is always looked up. It is used for the regular BeneficiariesFragment, while
     * the tranche decides whether the last-dates variant with a bundle is shown instead.
     */
    override fun showBeneficiariesFragment() {
        populateBasedOnSelectedDate(XplatCoreLib.getXplatCore().getServiceUrl("beneficiaries"),
                "manage_beneficiaries",
                debugTrancheData.selectedTranche)
    }

    /**
     * Both the presenter and a MARGIN_APPLY launch reach this method. The "margin_apply" string
     * passed here is what populateBasedOnSelectedDate and populateInContainer compare against.
     */
    override fun showMarginApplyFragment() {
        populateBasedOnSelectedDate(XplatCoreLib.getXplatCore().getServiceUrl("margin_apply"),
                "margin_apply",
                debugTrancheData.selectedTranche)
    }

    /**
     * The tranche string picks which pair of bundles is used, and fragmentStr picks the feature
     * within that pair. For example, "T3" with "margin_apply" calls
     * populateInContainer(toShowMarginApplication(), url, "margin_apply", marginAppBundleT3).
     * Inside a tranche branch, any fragmentStr other than "margin_apply" takes the
     * manage-beneficiaries bundle and toShowManageBeneficiaries().
     */
    private fun populateBasedOnSelectedDate(fragmentUrl: String?, fragmentStr: String, selectedTranche: String?) {
        // In every tranche branch, the date check is evaluated before populateInContainer runs, so
        // each call reads the date rule afresh.
        if (selectedTranche == "T1") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT1)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT1)
            }
        } else if (selectedTranche == "T2") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT2)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT2)
            }
        } else if (selectedTranche == "T3") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT3)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT3)
            }
        } else if (selectedTranche == "T4") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT4)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT4)
            }
        } else if (selectedTranche == "T5") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT5)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT5)
            }
        } else if (selectedTranche == "T6") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT6)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT6)
            }
        } else if (selectedTranche == "T7") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT7)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT7)
            }
        } else if (selectedTranche == "T8") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT8)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT8)
            }
        } else if (selectedTranche == "T9") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT9)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT9)
            }
        } else if (selectedTranche == "T0") {
            if (fragmentStr == "margin_apply") {
                populateInContainer(TransitionHubDateUtil.toShowMarginApplication(),
                        fragmentUrl, fragmentStr, marginAppBundleT0)
            } else {
                populateInContainer(TransitionHubDateUtil.toShowManageBeneficiaries(),
                        fragmentUrl, fragmentStr, manageBeneficiariesBundleT0)
            }
        } else {
            // A null or unknown tranche skips the date, active-tranche, feature-toggle and
            // remote-config checks and shows the regular fragment at once. A fragmentStr that
            // matches neither feature shows nothing.
            if (fragmentStr == "margin_apply") {
                showInMyProfileContainer(MarginApplyFragment.newInstance(fragmentUrl),
                        FRAGMENT_TAG_MY_PROFILE)
            } else if (fragmentStr == "manage_beneficiaries") {
                showInMyProfileContainer(BeneficiariesFragment.newInstance(fragmentUrl),
                        FRAGMENT_TAG_MY_PROFILE)
            }
        }
    }



    /**
     * The last-dates fragment appears only when all four conditions hold: toShow is true,
     * DebugTrancheOverride.isActiveTranche() returns true, the feature's granular toggle is on,
     * and MyFirebaseRemoteConfig.enabledLastDatesMessages() returns true. If any one of them
     * fails, the code continues to the regular URL-based fragment.
     */
    private fun populateInContainer(toShow: Boolean, fragmentUrl: String?, fragmentStr: String, bundle: Bundle) {
        if (fragmentStr == "margin_apply") {
            // Because of && evaluation, isActiveTranche() and the toggle lookup run only when the
            // date check has already passed.
            if (toShow && DebugTrancheOverride.isActiveTranche()) {
                //check the featureToggle
                val featureToggle = CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle

                // A missing granularFeatureToggle object counts the same as a disabled feature, so
                // the regular fragment is shown.
                if (featureToggle != null
                        && featureToggle.marginApplicationEnabled
                        && MyFirebaseRemoteConfig.enabledLastDatesMessages()) {
                    // The early return after this is required; without it, control would fall
                    // through and replace the last-dates fragment with MarginApplyFragment.
                    showInMyProfileContainer(MarginApplyFragmentLastDates.newInstance(bundle),
                            FRAGMENT_TAG_MARGIN_APPLY_LASTDATES)
                    return
                }
            }
            // This fallback line is reached both when toShow or the active-tranche check fails and
            // when the toggle or remote-config check fails.
            showInMyProfileContainer(MarginApplyFragment.newInstance(fragmentUrl),
                    FRAGMENT_TAG_MY_PROFILE)

        } else if (fragmentStr == "manage_beneficiaries") {
            // The beneficiaries branch uses the same gating, but checks manageBeneficiariesEnabled
            // instead of marginApplicationEnabled.
            if (toShow && DebugTrancheOverride.isActiveTranche()) {
                //check the featureToggle
                val featureToggle = CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle

                if (featureToggle != null
                        && featureToggle.manageBeneficiariesEnabled
                        && MyFirebaseRemoteConfig.enabledLastDatesMessages()) {
                    // This fragment gets its own tag rather than my_profile, so showing it does
                    // not by itself make addToBackStack true.
                    showInMyProfileContainer(ManageBeneficiariesFragmentLastDates.newInstance(bundle),
                            FRAGMENT_TAG_MANAGE_BENEFICIARIES_LASTDATES)
                    return
                }
            }
            // The regular beneficiaries fragment is given only the service URL, and the tranche
            // bundle is not used.
            showInMyProfileContainer(BeneficiariesFragment.newInstance(fragmentUrl),
                    FRAGMENT_TAG_MY_PROFILE)

        }
    }



    /**
     * The contact URL may be null if the service lookup has none, and it is passed to the fragment
     * as it is, together with the account ID.
     */
    private fun showClientContactVerificationFragment(accountID: String) {
        val contactUrl: String? = XplatCoreLib.getXplatCore().getServiceUrl("client_contact_verify")
        showInMyProfileContainer(ClientContactVerificationFragment.newInstance(contactUrl, accountID), FRAGMENT_TAG_MY_PROFILE)
    }

    /**
     * The duplicate check compares only the fragment class. A second MarginApplyFragment with a
     * different URL is therefore ignored. Switching between MarginApplyFragment and
     * MarginApplyFragmentLastDates, which are different classes, still replaces the page.
     */
    private fun showInMyProfileContainer(fragment: Fragment, tag: String) {
        val profileFragment = supportFragmentManager.findFragmentById(R.id.my_profile_container)
        if (profileFragment?.javaClass == fragment.javaClass) return // Prevent showing same fragment in the container twice

        // Before any my_profile-tagged fragment exists, the replace is committed without a
        // back-stack entry, so Back leaves the activity. After that, each replace is pushed under
        // its tag, so Back returns to the page that was there before.
        if (addToBackStack()) {
            supportFragmentManager.beginTransaction().replace(R.id.my_profile_container, fragment, tag)
                    .addToBackStack(tag).commit()
        } else {
            supportFragmentManager.beginTransaction().replace(R.id.my_profile_container, fragment, tag).commit()
        }
    }

    private fun addToBackStack() : Boolean { // Only add to the back stack once a my_profile tagged fragment exists
        // The check looks only for FRAGMENT_TAG_MY_PROFILE. A launch that starts on a last-dates
        // fragment therefore leaves the next page off the back stack as well.
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MY_PROFILE) != null
    }
}
