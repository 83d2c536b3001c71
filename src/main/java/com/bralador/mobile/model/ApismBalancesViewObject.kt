/*
 * Converts a BalanceView into flat lists of BalanceData rows for a balances screen, and into
 * smaller models for positions, account and transfers. Each row holds formatted name, value and
 * change text, a color resource and a layout id string. Dividers, headers and button rows are rows
 * with empty text. A field's layout id comes from defaultFieldMap or summaryFieldMap by its name,
 * or BALANCE_ROW_CHANGE when absent. Each get*View method fixes the order of sections, and
 * listWithDivider or combinedListWithDivider adds divider rows that removeDivider later trims.
 */
package com.bralador.mobile.model

import com.google.common.base.Function
import com.google.common.collect.Lists
import com.bralador.mobile.api.R
import com.bralador.mobile.model.balances.Call
import com.bralador.mobile.util.Format
import com.bralador.xplat.core.BalanceView
import com.bralador.xplat.core.BalanceViewField
import com.bralador.xplat.core.CallInfo

object ApismBalancesViewObject {
    /**
     * Layout id strings stored in BalanceData.layoutId; the WITH_MARGIN variants are chosen for
     * child rows beneath a parent field.
     */
    private const val BALANCE_ROW = "balance_row"
    private const val BALANCE_ROW_WITH_MARGIN = "balance_row_with_margin"
    private const val BALANCE_ROW_CHANGE = "balance_row_change"
    private const val BALANCE_ROW_CHANGE_WITH_MARGIN = "balance_row_change_with_margin"
    private const val BALANCE_COMBINED_ROW = "balance_combined_row"
    private const val BALANCE_COMBINED_ROW_WITH_MARGIN = "balance_combined_row_with_margin"
    private const val BALANCE_COMBINED_ROW_CHANGE = "balance_combined_row_change"
    private const val BALANCE_COMBINED_ROW_CHANGE_WITH_MARGIN = "balance_combined_row_change_with_margin"
    private const val BALANCE_NO_DATA = "balance_no_data"
    private const val BALANCE_HEADER = "balance_header"
    private const val BALANCE_HEADER_WITH_ICON = "balance_header_with_info_icon"
    private const val BALANCE_ACCOUNT_VALUE = "balance_account_value"
    private const val BALANCE_ROW_BACKGROUND = "balance_row_background"

    /**
     * Group header layouts; listWithDivider drops the divider between two consecutive GROUP_HEADER
     * rows, and combinedListWithDivider adds no divider after GROUP_HEADER_WITH_CHANGE.
     */
    private const val GROUP_HEADER = "balance_group_header"
    private const val GROUP_HEADER_WITH_CHANGE = "balance_group_header_with_change"

    /**
     * Divider rows: DIVIDER follows each field, MARGIN_DIVIDER separates flattened child rows,
     * THICK_DIVIDER separates sections.
     */
    private const val DIVIDER = "divider"
    private const val MARGIN_DIVIDER = "divider_with_margin"
    private const val THICK_DIVIDER = "thick_divider"

    private const val FUND_TRANSFER_BUTTON_ROW = "balance_buttons_row"

    // ACCOUNT
    private const val ACCOUNT_VALUE = "account_value"
    /**
     * Substituted for account_value by formatName when a view is built in combined mode.
     */
    private const val COMBINED_ACCOUNT_VALUE = "combined_account_value"

    // CASH
    const val CASH = "cash"
    /**
     * Field names compared with BalanceViewField.name; the three withdrawal names make up
     * cashFields, whose values are shown clamped at zero.
     */
    private const val CASH_FOR_WITHDRAWAL = "cash_for_withdrawal"
    private const val CASH_FOR_WITHDRAWAL_WITHOUT_MARGIN = "cash_without_margin_for_withdrawal"
    private const val CASH_FOR_WITHDRAWAL_WITH_MARGIN = "cash_with_margin_for_withdrawal"
    const val CASH_FOR_TRADING = "cash_for_trading"
    private const val UNSETTLED_CASH = "unsettled_cash"
    const val MARGIN_BALANCE = "margin_balance"
    const val MARGIN_BALANCE_SUBJECT_TO_INTEREST = "margin_balance_subject_to_interest"
    private const val UNCLEARED_DEPOSITS = "uncleared_deposits"
    private const val SAVINGS = "savings"
    private const val ACCRUED_INTEREST = "accrued_interest"
    private const val TOTAL_CASH = "total_cash"
    private const val SMA = "sma"

