/*
 * Hosts a DefinitionsFragment configured from intent extras. createIntent builds the matching
 * intent carrying the layout, the type and an optional title.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseActivity
import com.bralador.mobile3.definitions.DefinitionsFragment

class DefinitionActivity: NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_definitions)
        appActionBar.addDisplayFlags(1024)

        // A definitionsTitle extra is applied here, but the setTitle call below always runs
        // afterwards and determines the final title.
        val definitionsTitle = intent?.extras?.getString(BUNDLE_KEY_DEFINITIONS_TITLE)

        definitionsTitle?.let { setTitle(it) }

        val definitionsLayout = intent?.extras?.getString(BUNDLE_KEY_DEFINITIONS_LAYOUT, "") ?: ""
        val definitionsType = intent?.extras?.getString(BUNDLE_KEY_DEFINITIONS_TYPE, "") ?: ""
        val defaultTitle = getString(R.string.definition_balance_summary)
        // When createIntent got no title it stores null, and getString with a default returns the
        // default for a null value, so the balance summary title is shown.
        val title = intent?.extras?.getString(BUNDLE_KEY_TITLE, defaultTitle)
        setTitle(title ?: defaultTitle)

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would rebuild the fragment needlessly.
        if (savedInstanceState == null) {
            val fragment = DefinitionsFragment()
            fragment.arguments = DefinitionsFragment.createBundle(definitionsLayout, definitionsType)

            supportFragmentManager.beginTransaction().replace(R.id.activity_definitions_fragment_container, fragment).commit()
        }
    }

    companion object {
        private const val BUNDLE_KEY_DEFINITIONS_LAYOUT = "definitionsLayout"
        private const val BUNDLE_KEY_DEFINITIONS_TYPE = "definitionsType"
        private const val BUNDLE_KEY_TITLE = "title"
        private const val BUNDLE_KEY_DEFINITIONS_TITLE = "definitionsTitle"

        @JvmOverloads
        fun createIntent(context: Context, definitionViewsLayout: String, definitionViewType: String, title: String? = null): Intent {
            val intent = Intent(context, DefinitionActivity::class.java)
            // These keys are written as literals and must stay equal to the BUNDLE_KEY constants
            // read in onCreate.
            intent.putExtra("definitionsLayout", definitionViewsLayout)
            intent.putExtra("definitionsType", definitionViewType)
            intent.putExtra("title", title)
            return intent
        }
    }
}
