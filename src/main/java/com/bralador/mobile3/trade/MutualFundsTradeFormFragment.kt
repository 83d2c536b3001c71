/*
 * Runs the mutual fund trade ticket screen as a passive view. The user picks buy or sell, enters
 * an amount, chooses a dividend option or how to sell, and goes on to review. Clicks, radio
 * checks, spinner selections, editor actions and text changes are passed to a
 * MutualFundsTradeFormPresenter. The presenter calls back the contract's View methods to show or
 * hide sections, fill the quote and footer, and navigate. The host must be a TradeActivity acting
 * as NavigationListener: it supplies mutualFundData and keeps the buying-power expanded flag. The
 * in-progress request is saved on teardown and handed back to the presenter through the fragment
 * arguments.
 */
package com.bralador.mobile3.trade

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.model.BuyingPowerItem
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.TradeActivity
import com.bralador.mobile3.adapters.BuyingPowerAdapter
import com.bralador.mobile3.adapters.FormDropdownAdapter
import com.bralador.mobile3.adapters.FormDropdownResourceAdapter
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.mutualfunds.models.FundInformation
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest
import com.bralador.mobile3.presenter.MutualFundsTradeFormContract
import com.bralador.mobile3.presenter.MutualFundsTradeFormPresenter

import kotlinx.android.synthetic.main.fragment_mutual_funds_trade_form.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Listens to its own spinners and to the sell radio group. onItemSelected checks the parent, so
 * the tax lot spinner, which also reports here, never reaches the presenter. The dividend radio
 * group has its own anonymous listener instead of sharing onCheckedChanged.
 */