    // MARGIN
    const val MARGIN = "margin"
    const val MARGINABLE_BUYING_POWER = "marginable_buying_power"
    const val NON_MARGINABLE_BUYING_POWER = "non_marginable_buying_power"
    const val BUYING_POWER = "buying_power"
    const val DAY_TRADING_BUYING_POWER = "day_trading_buying_power"
    private const val CASH_BUYING_POWER = "cash_buying_power"
    private const val MARGIN_BUYING_POWER = "margin_buying_power"
    private const val TOTAL_BUYING_POWER = "total_buying_power"

    // POSITIONS
    const val POSITIONS = "positions"

    // ROUND TRIPS
    const val ROUND_TRIPS = "round_trips"

    // EQUITY PERCENTAGE
    private const val EQUITY_PERCENTAGE = "equity_percentage"

    // SEE DEFINITIONS
    const val SEE_DEFINITIONS = "see_definitions"

    // FUND YOUR ACCOUNT
    private const val FUND_YOUR_ACCOUNT = "fund_your_account"

    // INCLUDE MARGIN
    const val MARGIN_APPLY_AREA = "include_margin_apply"

    /**
     * Wraps each CallInfo in a Call for Lists.transform, which returns a lazy view, so this runs
     * on each element access and throws on a null element.
     */
    private val balanceToCall = Function<CallInfo, Call> { c -> Call(c!!) }

    /* ----- Data Definitions -----*/

    private val cashFields = listOf(CASH_FOR_WITHDRAWAL_WITHOUT_MARGIN, CASH_FOR_WITHDRAWAL, CASH_FOR_WITHDRAWAL_WITH_MARGIN)

    /* ----- Default Field Map -----*/
    private val defaultFieldMap = mapOf(
            CASH_FOR_WITHDRAWAL to BALANCE_ROW,
            CASH_FOR_WITHDRAWAL_WITH_MARGIN to BALANCE_ROW,
            CASH_FOR_WITHDRAWAL_WITHOUT_MARGIN to BALANCE_ROW,
            CASH_FOR_WITHDRAWAL to BALANCE_ROW,
            CASH_FOR_TRADING to BALANCE_ROW,
            UNSETTLED_CASH to BALANCE_ROW,
            ACCRUED_INTEREST to BALANCE_ROW,
            UNCLEARED_DEPOSITS to BALANCE_ROW,
            SAVINGS to BALANCE_ROW,
            TOTAL_CASH to GROUP_HEADER_WITH_CHANGE,
            MARGINABLE_BUYING_POWER to GROUP_HEADER,
            NON_MARGINABLE_BUYING_POWER to GROUP_HEADER,
            SMA to BALANCE_ROW,
            CASH_BUYING_POWER to BALANCE_ROW_WITH_MARGIN,
            MARGIN_BUYING_POWER to BALANCE_ROW_WITH_MARGIN,
            TOTAL_BUYING_POWER to BALANCE_ROW_WITH_MARGIN,
            DAY_TRADING_BUYING_POWER to BALANCE_ROW,
            SAVINGS to BALANCE_ROW,
            ROUND_TRIPS to BALANCE_ROW,
            EQUITY_PERCENTAGE to BALANCE_ROW,
            MARGIN_BALANCE_SUBJECT_TO_INTEREST to BALANCE_ROW_BACKGROUND
    )

    /* ----- Summary Field Map ----- */
    private val summaryFieldMap = mapOf(
            TOTAL_CASH to BALANCE_ROW_CHANGE
    )

    /* ----- View Objects -----*/
    class BalanceData(var name: String?,
                      var value: String?,
                      var change: String?,
                      var colorChange: Int,
                      var layoutId: String,
                      var children: List<BalanceData>?)

    /**
     * The totalPositions row is built from the first position balance, and the balance row from
     * the account value.
     */
    class PositionsView(var totalPositions: BalanceData,
                        var calls: List<Call>,
                        var balance: BalanceData)

