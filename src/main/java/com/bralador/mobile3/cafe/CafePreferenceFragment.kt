/*
 * Provides the shared screen for the Cafe settings fragments. It loads a subclass's preference XML
 * and layout, and it wires every dialog-backed preference, at any depth, to open its dialog
 * through this fragment. Pressing the next button shows a confirmation dialog chosen by the
 * identity type the subclass reports, or continues at once when that type has no dialog. Dialog
 * results come back through onClick(frag, which), routed by fragment tag: preference dialogs copy
 * their value into the matching preference, while the confirmation dialog sends the subclass's
 * analytics and then calls the host's onContinueClick. The host must implement OnContinue.
 */
package com.bralador.mobile3.cafe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceGroup
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.BiometricInterceptActivity
import com.bralador.mobile3.app.PreferenceFragment
import com.bralador.mobile3.dialog.MessageDialogFragment
import com.bralador.mobile3.dialog.MessageDialogFragment.OnMessageDialogClick
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.mobile3.settings.AuthTimeoutPreference
import com.bralador.mobile3.settings.DialogFragmentPreference
import com.bralador.xplat.core.IdentityType

/**
 * Superclass for Cafe preference fragments. The hosting context must implement [OnContinue].
 */
abstract class CafePreferenceFragment : PreferenceFragment(),
        DialogFragmentPreference.OnDialogPrefClick, OnMessageDialogClick, OnClickListener {

    /**
     * Set in onAttach, which throws instead of leaving it unset, so it is only null before the
     * fragment attaches.
     */
    private var listener: OnContinue? = null
    /**
     * Built in onCreateView and read with !! in onActivityCreated, which relies on the view being
     * created before the activity-created callback.
     */
    private var mHolder: ViewHolder? = null

    @LayoutRes
    abstract fun getLayoutResourceId(): Int
    @XmlRes
    abstract fun getPreferenceResourceId(): Int
    @StringRes
    abstract fun getBiometricsMessageResource(): Int
    @StringRes
    abstract fun getPasswordTitleResource(): Int
    @StringRes
    abstract fun getPasswordMessageResource(): Int
    @StringRes
    abstract fun getUsernamePasswordMessageResource(): Int
    abstract fun getIdentityType(): IdentityType
    abstract fun issueAnalyticsContinueEvents()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(getPreferenceResourceId())

        dispatchDialogPreferenceUpdate(preferenceScreen, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutResourceId(), container, false)
        mHolder = ViewHolder(view, R.id.button_next, android.R.id.list).also {
            val nextButton: View = it.getView(R.id.button_next)
            nextButton.setOnClickListener(this)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        resizeListViewToAllowScrolling()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement OnContinue fails here at attach time, not later at the
        // first continue.
        listener = if (context is OnContinue) context else throw IllegalArgumentException("Parent must implement OnContinue")
    }

    override fun onClick(view: View) {
        if (view.id == R.id.button_next) {
            // The dialog, or an immediate continue, comes first; a button whose label is exactly
            // "Done" also runs the biometric intercept check.
            displayDisclaimerDialog()
            if ((view as Button).text == "Done") {
                bringBiometricIntercept()
            }
        }
    }

    /**
     * Starts the biometric intercept screen when the transition hub asks for it.
     */
    private fun bringBiometricIntercept() {
        if (TransitionHubDateUtil.toBiometricIntercept()) {
            startActivity(Intent(requireActivity(), BiometricInterceptActivity::class.java))
        }
    }

    override fun onClick(pref: DialogFragmentPreference) {
        val dialogFragment = pref.dialogFragment
        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0)
            // Timeout preferences get their own tag, but onClick(frag, which) handles both tags
            // the same way.
            val tag = if (pref is AuthTimeoutPreference) {
                TAG_TIMEOUT
            } else {
                TAG_DIALOG
            }
            dialogFragment.show(fragmentManager!!, tag)
        }
    }

    override fun onClick(frag: MessageDialogFragment, which: Int) {
        when {
            frag.tag == TAG_DIALOG || frag.tag == TAG_TIMEOUT -> {
                // Button 0 is OK; only it copies the dialog's value into the preference whose key
                // is the "extraKey" argument, while every button here ends in a dismiss.
                if (which == 0) {
                    val preference = preferenceScreen!!.findPreference(frag.arguments?.getString("extraKey"))
                    if (preference != null && preference is DialogFragmentPreference) {
                        preference.setValueFrom(frag)
                    }
                }
                frag.dismiss()
            }
            // For the confirmation dialog only OK is handled here: it dismisses, then continues.
            TAG_ACCEPT == frag.tag -> if (which == 0) {
                frag.dismiss()
                tellListenerToContinue()
            }
        }
    }

    private fun tellListenerToContinue() {
        // Analytics are sent before the host is told to continue.
        issueAnalyticsContinueEvents()
        listener?.onContinueClick()
    }

    /**
     * Recurses into nested groups depth first, so preferences inside categories also get the click
     * listener; a null group ends that branch.
     */
    private fun dispatchDialogPreferenceUpdate(group: PreferenceGroup?, listener: DialogFragmentPreference.OnDialogPrefClick) {
        group ?: return

        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            if (preference != null) {
                if (preference is PreferenceGroup) {
                    dispatchDialogPreferenceUpdate(preference, listener)
                } else if (preference is DialogFragmentPreference) {
                    preference.setOnDialogPrefClick(listener)
                }
            }
        }
    }

    /**
     * Only show a dialog if validation is required. Otherwise, continue.
     */
    private fun displayDisclaimerDialog() {
        // BIOMETRIC and LOGIN pair a fixed title with a subclass message, PASSWORD takes both
        // title and message from the subclass, and any other type skips the dialog and continues
        // at once.
        when (getIdentityType()) {
            IdentityType.BIOMETRIC -> {
                val title = getString(R.string.biometrics_dialog_title)
                val message = getString(getBiometricsMessageResource())
                showDialog(title, message)
            }
            IdentityType.PASSWORD -> {
                val title = getString(getPasswordTitleResource())
                val message = getString(getPasswordMessageResource())
                showDialog(title, message)
            }
            IdentityType.LOGIN -> {
                val title = getString(R.string.username_pwd_dialog_title)
                val message = getString(getUsernamePasswordMessageResource())
                showDialog(title, message)
            }
            else -> tellListenerToContinue()
        }
    }

    private fun showDialog(title: String, message: String) {
        MessageDialogFragment.newInstance(title, message).apply {
            setButton(0, R.string.dialog_ok)
            setButtonDismiss(1, R.string.dialog_cancel, true)
            setCanceledOnTouchOutside(false)
            // Targeting this fragment routes button clicks back to onClick(frag, which), where the
            // TAG_ACCEPT tag selects the continue branch.
            setTargetFragment(this@CafePreferenceFragment, 0)
            show(this@CafePreferenceFragment.fragmentManager!!, TAG_ACCEPT)
        }
    }

    /**
     * Sets the list view's height to the summed height of all its rows and dividers.
     */
    private fun resizeListViewToAllowScrolling() {
        val listView = mHolder!!.getListView(android.R.id.list)
        // Without an adapter the list height is left as it is.
        val adapter = listView.adapter ?: return
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val listItem = adapter.getView(i, null, listView)
            // Each row is measured with unspecified size specs, so it reports the height it wants.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }

        val params = listView.layoutParams
        // Adds one divider between each pair of rows, e.g. three rows of 100 px with a 2 px
        // divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
        listView.layoutParams = params
    }

    /**
     * Tags tell dialog results apart in onClick(frag, which).
     */
    companion object {
        private const val TAG_DIALOG = "tagDialog"
        private const val TAG_TIMEOUT = "tagTimeout"
        private const val TAG_ACCEPT = "tag_accept"
    }
}
