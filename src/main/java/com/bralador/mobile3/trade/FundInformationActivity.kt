/*
 * Hosts the fund information screen. It reads a FundInformation parcelable from the launching
 * intent and places a FundInformationFragment built from it into the container. createIntent
 * stores that parcelable under FUND_INFO, the key onCreate reads back.
 */
package com.bralador.mobile3.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseActivity
import com.bralador.mobile3.mutualfunds.models.FundInformation

class FundInformationActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fund_information)
        appActionBar.setDisplayFlags(5)

        val fundInfo = intent?.extras?.getParcelable<FundInformation>(FUND_INFO)
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate; a missing extra leaves the container empty.
        if (savedInstanceState == null && fundInfo != null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_fund_information_fragment_container, FundInformationFragment.newInstance(fundInfo))
                .commit()
        }
    }

    companion object {
        const val FUND_INFO = "FundInformation"

        fun createIntent(context: Context, fundInformation: FundInformation): Intent {
            return Intent(context, FundInformationActivity::class.java).apply {
                putExtra(FUND_INFO, fundInformation)
            }
        }
    }
}