    /**
     * cashValue holds the number behind the formatted cashAvailable text, with negatives clamped
     * to 0.
     */
    abstract class TransfersModel(val accountValue: String,
                                  val cashAvailable: String,
                                  val cashValue: Double)

    class TransfersModelCash(accountValue: String,
                             cashAvailable: String,
                             cashValue: Double)
        : TransfersModel(accountValue, cashAvailable, cashValue)

    /**
     * Built for margin accounts, where cashAvailable is withdrawal cash without margin,
     * marginAvailable is the extra margin adds, and total is the with-margin amount.
     */
    class TransfersModelMargin(accountValue: String,
                               cashAvailable: String,
                               cashValue: Double,
                               val marginAvailable: String,
                               val total: String)
        : TransfersModel(accountValue, cashAvailable, cashValue)

    class AccountView(var accountValue: BalanceData, var calls: List<Call>)

    /**
     * Builds one data row; when showChgPct is true, field.changePercent must be non-null, or
     * combineAndFormatChange throws.
     */
    private fun balanceData(field: BalanceViewField, layoutId: String, children: List<BalanceData>?, isCombined: Boolean, showChgPct: Boolean): BalanceData {
        return BalanceData(formatName(field, isCombined),
                formatValues(field),
                combineAndFormatChange(field.change, showChangePct = showChgPct, changePct = field.changePercent),
                getChangeColor(field.change),
                layoutId,
                children)
    }

    /**
     * Only account_value in combined mode is renamed; every other name passes through unchanged.
     */
    private fun formatName(field: BalanceViewField, isCombined: Boolean): String {
        return if (field.name == ACCOUNT_VALUE && isCombined) {
            COMBINED_ACCOUNT_VALUE
        } else {
            field.name
        }
    }

    /**
     * The branches are checked in order, so the name-specific formats win before the cash clamp.
     * Example: cash_for_withdrawal at -125.5 is formatted from 0.0, while the same value under
     * cash_for_trading stays negative.
     */
    private fun formatValues(field: BalanceViewField): String {
        return when {
            field.name == ROUND_TRIPS -> Format.formatInt(field.value)
            field.name == SMA -> Format.formatNumber(field.value)
            field.name == EQUITY_PERCENTAGE -> Format.formatPercentage(field.value)
            cashFields.contains(field.name) -> Format.formatCurrency(Math.max(field.value, 0.0))
            else -> Format.formatCurrency(field.value)
        }
    }

    /**
     * Placeholder rows for dividers and buttons: empty texts, and the neutral color because the
     * change is 0.0.
     */
    private fun balanceData(layoutId: String) = BalanceData("", "", "", getChangeColor(0.0), layoutId, null)

    /**
     * Header or no-data row carrying only a name key.
     */
    private fun balanceData(name: String, layoutId: String) = BalanceData(name, "", "", getChangeColor(0.0), layoutId, null)

