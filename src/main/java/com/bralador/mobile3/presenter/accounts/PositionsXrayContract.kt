/*
 * Defines the contract for the positions X-ray screen. The View interface lists the display
 * commands a presenter can issue, and the Presenter interface lists the user events and lifecycle
 * calls a view forwards to it. SavedStateKeys supplies the Bundle keys for saveState and
 * restoreState, and the companion holds shared constants.
 */
package com.bralador.mobile3.presenter.accounts

import android.content.Context
import android.os.Bundle

import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.adapters.PositionsXrayAdapter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.customColumns.ColumnFactory

interface PositionsXrayContract : Contract {

	interface View : Contract.View {
		fun startTDAXWebActivity(mode: String)
		fun showMessage(message: String)
		fun showDefinitions(itemDefinition: String, title: Int)
		fun refreshData()
		fun showAllPositionsLink(allPositionsLink: Int, symbolCount: Int)
		fun hideAllPositionsLink()
		fun hideChart()
		fun showChart()
		fun sendAnalyticsTag(tag: String)
		fun displaySelectedEntry(selectedEntry: XrayDisplayEntry?)
		fun startAccountDetailActivity()
		fun showHideButtons(isAlpha: Boolean)
		fun expandDisclaimer()
		fun collapseDisclaimer(numLines: Int)
		fun sendSortAnalyticsTag(analyticsTag: String)
		fun initColumnFactory()
	}

	/**
	 * Presenter is typed against the base Contract.View, so an implementation receives the general
	 * view type on attach rather than this screen's View.
	 */
	interface Presenter : Contract.Presenter<Contract.View> {
		val isCombinedAccount: Boolean
		fun onDefinitionsClick()
		fun onPositionsLinkClicked()
		fun onPieSliceSelected(indexToSelect: Int)
		fun onEntrySelected(selectedEntry: XrayDisplayEntry?)
		fun onPieSliceTapped(indexToSelect: Int)
		fun onEntryTapped(selectedEntry: XrayDisplayEntry?)
		fun onShowHideChartClick()
		fun onCostBasisClick()
		fun onDripClick()
		fun toggleDisclaimer()
		fun onSortClicked(adapter: PositionsXrayAdapter?, sortColumn: Int, ascOrDesc: Int)
		fun onRowClicked(adapter: PositionsXrayAdapter?, row: Int)
		fun getColumnFactory(context: Context, tableView: TableView?): ColumnFactory
		fun saveState(outState: Bundle)
		fun restoreState(savedInstanceState: Bundle?)
	}

	/**
	 * Each constant carries its Bundle key string, exposed through getKey; for example,
	 * SELECTED_ITEM_INDEX.getKey() gives "selected_item_index".
	 */
	enum class SavedStateKeys(private val key: String) {
		SELECTED_ITEM_INDEX("selected_item_index"),
		IS_DISCLAIMER_EXPANDED("is_disclaimer_expanded");

		fun getKey(): String {
			return key
		}

	}

	companion object {
		const val SHOW_HIDE_XRAY_GRAPH = "showHideXrayGraph"
		/**
		 * At -1 this lies outside every valid list index, so it cannot collide with a real entry
		 * position.
		 */
		const val NO_ENTRY_INDEX = -1
		const val DASHBOARD_COLLAPSED_DISCLAIMER_LINES = 1
		const val DASHBOARD_MAX_ENTRIES = 20
	}

}