class MutualFundsTradeFormFragment : NewBaseFragment<MutualFundsTradeFormContract.Presenter>(), MutualFundsTradeFormContract.View, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * NavigationListener fails there with a ClassCastException. Other methods also cast this value
     * to TradeActivity and to Context, so the host must be both.
     */
    private lateinit var navigationListener: NavigationListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigationListener = context as NavigationListener
    }

    /**
     * Does nothing when fragmentManager is null, for example after the fragment is detached.
     */
    override fun closeFragment() {
        fragmentManager?.popBackStackImmediate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Carry the saved request over into the arguments so initPresenter picks it up
        savedInstanceState?.also { arguments?.putParcelable("extraMutualFundRequest", it.getParcelable("extraMutualFundRequest")) }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_mutual_funds_trade_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search field opens symbol search through the presenter rather than accepting typed
        // input.
        requireView().fragment_mutual_funds_trade_form_search_symbol.onClick { presenter?.onSearchClicked() }

        val actionDropdown = requireView().fragment_mutual_funds_trade_form_dropdown
        // The order of this string array matters: onItemSelected treats position 0 as buy and 1 as
        // sell. Its item listener is attached later, in setInstruction.
        val actionOptions = resources.getStringArray(R.array.mutual_fund_ticket_actions).toList()
        actionDropdown.adapter = FormDropdownAdapter(actionOptions)

        requireView().fragment_mutual_funds_trade_form_amount_field.setDecimalInputLimit(9, 2)
        // The Done action passes the entered text to the presenter. setFormattedAmount is the
        // matching view call for writing a formatted value back into this field.
        requireView().fragment_mutual_funds_trade_form_amount_field.setEditorActionListener { presenter?.onDonePressedOnAmount(it) }

        // Sell options use this fragment's onCheckedChanged, which handles only the close and
        // reduce ids.
        requireView().fragment_mutual_funds_trade_form_sell_position_controls.setOnCheckedChangeListener(this)

        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field.setDecimalInputLimit(9, 2)
        // Same as the buy amount field, but reported to the presenter separately. The formatted
        // value comes back through setFormattedReducedPositionAmount.
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field.setEditorActionListener { presenter?.onDonePressedOnReducePositionAmount(it) }

        requireView().fragment_mutual_funds_trade_form_drip_info.onClick { presenter?.onDripInfoClicked() }

        requireView().fragment_mutual_funds_trade_form_tax_lot_method_info.onClick { presenter?.onTaxLotMethodInfoClicked() }

        requireView().fragment_mutual_funds_trade_form_drip_selection.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any other id is ignored, including -1 when the group is cleared.
                // setSelectedDripOption also ends up here, because RadioGroup.check notifies this
                // listener.
                when (checkedId) {
                    R.id.fragment_mutual_funds_trade_form_drip_deposit -> presenter?.onDripOptionSelected(MutualFundTradeRequest.DivcapGains.PAYOUT)
                    R.id.fragment_mutual_funds_trade_form_drip_reinvest -> presenter?.onDripOptionSelected(MutualFundTradeRequest.DivcapGains.REINVEST)
                }
            }
        })

        requireView().fragment_mutual_funds_trade_form_fund_info_button.onClick { presenter?.onFundInfoClicked() }

        requireView().fragment_mutual_funds_trade_form_header_info.onClick { presenter?.onHeaderInfoClicked() }

        requireView().findViewById<ImageView>(R.id.layout_buying_power_info).onClick { presenter?.onBuyingPowerInfoClicked() }

        // Only completion matters; the other three callbacks are intentionally empty.
        requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container).setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {

            }

            // The start state counts as expanded. Storing the flag on the activity lets the
            // panel's expanded or collapsed state carry over to other trade screens.
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                (navigationListener as TradeActivity).isBuyingPowerExpanded = currentId == R.id.motion_buying_power_start
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {

            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {

            }
        })

        // Restores the panel to the state last recorded on the activity, with start as expanded
        // and end as collapsed, to match onTransitionCompleted.
        if (isBuyingPowerExpandedInTradeFlow()) {
            requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container).transitionToStart()
        } else {
            requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container).transitionToEnd()
        }

        // Needs a layout manager before populateBuyingPower sets the adapter; without one the
        // RecyclerView lays out nothing.
        requireView().findViewById<RecyclerView>(R.id.layout_buying_power_list).layoutManager = LinearLayoutManager(context)

        // The disclosure string resource holds HTML markup and is rendered as styled text.
        requireView().fragment_mutual_funds_trade_form_disclosure.text = HtmlCompat.fromHtml(getString(R.string.mutual_fund_trade_disclosure), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The presenter is notified first. Then the review fragment's companion TICKER is set from
        // whatever text the symbol field currently shows. This is static state shared between the
        // two fragments.
        requireView().fragment_mutual_funds_trade_form_review_button.onClick {
            presenter?.onReviewButtonClicked()
            MutualFundsTradeReviewFragment.TICKER = requireView().fragment_mutual_funds_trade_form_search_symbol.text.toString() }

        // Selections in this spinner arrive in onItemSelected, but the parent check drops them.
        requireView().fragment_mutual_funds_trade_form_taxlot_dropdown.onItemSelectedListener = this
    }

    /**
     * A missing "extraSymbol" becomes an empty ticker. A missing request stays null and is passed
     * as null. mutualFundData comes from the host TradeActivity, so navigationListener must
     * already be set by onAttach.
     */
    override fun initPresenter() {
        val ticker = arguments?.getString("extraSymbol") ?: ""
        val request = arguments?.getParcelable<MutualFundTradeRequest>("extraMutualFundRequest")
        val mutualFundData = (navigationListener as TradeActivity).mutualFundData
        presenter = MutualFundsTradeFormPresenter(ticker, request, mutualFundData)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads back, so the presenter's current request survives
        // recreation. Nothing is stored when the presenter is null.
        outState.putParcelable("extraMutualFundRequest", presenter?.mutualFundRequest)
    }

    /**
     * Hides the header and the whole scrolling form behind the header progress bar.
     * hideLoadingState reverses exactly these three views.
     */
    override fun displayLoadingState() {
        requireView().fragment_mutual_funds_trade_form_header_progress_bar?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_header_container?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_scroll_view?.run { setGone() }
    }

    override fun hideLoadingState() {
        requireView().fragment_mutual_funds_trade_form_header_progress_bar?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_header_container?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_scroll_view?.run { setVisible() }
    }

    /**
     * No separate error layout exists here; an error just ends the loading state and shows the
     * form again.
     */
    override fun displayErrorState() {
        hideLoadingState()
    }

    /**
     * The header info icon and tag row appear when any tag is present, and each tag view depends
     * on its own entry. For example, [NO_LOAD] shows the container and the no-load tag and hides
     * the other two. An empty list hides all of them.
     */
    override fun populateFundTags(tags: List<MutualFundsTradeFormContract.FundTag>) {
        requireView().fragment_mutual_funds_trade_form_header_info?.visibility = if (tags.isNotEmpty()) View.VISIBLE else View.GONE
        requireView().fragment_mutual_funds_trade_form_quote_tag_container?.visibility = if (tags.isNotEmpty()) View.VISIBLE else View.GONE
        requireView().fragment_mutual_funds_trade_form_quote_tag_no_load?.visibility = if (tags.contains(MutualFundsTradeFormContract.FundTag.NO_LOAD)) View.VISIBLE else View.GONE
        requireView().fragment_mutual_funds_trade_form_quote_tag_no_transaction_fee?.visibility = if (tags.contains(MutualFundsTradeFormContract.FundTag.NO_TRANSACTION_FEE)) View.VISIBLE else View.GONE
        requireView().fragment_mutual_funds_trade_form_quote_tag_premier_list?.visibility = if (tags.contains(MutualFundsTradeFormContract.FundTag.PREMIER_LIST)) View.VISIBLE else View.GONE
    }

    override fun clearTicketSearchError() {
        // The container's enabled flag follows the error state: false here, true in
        // setTickerSearchError.
        requireView().fragment_mutual_funds_trade_form_search_container?.isEnabled = false
        requireView().fragment_mutual_funds_trade_form_search_error?.run { setGone() }
    }

    override fun setTickerSearchError(error: MutualFundsTradeFormContract.SearchTickerError, ticker: String) {
        requireView().fragment_mutual_funds_trade_form_search_container?.isEnabled = true
        // Writes the rejected ticker back into the symbol field so the error sits next to the
        // symbol it refers to.
        requireView().fragment_mutual_funds_trade_form_search_symbol?.text = ticker

        requireView().fragment_mutual_funds_trade_form_search_error?.run {
            setVisible()
        }
        // The when covers all three error values and is used as an expression, so adding a
        // SearchTickerError value will not compile until it gets a message here.
        requireView().fragment_mutual_funds_trade_form_search_error?.text = when (error) {
            MutualFundsTradeFormContract.SearchTickerError.NOT_OFFERED -> getString(R.string.mutual_fund_search_ticker_error_not_offered)
            MutualFundsTradeFormContract.SearchTickerError.CLOSED_TO_NEW_INVESTORS -> getString(R.string.mutual_fund_search_ticker_error_closed_to_new)
            MutualFundsTradeFormContract.SearchTickerError.CLOSED_TO_INVESTORS -> getString(R.string.mutual_fund_search_ticker_error_closed_to_investors)
        }
    }

    override fun populateQuoteInfo(ticker: String, price: String, priceChange: String, changeColor: Int, info: String, timeStamp: String) {
        requireView().fragment_mutual_funds_trade_form_search_symbol?.text = ticker
        requireView().fragment_mutual_funds_trade_form_quote_price?.text = price
        requireView().fragment_mutual_funds_trade_form_quote_info?.text = info
        requireView().fragment_mutual_funds_trade_form_quote_timestamp?.text = timeStamp

        requireView().fragment_mutual_funds_trade_form_quote_change?.text = priceChange
        // changeColor is a color resource id, resolved through the host activity's context.
        requireView().fragment_mutual_funds_trade_form_quote_change?.setTextColor(ContextCompat.getColor(navigationListener as Context, changeColor))
    }

    override fun goToSearchSymbol() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.SEARCH_SYMBOL)
    }

    /**
     * Selects the action first, then attaches the listener. Only selections reported after this
     * call reach onItemSelected, so nothing is forwarded to the presenter before it chooses an
     * index.
     */
    override fun setInstruction(instructionIndex: Int) {
        requireView().fragment_mutual_funds_trade_form_dropdown?.setSelection(instructionIndex)
        requireView().fragment_mutual_funds_trade_form_dropdown?.onItemSelectedListener = this
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions other than 0 and 1 do nothing.
        if (parent == requireView().fragment_mutual_funds_trade_form_dropdown) {
            when (position) {
                0 -> presenter?.onBuySelected()
                1 -> presenter?.onSellSelected()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * The buy section includes the amount field, its rule row, the dividend option section with
     * its dividers, and the buying-power panel. hideBuyUI hides the same seven views.
     */
    override fun showBuyUI() {
        requireView().fragment_mutual_funds_trade_form_amount_field?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_amount_rule_container?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_drip_header?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_drip_container?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_drip_top_divider?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_drip_divider?.run { setVisible() }
        requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container)?.run { setVisible() }
    }

    override fun hideBuyUI() {
        requireView().fragment_mutual_funds_trade_form_amount_field?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_amount_rule_container?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_drip_header?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_drip_container?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_drip_top_divider?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_drip_divider?.run { setGone() }
        requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container)?.run { setGone() }
    }

    /**
     * The reduce-position amount field is not shown here. It appears only through
     * showReducePositionUI after the reduce option is chosen.
     */
    override fun showSellUI() {
        requireView().fragment_mutual_funds_trade_form_sell_state_container?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_sell_position_controls?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_taxlot_dropdown_container?.run { setVisible() }
    }

    override fun setMarketValue(marketValue: String, shareCount: String) {
        requireView().fragment_mutual_funds_trade_form_sell_market_value?.text = marketValue
        requireView().fragment_mutual_funds_trade_form_sell_shares_value?.text = shareCount
    }

    /**
     * Also hides the reduce amount field, so switching back to sell later starts without it until
     * reduce is picked again.
     */
    override fun hideSellUI() {
        requireView().fragment_mutual_funds_trade_form_sell_state_container?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_sell_position_controls?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_taxlot_dropdown_container?.run { setGone() }
    }

    /**
     * ruleText is a string resource id; the matching value is set separately by
     * setBuyAmountRuleValue.
     */
    override fun setBuyAmountRuleText(ruleText: Int) {
        requireView().fragment_mutual_funds_trade_form_amount_rule_text?.text = getString(ruleText)
    }

    override fun setBuyAmountRuleValue(ruleValue: String) {
        requireView().fragment_mutual_funds_trade_form_amount_rule_value?.text = ruleValue
    }

    /**
     * message is a string resource id. The view is made visible before its text is set.
     */
    override fun showDripMessage(message: Int) {
        requireView().fragment_mutual_funds_trade_form_drip_already_owned?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_drip_already_owned?.text = getString(message)
    }

    override fun hideDripMessage() {
        requireView().fragment_mutual_funds_trade_form_drip_already_owned?.run { setGone() }
    }

    override fun showDripSelectionUI() {
        requireView().fragment_mutual_funds_trade_form_drip_selection?.run { setVisible() }
    }

    override fun hideDripSelectionUI() {
        requireView().fragment_mutual_funds_trade_form_drip_selection?.run { setGone() }
    }

    /**
     * The when covers both DivcapGains values. Because check notifies the drip listener, the
     * presenter's onDripOptionSelected is called again with the same option.
     */
    override fun setSelectedDripOption(option: MutualFundTradeRequest.DivcapGains) {
        requireView().fragment_mutual_funds_trade_form_drip_selection?.check(when (option) {
            MutualFundTradeRequest.DivcapGains.PAYOUT -> R.id.fragment_mutual_funds_trade_form_drip_deposit
            MutualFundTradeRequest.DivcapGains.REINVEST -> R.id.fragment_mutual_funds_trade_form_drip_reinvest
        })
    }

    override fun populateFooter(commissionValue: String, estimatedTotal: String) {
        requireView().fragment_mutual_funds_trade_form_commissions_value?.text = commissionValue
        requireView().fragment_mutual_funds_trade_form_total_value?.text = estimatedTotal
    }

    override fun enableReviewButton() {
        requireView().fragment_mutual_funds_trade_form_review_button?.isEnabled = true
    }

    override fun disableReviewButton() {
        requireView().fragment_mutual_funds_trade_form_review_button?.isEnabled = false
    }

    override fun setSelectedSellOption(option: MutualFundsTradeFormContract.SellOption) {
        // Clearing first makes sure the listener fires even if the option is already checked,
        // because RadioGroup.check returns early for the current id. The clear reports -1, which
        // onCheckedChanged ignores; the check then reports the new id, so the presenter receives
        // onSellOptionSelected.
        requireView().fragment_mutual_funds_trade_form_sell_position_controls?.clearCheck()
        requireView().fragment_mutual_funds_trade_form_sell_position_controls?.check(when (option) {
            MutualFundsTradeFormContract.SellOption.CLOSE_POSITION -> R.id.fragment_mutual_funds_trade_form_sell_close_position
            MutualFundsTradeFormContract.SellOption.REDUCE_POSITION -> R.id.fragment_mutual_funds_trade_form_sell_reduce_position
        })
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Called for the sell radio group only, since the dividend group has its own listener.
        // Unknown ids, including -1 from clearCheck, are ignored.
        when (checkedId) {
            R.id.fragment_mutual_funds_trade_form_sell_close_position -> presenter?.onSellOptionSelected(MutualFundsTradeFormContract.SellOption.CLOSE_POSITION)
            R.id.fragment_mutual_funds_trade_form_sell_reduce_position -> presenter?.onSellOptionSelected(MutualFundsTradeFormContract.SellOption.REDUCE_POSITION)
        }
    }

    override fun hideReducePositionUI() {
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.run { setGone() }
    }

    override fun showReducePositionUI() {
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.run { setVisible() }
    }

    /**
     * Replaces the tax lot spinner adapter with one built from the given Int list each time it is
     * called.
     */
    override fun populateTaxLotMethods(taxLotMethods: List<Int>) {
        requireView().fragment_mutual_funds_trade_form_taxlot_dropdown?.adapter = FormDropdownResourceAdapter(taxLotMethods)
    }

    override fun populateBuyingPower(buyingPowerItems: List<BuyingPowerItem>) {
        // Creates a new adapter on each call instead of updating the existing one.
        requireView().findViewById<RecyclerView>(R.id.layout_buying_power_list)?.adapter = BuyingPowerAdapter(buyingPowerItems)
    }

    override fun openBuyingPowerDefinitions() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.BUYING_POWER_DEFINITIONS)
    }

    override fun openHeaderDefinitions() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.MUTUAL_FUND_HEADER_DEFINITIONS)
    }

    /**
     * The arrow and the spinner are toggled together so the arrow's look matches whether the
     * action can be changed.
     */
    override fun enableActionSelection() {
        requireView().fragment_mutual_funds_trade_form_dropdown_arrow?.isEnabled = true
        requireView().fragment_mutual_funds_trade_form_dropdown?.isEnabled = true
    }

    override fun disableActionSelection() {
        requireView().fragment_mutual_funds_trade_form_dropdown_arrow?.isEnabled = false
        requireView().fragment_mutual_funds_trade_form_dropdown?.isEnabled = false
    }

    /**
     * There is no matching enable method; once disabled, the tax lot spinner stays disabled for
     * the life of this view.
     */
    override fun disableTaxLotSelection() {
        requireView().fragment_mutual_funds_trade_form_taxlot_dropdown?.isEnabled = false
    }

    override fun goToFundInfo(fundInfo: FundInformation) {
        // Opens fund details in a separate activity, using the host activity as the context for
        // the intent.
        startActivity(FundInformationActivity.createIntent(navigationListener as Context, fundInfo))
    }

    /**
     * The dollar sign is shown only for non-blank text. The cursor moves to the end, then focus is
     * dropped and the keyboard closed, so the formatted value is not edited in place right away.
     */
    override fun setFormattedAmount(amount: String) {
        requireView().fragment_mutual_funds_trade_form_amount_field?.setShowDollarSign(amount.isNotBlank())
        requireView().fragment_mutual_funds_trade_form_amount_field?.text = amount
        requireView().fragment_mutual_funds_trade_form_amount_field?.editText?.setSelection(amount.length)
        requireView().fragment_mutual_funds_trade_form_amount_field?.editText?.clearFocus()
        requireView().fragment_mutual_funds_trade_form_amount_field?.closeKeyboard()

    }

    /**
     * Follows the same steps as setFormattedAmount, applied to the reduce-position field.
     */
    override fun setFormattedReducedPositionAmount(amount: String) {
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.setShowDollarSign(amount.isNotBlank())
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.text = amount
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.editText?.setSelection(amount.length)
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.editText?.clearFocus()
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.closeKeyboard()
    }

    override fun goToReviewOrder() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.MUTUAL_FUND_TRADE_REVIEW)
    }

    /**
     * Shows the message, stops the review progress indicator and scrolls to the top so the error
     * banner is in view. The review button's enabled state is left unchanged here.
     */
    override fun showPreviewOrderErrorState(errorMessage: String) {
        requireView().fragment_mutual_funds_trade_form_error_container?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_error_text?.text = errorMessage
        requireView().fragment_mutual_funds_trade_form_review_progress?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_scroll_view?.smoothScrollTo(0, 0)
    }

    /**
     * Hides the whole form container rather than single sections, leaving only the unavailable
     * message.
     */
    override fun showTradingUnavailableState() {
        requireView().fragment_mutual_funds_trade_unavailable_error_container?.run { setVisible() }
        requireView().fragment_mutual_funds_trade_form_container?.run { setGone() }
        requireView().fragment_mutual_funds_trade_form_scroll_view?.smoothScrollTo(0, 0)
    }

    override fun hidePreviewOrderError() {
        requireView().fragment_mutual_funds_trade_form_error_container?.run { setGone() }
    }

    /**
     * Disables the review button while the preview request runs. hidePreviewOrderLoadingState
     * enables it again whatever state enableReviewButton or disableReviewButton last set.
     */
    override fun showPreviewOrderLoadingState() {
        requireView().fragment_mutual_funds_trade_form_review_button?.isEnabled = false
        requireView().fragment_mutual_funds_trade_form_review_progress?.run { setVisible() }
    }

    override fun hidePreviewOrderLoadingState() {
        requireView().fragment_mutual_funds_trade_form_review_button?.isEnabled = true
        requireView().fragment_mutual_funds_trade_form_review_progress?.run { setGone() }
    }

    override fun openDripDefinitions() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.DRIP_DEFINITIONS)
    }

    override fun openTaxLotMethodDefinitions() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.TAX_LOT_METHOD_DEFINITIONS)
    }

    /**
     * Sets the text of both amount fields to empty and turns off their dollar signs, matching how
     * the setFormatted methods treat blank text.
     */
    override fun clearAmountFields() {
        requireView().fragment_mutual_funds_trade_form_amount_field?.setShowDollarSign(false)
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.setShowDollarSign(false)

        requireView().fragment_mutual_funds_trade_form_amount_field?.text = ""
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.text = ""
    }

    /**
     * Reads the same activity flag that onTransitionCompleted writes.
     */
    private fun isBuyingPowerExpandedInTradeFlow(): Boolean {
        return (navigationListener as TradeActivity).isBuyingPowerExpanded
    }

    override fun attachListeners() {
        // Both amount fields report to the same presenter callback, so the presenter cannot tell
        // from the call which field changed.
        requireView().fragment_mutual_funds_trade_form_amount_field?.setTextChangeListener {
            presenter?.onAmountTextChanged(it)
        }

        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.setTextChangeListener {
            presenter?.onAmountTextChanged(it)
        }
    }

    /**
     * Replaces both callbacks with empty lambdas rather than removing them; attachListeners
     * restores forwarding.
     */
    override fun detachListeners() {
        requireView().fragment_mutual_funds_trade_form_amount_field?.setTextChangeListener {}
        requireView().fragment_mutual_funds_trade_form_reduce_position_amount_field?.setTextChangeListener {}
    }

    /**
     * These base-fragment hooks are left empty on this screen.
     */
    override fun updateViewMessageCount() {
    }

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun onUnload() {}

    companion object {
        /**
         * The bundle becomes the arguments. initPresenter reads "extraSymbol" and, if present,
         * "extraMutualFundRequest" from it.
         */
        fun newInstance(bundle: Bundle): MutualFundsTradeFormFragment {
            return MutualFundsTradeFormFragment().apply {
                arguments = bundle
            }
        }
    }
}
