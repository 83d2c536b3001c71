/*
 * Shows a screen of definitions, driven by a DefinitionsPresenter through the DefinitionsContract
 * view methods. createBundle writes two strings into the fragment arguments, and initPresenter
 * reads them back under the same private keys to build the presenter. The display methods switch
 * between a progress bar, an error message and a RecyclerView list. They call requireView, which
 * throws if no view exists, so they are only usable while the view made by onCreateView is alive.
 */
package com.bralador.mobile3.definitions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.presenter.balances.DefinitionsContract
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewType.LIST
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewType.TWO_COLUMN_TABLE
import com.bralador.mobile3.presenter.balances.DefinitionsPresenter
import com.bralador.xplat.core.ItemDefinition

class DefinitionsFragment : NewBaseFragment<DefinitionsContract.Presenter>(), DefinitionsContract.View {
    companion object {
        private const val BUNDLE_KEY_DEFINITION_LAYOUT = "definitionLayout"
        private const val BUNDLE_KEY_DEFINITION_VIEW_TYPE = "definitionViewType"
        /**
         * The keys are private, so callers must build the arguments through this method for
         * initPresenter to find them.
         */
        fun createBundle(definitionViewsLayout: String, definitionViewType: String) =
            Bundle().also {
                it.putString(BUNDLE_KEY_DEFINITION_LAYOUT, definitionViewsLayout)
                it.putString(BUNDLE_KEY_DEFINITION_VIEW_TYPE, definitionViewType)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_definitions, container, false)

    override fun initPresenter() {
        // Missing arguments or absent keys fall back to empty strings rather than null. Those
        // strings go unchanged to the presenter.
        val definitionGroup =  arguments?.getString(BUNDLE_KEY_DEFINITION_LAYOUT)?:""
        val definitionViewType =  arguments?.getString(BUNDLE_KEY_DEFINITION_VIEW_TYPE)?:""
        presenter = DefinitionsPresenter(definitionGroup, definitionViewType)
    }

    /**
     * The RecyclerView is left untouched, so rows set by an earlier call stay visible beneath the
     * progress bar.
     */
    override fun displayLoadingState() {
        requireView().findViewById<ProgressBar>(R.id.fragment_definitions_progress)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_definitions_error_message)?.visibility = View.GONE
    }

    /**
     * Hides the progress bar and shows the error message.
     */
    override fun displayErrorState() {
        requireView().findViewById<ProgressBar>(R.id.fragment_definitions_progress)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.fragment_definitions_error_message)?.visibility = View.VISIBLE
    }

    /**
     * Each call builds a new layout manager and a new adapter, replacing whatever the list showed
     * before. The list is not diffed or updated in place.
     */
    override fun displayDefinitions(definitionList: List<ItemDefinition>) {
        requireView().findViewById<TextView>(R.id.fragment_definitions_error_message)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.fragment_definitions_progress)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.fragment_definitions_list)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fragment_definitions_list)?.adapter = DefinitionsAdapter(
            definitionList,
            LIST,
        )
    }

    /**
     * Same as displayDefinitions except the adapter uses TWO_COLUMN_TABLE, so rows inflate the
     * two-column layout.
     */
    override fun displayTwoColumnTable(definitionList: List<ItemDefinition>) {
        requireView().findViewById<TextView>(R.id.fragment_definitions_error_message)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.fragment_definitions_progress)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.fragment_definitions_list)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fragment_definitions_list)?.adapter = DefinitionsAdapter(
            definitionList,
            TWO_COLUMN_TABLE,
        )
    }

    /**
     * These contract callbacks are no-ops on this screen.
     */
    override fun updateViewLoginState(state: Boolean) {
        // Left Empty
    }

    override fun updateViewMessageCount() {
        // Left Empty
    }

    override fun onUnload() {
        // Left Empty
    }
}
