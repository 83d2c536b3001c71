/*
 * Shows a two-tab documents screen, statements then tax documents, with each tab a
 * StatementAndTaxFragment set up by a type argument. onViewCreated builds the pager and tab strip
 * and picks the start tab from an "extraTab" argument or the saved index. Each page change goes
 * through handleTabSelected, which stores the index, tells the host activity and sends an
 * analytics view event.
 */
package com.bralador.mobile3.statement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.Base
import com.bralador.mobile.events.DocumentsEvent
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import java.util.Locale

class DocumentFragment : Fragment() {
    /**
     * Restored in onCreate, overwritten on every page change and written out in
     * onSaveInstanceState; it must follow the tab list order.
     */
    private var selectedTabIndex = TAB_INDEX_DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with Base.unsubscribe in onDestroy, so the registration lasts from create to
        // destroy.
        Base.subscribe(this)
        selectedTabIndex = savedInstanceState?.getInt(BUNDLE_KEY_TAB_INDEX) ?: TAB_INDEX_DEFAULT
    }

    override fun onDestroy() {
        Base.unsubscribe(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_account_documents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabs = generateTabs()
        val adapter = ViewPager2TabAdapter(this, tabs)
        requireView().findViewById<ViewPager2>(R.id.fragment_account_documents_viewpager).adapter = adapter
        // Swiping is off, so pages change only through the tab strip or through code.
        requireView().findViewById<ViewPager2>(R.id.fragment_account_documents_viewpager).isUserInputEnabled = false

        // A one-shot argument overrides the restored index: "taxes" gives 1, and "statements" or
        // any other value gives 0. Removing it means a later view recreation keeps the current tab
        // instead of applying the argument again.
        arguments?.getString("extraTab")?.let {
            selectedTabIndex = it.convertExtraTabSegment()
            requireArguments().remove("extraTab")
        }

        // This is set before the callback is registered, so restoring the position is not reported
        // as a tab selection.
        requireView().findViewById<ViewPager2>(R.id.fragment_account_documents_viewpager).currentItem = selectedTabIndex
        requireView().findViewById<ViewPager2>(R.id.fragment_account_documents_viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })

        val tabLayoutMediator = TabLayoutMediator(
                requireView().findViewById(R.id.fragment_account_documents_tablayout),
                requireView().findViewById(R.id.fragment_account_documents_viewpager),
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        // Titles are read from the same list the adapter was built with, so the
                        // positions match.
                        tab.setText(tabs[position].tabTextStringId)
                    }
                })
        tabLayoutMediator.attach()
    }

    private fun String.convertExtraTabSegment(): Int {
        return when (this) {
            "statements" -> TAB_INDEX_STATEMENTS
            "taxes" -> TAB_INDEX_TAX_DOCS
            else -> TAB_INDEX_DEFAULT
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BUNDLE_KEY_TAB_INDEX, selectedTabIndex)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Index 1 is tracked as tax documents, and every other index uses the statements name.
        val screenTrackingName = if (selectedTabIndex == TAB_INDEX_TAX_DOCS) {
            "android:phone:tax_documents"
        } else {
            "android:phone:statements"
        }

        // A view event is sent only when the fragment is both shown and resumed.
        if (isVisibleToUser && isResumed) {
            Tracker.track(ViewState(screenTrackingName, VendorType.ANALYTICS))
        }
    }

    /**
     * The host must be an AccountDetailActivity. For example, position 1 stores index 1, passes
     * "taxes", resolves header_tax, lowercases it with the default locale and tracks
     * "android:documents:tab:" plus that text. An unknown position passes an empty id and tracks
     * the bare prefix.
     */
    private fun handleTabSelected(position: Int) {
        selectedTabIndex = position
        val selectedTabId = when (selectedTabIndex) {
            TAB_INDEX_STATEMENTS -> "statements"
            TAB_INDEX_TAX_DOCS -> "taxes"
            else -> ""
        }
        (activity as AccountDetailActivity).onDocumentTabSelected(selectedTabId)

        val tabStringResource = when (selectedTabId) {
            "statements" -> R.string.header_statements
            "taxes" -> R.string.header_tax
            else -> null
        }
        val tabTitle = tabStringResource?.let { getString(it) }
        val tabTitleStringLowerCase = tabTitle?.lowercase(Locale.getDefault()).orEmpty()
        Tracker.track(ViewState("android:documents:tab:$tabTitleStringLowerCase", VendorType.ALL))
    }

    /**
     * A callback that receives the selected tab id; handleTabSelected calls AccountDetailActivity
     * directly.
     */
    interface OnDocumentTabListener {
        fun onDocumentTabSelected(tabId: String)
    }

    companion object {
        private const val TAB_INDEX_STATEMENTS = 0
        private const val TAB_INDEX_TAX_DOCS = 1
        private const val TAB_INDEX_DEFAULT = TAB_INDEX_STATEMENTS
        private const val BUNDLE_KEY_TAB_INDEX = "tabIndex"

        /**
         * The list order defines the index constants: statements first, tax second. Both tabs use
         * the same fragment class and differ only in the "type" argument.
         */
        private fun generateTabs(): List<TabInfo> {
            val bundleFirstTab = Bundle()
            val bundleSecondTab = Bundle()
            bundleFirstTab.putString("type", DocumentsEvent.DocumentsType.STATEMENT.toString())
            bundleSecondTab.putString("type", DocumentsEvent.DocumentsType.TAX.toString())

            return listOf(
                    TabInfo(R.string.header_statements, StatementAndTaxFragment::class.java, bundleFirstTab),
                    TabInfo(R.string.header_tax, StatementAndTaxFragment::class.java, bundleSecondTab))
        }
    }
}
