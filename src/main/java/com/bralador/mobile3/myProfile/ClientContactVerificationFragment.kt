/*
 * Supplies PaperFreeAppFragment with the contact-verification root id and sets the screen title
 * once the activity exists; the factory packs the URL and account id into the arguments under
 * EXTRA_URL and ACCOUNT_ID.
 */
package com.bralador.mobile3.myProfile

import android.os.Bundle
import com.bralador.mobile3.R

class ClientContactVerificationFragment : PaperFreeAppFragment() {
    override fun getRootId() = ROOT_ID

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By this callback the host activity is expected to exist; the !! turns a missing activity
        // into an exception instead of a silently skipped title.
        activity!!.setTitle(getString(R.string.client_contact_verification_title))
    }

    companion object {
        private const val ROOT_ID = "contact-verification-app-root"

        fun newInstance(url: String?, accountId: String) = ClientContactVerificationFragment().apply {
            arguments = Bundle().apply {
                putString("EXTRA_URL", url)
                putString("ACCOUNT_ID", accountId)
            }
        }
    }
}
