/*
 * Hosts two tabs in a ViewPager2, both showing DefinitionsFragment but built from different
 * bundles: a letter index laid out as a two-column table, and a definition list. onCreate inflates
 * the pager layout and calls initTabs, which builds the tab list once, hands it to the adapter,
 * and reuses the same list to label the tabs through TabLayoutMediator. Each page selection is
 * mapped from its position to a TradeDefinitionsContract.Tab and forwarded to the presenter
 * created in initPresenter.
 */
package com.bralador.mobile3.trade

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.definitions.DefinitionsFragment
import com.bralador.mobile3.presenter.TradeDefinitionsContract
import com.bralador.mobile3.presenter.TradeDefinitionsPresenter
import com.bralador.mobile3.presenter.balances.DefinitionsContract
import kotlinx.android.synthetic.main.layout_viewpager2.*

class TradeDefinitionsActivity : PresenterActivity<TradeDefinitionsContract.Presenter>(),
                                 TradeDefinitionsContract.View {

    // These positions must match the order of the list returned by generateTabs, because
    // handleTabSelected treats index 0 as the letter index and index 1 as the definitions.
    companion object {
        private const val TAB_INDEX_LETTER_INDEX = 0
        private const val TAB_INDEX_DEFINITION = 1

        /**
         * Layout and view type are converted to strings here so that
         * DefinitionsFragment.createBundle can carry them in a Bundle.
         */
        private val DEFINITION_VIEW_LAYOUT_LETTER_INDEX: String = DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_QUOTE_LETTER_INDEX.toString()
        private val DEFINITION_VIEW_LAYOUT_DEFINITION:   String = DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_QUOTE.toString()

        private val DEFINITION_VIEW_TYPE_LETTER_INDEX: String = DefinitionsContract.DefinitionViewType.TWO_COLUMN_TABLE.toString()
        private val DEFINITION_VIEW_TYPE_DEFINITION:   String = DefinitionsContract.DefinitionViewType.LIST.toString()

        /**
         * Each call builds a new list and new bundles, and the list order fixes both the page
         * order and the tab labels.
         */
        private fun generateTabs(): List<TabInfo> {
            val letterBundle: Bundle     = DefinitionsFragment.createBundle(DEFINITION_VIEW_LAYOUT_LETTER_INDEX, DEFINITION_VIEW_TYPE_LETTER_INDEX)
            val definitionsBundle: Bundle = DefinitionsFragment.createBundle(DEFINITION_VIEW_LAYOUT_DEFINITION, DEFINITION_VIEW_TYPE_DEFINITION)
            return listOf(
                    TabInfo(R.string.trade_definitions_letter_index_title, DefinitionsFragment::class.java, letterBundle),
                    TabInfo(R.string.trade_definitions_definitions_title, DefinitionsFragment::class.java, definitionsBundle))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_viewpager2)
        appActionBar.addDisplayFlags(1088)
        initTabs()
    }

    private fun initTabs() {
        val tabInfoList = generateTabs()
        val adapter = ViewPager2TabAdapter(this, tabInfoList)
        layout_viewpager2_viewpager.adapter = adapter

        // Disable scrolling between tabs
        layout_viewpager2_viewpager.isUserInputEnabled = false

        layout_viewpager2_viewpager.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })

        // attach() has to run after the adapter is set, because the mediator creates its tabs from
        // the adapter. The lambda's index lines up with tabInfoList because the adapter was built
        // from that same list.
        TabLayoutMediator(appActionBar.tabLayout,
                          layout_viewpager2_viewpager,
                          TabConfigurationStrategy { tab, index -> tab.setText(tabInfoList[index].tabTextStringId) }).attach()
    }

    override fun initPresenter() { presenter = TradeDefinitionsPresenter() }

    // Any position other than the two constants is ignored, and presenter?. skips the call when no
    // presenter is set.
    private fun handleTabSelected(position: Int) {
        when(position) {
            TAB_INDEX_LETTER_INDEX  -> presenter?.onTabSelected(TradeDefinitionsContract.Tab.LETTER_INDEX)
            TAB_INDEX_DEFINITION    -> presenter?.onTabSelected(TradeDefinitionsContract.Tab.DEFINITION)
        }
    }

    override fun displayLoadingState() {
        // nothing to show loading
    }

    override fun displayErrorState() {
        // no error states needed
    }
}
