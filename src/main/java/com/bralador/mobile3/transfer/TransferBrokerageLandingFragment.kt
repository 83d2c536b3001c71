/*
 * Shows the new-transfer landing screen with four navigation rows. The host activity must
 * implement OnCreateTransfer, which onAttach checks. Three rows call it with fragment 2 and a type
 * of 0, 1 or 2, while the brokerage row opens a web view at "transfers/account" and tracks a
 * click. A view-state event is tracked each time the view is created.
 */
package com.bralador.mobile3.transfer

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.tdax.TDAXWebviewActivity
import kotlinx.android.synthetic.main.fragment_transfer_brokerage_landing.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class TransferBrokerageLandingFragment : BaseTransferFragment() {

    private var mListener: OnCreateTransfer? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Throwing here exposes a host of the wrong type when the fragment attaches, not at the
        // first click.
        if (activity !is OnCreateTransfer) {
            throw IllegalArgumentException("Parent must implement OnCreateTransfer")
        }
        mListener = activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! relies on the fragment still being attached, which holds during
        // onActivityCreated.
        activity!!.setTitle(R.string.new_transfer)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transfer_brokerage_landing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener stored in onAttach is asserted non-null, and only the second argument
        // differs between the three rows.
        deposit_navigation.onClick { mListener!!.onCreateTransfer(2, 0) }
        withdrawal_navigation.onClick { mListener!!.onCreateTransfer(2, 1) }
        internal_navigation.onClick { mListener!!.onCreateTransfer(2, 2) }
        brokerage_navigation.onClick {
            startActivity(TDAXWebviewActivity.newIntent(context, "transfers/account"))
            Tracker.track(Action("android:transfer funds:Account Transfer", VendorType.CLICKSTREAM))
        }

        Tracker.track(ViewState("android:transfer funds:wire instructions", VendorType.ALL))
    }
}
