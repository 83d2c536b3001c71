/*
 * Builds the profile landing screen: it inflates the layout, embeds an account picker as a child
 * fragment, and sends taps on three areas to the presenter. initPresenter creates the presenter
 * and links it to the host MyProfileActivity's presenter, and the presenter then drives the screen
 * through the contract methods. Those methods switch between an error message, an empty-text
 * message and the profile content, and fill in the margin area. The host activity is cast to both
 * MyProfileActivity and ActionBarActivity, so it must be both or a ClassCastException is thrown.
 */
package com.bralador.mobile3.myProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.activities.MyProfileActivity
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.presenter.myProfile.MyProfileLandingContract
import com.bralador.mobile3.presenter.myProfile.MyProfileLandingPresenter
import com.bralador.mobile3.dashboard.AccountPickerFragment
import com.bralador.mobile3.widget.SizeableTextView

class MyProfileLandingFragment : NewBaseFragment<MyProfileLandingPresenter>(), MyProfileLandingContract.View {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_profile, container, false).also {
            // Runs once the layout is inflated, before the view is returned; the picker
            // transaction is committed asynchronously, so it is applied after the view exists.
            addAccountPicker()
        }
    }

    /**
     * Passed to the account picker as its analytics tag.
     */
    private val ANALYTICS_TAG = "android:phone:my_profile:"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addClickListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The unchecked cast throws if the host is not an ActionBarActivity.
        val actionBarActivity = activity as ActionBarActivity
        actionBarActivity.setTitle(getString(R.string.label_my_profile))
        // Adds display flags 4 and 1 and removes 1024, in that order, on each activity creation.
        actionBarActivity.appActionBar.addDisplayFlags(4)
        actionBarActivity.appActionBar.addDisplayFlags(1)
        actionBarActivity.appActionBar.removeDisplayFlags(1024)
    }

    private fun addAccountPicker() {
        val activityPicker = childFragmentManager.findFragmentById(R.id.my_profile_account_picker)
        // After a recreation the child manager restores the existing picker, so this check keeps a
        // second one from being added.
        if (activityPicker == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.my_profile_account_picker, AccountPickerFragment.newInstance(false, ANALYTICS_TAG))
                    .commit()
        }
    }

    private fun addClickListeners() {
        // presenter is nullable, so a tap before it is set does nothing.
        requireView().findViewById<LinearLayout>(R.id.acct_info_area).setOnClickListener { presenter?.onAccountInfoClicked() }
        requireView().findViewById<LinearLayout>(R.id.beneficiaries_area).setOnClickListener { presenter?.onBeneficiariesClicked() }
        requireView().findViewById<LinearLayout>(R.id.margin_apply_area).setOnClickListener { presenter?.onMarginApplyClicked() }
    }

    /**
     * Shows only the error message and hides both the empty text and the content.
     */
    override fun displayErrorState() {
        requireView().findViewById<TextView>(R.id.my_profile_error_message).apply { visibility = View.VISIBLE }
        requireView().findViewById<TextView>(R.id.empty_text).apply { visibility = View.GONE }
        requireView().findViewById<LinearLayout>(R.id.my_profile_layout).apply { visibility = View.GONE }
    }

    /**
     * When state is true the content shows and the empty text hides, and when false the reverse;
     * the error message is always hidden.
     */
    override fun updateViewLoginState(state: Boolean) {
        requireView().findViewById<TextView>(R.id.my_profile_error_message).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.empty_text).visibility = if (state) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_profile_layout).visibility = if (state) View.VISIBLE else View.GONE
    }

    override fun initPresenter() {
        val myProfileActivity = activity as MyProfileActivity
        // Casting to MyProfileActivity gives the child presenter a reference to the parent's
        // presenter.
        presenter = MyProfileLandingPresenter().apply { parentPresenter = myProfileActivity.presenter }
    }

    override fun displayLoadingState() {
    }

    override fun updateViewMessageCount() {
    }

    override fun updateMarginApplyArea() {

        // Determine the subtitle
        requireView()
            .findViewById<SizeableTextView>(R.id.margin_apply_subtitle)
            .text = presenter?.getMarginApplySubtitle(requireContext())

        // Determine chevron visibility
        requireView()
            .findViewById<ImageView>(R.id.margin_apply_navigation_icon)
            .visibility = presenter?.getMarginChevronVisibility() ?: View.VISIBLE
    }

    override fun onUnload() {
    }
}
