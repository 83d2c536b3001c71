/*
 * Callbacks a view implements to show per-preference progress, refresh itself, and report update
 * outcomes.
 */
package com.bralador.mobile.alertManager

interface PreferencesView {

    fun showProgress(preference: String)

    fun hideProgress(preference: String)

    fun refreshView()

    fun handleResult(preference: String, newValue: Boolean, result: PreferenceUpdateResult)
}