    /**
     * Sections in order: account value, cash merged with positions, margin when present, buying
     * power with a header when present, then the definitions header and the fund transfer buttons.
     */
    fun getCashSummaryView(cashSummary: BalanceView, combined: Boolean): List<BalanceData> {
        val balanceList = mutableListOf<BalanceData>()

        // The combined flag reaches formatName here, so this row shows combined_account_value when
        // combined is true.
        balanceList.add(balanceData(cashSummary.accountValue, BALANCE_ACCOUNT_VALUE, null, combined, true))

        // Cash
        val cashList = listWithDivider(mergeSummaryCashBalances(cashSummary),
                showChg = false,
                showChgPct = true,
                isCombined = combined)
        // Trailing DIVIDER rows are kept here, so a thick divider may directly follow a thin one.
        balanceList.addAll(cashList)

        // Margin
        if (cashSummary.marginBalances.size > 0) {
            // Margin rows use the default map and no percentage, so changePercent may be null on
            // these fields.
            balanceList.addAll(listWithDivider(cashSummary.marginBalances,
                    showChgPct = false,
                    isCombined = combined))

        }

        // Buying power
        if (cashSummary.buyingPower.size > 0) {
            // Header and thick divider appear only when buying power fields exist.
            balanceList.add(balanceData(THICK_DIVIDER))

            balanceList.add(balanceData(BUYING_POWER, BALANCE_HEADER))

            balanceList.addAll(listWithDivider(cashSummary.buyingPower,
                    showChgPct = true,
                    isCombined = combined))

        }

        // Closing rows are added whether or not the optional sections appeared.
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(SEE_DEFINITIONS, BALANCE_HEADER_WITH_ICON))
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(FUND_TRANSFER_BUTTON_ROW))

        return balanceList
    }

    /**
     * Detail layout with a fixed cash section, buying power section and positions section, and an
     * optional margin section. Only the positions section shows a no-data row when it is empty.
     */
    fun getCashDetailView(cashDetails: BalanceView): List<BalanceData> {
        val balanceList = mutableListOf<BalanceData>()

        balanceList.add(balanceData(cashDetails.accountValue, BALANCE_ACCOUNT_VALUE, null, false, true))

        // Cash
        balanceList.add(balanceData(CASH, BALANCE_HEADER_WITH_ICON))
        // An empty cashBalances list leaves just the header, since listWithDivider adds nothing
        // for zero fields.
        balanceList.addAll(listWithDivider(cashDetails.cashBalances,
                showChgPct = true,
                isCombined = false))

        // Buying Power
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(BUYING_POWER, BALANCE_HEADER_WITH_ICON))
        balanceList.addAll(listWithDivider(cashDetails.buyingPower,
                showChgPct = true,
                isCombined = false))

        // Margin
        if (cashDetails.marginBalances.size > 0) {
            balanceList.add(balanceData(THICK_DIVIDER))
            balanceList.add(balanceData(MARGIN, BALANCE_HEADER_WITH_ICON))
            balanceList.addAll(listWithDivider(cashDetails.marginBalances,
                    showChgPct = false,
                    isCombined = false))
        }

        // Positions
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(POSITIONS, BALANCE_HEADER_WITH_ICON))
        // Empty positions yield a single no_positions row instead of field rows.
        if (cashDetails.positionBalances.size > 0) {
            // Positions use the nested layout, so child rows stay inside the parent's children
            // rather than being flattened.
            balanceList.addAll(combinedListWithDivider(cashDetails.positionBalances, showChgPct = true))
        } else {
            balanceList.add(balanceData("no_positions", BALANCE_NO_DATA))
        }

        // Button Row
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(FUND_TRANSFER_BUTTON_ROW))

        return balanceList
    }

    /**
     * Throws when positionBalances is empty because index 0 is read. The empty layout ids are used
     * because these rows are returned directly and never placed in a list.
     */
    fun getPositionView(positionView: BalanceView): PositionsView {
        return PositionsView(balanceData(positionView.positionBalances[0],
                "", null, false, true),
                Lists.transform(positionView.calls, balanceToCall),
                balanceData(positionView.accountValue, "", null, false, true))
    }

    /**
     * Like getCashDetailView but with no buying power section: account_value is renamed, and every
     * section uses the nested layout.
     */
    fun getCombinedDetailView(cashDetails: BalanceView): List<BalanceData> {
        val balanceList = mutableListOf<BalanceData>()

        // Account Value
        balanceList.add(balanceData(cashDetails.accountValue, BALANCE_ACCOUNT_VALUE, null, true, true))

        // Cash
        balanceList.add(balanceData(CASH, BALANCE_HEADER_WITH_ICON))
        balanceList.addAll(combinedListWithDivider(cashDetails.cashBalances,
                showChgPct = true))

        // Margin
        if (cashDetails.marginBalances.size > 0) {
            balanceList.add(balanceData(THICK_DIVIDER))
            balanceList.add(balanceData(MARGIN, BALANCE_HEADER_WITH_ICON))
            balanceList.addAll(combinedListWithDivider(cashDetails.marginBalances,
                    showChgPct = false))
        }

        // Positions
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(POSITIONS, BALANCE_HEADER_WITH_ICON))
        if (cashDetails.positionBalances.size > 0) {
            balanceList.addAll(combinedListWithDivider(cashDetails.positionBalances, showChgPct = true))
        } else {
            balanceList.add(balanceData("no_positions", BALANCE_NO_DATA))
        }

        // Button Row
        balanceList.add(balanceData(THICK_DIVIDER))
        balanceList.add(balanceData(FUND_TRANSFER_BUTTON_ROW))

        return balanceList
    }

    /**
     * Each field gets a row followed by a DIVIDER, except after GROUP_HEADER_WITH_CHANGE. A field
     * with children is given a combined layout and holds its children as nested rows. Example: an
     * unmapped name becomes BALANCE_ROW_CHANGE, then BALANCE_COMBINED_ROW_CHANGE, with children on
     * BALANCE_COMBINED_ROW_CHANGE_WITH_MARGIN.
     */
    private fun combinedListWithDivider(balanceFieldList: List<BalanceViewField>, showChg: Boolean = true, showChgPct: Boolean): MutableList<BalanceData> {
        val balanceList = mutableListOf<BalanceData>()

        for (field in balanceFieldList) {
            var fieldId: String = getLayoutId(field, showChg)

            if (field.children != null) {

                // Replacing fieldId also means a parent that has children is never
                // GROUP_HEADER_WITH_CHANGE at the divider check.
                fieldId = getCombinedLayoutId(fieldId)

                val childList = mutableListOf<BalanceData>()
                for (child in field.children!!) {
                    // Child layout is derived from the parent's combined id, not from the child's
                    // own name.
                    childList.add(balanceData(child, getCombinedChildLayoutId(fieldId), null, false, showChgPct))
                }

                balanceList.add(balanceData(field, fieldId, childList, false, showChgPct))
            } else {
                balanceList.add(balanceData(field, fieldId, null, false, showChgPct))
            }

            if (fieldId != GROUP_HEADER_WITH_CHANGE) {
                balanceList.add(balanceData(DIVIDER))
            }
        }

        // Drops the last element, which is the trailing divider unless the last field's layout
        // skipped its divider; skipping empty input avoids removeAt on an empty list.
        if (balanceFieldList.isNotEmpty()) {
            removeDivider(balanceList)
        }

        return balanceList
    }

    /**
     * BALANCE_ROW_CHANGE keeps its change variant; every other id, headers included, maps to
     * BALANCE_COMBINED_ROW.
     */
    private fun getCombinedLayoutId(layoutId: String): String {
        return when (layoutId) {
            BALANCE_ROW_CHANGE -> BALANCE_COMBINED_ROW_CHANGE
            else -> BALANCE_COMBINED_ROW
        }
    }

    /**
     * Takes the already combined parent id, so only BALANCE_COMBINED_ROW_CHANGE selects the change
     * child layout.
     */
    private fun getCombinedChildLayoutId(layoutId: String): String {
        return when (layoutId) {
            BALANCE_COMBINED_ROW_CHANGE -> BALANCE_COMBINED_ROW_CHANGE_WITH_MARGIN
            else -> BALANCE_COMBINED_ROW_WITH_MARGIN
        }
    }


    /**
     * Children are flattened into rows right after their parent, each followed by a
     * MARGIN_DIVIDER. The last of those is removed before the DIVIDER that ends every field. A
     * trailing DIVIDER is always left on non-empty output.
     */
    private fun listWithDivider(balanceFieldList: List<BalanceViewField>, showChg: Boolean = true, showChgPct: Boolean, isCombined: Boolean): MutableList<BalanceData> {
        var previousLayoutId = ""
        val balanceList = mutableListOf<BalanceData>()

        for (field in balanceFieldList) {
            val fieldId = getLayoutId(field, showChg)

            // The previous field ended with a DIVIDER, so removing the last row joins two group
            // headers. Example: marginable_buying_power then non_marginable_buying_power gives
            // header, header, divider.
            if (previousLayoutId == GROUP_HEADER && fieldId == GROUP_HEADER) {
                removeDivider(balanceList)
            }

            balanceList.add(balanceData(field, fieldId, null, false, showChgPct))

            if (field.children != null) {
                for (child in field.children!!) {
                    // Children use their own name in defaultFieldMap, falling back to
                    // BALANCE_ROW_CHANGE_WITH_MARGIN.
                    balanceList.add(balanceData(child, getChildLayoutId(child), null, false, showChgPct))

                    balanceList.add(balanceData(MARGIN_DIVIDER))
                }
                // Removes the MARGIN_DIVIDER added after the last child.
                balanceList.removeAt(balanceList.size - 1)
            }

            previousLayoutId = fieldId
            balanceList.add(balanceData(DIVIDER))
        }

        return balanceList
    }

    /**
     * Cash fields come before position fields, so positions are listed last in the summary's cash
     * section.
     */
    private fun mergeSummaryCashBalances(cashSummary: BalanceView): List<BalanceViewField> {
        val mergedBalances = mutableListOf<BalanceViewField>()
        mergedBalances.addAll(cashSummary.cashBalances)
        mergedBalances.addAll(cashSummary.positionBalances)
        return mergedBalances
    }

    /**
     * Removes the last row whatever its type, and throws on an empty list.
     */
    private fun removeDivider(balanceList: MutableList<BalanceData>) {
        balanceList.removeAt(balanceList.size - 1)
    }

    /**
     * Example: total_cash maps to GROUP_HEADER_WITH_CHANGE when isDefaultField is true and to
     * BALANCE_ROW_CHANGE when it is false.
     */
    private fun getLayoutId(cash: BalanceViewField, isDefaultField: Boolean) = if (isDefaultField) {
        defaultFieldMap[cash.name]
    } else {
        summaryFieldMap[cash.name]
    } ?: BALANCE_ROW_CHANGE

    private fun getChildLayoutId(field: BalanceViewField) = defaultFieldMap[field.name] ?: BALANCE_ROW_CHANGE_WITH_MARGIN

    /**
     * Percentage text is appended in parentheses only on request, and changePct must then be
     * non-null.
     */
    private fun combineAndFormatChange(change: Double?, showChangePct: Boolean, changePct: Double?): String {
        var formattedChange = Format.formatCurrency(change, false)

        if (showChangePct) {
            formattedChange += " (" + Format.formatChangePctWithMinus(changePct!!) + ")"
        }

        return formattedChange
    }

    /**
     * NaN or exactly zero gives the neutral color; otherwise the sign picks the positive or
     * negative color.
     */
    private fun getChangeColor(change: Double): Int {
        return if (change.isNaN() || change == 0.0) {
            R.color.performanceNeutral
        } else {
            if (change > 0) R.color.performancePositiveHighest else R.color.performanceNegativeLowest
        }
    }

    /**
     * Account value row plus the call list, with empty layout id because it is not a list row.
     */
    fun getAccountView(accountData: BalanceView): AccountView {
        val accountView = AccountView(balanceData(accountData.accountValue, "", null, false, true),
                Lists.transform(accountData.calls, balanceToCall))

        return accountView
    }

    /**
     * total is the formatted account value and becomes the accountValue argument, not the margin
     * model's total.
     */
    fun getTransfersModel(transferData: BalanceView): TransfersModel {
        val total: String = Format.formatCurrency(transferData.accountValue.value)

        // Margin accounts are detected by the account type's name being exactly MARGIN; anything
        // else gets the cash model.
        return if (transferData.accountType.name == "MARGIN") {
            val withoutMargin = Math.max(findValueFromField(transferData.cashBalances, CASH_FOR_WITHDRAWAL_WITHOUT_MARGIN), 0.0)
            val withMargin = Math.max(findValueFromField(transferData.cashBalances, CASH_FOR_WITHDRAWAL_WITH_MARGIN), 0.0)

            // Example: without margin 1,000 and with margin 3,500 give 2,500 from margin. If with
            // margin is below without margin, the result is 0.
            val marginOnly: String = Format.formatCurrency(Math.max(withMargin - withoutMargin, 0.0))
            val withoutMarginString: String = Format.formatCurrency(withoutMargin)
            val withMarginString: String = Format.formatCurrency(withMargin)
            TransfersModelMargin(total, withoutMarginString, withoutMargin, marginOnly, withMarginString)
        } else {
            val cash = Math.max(findValueFromField(transferData.cashBalances, CASH_FOR_WITHDRAWAL), 0.0)
            val thisCash: String = Format.formatCurrency(cash)
            TransfersModelCash(total, thisCash, cash)
        }
    }

    /**
     * The first field with the key wins; a missing key yields 0.0, which callers then show as
     * zero.
     */
    private fun findValueFromField(fields: List<BalanceViewField>, key: String): Double {
        return fields.firstOrNull { it.name == key }?.value ?: 0.0
    }
}
