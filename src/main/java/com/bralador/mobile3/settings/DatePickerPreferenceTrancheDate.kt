/*
 * Backs a settings entry with a single string value. The initial value comes from the settings
 * manager, is shown as a link-styled summary and is persisted through setValue. A dialog hosts a
 * DialogPickerContentsTrancheDate view, and dismissing the dialog writes the view's
 * displayedPreference as the new value. setValueFrom either re-applies mDefaultValue or, for a key
 * ending in "*", removes every stored key with that prefix.
 */
package com.bralador.mobile3.settings

import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet

import androidx.fragment.app.DialogFragment

import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.dialog.MessageDialogFragment

class DatePickerPreferenceTrancheDate : DialogFragmentPreference {

    /**
     * Last value given to setValue; only getSummary reads it.
     */
    private var mValue: String? = null
    /**
     * Value that setValueFrom re-applies; it is set at initialisation and again on each dialog
     * dismissal.
     */
    private var mDefaultValue: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun getSummary(): CharSequence {
        // Null and empty both show "Default": null falls through the elvis, and "" makes isEmpty
        // true.
        val `val` = if (TextUtils.isEmpty(mValue ?: "Default")) "Default" else mValue ?: "Default"
        val builder = SpannableStringBuilder(`val`)
        builder.setSpan(TextAppearanceSpan(context, R.style.Body2Text_Link), 0, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return builder
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        // The stored tranche date override falls back to "Prod. Default"; neither
        // restorePersistedValue nor defaultValue is consulted.
        mDefaultValue  = Base.getSettingsManager().getStringSetting(R.string.pref_override_tranche_date, "Prod. Default", false)
        setValue(mDefaultValue!!)
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    fun setValue(value: String) {
        mValue = value
        persistString(value)

        // Data has changed, notify so UI can be refreshed!
        notifyDependencyChange(shouldDisableDependents())

        // Send the preference change to listeners.
        notifyChanged()
    }

    override fun getDialogFragment(): DialogFragment {
        val messageDialogFragment = MessageDialogFragment()
        messageDialogFragment.arguments = Bundle().apply {
            // The preference key reaches the dialog through its arguments under "extraKey".
            putString("extraKey", key)
        }
        messageDialogFragment.setTitle(mDialogTitle)
        messageDialogFragment.setMessage(mDialogMessage)

        val view = DialogPickerContentsTrancheDate(context)
        messageDialogFragment.setCustomView(view)
        messageDialogFragment.setOnMessageDialogDismiss(object : MessageDialogFragment.OnMessageDialogDismiss {
            override fun onDismiss(messageDialog: MessageDialogFragment) {
                // Whatever the picker shows at dismissal becomes both the stored value and
                // mDefaultValue, so a later setValueFrom writes it again.
                val displayedPreference = view.displayedPreference
                mDefaultValue = displayedPreference
                setValue(displayedPreference)
            }
        })
        messageDialogFragment.setButtonDismiss(1, R.string.dialog_cancel, true)

        return messageDialogFragment
    }

    override fun setValueFrom(frag: DialogFragment?) {
        // A key ending in "*" clears every stored preference sharing its prefix.
        if (key.endsWith("*")) {
            // For a key "tranche_*", keyStart is "tranche_", and stored keys "tranche_a" and
            // "tranche_b" are both removed.
            val keyStart = key.substring(0, key.length - 1)
            val prefs = sharedPreferences.all
            for (keyName in prefs.keys) {
                if (keyName.startsWith(keyStart)) {
                    clearPreference(keyName)
                }
            }
        } else {
            // Stays null only if neither initialisation nor a dismissal has run, in which case
            // nothing is written.
            if (mDefaultValue != null) {
                setValue(mDefaultValue!!)
            }
        }
    }

    private fun clearPreference(key: String) {
        val editor = editor
        editor.remove(key)
        try {
            editor.apply()
        } catch (e: AbstractMethodError) {
            // Falls back to commit when apply isn't implemented.
            editor.commit()
        }

        // Runs once per removed key, so clearing three keys refreshes dependents and listeners
        // three times.
        notifyDependencyChange(shouldDisableDependents())
        notifyChanged()
    }
}
