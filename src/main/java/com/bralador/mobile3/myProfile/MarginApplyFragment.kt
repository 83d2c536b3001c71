/*
 * Supplies PaperFreeAppFragment with the margin root id and builds instances whose arguments carry
 * the given URL under EXTRA_URL.
 */
package com.bralador.mobile3.myProfile

import android.os.Bundle

class MarginApplyFragment : PaperFreeAppFragment(){


    override fun getRootId() = ROOT_ID

    companion object {
        private const val ROOT_ID = "margin-app-root"
        const val TAG = "MarginApplyFragment"

        fun newInstance(url: String?) = MarginApplyFragment().apply {
            arguments = Bundle().apply {
                putString("EXTRA_URL", url)
            }
        }
    }
}
